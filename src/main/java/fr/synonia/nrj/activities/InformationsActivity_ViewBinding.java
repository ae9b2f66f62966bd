/*
 * Binds the information screen's views into fields of the given activity and later clears them.
 * The constructor looks up four views by id under a source view, and unbind nulls those fields so
 * the activity no longer holds them.
 */
package fr.synonia.nrj.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.synonia.nrj.ui.views.MiniPlayerView;
import fr.zenrevan.nostalgie.R;

public class InformationsActivity_ViewBinding implements Unbinder {
    private InformationsActivity activity;

    @UiThread
    public InformationsActivity_ViewBinding(InformationsActivity activity) {
        // With no source given, the lookups start at the window's decor view, so the activity's
        // layout must already be set before this binding is created.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public InformationsActivity_ViewBinding(InformationsActivity activity, View source) {
        this.activity = activity;

        activity.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", ViewGroup.class);
        activity.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        activity.informationsWebview = Utils.findRequiredViewAsType(source, fr.synonia.nrj.R.id.informationsWebview, "field 'informationsWebview'", WebView.class);
        activity.miniPlayer = Utils.findRequiredViewAsType(source, R.id.miniPlayer, "field 'miniPlayer'", MiniPlayerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InformationsActivity target = this.activity;
        // A second unbind call fails here, because the first call already cleared the stored
        // activity reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.activity = null;
        target.rootView = null;
        target.toolbar = null;
        target.informationsWebview = null;
        target.miniPlayer = null;
    }
}
