/*
 * Connects AddAlarmFragment's two view fields to views found by id under the given root, and
 * clears them again on unbind.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;

public class AddAlarmFragment_ViewBinding implements Unbinder {
    private AddAlarmFragment target;

    @UiThread
    public AddAlarmFragment_ViewBinding(AddAlarmFragment target, View source) {
        this.target = target;

        // The required lookups throw if an id is missing from the layout, naming the field in the
        // message.
        target.weekView = Utils.findRequiredView(source, R.id.alarmWeekView, "field 'weekView'");
        target.addAlarmTextView = Utils.findRequiredViewAsType(source, R.id.addAlarmTextView, "field 'addAlarmTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddAlarmFragment target = this.target;
        // A second unbind throws, since the target reference is dropped on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.weekView = null;
        target.addAlarmTextView = null;
    }
}
