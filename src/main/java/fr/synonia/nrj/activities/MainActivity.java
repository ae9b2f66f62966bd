/*
 * Runs the app's main screen: a drawer menu swaps fragments into one container, and a mini player
 * slides in or out under that container depending on the fragment shown. onCreate starts the
 * remote loads (setup, questionnaire, mixtapes, moods), binds views, wires the drawer and selects
 * item 0 on a fresh start. Drawer clicks come back through onNavigationDrawerItemSelected, which
 * builds the fragment, commits it and records it in currentFragment and currentPosition. The back
 * stack listener and the helpers read the same fields. Methods marked @Subscribe receive event bus
 * posts and move UI work onto the main thread with runOnUiThread. One of those posts, a live video
 * event, drives a promo banner with a scrolling marquee and can send the user back to the home
 * item when the live has ended.
 */
package fr.synonia.nrj.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.App;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.cast.Chromecast;
import fr.synonia.nrj.fragments.AlarmFragment;
import fr.synonia.nrj.fragments.ApplicationsFragment;
import fr.synonia.nrj.fragments.EditorialFragment;
import fr.synonia.nrj.fragments.FavoritesFragment;
import fr.synonia.nrj.fragments.FrequenciesFragment;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.fragments.LiveFragment;
import fr.synonia.nrj.fragments.MarketingFragment;
import fr.synonia.nrj.fragments.MenuFragment;
import fr.synonia.nrj.fragments.Miniplayer;
import fr.synonia.nrj.fragments.MixtapesFragment;
import fr.synonia.nrj.fragments.PodcastsFragment;
import fr.synonia.nrj.fragments.SettingsFragment;
import fr.synonia.nrj.fragments.SuggestionsFragment;
import fr.synonia.nrj.fragments.VideoFragment;
import fr.synonia.nrj.fragments.WebViewFragment;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Mixtapes;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Questionnaire;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.models.events.LiveEnableEvent;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.NoRadioFallBackEvent;
import fr.synonia.nrj.models.events.PlayerEvent;
import fr.synonia.nrj.models.events.SetupEvent;
import fr.synonia.nrj.models.events.ShortcutRadio;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.models.events.TipsEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.ui.views.MiniPlayerView;
import fr.synonia.nrj.utils.AlarmLiveUtils;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.RSLog;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.ShortcutUtils;
import fr.synonia.nrj.utils.TipsOverlayUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Implements MenuFragment.NavigationDrawerCallbacks, so drawer selections arrive in
 * onNavigationDrawerItemSelected. goToScreen and the mini player click trigger the same path
 * through performClick.
 */
public class MainActivity extends AbstractActivity implements MenuFragment.NavigationDrawerCallbacks {
    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The {@link Toolbar} for the activity.
     */
    @BindView(fr.zenrevan.nostalgie.R.id.toolbar)
    Toolbar toolbar;

    /**
     * The {@link DrawerLayout} for the main menu of the app.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * The view holding the navigation drawer.
     */
    @BindView(R.id.navigation_drawer)
    View mFragmentContainerView;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public MenuFragment mNavigationDrawerFragment;
    /**
     * The application container, where the different fragments are replaced at runtime.
     */
    @BindView(R.id.container)
    ViewGroup container;
    /**
     * The {@link MiniPlayerView} used to display some information about the current playing audio.
     */
    @BindView(fr.zenrevan.nostalgie.R.id.miniPlayer)
    MiniPlayerView miniPlayer;

    /**
     * Nullable binding, so ButterKnife leaves this null when the inflated layout has no such view.
     * showLiveBanner checks it before setting colour and text.
     */
    @Nullable
    @BindView(R.id.liveMarquee)
    TextView liveMarquee;
    /**
     * Read only for its width, so the marquee can start just past the banner's right edge.
     */
    @BindView(R.id.liveLayout)
    View liveBannerLayout;
    /**
     * Clicking this row opens the live screen, like clicking the banner itself.
     */
    @BindView(R.id.LiveLineareLayout)
    LinearLayout liveBannerLinear;
    /**
     * The banner that slides. Hiding translates it up by live_banner_height, and the insets
     * listener pads its top by the status bar inset.
     */
    @BindView(R.id.constraintLiveLayout)
    ConstraintLayout constraintLiveBannerLayout;
    /**
     * Clicking it calls hideLiveBanner.
     */
    @BindView(R.id.closeLiveBanner)
    ImageView closeLiveBanner;
    /**
     * The animator for the marquee
     */
    private ViewPropertyAnimator marqueeAnimator;
    /**
     * Marks the latest Fragment displayed in the activity until now.
     */
    private WeakReference<Fragment> currentFragment = null;
    /**
     * Marks the latest list position selected in the drawer menu.
     */
    private int currentPosition = -1;
    /**
     * Used to manage {@link Fragment} changes in the current {@link Activity}.
     */
    private FragmentManager fragmentManager;
    /**
     * Tells if the {@link MiniPlayerView} is expanded or not.
     */
    private boolean miniPlayerExpanded = true;
    /**
     * The tips overlay on {@link #miniPlayer}.
     */
    @BindView(R.id.playerTipsOverlay)
    @Nullable
    View playerTipsOverlay;
    /**
     * The tips overlay background used to dim the {@link #miniPlayer}.
     */
    @BindView(R.id.playerTipsOverlayBackground)
    @Nullable
    View playerTipsOverlayBackground;
    /**
     * The text of the tips overlay for the player.
     */
    @BindView(R.id.playerTipsOverlayTextView)
    @Nullable
    View playerTipsOverlayTextView;
    /**
     * The alarm tips overlay.
     */
    @BindView(R.id.alarmTipsOverlay)
    @Nullable
    View alarmTipsOverlay;
    /**
     * The background of the alarm tips overlay.
     */
    @BindView(R.id.alarmTipsOverlayBackground)
    @Nullable
    View alarmTipsOverlayBackground;
    /**
     * The text of the tips overlay for the alarm.
     */
    @BindView(R.id.alarmTipsTextView)
    @Nullable
    View alarmTipsTextView;
    /**
     * Tells if the smooth live banner hiding is in progress or not.
     */
    private boolean liveBannerHiding = false;

    /**
     * Configuration orientation captured in onCreate and written under "orientation" in
     * onSaveInstanceState.
     */
    private int orientation;

    /**
     * Non-null binding, unlike its background and text. onTipsEvent shows the HD tips through it,
     * and the mini player's onHd callback hides them.
     */
    @BindView(fr.zenrevan.nostalgie.R.id.hdTipsOverlay)
    View hdTipsOverlay;
    @Nullable
    @BindView(fr.zenrevan.nostalgie.R.id.hdTipsOverlayBackground)
    View hdTipsOverlayBackground;
    @Nullable
    @BindView(fr.zenrevan.nostalgie.R.id.hdTipsTextView)
    View hdTipsTextView;

    /**
     * Tells if the live banner has already been shown.
     */
    boolean liveBannerShown = false;

    /**
     * One-shot URL set by goToMarketingWith and cleared once the marketing fragment is built, so a
     * later plain menu click opens the fragment without a URL argument.
     */
    private String marketingUrl = null;
    /**
     * -1 means no shortcut. Read from the "shortcut_key" intent extra in onCreate, handed once to
     * HomeFragment, then reset to -1.
     */
    private int shortcutKey = -1 ;
    /**
     * An empty string means no deep link. Copied from SharedUtils in onCreate, which also clears
     * the stored value, and reset after the first HomeFragment is built, so each deep link is used
     * once.
     */
    private String deepLink = "";

    /**
     * Number of failed attempts to load the setup.
     */
    private int retryCount = 0;

    /**
     * Set in onDestroy and passed to TipsOverlayUtils.showAlarmTips when the alarm item is
     * selected.
     */
    private boolean destroyed;

    /**
     * Set by goToScreen(String) to MIXTAPE_FRAGMENT_SELECTED_ITEM only for the mixtapes item. When
     * it matches, the mixtapes branch opens pane 1 instead of 0 and clears it.
     */
    private Object selectedMixtapeItem;

    /**
     * The mini player is expanded only when the fragment implements Miniplayer and its
     * implementsMiniplayer returns true. Home gets FULL_CONTROL mode, every other such fragment
     * gets NORMAL, and anything else (including null, which fails instanceof) collapses the
     * player. Callers run this before committing the replace, so the slide starts with the
     * transaction.
     */
    private void updateMiniPlayerForFragment(Fragment fragment) {
        if (fragment instanceof Miniplayer && ((Miniplayer) fragment).implementsMiniplayer(this)) {
            expandMiniPlayer();
            if (fragment instanceof HomeFragment) {
                updateMiniPlayerMode(true);
            } else  {
                updateMiniPlayerMode(false);
            }
        } else {
            collapseMiniPlayer();
        }
    }

    /**
     * Wires the bound mini player: it observes the activity lifecycle, and a click dismisses the
     * player tips and selects drawer item 0. Next and previous are gated by login only when the
     * app infos report a thematic restricted menu.
     */
    private void setupMiniPlayer() {
        getLifecycle().addObserver(miniPlayer);
        miniPlayer.setOnClickListener(v -> {
            TipsOverlayUtils.hidePlayerTips(MainActivity.this, playerTipsOverlay, playerTipsOverlayBackground, playerTipsOverlayTextView);
            mNavigationDrawerFragment.performClick(0);
        });
        miniPlayer.updateColor(BaseApplication.Companion.getCurrentColor());
        miniPlayer.setPlaceholder(R.drawable.placeholder_radio);
        miniPlayer.setListener(new MiniPlayerView.Listener() {
            @Override
            public void onHd() {
                TipsOverlayUtils.hideHDTips(hdTipsOverlay);
            }

            @Override
            public void onNext() {
                // Logged-in users, or apps without the restricted menu, skip at once. Otherwise
                // the login flow opens, and the callback skips only if the stored state now says
                // logged in. The callback ignores its argument and returns null to satisfy its
                // return type.
                if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu()) {
                    if (!SharedUtils.getInstance(MainActivity.this).isLoggedIn()) {
                        NRJAuth.INSTANCE.login(MainActivity.this, isLoggedIn -> {
                            if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
                                NRJPlayer.getInstance().skipToNext();
                            }
                            return null;
                        });
                    } else {
                        NRJPlayer.getInstance().skipToNext();
                    }
                } else {
                    NRJPlayer.getInstance().skipToNext();
                }
            }

            @Override
            public void onPrevious() {
                // Same login gate as onNext, here guarding skipToPrevious. This callback rereads
                // the login state through the activity's application context instead of
                // BaseApplication's.
                if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu()) {
                    if (!SharedUtils.getInstance(MainActivity.this).isLoggedIn()) {
                        NRJAuth.INSTANCE.login(MainActivity.this, isLoggedIn -> {
                            if (SharedUtils.getInstance(getApplicationContext()).isLoggedIn()) {
                                NRJPlayer.getInstance().skipToPrevious();
                            }
                            return null;
                        });
                    } else {
                        NRJPlayer.getInstance().skipToPrevious();
                    }
                } else {
                    NRJPlayer.getInstance().skipToPrevious();
                }
            }
        });
    }

    /**
     * Collapses {@link #miniPlayer} by translating it out of the screen while removing the bottom margin of the container.
     */
    private void collapseMiniPlayer() {
        // Makes repeated collapse calls no-ops once the flag says collapsed, including during a
        // slide-out already running.
        if (!miniPlayerExpanded) {
            return;
        }

        // Set before animating, so an expand call during the slide-out is not skipped.
        setExpanded(false);

        // With miniplayer_height h, the value v runs from 0 to h. The player moves down by v while
        // the container's bottom margin is h - v. For h = 64px: at the start v = 0 and the margin
        // is 64; at the end v = 64 and the margin is 0, so the content grows into the space the
        // player leaves.
        ValueAnimator animator = ValueAnimator.ofFloat(0, getResources().getDimension(R.dimen.miniplayer_height));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();

            // Checked on every frame because the update listener keeps running until the animation
            // ends.
            if (null != container) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
                // The alarm tips overlay gets the same bottom margin, so its lower edge follows
                // the container.
                if (null != alarmTipsOverlay) {
                    FrameLayout.LayoutParams layoutParamsAlarm = (FrameLayout.LayoutParams) alarmTipsOverlay.getLayoutParams();
                    layoutParamsAlarm.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
                }
                // setMargins only changes the existing LayoutParams object. requestLayout is what
                // makes the new margin take effect on this frame.
                container.requestLayout();
                if (null != alarmTipsOverlay) {
                    alarmTipsOverlay.requestLayout();
                }
            }

            if (null != miniPlayer) {
                miniPlayer.setTranslationY(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Listeners learn of the collapse through the event bus when the slide finishes.
                BaseApplication.Companion.getEventBus().post(new PlayerEvent(PlayerEvent.COLLAPSED));
            }
        });
        animator.start();
    }

    /**
     * Hides the live banner with an animation, setting its y translation to minus its height value.
     */
    final void hideLiveBanner() {
        // Reentrancy guard: a second call while the slide-up runs returns at once. The flag is
        // cleared in onAnimationEnd.
        if (liveBannerHiding) {
            return;
        }
        liveBannerHiding = true;
        // Slides the banner up by live_banner_height over one second. At the end it becomes GONE
        // and the marquee is stopped. liveBannerShown is not reset here, so showLiveBanner will
        // not show it again in this activity instance.
        constraintLiveBannerLayout.animate()
                .setDuration(1000L)
                .translationY(-getResources().getDimension(R.dimen.live_banner_height))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        constraintLiveBannerLayout.setVisibility(View.GONE);
                        liveBannerHiding = false;
                        if (marqueeAnimator != null) {
                            marqueeAnimator.cancel();
                            marqueeAnimator = null;
                        }
                    }
                })
                .start();
    }

    /**
     * Parses the promo start, start and end dates of the stored live video. Callers check that the
     * live video is non-null first. Inside the promo window (promo start before now, start after
     * now) the banner is shown. For example, promo at 18:00, start at 20:00 and now 19:00 shows
     * the banner; between start and end nothing happens. A ParseException is ignored, leaving the
     * UI unchanged.
     */
    private void checkLiveVideo() {
        LiveVideo liveVideo = BaseApplication.getLiveVideo();
        try {
            Date liveVideoPromoStartDate = DateUtils.liveDateFormat.parse(liveVideo.getPromoStartDateString());
            Date liveVideoStartDate = DateUtils.liveDateFormat.parse(liveVideo.getStartDateString());
            Date liveVideoEndDate = DateUtils.liveDateFormat.parse(liveVideo.getEndDateString());
            Date nowTime = new Date();

            if (liveVideoPromoStartDate.before(nowTime) && liveVideoStartDate.after(nowTime)) {
                showLiveBanner(liveVideo);
            }
            else if (nowTime.after(liveVideoEndDate) && currentFragment != null && currentFragment.get() instanceof LiveFragment) {
                mNavigationDrawerFragment.performClick(0);
            }
        } catch (ParseException ignore) {
        }
    }

    /**
     * Shows the live banner using the specified {@link LiveVideo}.
     *
     * @param liveVideo The live video used to update the UI
     */
    private void showLiveBanner(LiveVideo liveVideo) {
        // The flag is set on the first call and never cleared in this class, so the banner appears
        // at most once per activity instance.
        if (liveBannerShown) {
            return;
        }

        liveBannerShown = true;

        // The banner starts GONE and one banner-height above its place. It becomes VISIBLE when
        // the slide-in starts after the 500 ms delay.
        constraintLiveBannerLayout.setVisibility(View.GONE);
        constraintLiveBannerLayout.setOnClickListener(v -> goToLive());
        liveBannerLinear.setOnClickListener(v -> goToLive());
        if (liveMarquee != null) {
            // The colour strings are prefixed with '#' before Color.parseColor, so they are
            // expected as hex digits without it.
            liveMarquee.setTextColor(Color.parseColor("#" + liveVideo.getForegroundColorString()));
            liveMarquee.setText(liveVideo.getPromoText());
        }

        closeLiveBanner.setOnClickListener(v -> hideLiveBanner());
        constraintLiveBannerLayout.setTranslationY(-getResources().getDimension(R.dimen.live_banner_height));
        constraintLiveBannerLayout.setBackgroundColor(Color.parseColor("#" + liveVideo.getBackgroundColorString()));
        constraintLiveBannerLayout.animate()
                .setStartDelay(500L)
                .setDuration(800L)
                .translationY(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        constraintLiveBannerLayout.setVisibility(View.VISIBLE);
                        // post waits for the layout pass so getWidth is set. The marquee then
                        // starts just past the banner's right edge.
                        liveBannerLayout.post(() -> liveMarquee.setTranslationX(liveBannerLayout.getWidth()));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted so the marquee has its measured width. milliSpeed is screenWidth
                        // × 1000 / 70 in integer maths, and the duration scales it by marqueeWidth
                        // / screenWidth, which works out to about marqueeWidth × 1000 / 70 ms. For
                        // a 1080px screen and a 1400px marquee: milliSpeed is 15428, and 1400 /
                        // 1080 × 15428 rounds to 19999 ms.
                        liveMarquee.post(() -> {
                            final Display display = getWindowManager().getDefaultDisplay();
                            final Point point = new Point();
                            display.getSize(point);
                            final int screenWidth = point.x;

                            final int radioPerSecondSpeed = 70;
                            final long milliSpeed = screenWidth * 1000 / radioPerSecondSpeed;

                            marqueeAnimator = liveMarquee.animate().translationX(-liveMarquee.getWidth())
                                    .setDuration(Math.round((liveMarquee.getWidth() / (float) screenWidth) * milliSpeed))
                                    .setInterpolator(new LinearInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // After one pass of the marquee the banner is set GONE
                                            // directly, without the slide-up or the
                                            // liveBannerHiding flag.
                                            constraintLiveBannerLayout.setVisibility(View.GONE);
                                        }
                                    });
                            marqueeAnimator.start();
                        });
                    }
                })
                .start();
    }

    /**
     * Expand {@link #miniPlayer} view by translating it into display and putting it at its default height.
     */
    private void expandMiniPlayer() {
        // Mirror of collapseMiniPlayer: it returns early when already expanded, so repeated calls
        // do nothing.
        if (miniPlayerExpanded) {
            return;
        }

        // The flag is flipped before the slide-in starts, so a collapse request arriving
        // mid-animation is honoured rather than skipped.
        setExpanded(true);

        // The value runs from h down to 0: the player rises back into view while the container
        // margin h - v grows from 0 to h. With h = 64px, the margin ends at 64 and the content
        // sits above the player. EXPANDED is posted on the bus when the slide ends.
        ValueAnimator animator = ValueAnimator.ofFloat(getResources().getDimension(R.dimen.miniplayer_height), 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();

            if (null != container) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
                container.requestLayout();
                if (null != alarmTipsOverlay) {
                    FrameLayout.LayoutParams layoutParamsAlarm = (FrameLayout.LayoutParams) alarmTipsOverlay.getLayoutParams();
                    layoutParamsAlarm.setMargins(0, 0, 0, (int) (getResources().getDimension(R.dimen.miniplayer_height) - value));
                    alarmTipsOverlay.requestLayout();
                }
            }

            if (null != miniPlayer) {
                miniPlayer.setTranslationY(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BaseApplication.Companion.getEventBus().post(new PlayerEvent(PlayerEvent.EXPANDED));
            }
        });
        animator.start();
    }

    /**
     * Loads the questionnaire form.
     */
    private void loadQuestionnaire() {
        // A new MTSAPI service is built on each call. The ws_version_number resource is sent only
        // when it is 2 or more, otherwise null is passed: 1 gives null, 3 gives 3. The response is
        // stored in BaseApplication even when null, and failures are ignored.
        MTSAPI service = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        Integer wsVersion = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(service.getQuestionnaire(getString(R.string.url_path_lang), wsVersion, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Questionnaire>() {
            @Override
            public void onResponse(@Nullable Questionnaire questionnaire) {
                BaseApplication.Companion.setForm(questionnaire);
            }

            @Override
            public void onFail(@NotNull Object failureResponse, @NotNull String message) {

            }
        });
    }

    /**
     * Loads the mixtapes.
     */
    private void loadMixtapes() {
        // Same service and version rule as loadQuestionnaire. A null body is ignored. The
        // top-level release date is parsed once and stamped on every mixtape. If parsing fails,
        // the mixtapes are stored with their dates untouched.
        MTSAPI service = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        Integer wsVersion = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(service.getMixtapes(getString(R.string.url_path_lang), wsVersion, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Mixtapes>() {
            @Override
            public void onResponse(@Nullable Mixtapes mixtapes) {
                if (mixtapes == null) {
                    return;
                }
                Date releaseDate = null;
                try {
                    releaseDate = DateUtils.mixtapesParseDateFormat.parse(mixtapes.getDate());
                } catch (ParseException ignore) {
                }
                if (releaseDate != null) {
                    for (Mixtape mixtape : mixtapes.getMixtapes()) {
                        mixtape.setDate(releaseDate);
                    }
                }
                BaseApplication.setMixtapes(mixtapes);
            }

            @Override
            public void onFail(@NotNull Object failureResponse, @NotNull String message) {

            }
        });
    }

    /**
     * Stores whatever the moods endpoint returns, including null. Failures leave the previous
     * value in place.
     */
    private void loadMoods() {
        MTSAPI service = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        Integer wsVersion = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(service.getMoods(getString(R.string.url_path_lang), wsVersion, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Mood>() {
            @Override
            public void onResponse(@Nullable Mood mood) {
                BaseApplication.setMoods(mood);
            }

            @Override
            public void onFail(@NotNull Object failureResponse, @NotNull String message) {

            }
        });
    }

    /**
     * Loads the {@link Setup} and the web radios it holds, retrying twice before showing an error dialog.
     */
    private void loadSetup() {
        MTSAPI service = (MTSAPI) ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        Integer wsVersion = getResources().getInteger(R.integer.ws_version_number) >= 2 ? getResources().getInteger(R.integer.ws_version_number) : null;
        DefaultProxyApiKt.responseAPiWithCallback(service.getSetup(getString(R.string.url_path_lang), wsVersion, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<Setup>() {
            @Override
            public void onResponse(@Nullable Setup setup) {
                // A null body counts as a failure. The counter goes 0 to 1 to 2 across two
                // retries, and the third failed attempt, seen with the count at 2, shows the error
                // dialog.
                if (setup == null) {
                    if (retryCount == 2) {
                        showNetworkErrorDialog();
                    } else {
                        retryCount++;
                        loadSetup();
                    }
                    return;
                }
                // Reset after a success, so later failures get their two retries again. The
                // dialog's retry button does not reset it, so a failure after that retry shows the
                // dialog again at once.
                retryCount = 0;
                // LinkedHashMap keeps the server's radio order, keyed by radio id. A duplicate id
                // keeps its first position, but its value is replaced by the later entry.
                LinkedHashMap<Integer, WebRadios> webRadiosHashMap = new LinkedHashMap<>();
                for (WebRadios webRadios : setup.getWebRadioses()) {
                    // The radio matching the premium_id resource is flagged premium. If a geo web
                    // radio is set in BaseApplication, its id, logos, claim, region and stream
                    // URLs are copied onto it.
                    if (webRadios.getRadioId() == getResources().getInteger(R.integer.premium_id)) {
                        webRadios.setPremium(true);
                        GeoWebRadios current = BaseApplication.getGeoWebRadio();
                        if (current != null) {
                            webRadios.setGeoId(current.getId());
                            webRadios.setLogo(current.getLogo());
                            webRadios.setLogoHD(current.getLogoHD());
                            webRadios.setGeoClaim(current.getClaim());
                            webRadios.setGeoRegion(current.getRegion());
                            webRadios.setGeoUrl64kAac(current.getUrl64kAac());
                            webRadios.setGeoUrl128kMp3(current.getUrl128kMp3());
                            webRadios.setGeoUrlHdAac(current.getUrlHdAac());
                        }
                    }
                    // Radios with an empty logo string are left out of the map.
                    if (webRadios.getLogo().length() > 0)
                        webRadiosHashMap.put(webRadios.getRadioId(), webRadios);
                }
                // Radios are stored first, then the premium favourite and the setup. SetupEvent is
                // posted last, so subscribers can read all of them.
                BaseApplication.setWebRadios(webRadiosHashMap);

                SharedUtils.getInstance(MainActivity.this).addFavorite(BaseApplication.getPremium());
                BaseApplication.setSetup(setup);
                BaseApplication.Companion.getEventBus().post(new SetupEvent());
                // Autoplay
                if (!(NRJPlayer.getInstance().isPlaying())) {
                    WebRadios lastRadio = BaseApplication.getRadioById(SharedUtils.getInstance(BaseApplication.Companion.getContext()).getLastListenedRadio());

                    if (lastRadio != null) {
                        NRJPlayer.getInstance().play(lastRadio);
                    }
                    else if (BaseApplication.getPremium() != null) {
                        NRJPlayer.getInstance().play(BaseApplication.getPremium());
                    }
                }
            }

            @Override
            public void onFail(@NotNull Object failureResponse, @NotNull String message) {
                // The same counter as the null-body path, so failures of either kind count toward
                // the two retries.
                if (retryCount == 2) {
                    showNetworkErrorDialog();
                } else {
                    retryCount++;
                    loadSetup();
                }
            }
        });
    }

    /**
     * Displays a dialog which informs of an error in the data loading. A retry button is available to retry to load data.
     */
    private void showNetworkErrorDialog() {
        // The dialog cannot be cancelled, so its only exit is the retry button, which calls
        // loadSetup again. Any exception from show is swallowed, and the dialog is simply not
        // displayed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.error_title)
                .content(R.string.error_network)
                .positiveText(R.string.action_retry)
                .cancelable(false)
                .onPositive((dialog, which) -> loadSetup());
        try {
            builder.show();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Shows the player tips if needed and updates the mode of the miniplayer.
     */
    private void updateMiniPlayerMode(Boolean isHomeFragmentSelected) {
        // The player tip is shown only when tips are enabled, this tip has not been marked
        // checked, and the alarm tips overlay exists and is not visible.
        if (SharedUtils.getInstance(this).isTips()
                && !SharedUtils.getInstance(this).isMiniPlayerTipChecked()
                && null != alarmTipsOverlay
                && alarmTipsOverlay.getVisibility() != View.VISIBLE) {
            // The fragment checks run one second later against whatever currentFragment holds
            // then, not the fragment passed in. On tablets the isHomeFragmentSelected argument is
            // not consulted; only the fragment type is.
            new Handler().postDelayed(() -> {
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        if (!(currentFragment.get() instanceof HomeFragment)
                                && !(currentFragment.get() instanceof SuggestionsFragment)
                                && !(currentFragment.get() instanceof FavoritesFragment)) {
                            TipsOverlayUtils.showPlayerTips(MainActivity.this, playerTipsOverlay, playerTipsOverlayBackground, playerTipsOverlayTextView);
                        }
                    } else if (!isHomeFragmentSelected
                            && !(currentFragment.get() instanceof HomeFragment)
                            && !(currentFragment.get() instanceof SuggestionsFragment)
                            && !(currentFragment.get() instanceof FavoritesFragment)) {
                        TipsOverlayUtils.showPlayerTips(MainActivity.this, playerTipsOverlay, playerTipsOverlayBackground, playerTipsOverlayTextView);
                    }
                }, 1000);
        }
        // The mode is set at once, whatever happens with the delayed tip.
        miniPlayer.setMode(isHomeFragmentSelected ? MiniPlayerView.Mode.FULL_CONTROL : MiniPlayerView.Mode.NORMAL);
    }

    /**
     * Delegates to goToScreen with the alarm menu id, so selection follows the normal drawer path.
     */
    public void goToAlarmFragment() {
        goToScreen(MenuFragment.MENU_ITEM_ALARM);
    }

    /**
     * Opens the live item and slides the banner away. hideLiveBanner ignores the call if a hide is
     * already running.
     */
    public void goToLive() {
        goToScreen(MenuFragment.MENU_ITEM_LIVE);
        hideLiveBanner();
    }

    /**
     * The URL must be stored before the click, because the marketing branch reads and clears it
     * while building the fragment.
     */
    public void goToMarketingWith(String url) {
        marketingUrl = url;
        goToScreen(MenuFragment.MENU_ITEM_MARKETING);
    }

    /**
     * Redirects to the mixtapes screen selecting the default pane.
     */
    public void goToMixtapes() {
        goToScreen(MenuFragment.MENU_ITEM_MIXTAPES);
    }

    /**
     * Redirects to the given item of the menu.
     *
     * @param menuItem the index of the item of the menu to redirect to
     */
    public void goToScreen(int menuItem) {
        // Guards against calls before onCreate has found the drawer fragment.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.performClick(menuItem);
        }
    }

    /**
     * Builds a WebViewFragment with URL and title arguments. It replaces the container only when
     * the current fragment is not already a WebViewFragment, so a call while one is showing is
     * dropped. The replace is not added to the back stack, and currentPosition is left untouched.
     */
    public void goToWebFragment(String url, String title) {
        Fragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.ARG_URL, url);
        bundle.putString(WebViewFragment.ARG_TITLE, title);
        fragment.setArguments(bundle);

        if (currentFragment == null || !currentFragment.get().getClass().equals(WebViewFragment.class)) {
            FirebaseCrashlytics.getInstance().log(String.format("from fragment %s to %s", currentFragment != null ? currentFragment.get().getClass() : "none", WebViewFragment.class));//NON-NLS
            updateMiniPlayerForFragment(fragment);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            try {
                // commitAllowingStateLoss lets the replace go through even after state was saved.
                // currentFragment is updated only when the commit call did not throw.
                fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
                currentFragment = new WeakReference<>(fragment);
            }
            catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public boolean registerBus() {
        // Returns true to the base class's registerBus hook.
        return true;
    }

    @Override
    public boolean registerEventLogger() {
        // Returns true to the base class's registerEventLogger hook.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Codes 23245 and 6766 return to drawer item 0. Code
        // 9999 opens mixtapes, after showing the action bar, when the result carries EXTRA_MIXTAPE
        // set to true.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 23245:
                case 6766:
                    if(mNavigationDrawerFragment !=null) {
                        mNavigationDrawerFragment.performClick(0);
                    }
                    break;
                case 9999:
                    if (data != null && data.hasExtra(WallGenreActivity.EXTRA_MIXTAPE) && Boolean.valueOf(data.getBooleanExtra(WallGenreActivity.EXTRA_MIXTAPE, false))) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.show();
                        }
                        goToMixtapes();
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onAppInfo(AppInfosEvent event) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so the menu refresh
        // is safe whichever thread delivered the event.
        runOnUiThread(()-> mNavigationDrawerFragment.refreshMenuItems());

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then pops the back stack if it has entries. Only with
        // an empty stack does it ask before quitting.
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if(getSupportFragmentManager().getBackStackEntryCount() != 0) {
                super.onBackPressed();
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.exit_title)
                    .content(R.string.exit_content)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog, which) -> {
                            // Confirming stops the metadata worker, the player and the
                            // application. Tablets also shut down Chromecast here, while phones do
                            // it in onDestroy. On Lollipop and later, finishAndRemoveTask also
                            // removes the task from recents.
                            MetadatasWorker.finish();
                            NRJPlayer.getInstance().stopAndFinish();
                            BaseApplication.Companion.finish();
                            if (getResources().getBoolean(R.bool.is_tablet)) {
                                Chromecast.getInstance().shutdownApplication();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            } else {
                                finish();
                            }
                        });
            try {
                builder.show();
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * The order matters. Shortcut and deep link data are read, and phones locked to portrait,
     * before super.onCreate. Views must be bound before the insets, toolbar and mini player setup.
     * The drawer fragment is set up last, and selecting item 0 only on a fresh start builds the
     * first screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // check if launched from a shortcut
        if (getIntent() != null && getIntent().hasExtra("shortcut_key")) {
            // -1 is both the extra's default and the field's no-shortcut value.
            shortcutKey = getIntent().getIntExtra("shortcut_key", -1);
        }

        // check if is deeplink
        if (!SharedUtils.getInstance(getApplicationContext()).getDeepLink().isEmpty()) {
            // The stored deep link is cleared right after it is copied, so relaunching the
            // activity does not replay it.
            deepLink = SharedUtils.getInstance(getApplicationContext()).getDeepLink();
            SharedUtils.getInstance(getApplicationContext()).setDeepLink("");
        }

        // The orientation request is made before super.onCreate, so the activity is created in
        // portrait on phones.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            //Restrict orientation for phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        BaseApplication.Companion.initAuthSDK(getApplicationContext());

        // Setups data
        loadSetup();
        // Loads questionnaire
        loadQuestionnaire();

        // Updates the current fragment if it is changed
        fragmentManager = getSupportFragmentManager();
        // After a back stack change, the fragment now in the container becomes currentFragment.
        // For podcasts, home and live only, the drawer selection and currentPosition are synced to
        // it. The mini player is then matched to it, and a null fragment collapses the player.
        fragmentManager.addOnBackStackChangedListener(() -> {
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);

                if (currentFragment != null) {
                    this.currentFragment = new WeakReference<>(currentFragment);
                }

                if (currentFragment instanceof PodcastsFragment) {
                    currentPosition = mNavigationDrawerFragment.selectItem(MenuFragment.MENU_ITEM_PODCASTS);
                }
                else if (currentFragment instanceof HomeFragment) {
                    currentPosition = mNavigationDrawerFragment.selectItem(MenuFragment.MENU_ITEM_HOME);
                }
                else if (currentFragment instanceof LiveFragment) {
                    currentPosition = mNavigationDrawerFragment.selectItem(MenuFragment.MENU_ITEM_LIVE);
                }

                updateMiniPlayerForFragment(currentFragment);
            });

        // The restored position makes a click on the same drawer item return early in
        // onNavigationDrawerItemSelected.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey("currentFragmentPosition")) {
                currentPosition = savedInstanceState.getInt("currentFragmentPosition");
            }
        }
        orientation = getResources().getConfiguration().orientation;

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Lets the drawer draw behind the status bar
        drawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The toolbar is padded by all system insets, and the banner by the top inset only. The
        // listener removes itself after its first run so the padding is not added again, and it
        // consumes the insets so children do not also apply them.
        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, (v, insets) -> {
                toolbar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                constraintLiveBannerLayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, null); // Only call this once
                return insets.consumeSystemWindowInsets();
            });

        // Any exception from installing the toolbar as action bar is ignored, and the activity
        // carries on without one.
        try {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        catch (Exception ignored) {
        }
        // Clears the title so the toolbar shows none.
        setTitle("");

        setupMiniPlayer();
        // On a restore the container already holds a fragment, so the mini player is matched to
        // it. miniPlayerExpanded starts true for every instance.
        if (savedInstanceState != null) {
            updateMiniPlayerForFragment(fragmentManager.findFragmentById(R.id.container));
        }

        // The drawer fragment comes from the layout, so it exists only after setContentView.
        mNavigationDrawerFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        // On a fresh start, selecting item 0 builds the home screen. After a restore the fragment
        // manager brings back the previous fragment instead.
        if (savedInstanceState == null) {
            mNavigationDrawerFragment.performClick(0);
        }

        loadMixtapes();

        SharedUtils.getInstance(this).checkMixtapes();

        // Builds shortcuts once at startup. The method ignores its event, so null is accepted.
        onCreateShortcut(null);

        Chromecast.getInstance().init(this);
        loadMoods();

        // Replaces the thread policy for the main thread with one that permits every operation
        // StrictMode checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (FirebaseInstanceId.getInstance() != null){
            // Saves the instance token once it arrives. Push data is sent only when the
            // nrj_push_id string resource is non-empty, and any exception, including a failed
            // task, is printed rather than thrown.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                try {
                    SharedUtils.getInstance(getApplicationContext()).saveFCMToken(getApplicationContext(), task.getResult().getToken());
                    if (!getString(R.string.nrj_push_id).isEmpty()) {
                        new UpdateUtils().SendPushData();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Subscribe
    public void onCreateShortcut(ShortcutRadio event) {
        // Regenerates the shortcuts whenever a ShortcutRadio event is posted, as well as at
        // startup.
        RSLog.i("Shortcuts", "onCreateShortcut");//NON-NLS
        ShortcutUtils.generateShortcut(this);
    }

    @Override
    protected void onDestroy() {
        // Phones shut down Chromecast when the activity is destroyed, while tablets do it from the
        // exit dialog.
        destroyed = true;
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            Chromecast.getInstance().shutdownApplication();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLiveEnabled(LiveEnableEvent event) {
        // Refreshes the menu and re-checks the live dates only when a live video is stored, and
        // runs the UI work on the main thread.
        runOnUiThread(() -> {
            if (BaseApplication.getLiveVideo() != null) {
                mNavigationDrawerFragment.refreshMenuItems();
                checkLiveVideo();
            }
        });
    }

    @Subscribe
    public void onLiveRefreshEvent(LiveRefreshEvent event) {
        // Inside the promo window, a user already subscribed to the live notification has the
        // reminder cancelled and scheduled again for the start date, so a changed start time is
        // picked up. Any exception, including a null live video or an unparsable date, is
        // swallowed. The UI refresh then runs on the main thread if a live video is stored.
        LiveVideo liveVideo = BaseApplication.getLiveVideo();
        try {
            Date liveVideoPromoStartDate = DateUtils.liveDateFormat.parse(liveVideo.getPromoStartDateString());
            Date liveVideoStartDate = DateUtils.liveDateFormat.parse(liveVideo.getStartDateString());
            Date nowTime = new Date();

            if (liveVideoPromoStartDate.before(nowTime) && liveVideoStartDate.after(nowTime)) {
                // Check if we had already set a reminder to reschedule notif
                if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).hasSubscribedLiveNotification()) {
                    AlarmLiveUtils.INSTANCE.unScheduleReminder(this);
                    AlarmLiveUtils.INSTANCE.scheduleReminder(liveVideoStartDate, this);
                }
            }
        } catch (Exception ignored) {

        }

        runOnUiThread(() -> {
            if (BaseApplication.getLiveVideo() != null) {
                mNavigationDrawerFragment.refreshMenuItems();
                checkLiveVideo();
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Selecting the item already recorded does nothing, not even closing the drawer.
        if (currentPosition == position) {
            return;
        }

        // The position is recorded before the menu lookup, so it changes even if no menu item
        // exists at that position.
        currentPosition = position;
        if (mNavigationDrawerFragment.getMenuItem(position) != null) {
            String id = mNavigationDrawerFragment.getMenuItem(position).getId();
            Fragment fragment = null;
            // Each branch builds a fragment only when the current one is not already of that type.
            // Some branches also need an app infos flag or a live video. An id whose branch is
            // switched off falls through to the later checks, and any id that reaches the final
            // else and is not settings throws a RuntimeException.
            if (id.equals(MenuFragment.MENU_ITEM_HOME)) {
                if (currentFragment == null || !(currentFragment.get() instanceof HomeFragment)) {
                    // The pending shortcut key and deep link go to HomeFragment once and are reset
                    // here. The home click tag is skipped on the launch selection, when
                    // currentFragment is still null.
                    fragment = HomeFragment.Companion.newInstance(shortcutKey, deepLink);

                    // reset shortcut and deeplink
                    shortcutKey = -1;
                    deepLink = "";

                    // Don't send tag for Homepage on launch
                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick("home");
                    }
                }
            } else if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasMarketingMenu() && !TextUtils.isEmpty(BaseApplication.getInfos().getMarketingLabel())
                    && id.equals(MenuFragment.MENU_ITEM_MARKETING)) {
                if (currentFragment == null || !(currentFragment.get() instanceof MarketingFragment)) {
                    fragment = MarketingFragment.newInstance();

                    // A pending URL from goToMarketingWith becomes the fragment argument and is
                    // cleared. Without one, the fragment gets no arguments.
                    if (marketingUrl != null) {
                        Bundle bundle = new Bundle();

                        bundle.putString(MarketingFragment.ARG_URL, marketingUrl);
                        fragment.setArguments(bundle);

                        marketingUrl = null;

                    }
                }
            } else if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasEditorialMenu() && !TextUtils.isEmpty(BaseApplication.getInfos().getEditorialLabel())
                    && id.equals(MenuFragment.MENU_ITEM_EDITORIAL)) {
                if (currentFragment == null || !(currentFragment.get() instanceof EditorialFragment)) {
                    fragment = EditorialFragment.newInstance();

                    Bundle bundle = new Bundle();

                    // The editorial URL from the app infos is passed under MarketingFragment's
                    // ARG_URL key.
                    bundle.putString(MarketingFragment.ARG_URL, BaseApplication.getInfos().getEditorialUrl());
                    fragment.setArguments(bundle);

                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick(BaseApplication.getInfos().getEditorialLabel());
                    }
                }
            } else if (BaseApplication.getLiveVideo() != null && id.equals(MenuFragment.MENU_ITEM_LIVE)) {
                // The live branch needs a stored live video. Without one, the live id falls
                // through to the later checks.
                if (currentFragment == null || !(currentFragment.get() instanceof LiveFragment)) {
                    fragment = LiveFragment.newInstance();
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_ALARM)) {
                // The alarm tips are handed to TipsOverlayUtils on every selection of this item,
                // even when the alarm screen is already showing.
                TipsOverlayUtils.showAlarmTips(this, destroyed, alarmTipsOverlay, alarmTipsOverlayBackground, alarmTipsTextView);
                if (currentFragment == null || !(currentFragment.get() instanceof AlarmFragment)) {
                    fragment = AlarmFragment.newInstance(false);
                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick("reveil");
                    }
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_MIXTAPES) && BaseApplication.getInfos() != null && BaseApplication.getInfos().hasMixtapeMenu()) {
                if (currentFragment == null || !(currentFragment.get() instanceof MixtapesFragment)) {
                    // Pane 1 opens only when goToScreen flagged the mixtape item. The flag is
                    // cleared after use, and any other route opens pane 0.
                    if (selectedMixtapeItem != null && selectedMixtapeItem.equals(MixtapesFragment.MIXTAPE_FRAGMENT_SELECTED_ITEM)) {
                        fragment = MixtapesFragment.newInstance(1, false);
                        selectedMixtapeItem = null;
                    } else {
                        fragment = MixtapesFragment.newInstance(0, false);
                    }

                    // Unlike home, alarm and settings, the mixtapes, podcasts and videos tags are
                    // sent even on the first selection.
                    Tag.create()
                            .setLevel2(R.integer.NRJLevelMiscLinks)
                            .setChapter(R.string.NRJClickChapterMenu)
                            .sendClick("hors_connexion");
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_PODCASTS)) {
                if (currentFragment == null || !(currentFragment.get() instanceof PodcastsFragment)) {
                    fragment = PodcastsFragment.newInstance(false);

                    Tag.create()
                            .setLevel2(R.integer.NRJLevelMiscLinks)
                            .setChapter(R.string.NRJClickChapterMenu)
                            .sendClick("podcasts");
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_VIDEOS)) {
                if (currentFragment == null || !(currentFragment.get() instanceof VideoFragment)) {
                    fragment = VideoFragment.Companion.newInstance(false);

                    Tag.create()
                            .setLevel2(R.integer.NRJLevelMiscLinks)
                            .setChapter(R.string.NRJClickChapterMenu)
                            .sendClick("videos");
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_FREQUENCIES)) {
                if (currentFragment == null || !(currentFragment.get() instanceof FrequenciesFragment)) {
                    fragment = FrequenciesFragment.newInstance(false);
                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick("frequences");
                    }
                }
            } else if (id.equals(MenuFragment.MENU_ITEM_APPLICATIONS)) {
                if (currentFragment == null || !(currentFragment.get() instanceof ApplicationsFragment)) {
                    fragment = ApplicationsFragment.newInstance(false);
                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick("applications");
                    }
                }
            } else {
                // Settings is the last accepted id. Anything else reaching this point is rejected
                // with an exception.
                if (!id.equals(MenuFragment.MENU_ITEM_SETTINGS)) {
                    throw new RuntimeException("Unexpected position.");
                }
                if (currentFragment == null || !(currentFragment.get() instanceof SettingsFragment)) {
                    fragment = SettingsFragment.newInstance(false);
                    if (currentFragment != null) {
                        Tag.create()
                                .setLevel2(R.integer.NRJLevelMiscLinks)
                                .setChapter(R.string.NRJClickChapterMenu)
                                .sendClick("parametres");
                    }
                }
            }

            // When no new fragment is needed, the mini player is still matched to the fragment on
            // screen.
            if (fragment == null) {
                if (currentFragment != null) {
                    updateMiniPlayerForFragment(currentFragment.get());
                }
            }

            if (fragment != null) {
                // The class comparison stops a fragment from replacing another of the same type.
                // The transition is logged to Crashlytics before the replace.
                if (currentFragment == null || !currentFragment.get().getClass().equals(fragment.getClass())) {
                    FirebaseCrashlytics.getInstance().log(String.format("from fragment %s to %s", currentFragment != null ? currentFragment.get().getClass() : "none", fragment.getClass()));//NON-NLS
                    updateMiniPlayerForFragment(fragment);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    try {
                        fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
                        currentFragment = new WeakReference<>(fragment);
                    }
                    catch (IllegalStateException ignored) {
                    }
                }
            }
        }
        // The drawer closes 200 ms after any handled selection, whether or not a fragment was
        // replaced.
        drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(mFragmentContainerView), 200);
    }


    // Intercept actions for the media buttons
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Media button intents carry an "action" extra. Intents without it, or with an empty
        // value, are ignored.
        if (intent == null || !intent.hasExtra("action")) return;//NON-NLS

        String action = intent.getStringExtra("action");//NON-NLS
        if (TextUtils.isEmpty(action)) return;
        // Unlike the mini player buttons, both media actions go through NRJAuth.login regardless
        // of the menu restriction. The skip happens only if the stored state says logged in when
        // the callback runs.
        if (action.equals("action_next")) {//NON-NLS
            NRJAuth.INSTANCE.login(this, isLoggedIn -> {
                    if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
                        NRJPlayer.getInstance().skipToNext();
                    }
                    return null;
                });
        } else if (action.equals("action_previous")) {//NON-NLS
            NRJAuth.INSTANCE.login(this, isLoggedIn -> {
                    if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
                        NRJPlayer.getInstance().skipToPrevious();
                    }
                    return null;
                });

        }
    }

    @Subscribe
    public void onNoRadioFallBackEvent(NoRadioFallBackEvent event) {
        // Shows a network error dialog with a single OK button on the main thread. A failure to
        // show it is ignored.
        runOnUiThread(()-> {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this);
            builder.title(R.string.error_title)
                    .content(R.string.error_network)
                    .positiveText(android.R.string.ok);
            try {
                builder.show();
            }
            catch (Exception ignored) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the lifecycle data collection that onResume starts.
        ADBMobileService.pauseCollectingLifecycleData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.runDelayedWebPush();



        // The geolocation reset runs only when neither fine nor coarse location permission is
        // granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            App.resetAirShipGeoloc();
        }

        FirebaseCrashlytics.getInstance().log(MainActivity.class.getSimpleName());
        ADBMobileService.collectLifecycleData(this);

        // The menu is refreshed on every resume, so it reflects any app info change while paused.
        mNavigationDrawerFragment.refreshMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Of these three keys, onCreate reads back only "currentFragmentPosition".
        outState.putInt("orientation", orientation);//NON-NLS
        outState.putInt("currentFragmentPosition", currentPosition);//NON-NLS
        outState.putBoolean("isMiniPlayerExpanded", miniPlayerExpanded);//NON-NLS
    }

    @Subscribe
    public void onSnackBarEvent(SnackBarEvent event) {
        runOnUiThread(()->{
            // The snackbar stays until it is dismissed. An action is added only when the event's
            // action id is not -1 and it has a click listener.
            Snackbar snackbar = Snackbar.make(drawerLayout, event.getText(), Snackbar.LENGTH_INDEFINITE);

            if (event.getAction() != -1 && event.getOnClickListener() != null) {
                snackbar.setAction(event.getAction(), event.getOnClickListener());
            }

            snackbar.show();
        });
    }

    @Subscribe
    public void onTipsEvent(TipsEvent event) {
        runOnUiThread(() -> {
            TipsEvent.Type tipsType = event.getType();
            // Only HD tips are handled. They are displayed when tips are enabled and the wall tip
            // has been checked, after a 500 ms delay, anchored on the mini player's HD layout.
            if (tipsType == TipsEvent.Type.HD) {
                SharedUtils sharedUtils = SharedUtils.getInstance(MainActivity.this);
                if (event.getToDisplay()) {
                    // Display Tips
                    if (sharedUtils.isTips() && sharedUtils.isWallTipChecked()) {
                        hdTipsOverlay.postDelayed(() -> {
                            TipsOverlayUtils.showHDTips(MainActivity.this, miniPlayer.getHdLayout(), hdTipsOverlay, hdTipsOverlayBackground, hdTipsTextView);
                        }, 500);
                    }
                } else {
                    // Hide Tips
                    TipsOverlayUtils.hideHDTips(hdTipsOverlay);
                }
            }
        });
    }

    /**
     * Only sets the flag, with no animation. collapseMiniPlayer and expandMiniPlayer rely on it to
     * skip calls that would change nothing.
     */
    public void setExpanded(boolean expanded) {
        this.miniPlayerExpanded = expanded;
    }

    /**
     * Redirects to the given item of the menu.
     *
     * @param menuItem the item of the menu to redirect to
     */
    public void goToScreen(String menuItem) {
        if (mNavigationDrawerFragment != null) {
            // Flags the mixtape pane only when mixtapes is requested, and clears it otherwise. The
            // flag is consumed only when the mixtapes branch builds its fragment.
            selectedMixtapeItem = MenuFragment.MENU_ITEM_MIXTAPES.equals(menuItem) ? MixtapesFragment.MIXTAPE_FRAGMENT_SELECTED_ITEM : null;
            mNavigationDrawerFragment.performClick(menuItem);
        }
    }
}
