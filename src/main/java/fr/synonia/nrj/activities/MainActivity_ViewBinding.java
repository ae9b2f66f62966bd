/*
 * Fills the main screen's view fields on a MainActivity from a source view, and clears them again
 * on unbind. Lookups come in three strengths. Required ones stop binding if the id is absent. The
 * optional marquee lookup and the plain findViewById lookups leave the field null instead, so code
 * that uses the tip overlays or the marquee must allow null. unbind resets every field the
 * constructor set.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.R;
import fr.synonia.nrj.ui.views.MiniPlayerView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind treats null as the sign that the
     * bindings are already cleared.
     */
    private MainActivity activity;

    @UiThread
    public MainActivity_ViewBinding(MainActivity activity) {
        // Without an explicit source, lookups begin at the window's decor view, so the content
        // view must be set before this runs.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity activity, View source) {
        this.activity = activity;

        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type, so the layout must contain all these ids.
        activity.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        activity.toolbar = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.toolbar, "field 'toolbar'", Toolbar.class);
        activity.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        activity.miniPlayer = Utils.findRequiredViewAsType(source, fr.zenrevan.nostalgie.R.id.miniPlayer, "field 'miniPlayer'", MiniPlayerView.class);
        // Plain findViewById returns null when the id is absent, so the alarm tip views may be
        // missing from a layout without failing the bind.
        activity.alarmTipsOverlay = source.findViewById(R.id.alarmTipsOverlay);
        activity.alarmTipsOverlayBackground = source.findViewById(R.id.alarmTipsOverlayBackground);
        activity.alarmTipsTextView = source.findViewById(R.id.alarmTipsTextView);
        // Only the HD tips overlay itself is required; its background and text view below may
        // still be null.
        activity.hdTipsOverlay = Utils.findRequiredView(source, fr.zenrevan.nostalgie.R.id.hdTipsOverlay, "field 'hdTipsOverlay'");
        activity.hdTipsOverlayBackground = source.findViewById(fr.zenrevan.nostalgie.R.id.hdTipsOverlayBackground);
        activity.hdTipsTextView = source.findViewById(fr.zenrevan.nostalgie.R.id.hdTipsTextView);
        activity.liveBannerLayout = Utils.findRequiredView(source, R.id.liveLayout, "field 'liveBannerLayout'");
        activity.liveBannerLinear = Utils.findRequiredViewAsType(source, R.id.LiveLineareLayout, "field 'liveBannerLinear'", LinearLayout.class);
        activity.closeLiveBanner = Utils.findRequiredViewAsType(source, R.id.closeLiveBanner, "field 'closeLiveBanner'", ImageView.class);
        activity.constraintLiveBannerLayout = Utils.findRequiredViewAsType(source, R.id.constraintLiveLayout, "field 'constraintLiveBannerLayout'", ConstraintLayout.class);
        // The marquee is optional: a missing id leaves the field null, but a view of the wrong
        // type still fails the bind.
        activity.liveMarquee = Utils.findOptionalViewAsType(source, R.id.liveMarquee, "field 'liveMarquee'", TextView.class);
        activity.playerTipsOverlay = source.findViewById(R.id.playerTipsOverlay);
        activity.playerTipsOverlayBackground = source.findViewById(R.id.playerTipsOverlayBackground);
        activity.playerTipsOverlayTextView = source.findViewById(R.id.playerTipsOverlayTextView);
        // The navigation drawer view is stored untyped, as a plain View.
        activity.mFragmentContainerView = Utils.findRequiredView(source, R.id.navigation_drawer, "field 'mFragmentContainerView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.activity;
        // Failing here stops a second unbind once the activity reference has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;
        target.drawerLayout = null;
        target.toolbar = null;
        target.container = null;
        target.miniPlayer = null;
        target.alarmTipsOverlay = null;
        target.alarmTipsOverlayBackground = null;
        target.alarmTipsTextView = null;
        target.hdTipsOverlay = null;
        target.hdTipsOverlayBackground = null;
        target.hdTipsTextView = null;
        target.liveBannerLayout = null;
        target.liveBannerLinear = null;
        target.closeLiveBanner = null;
        target.constraintLiveBannerLayout = null;
        target.liveMarquee = null;
        target.playerTipsOverlay = null;
        target.playerTipsOverlayBackground = null;
        target.playerTipsOverlayTextView = null;
        target.mFragmentContainerView = null;
    }
}
