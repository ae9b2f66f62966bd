/*
 * Callbacks for toggling a single purpose or a whole category, each given with its list position.
 */
package io.didomi.sdk.purpose;

import io.didomi.sdk.Purpose;

public interface OnPurposeToggleListener {
    public void onPurposeToggled(Purpose purpose, int position);
    public void onCategoryToggled(PurposeCategory category, int position);
}
