/*
 * Binds MixtapesSavedFragment's placeholder and RecyclerView fields to views found in the layout,
 * and sets them back to null on unbind.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class MixtapesSavedFragment_ViewBinding implements Unbinder {
    private MixtapesSavedFragment target;

    @UiThread
    public MixtapesSavedFragment_ViewBinding(MixtapesSavedFragment target, View source) {
        this.target = target;

        // findRequiredView throws with the given description if the layout has no view with this
        // id.
        target.mixtapeSavedPlaceholder = Utils.findRequiredView(source, R.id.mixtapeSavedPlaceholder, "field 'mixtapeSavedPlaceholder'");
        target.mixtapesSavedRecyclerView = Utils.findRequiredViewAsType(source, R.id.mixtapesSavedRecyclerView, "field 'mixtapesSavedRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MixtapesSavedFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a second unbind call throws instead of running twice.
        this.target = null;

        target.mixtapeSavedPlaceholder = null;
        target.mixtapesSavedRecyclerView = null;
    }
}
