/*
 * Fills AlarmFragment's pager, tab strip and container fields from views found by id under the
 * given root. On unbind it sets them back to null, so the fragment stops holding those views.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.views.PageStripViewPager;

public class AlarmFragment_ViewBinding implements Unbinder {
    private AlarmFragment target;

    @UiThread
    public AlarmFragment_ViewBinding(AlarmFragment target, View source) {
        this.target = target;

        // Each required lookup throws if its id is absent or the view has a different type, naming
        // the field in the message.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", PageStripViewPager.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
        target.alarmContainer = Utils.findRequiredViewAsType(source, R.id.alarmMainContainer, "field 'alarmContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlarmFragment target = this.target;
        // Unbinding twice throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabs = null;
        target.alarmContainer = null;
    }
}
