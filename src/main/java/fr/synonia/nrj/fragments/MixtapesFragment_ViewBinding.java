/*
 * Binds the pager, tab strip, banner, mixture container and activity indicator of MixtapesFragment
 * into its fields. The first four are required, and the constructor fails if any of them is
 * missing from the inflated layout. The indicator is optional. unbind clears every field and may
 * be called only once.
 */
package fr.synonia.nrj.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;

import fr.synonia.nrj.R;

public class MixtapesFragment_ViewBinding implements Unbinder {
    private MixtapesFragment target;

    @UiThread
    public MixtapesFragment_ViewBinding(MixtapesFragment target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.mixtapesViewPager, "field 'pager'", ViewPager.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.mixtapesTabs, "field 'tabs'", PagerSlidingTabStrip.class);
        // The banner id comes from fr.zenrevan.nostalgie.R, not from this package's R.
        target.banner = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.banner, "field 'banner'", ViewGroup.class);
        target.mixtapeContainer = Utils.findRequiredViewAsType(source, R.id.mixtapeContainer, "field 'mixtapeContainer'", FrameLayout.class);
        // Looked up without the required check, so it is null when the layout has no such view,
        // which matches the field's @Nullable mark.
        target.activityIndicator = source.findViewById(R.id.activityIndicator);
    }

    @Override
    @CallSuper
    public void unbind() {
        MixtapesFragment target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabs = null;
        target.banner = null;
        target.mixtapeContainer = null;
        target.activityIndicator = null;
    }
}
