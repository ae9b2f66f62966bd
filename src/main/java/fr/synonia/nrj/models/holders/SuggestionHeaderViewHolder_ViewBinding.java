/*
 * Binding class that sets the header holder's title field from the source view when it is built
 * and clears it on unbind; the lookup is optional, so a missing view leaves the field null instead
 * of failing.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class SuggestionHeaderViewHolder_ViewBinding implements Unbinder {

    private SuggestionHeaderViewHolder target;

    @UiThread
    public SuggestionHeaderViewHolder_ViewBinding(SuggestionHeaderViewHolder target, View source) {

        this.target = target;

        target.suggestionsHeaderTitleTextView = Utils.findOptionalViewAsType(source, R.id.suggestionsHeaderTitle, "field 'suggestionsHeaderTitleTextView'", TextView.class);

    }

    @CallSuper
    @Override
    public void unbind() {

        // unbind works only once: the target reference is nulled before the field is cleared, so a
        // second call finds null and throws IllegalStateException.
        SuggestionHeaderViewHolder target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.suggestionsHeaderTitleTextView = null;
    }
}
