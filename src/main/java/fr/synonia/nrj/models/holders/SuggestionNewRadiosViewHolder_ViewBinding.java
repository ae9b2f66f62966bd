/*
 * Binding class that assigns the new-radio holder's package-private divider field, which it can
 * reach because it sits in the same package, and clears it again in unbind.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SuggestionNewRadiosViewHolder_ViewBinding implements Unbinder {
    private SuggestionNewRadiosViewHolder target;

    @UiThread
    public SuggestionNewRadiosViewHolder_ViewBinding(SuggestionNewRadiosViewHolder target, View source) {
        this.target = target;

        // findRequiredView returns a plain View, so no type check is made; a missing id throws.
        target.divider = Utils.findRequiredView(source, R.id.suggestionNewRadiosDivider, "field 'divider'");
    }

    @CallSuper
    @Override
    public void unbind() {
        SuggestionNewRadiosViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target before the field makes a second unbind throw IllegalStateException.
        this.target = null;
        target.divider = null;
    }
}
