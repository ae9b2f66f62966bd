/*
 * Shows the alarm settings screen: on phones it locks to portrait, then inflates the layout, binds
 * the root view and toolbar, and installs the toolbar as the action bar with a title, a settings
 * color and a back arrow that closes the screen. The layout is drawn edge to edge, and the toolbar
 * is padded once by the first window insets it receives.
 */
package fr.synonia.nrj.activities.alarm;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.zenrevan.nostalgie.R;

public class AlarmSettingsActivity extends AbstractActivity {

    @BindView(R.id.rootView)
    ViewGroup rootView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation is requested before super.onCreate and setContentView, so on non-tablet
        // devices the screen is fixed to portrait before the layout is first shown; tablets keep
        // free rotation.
        if (!getResources().getBoolean(fr.synonia.nrj.R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(fr.synonia.nrj.R.layout.activity_alarm_settings);
        // Binding must follow setContentView so that rootView and toolbar are found in the
        // inflated layout, because both are used in the lines right after.
        ButterKnife.bind(this);

        // Any failure to install the toolbar is swallowed; getSupportActionBar may then return
        // null, and the styling block below is skipped.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {
        }

        // These flags let the layout extend under the system bars, which is why the toolbar needs
        // padding from the insets.
        rootView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            toolbar.setPadding(
                  insets.getSystemWindowInsetLeft(),
                  insets.getSystemWindowInsetTop(),
                  insets.getSystemWindowInsetRight(),
                  insets.getSystemWindowInsetBottom());
            // The listener removes itself, so the padding comes only from the first insets
            // dispatch and later inset changes leave it as set.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
            // Consuming the system window insets keeps descendant views from applying the same
            // insets again.
            return insets.consumeSystemWindowInsets();
        });


        // Setup your ActionBar here
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Changing the background
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, fr.synonia.nrj.R.color.settings_actionbar));
            actionBar.setBackgroundDrawable(colorDrawable);

            // Adding the title
            actionBar.setTitle(fr.synonia.nrj.R.string.alarm_settings_title);
            // Adding the back button

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(fr.synonia.nrj.R.drawable.ic_back_arrow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this activity instead of navigating to a parent screen; every
            // other item goes to the superclass.
            case android.R.id.home: // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
