/*
 * Shows the alarm settings: the radio played when an alarm fires and how often it repeats, both
 * kept in SharedUtils. When the view is created it sends an analytics page tag, fills a legend
 * worded for tablet or phone, shows the saved radio or stores and shows the premium radio as a
 * fallback, and shows the saved repeat label or stores a default. The radio is picked through
 * WallActivity and read back in onActivityResult. The repeat value is picked from a popup menu
 * whose item id is stored directly.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.WallActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

public class AlarmSettingsFragment extends AbstractFragment {

    @BindView(R.id.settingsRepeatingButton)
    RelativeLayout settingsRepeatingButton;

    @BindView(R.id.settingAlarmRepeatingLabel)
    TextView settingAlarmRepeatingLabel;

    @BindView(R.id.settingsRadioButton)
    RelativeLayout settingsRadioButton;

    @BindView(R.id.settingsAlarmRadioImageView)
    ImageView settingsAlarmRadioImageView;

    @BindView(R.id.settingAlarmRadioName)
    TextView settingAlarmRadioName;

    @BindView(R.id.settingsLegend)
    TextView settingsLegend;

    public static AlarmSettingsFragment newInstance() {
        return new AlarmSettingsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_settings;
    }

    /**
     * Builds the logo URL from the radio's logo value, loads it into the image view with Picasso,
     * and shows the radio's name. radio must be non-null.
     */
    private void updateRadio(WebRadios radio) {
        String url = BaseApplication.Companion.getRadioPicsurl(radio.getLogo());
        PicassoUtils.with(BaseApplication.Companion.getContext())
                .load(url)
                .into(settingsAlarmRadioImageView);

        settingAlarmRadioName.setText(radio.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Tag.create()
                .setLevel2(R.integer.NRJLevelAlarm)
                .setPage(R.string.NRJPageAlarmSettings)
                .send();
        // The resource bool is_tablet chooses which device word is inserted into the legend text.
        settingsLegend.setText(getString(R.string.settings_alarm_legend, getString(getResources().getBoolean(R.bool.is_tablet) ? R.string.settings_alarm_tablet : R.string.settings_alarm_smartphone)));
        SharedUtils sharedUtils = SharedUtils.getInstance(getActivity());

        // -1 means no radio has been chosen. If the saved id no longer resolves, the radio views
        // keep their layout defaults.
        if(sharedUtils.getAlarmRadioId() != -1) {
            WebRadios radio = BaseApplication.getRadioById(sharedUtils.getAlarmRadioId());
            if(radio != null) {
                updateRadio(radio);
            }
        } else if(BaseApplication.getPremium() != null) {
            WebRadios radio = BaseApplication.getPremium();
            sharedUtils.setAlarmRadioId(radio.getRadioId());
            updateRadio(radio);
        }

        // The stored value is an R.id of a repeating_menu item, as written by the popup below, and
        // 0 means unset. The checks compare it against those ids.
        if (sharedUtils.getAlarmRepeating() != 0) {
            if (sharedUtils.getAlarmRepeating() == R.id.none) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_none);
            } if (sharedUtils.getAlarmRepeating() == R.id.two) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_two);
            } if (sharedUtils.getAlarmRepeating() == R.id.five) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_five);
            } else if (sharedUtils.getAlarmRepeating() == R.id.ten) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_ten);
            } else if (sharedUtils.getAlarmRepeating() == R.id.fifteen) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_fifteen);
            } else if (sharedUtils.getAlarmRepeating() == R.id.thirty) {
                settingAlarmRepeatingLabel.setText(R.string.repeating_thirty);
            }
        } else {
            // The first visit stores the two option so the value is no longer 0.
            sharedUtils.setRepeating(R.id.two);
            settingAlarmRepeatingLabel.setText(R.string.repeating_two);
        }

        // Request code 9999 is matched in onActivityResult.
        settingsRadioButton.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), WallActivity.class), 9999));
        settingsRepeatingButton.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getActivity(), settingsRepeatingButton);
            popup.getMenuInflater().inflate(R.menu.repeating_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                // The menu item id itself is stored, and the label takes the menu item's title,
                // not a string resource.
                SharedUtils.getInstance(getActivity()).setRepeating(item.getItemId());
                settingAlarmRepeatingLabel.setText(item.getTitle());
                return true;
            });

            popup.show();
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WallActivity returns the chosen radio as a Parcelable under WallFragment.EXTRA_RADIO,
        // and it is saved by its id.
        if(requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            WebRadios radio = data.getParcelableExtra(WallFragment.EXTRA_RADIO);
            SharedUtils.getInstance(getActivity()).setAlarmRadioId(radio.getRadioId());
            updateRadio(radio);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is consumed here with no further action.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume adds this class name to the Crashlytics log, so crash reports show that the
        // screen was visited.
        FirebaseCrashlytics.getInstance().log(AlarmSettingsFragment.class.getSimpleName());
    }


}
