/*
 * Binds the title text and the recycler view of MixtapesAvailableFragment into its fields. The
 * constructor looks both views up in the inflated layout and fails if either one is missing.
 * unbind clears both fields and may be called only once.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class MixtapesAvailableFragment_ViewBinding implements Unbinder {
    private MixtapesAvailableFragment target;

    @UiThread
    public MixtapesAvailableFragment_ViewBinding(MixtapesAvailableFragment target, View source) {
        this.target = target;

        target.mixtapesAvailableTitleTextView = Utils.findRequiredViewAsType(source, R.id.mixtapesAvailableTitleTextView, "field 'mixtapesAvailableTitleTextView'", TextView.class);
        target.mixtapesAvailableRecyclerView = Utils.findRequiredViewAsType(source, R.id.mixtapesAvailableRecyclerView, "field 'mixtapesAvailableRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MixtapesAvailableFragment target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mixtapesAvailableTitleTextView = null;
        target.mixtapesAvailableRecyclerView = null;
    }
}
