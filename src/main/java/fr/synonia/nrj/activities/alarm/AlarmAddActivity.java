/*
 * Hosts the alarm editing fragment under a toolbar that is padded for system insets once, and
 * hands that fragment an alarm when one is supplied. If the launching intent carries EXTRA_ALARM,
 * the title changes from the add title to the modify title and the parcelled Alarm goes to the
 * fragment with id addAlarmFragment. Otherwise the fragment gets nothing from this activity. The
 * options menu is rebuilt from menu_add_alarm each time it is created.
 */
package fr.synonia.nrj.activities.alarm;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.fragments.AddAlarmFragment;
import fr.synonia.nrj.models.Alarm;
import fr.zenrevan.nostalgie.R;

public class AlarmAddActivity extends AbstractActivity
{
    public static final int REQUEST_ADD_ALARM_CODE = 2356;
    public static final int REQUEST_UPDATE_ALARM_CODE = 2357;
    public static String REQUEST_ALARM_DATA = "REQUEST_ALARM_DATA";
    public static String EXTRA_ALARM = "EXTRA_ALARM";

    private Alarm alarm;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rootView)
    ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Phones are locked to portrait before super.onCreate; tablets keep their default
        // orientation.
        if (!getResources().getBoolean(fr.synonia.nrj.R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(fr.synonia.nrj.R.layout.activity_add_alarm);
        ButterKnife.bind(this);
        // Throwables from setSupportActionBar are ignored; the null check on getSupportActionBar
        // below covers the case where no action bar results.
        try
        {
            setSupportActionBar(toolbar);
        } catch (Throwable ignored)
        {
        }

        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
        {
            // All four system insets become toolbar padding once, because the listener removes
            // itself after the first dispatch.
            toolbar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
            return insets.consumeSystemWindowInsets();
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, fr.synonia.nrj.R.drawable.alarm_primary));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(fr.synonia.nrj.R.drawable.ic_close);
            actionBar.setTitle(fr.synonia.nrj.R.string.add_alarm_title);
        }

        // An alarm extra marks edit mode: the title switches to the modify title and the parcelled
        // alarm is kept for the fragment.
        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_ALARM))
        {
            if (actionBar != null)
            {
                actionBar.setTitle(fr.synonia.nrj.R.string.modify_alarm_title);
            }
            alarm = getIntent().getParcelableExtra(EXTRA_ALARM);
        }

        // The fragment is looked up by id once the layout is inflated; if either the fragment or
        // the alarm is missing, setAlarm is skipped.
        AddAlarmFragment addAlarmFragment = (AddAlarmFragment) getSupportFragmentManager().findFragmentById(fr.synonia.nrj.R.id.addAlarmFragment);

        if (addAlarmFragment != null && alarm != null)
            addAlarmFragment.setAlarm(alarm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first means a repeated call never adds the menu items twice.
        menu.clear();
        getMenuInflater().inflate(fr.synonia.nrj.R.menu.menu_add_alarm, menu);
        return true;
    }


}
