/*
 * Drives a live-video screen whose content depends on where the current time falls among three
 * dates of the application's live video: promo start, live start and live end. updateLiveState
 * parses those dates and shows either the promo text with a reminder switch, or the claim with a
 * play button that opens a video activity. It runs from onViewCreated, from onResume and from two
 * bus events, always on the UI thread. The videoLaunched flag links the play click to the next
 * onResume, which then checks whether the live has ended instead of refreshing the state.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.NRJVideoActivity;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.Video;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.LiveStartedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.AlarmLiveUtils;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.text.ParseException;
import java.util.Date;

public class LiveFragment extends AbstractFragment implements Miniplayer {

    @BindView(R.id.liveClaim)
    TextView liveClaim;
    @BindView(R.id.liveLogo)
    ImageView liveLogo;
    @BindView(R.id.livePlay)
    ImageButton livePlay;
    @BindView(R.id.liveReminderLayout)
    View liveReminderLayout;
    @BindView(R.id.applicationContainer)
    View applicationContainer;
    @BindView(R.id.liveSwitch)
    SwitchCompat liveSwitch;

    /**
     * Set by the play button's click and cleared by the next onResume, which then skips the normal
     * refresh.
     */
    private boolean videoLaunched = false;


    public LiveFragment() {
    }

    public static LiveFragment newInstance() {
        LiveFragment fragment = new LiveFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, so this screen shows no option
        // items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Sends one analytics page view each time the view is created.
        Tag.create()
                .setLevel2(R.integer.NRJLevelLive)
                .setPage(R.string.NRJPageLive)
                .send();

        Rect r = new Rect();
        Activity activity = getActivity();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        return view;
    }

    @Subscribe
    public void onLiveRefreshEvent(LiveRefreshEvent event) {
        // Views are touched, so the work is moved to the UI thread whatever thread posted the
        // event.
        getActivity().runOnUiThread(() -> {
            LiveVideo liveVideo = BaseApplication.getLiveVideo();
            // With no live video set, the refresh is skipped and the screen keeps its current
            // state.
            if (liveVideo != null) {
                updateLiveState();
            }
        });
    }

    @Subscribe
    public void onLiveStartedEvent(LiveStartedEvent event) {
        // No null check here; a missing live video makes updateLiveState fail inside its own
        // catch.
        getActivity().runOnUiThread(() -> updateLiveState());
    }

    /**
     * Reads the live video from BaseApplication, parses its three dates with
     * DateUtils.liveDateFormat and compares them with now to pick a state. Any exception,
     * including a parse error or a null live video, is swallowed and leaves the views as they
     * were.
     */
    private void updateLiveState() {
        try {
            LiveVideo liveVideo = BaseApplication.getLiveVideo();

            // The logo is loaded before the dates are parsed, so it still appears when parsing
            // fails.
            PicassoUtils.with(getActivity())
                    .load(BaseApplication.Companion.getRadioPicsurl(BaseApplication.getPremium().getLogo()))
                    .into(liveLogo);

            Date promoStartDate = DateUtils.liveDateFormat.parse(liveVideo.getPromoStartDateString());
            Date liveStartDate = DateUtils.liveDateFormat.parse(liveVideo.getStartDateString());
            Date liveEndDate = DateUtils.liveDateFormat.parse(liveVideo.getEndDateString());
            Date now = new Date();

            // Both bounds are strict. With promo 10:00, start 12:00 and end 14:00: now 11:00 takes
            // this branch, 13:00 takes the next one, and 15:00 or exactly 12:00 matches neither,
            // so the views are left unchanged.
            if (promoStartDate.before(now) && liveStartDate.after(now)) {
                // after promo start, before live start
                liveClaim.setText(liveVideo.getPromoText());
                liveReminderLayout.setVisibility(View.VISIBLE);
                // The listener is removed first so that restoring the saved choice with setChecked
                // does not schedule or cancel the reminder again.
                liveSwitch.setOnCheckedChangeListener(null);
                // The switch mirrors the stored subscription flag, not whether an alarm is
                // actually pending.
                liveSwitch.setChecked(SharedUtils.getInstance(getActivity()).hasSubscribedLiveNotification());
                liveSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                    // The choice is stored before the alarm changes, so the switch shows the same
                    // state on the next refresh.
                    SharedUtils.getInstance(getActivity()).subscribeLiveNotification(b);
                    if (b) {
                        // The reminder is scheduled for the live start date captured when this
                        // listener was built.
                        AlarmLiveUtils.INSTANCE.scheduleReminder(liveStartDate, getActivity());
                    } else {
                        AlarmLiveUtils.INSTANCE.unScheduleReminder(getActivity());
                    }
                });
                // Play stays hidden until the live starts.
                livePlay.setVisibility(View.GONE);
            } else if (liveStartDate.before(now) && liveEndDate.after(now)) {
                // after live start and before live end
                liveClaim.setText(liveVideo.getClaim());
                liveReminderLayout.setVisibility(View.GONE);
                livePlay.setVisibility(View.VISIBLE);
                livePlay.setOnClickListener(v -> {
                    Bundle params = new Bundle();
                    Boolean debug = false;
                    params.putBoolean("debug", debug);
                    // Wraps the live stream in a Video with zeros and empty strings in every field
                    // except name, claim, URL and dmp.
                    Intent intent = NRJVideoActivity.Companion.newIntent(requireContext(), liveVideo.getUrlString(), new Video(0, 0, liveVideo.name, liveVideo.claim, 0, "", "", liveVideo.urlString, "", liveVideo.dmp));
                    intent.putExtra("IS_HEADER", false);
                    intent.putExtra("IS_LIVE", true);
                    // Control comes back through onResume, where videoLaunched decides what
                    // happens next.
                    startActivityForResult(intent, 787);
                    // Stops the audio player so that it and the video do not play at the same
                    // time.
                    NRJPlayer.getInstance().stop();

                    videoLaunched = true;
                });
            }

        } catch (Exception e) {
            // pass
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(LiveFragment.class.getSimpleName());

        // Assumes the host is an AppCompatActivity; any other host fails this cast.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applicationContainer.getLayoutParams();

            // A height of 0 means the action bar has not been laid out yet; the inherited
            // actionBarHeight and the current margin are then left alone. A 168 px bar gives the
            // container a 168 px top margin.
            if (actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
                layoutParams.setMargins(layoutParams.leftMargin, actionBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
                applicationContainer.setLayoutParams(layoutParams);
            }
        }

        // The flag is reset first, so only the first resume after the video takes this branch. If
        // the live has ended, MainActivity is moved to screen 0; otherwise the screen is left as
        // it is without a refresh.
        if (videoLaunched) {
            videoLaunched = false;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                LiveVideo liveVideo = BaseApplication.getLiveVideo();
                Date liveEndDate = null;
                try {
                    // A null live video here is not caught, because only ParseException is
                    // handled.
                    liveEndDate = DateUtils.liveDateFormat.parse(liveVideo.getEndDateString());

                    Date now = new Date();
                    if (now.after(liveEndDate)) {
                        ((MainActivity) getActivity()).goToScreen(0);
                    }
                } catch (ParseException e) {
                    // pass
                }
            }
        } else {
            // Ordinary resumes re-evaluate the state, so a screen left open across a date boundary
            // catches up.
            updateLiveState();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.primary)));
            // Requires a live video to be set, unlike the null-checked path in onLiveRefreshEvent.
            actionBar.setTitle(BaseApplication.getLiveVideo().getName());
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);
        }

        updateLiveState();
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        // Tells the caller that this screen supports the miniplayer, whatever the context.
        return true;
    }
}
