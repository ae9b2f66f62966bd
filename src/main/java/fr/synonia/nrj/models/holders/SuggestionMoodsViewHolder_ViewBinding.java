/*
 * Binding class that fills the moods holder's container field when it is built and nulls it again
 * on unbind.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SuggestionMoodsViewHolder_ViewBinding implements Unbinder {
    private SuggestionMoodsViewHolder target;

    @UiThread
    public SuggestionMoodsViewHolder_ViewBinding(SuggestionMoodsViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the view is absent or is not a LinearLayout, unlike
        // the optional lookup used for the suggestion header title.
        target.moodRowContainer = Utils.findRequiredViewAsType(source, R.id.moodRowContainer, "field 'moodRowContainer'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SuggestionMoodsViewHolder target = this.target;
        // Clearing the target first makes any repeated unbind throw instead of silently running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.moodRowContainer = null;
    }
}
