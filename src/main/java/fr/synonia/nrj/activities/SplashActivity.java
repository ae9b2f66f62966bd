/*
 * Runs the startup sequence shown while the app opens: it records analytics, loads app info and
 * checks for an update, then, once the consent tool listener fires, tries for one location fix,
 * may show an interstitial ad, warns about battery saver mode and finally opens the main or alarm
 * screen. Control moves through callbacks rather than one method: the update callback starts the
 * location step, a fix or a 3-second timer leads to maybeShowAd, the ad outcome or its 15-second
 * cap leads to checkBatterySaver, and that leads to openHome. The flags destroyed, waitingForAd
 * and adFailed are shared by these callbacks, to stop work after destruction and to hold back
 * navigation while an ad covers the screen.
 */
package fr.synonia.nrj.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import fr.synonia.nrj.App;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.activities.alarm.AlarmActivity;
import fr.synonia.nrj.ads.AbstractAds;
import fr.synonia.nrj.ads.AdRepart;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Card;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.models.events.AlarmPlayEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.NetworkUtils;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.UpdateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable;

import org.jetbrains.annotations.NotNull;

public class SplashActivity extends AbstractActivity {

    /**
     * Request code for the location-settings resolution dialog; onActivityResult re-runs the
     * location step on RESULT_OK and otherwise continues at maybeShowAd.
     */
    public static final int REQUEST_CHECK_SETTINGS = 20001;
    /**
     * Handled in onActivityResult exactly like REQUEST_CHECK_SETTINGS.
     */
    public static final int REQUEST_START_LOCATION_FIX = 10001;
    /**
     * Request code for the battery saver settings screen; returning from it goes to openHome
     * whatever the result code.
     */
    public static final int REQUEST_CHECK_BATTERY = 30001;

    @BindView(R.id.splashscreen)
    RelativeLayout rootview;
    @BindView(R.id.versionName)
    TextView versionNameTextView;
    /**
     * The layout may lack this view, so onCreate checks for null before styling it.
     */
    @Nullable
    @BindView(R.id.activityIndicator)
    View progressBar;


    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Recreated on every checkLocationPermission run, so a retry after a settings dialog starts
     * from a fresh, uncompleted subject.
     */
    private PublishSubject<Object> resultSubject;
    /**
     * Both stay 0 until the first fix is stored, and the location callback reads 0,0 as "no fix
     * yet".
     */
    private double latitude, longitude;
    private LocationCallback locationCallback;
    private AbstractAds interstitialAd;

    private MaterialDialog.Builder errorDialogBuilder;
    /**
     * Caps the wait for the interstitial at 15 seconds; it is cancelled when the ad loads, when
     * loading fails, or when startup reaches checkBatterySaver.
     */
    private CountDownTimer adTimer;
    /**
     * Set when no ad SDK is available or loading fails; the running ad timer polls it every 500 ms
     * and cancels itself.
     */
    private boolean adFailed = false;
    /**
     * adRequested tells onPause that an ad may be covering the screen, destroyed is checked by
     * late callbacks before touching the UI, firstLaunch suppresses the ad on the first start, and
     * errorDialogShown keeps the network error dialog from being shown twice.
     */
    private boolean adRequested = false, destroyed = false,
            firstLaunch = false, errorDialogShown = false;


    /**
     * Without an ad SDK, the ad is marked failed and startup goes straight to checkBatterySaver.
     * Otherwise the ad is requested and a 15 s timer ticks every 500 ms: if loading fails first,
     * onTick cancels it so onFinish never runs and adLoadingFailed carries on; if nothing happens
     * within 15 s, onFinish moves on to checkBatterySaver on the UI thread.
     */
    private void loadInterstitialAd(){
        if(interstitialAd == null) {
            adFailed = true;
            checkBatterySaver();
            return;
        }
        interstitialAd.loadAdInterstitialSplash();
        adRequested = true;
        adTimer = new CountDownTimer(15000, 500) {
            @Override
            public void onTick(long l) {
                if (adFailed)
                    cancel();
            }

            @Override
            public void onFinish() {
                runOnUiThread(() -> checkBatterySaver());
            }
        }.start();
    }

    /**
     * True after onPause while an ad was requested; openHome then does nothing, and onResume
     * performs the navigation instead.
     */
    private boolean waitingForAd = false;


    /**
     * Opens MainActivity, or AlarmActivity when the intent has the ALARM extra, passing on all
     * incoming extras, then finishes the splash with a fade. For alarms, an AlarmPlayEvent is
     * posted on the event bus right after the alarm screen is started.
     */
    private void openHome()
    {
        if (!waitingForAd) {
            if(!getIntent().hasExtra("ALARM")) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
            } else {
                Intent i = new Intent(this, AlarmActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
                BaseApplication.Companion.getEventBus().post(new AlarmPlayEvent());
            }
            finish();
            // Called right after startActivity and finish so that the fade replaces the default
            // transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The ad is skipped when ads are disabled app-wide, when the app was opened for an alarm, and
     * on the first launch; in each case startup continues at checkBatterySaver, directly or after
     * the ad.
     */
    private void maybeShowAd() {
        if(BaseApplication.Companion.isPubEnabled() && !getIntent().hasExtra("ALARM") && !firstLaunch) {
            loadInterstitialAd();
        } else {
            checkBatterySaver();
        }
    }


    /**
     * The location step is deferred to the callback handed to App.ConsentToolCloseListener, which
     * returns at once if the activity was destroyed meanwhile.
     */
    @SuppressLint("MissingPermission")
    private void checkLocationPermission() {
        App.ConsentToolCloseListener(() -> {

            Log.d("SplashDebug","Listener : "+destroyed);

            if(destroyed)
                return;

            Log.d("SplashDebug","Listener ok");

            // take(1) keeps only the first value, and the filter passes it only when it is not a
            // LocationResult. So the 3-second timer value triggers maybeShowAd, while a real fix
            // is dropped here, because fetchGeoWebRadios calls maybeShowAd itself once the radios
            // request ends.
            resultSubject = PublishSubject.create();
            disposables.add(resultSubject.take(1)
                    .filter(result -> !(result instanceof LocationResult))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> maybeShowAd())
            );
            // Both permissions must be granted to skip the request, yet only fine location is
            // asked for, with request code 454, which onRequestPermissionsResult handles.
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                Tag.create().setLevel2(R.integer.NRJLevelApp).setPage(R.string.NRJPageGeolocation).send();
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        454);

            }

        });
    }

    /**
     * Needs the resultSubject made by checkLocationPermission. When the timer fires it also
     * completes the subject, so any later fix fails the callback's hasComplete check. A resolvable
     * failure opens the settings resolution dialog; if that cannot start, checkLocationSettings
     * retries through the settings client. A failure that cannot be resolved starts nothing, and
     * the 3-second timer moves startup on.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Emit a fallback value after 3 seconds if no location has arrived yet
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribe(resultSubject);

        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
                .addOnFailureListener(exception -> {
                    if (exception instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) exception)
                                    .startResolutionForResult(SplashActivity.this,
                                            REQUEST_CHECK_SETTINGS);
                        } catch (Exception sendEx) {
                            checkLocationSettings();
                        }
                    }
                });

    }

    /**
     * Cancelling the ad timer first stops its onFinish from calling this method again. Startup
     * goes on to openHome unless the device runs API 21+ with power save mode on; then a dialog
     * that cannot be dismissed offers the battery saver settings.
     */
    private void checkBatterySaver() {
        if(adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT < 21 || pm == null || !pm.isPowerSaveMode())
            openHome();
        else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(getString(R.string.dialog_battery_saver_title))
                    .content(String.format(getString(R.string.dialog_battery_saver_content),
                            getString(R.string.app_name)))
                    .positiveText(R.string.sleep_alert_agree)
                    .negativeText(R.string.sleep_alert_disagree)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        // On API 22+ the dedicated battery saver screen is used when some activity
                        // resolves it, else the general settings screen; both return through
                        // onActivityResult with REQUEST_CHECK_BATTERY. A SecurityException from
                        // the start is caught and ignored.
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Intent batterySaverSettings = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                                if (getPackageManager().resolveActivity(batterySaverSettings, 0) != null)
                                    startActivityForResult(batterySaverSettings, REQUEST_CHECK_BATTERY);
                                else
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), REQUEST_CHECK_BATTERY);
                            } else
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), REQUEST_CHECK_BATTERY);
                        }catch (SecurityException ignore) { }
                    })
                    .onNegative((dialog, which) -> openHome())
                    .onNeutral((dialog, which) -> openHome());
            // A dialog cannot be shown on a finishing or destroyed activity, so in that case, or
            // if show() throws, startup goes straight to openHome.
            if (!isFinishing() && !destroyed) {
                try {
                    builder.show();
                } catch (Exception e) {
                    openHome();
                }
            } else
                openHome();
        }
    }

    /**
     * The registered callback ignores hardUpdate and always starts checkLocationPermission.
     */
    private void checkForUpdate() {
        UpdateUtils updateUtils = new UpdateUtils();
        updateUtils.registerCallback(hardUpdate -> checkLocationPermission());
        updateUtils.checkForUpdateThenLoadHome(this);
    }

    /**
     * Holds the resultSubject subscription; it is cleared in onDestroy so that maybeShowAd cannot
     * run after destruction.
     */
    private CompositeDisposable disposables;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait, and the request is made before super.onCreate.
        if(!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        App.initDidomiSDK(SplashActivity.this);
        App.delaysWebPushOpening();
        BaseApplication.Companion.setUserHasClosedWazeBanner(false);
        BaseApplication.Companion.setHasSeenMarketing(false);
        // Lays the content out behind the system bars; the insets listener removes itself on its
        // first call, so the system window insets are consumed only once.
        rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(rootview, (view, windowInsetsCompat) -> {
            ViewCompat.setOnApplyWindowInsetsListener(rootview, null);
            return windowInsetsCompat.consumeSystemWindowInsets();
        });

        disposables = new CompositeDisposable();

        locationRequest = LocationRequest.create();
        // A single update is enough, since the callback stores only the first fix.
        locationRequest.setNumUpdates(1);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();
        IndeterminateCircularProgressDrawable progressDrawable = new IndeterminateCircularProgressDrawable(this);
        progressDrawable.setTint(ContextCompat.getColor(this, R.color.activity_indicator_splash));
        if(progressBar != null)
            ((ProgressBar)progressBar).setIndeterminateDrawable(progressDrawable);

        Tag.create().setLevel2(R.integer.NRJLevelApp).setPage(R.string.NRJPageOpen).send();

        // Tips are turned on only for the first launch; firstLaunch is read before the stored flag
        // is cleared, so it is true on the first start alone.
        if (SharedUtils.getInstance(this).isFirstLaunch()) {
            SharedUtils.getInstance(this).setTips(true);
        }
        firstLaunch = SharedUtils.getInstance(this).isFirstLaunch();
        SharedUtils.getInstance(this).setFirstLaunch(false);

        // The callback is empty, so the fetched data is not used here.
        AppLinkData.fetchDeferredAppLinkData(this,
                appLinkData ->
                {

                });

        Tag.create().setLevel2(R.integer.NRJLevelApp).setPage(R.string.NRJPageSplashscreen).send();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the formatted version name followed by the version code in parentheses; if the
            // package is not found, the text is left unchanged.
            versionNameTextView.setText(getString(R.string.version_name, pInfo.versionName) + " (" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
        }

        ADBMobileService.setContext(getApplicationContext());
        ADBMobileService.getmInstance().sendFbActive();

        // The ad SDK is set up before the location step can reach maybeShowAd; the app info loads
        // beside the update check, which starts the location step.
        setupInterstitialAd();
        fetchAppInfos();
        checkForUpdate();

        // Any playback is stopped and the current media cleared each time the splash starts.
        NRJPlayer.getInstance().stop();
        NRJPlayer.getInstance().setCurrentMedia(null);

    }

    /**
     * Setting destroyed stops the consent listener and the dialogs from acting later, clearing the
     * disposables drops the timer and subject subscription, and removing location updates silences
     * the callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disposables != null)
            disposables.clear();
        if(locationClient != null && locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);
        destroyed = true;
        if(adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * An ad shown after the request pauses this activity; setting waitingForAd turns openHome into
     * a no-op until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(adRequested)
            waitingForAd = true;
    }

    /**
     * 454 matches the request in checkLocationPermission, and an empty grantResults array counts
     * as refused. Either way a click is tagged for analytics and startup goes on, with location
     * updates or straight to maybeShowAd.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 454:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Tag.create().setLevel2(R.integer.NRJLevelApp).setChapter(R.string.NRJClickChapterGeolocation).sendClick("accepter");
                    startLocationUpdates();
                } else {
                    Tag.create().setLevel2(R.integer.NRJLevelApp).setChapter(R.string.NRJClickChapterGeolocation).sendClick("refuser");
                    maybeShowAd();
                }
                break;
        }
    }

    /**
     * Handles each location result; one without a last location moves on to maybeShowAd with no
     * coordinates.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if(locationResult.getLastLocation() != null) {
                    // Zero coordinates mean no fix was recorded yet, so only the first fix is
                    // stored and sent on, unless the fallback timer already moved startup on.
                    // Emitting the LocationResult ends the subject's take(1) before the timer can.
                    if(latitude == 0 && longitude == 0 && !resultSubject.hasComplete()) {
                        Observable.just(locationResult).subscribe(resultSubject);
                        latitude = locationResult.getLastLocation().getLatitude();
                        longitude = locationResult.getLastLocation().getLongitude();
                        App.updateAirshipwithLocation(latitude, longitude);
                        fetchGeoWebRadios(latitude, longitude);
                    }
                } else
                    maybeShowAd();
            }
        };
    }

    /**
     * Runs apart from the main flow: it stores the app info globally and prefetches each card's
     * non-empty HD image through Picasso, so that later screens find it cached. Failures and null
     * responses are ignored.
     */
    private void fetchAppInfos() {
        MTSAPI api = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));

        DefaultProxyApiKt.responseAPiWithCallback(api.getAppInfos(getString(R.string.url_path_lang), 5, getString(R.string.mts_radio_id)), new CustomRetrofitCallBack<AppInfos>() {

            @Override
            public void onFail(@NotNull Object error, @NotNull String errorMessage) {
            }

            @Override
            public void onResponse(@Nullable AppInfos infos) {
                if(infos == null)
                    return;
                BaseApplication.setInfos(infos);
                if(infos.getCards() != null) {
                    for (Card card : infos.getCards()) {
                        if (card.getImageHDUrl() != null && !card.getImageHDUrl().isEmpty())
                            PicassoUtils.with(SplashActivity.this).load(card.getImageHDUrl()).fetch();
                    }
                }
            }
        });
    }


    /**
     * Stores the coordinates and marks analytics as geolocated before the network check; when
     * offline, startup moves on without the radios request. A response, even a null one, is stored
     * and continues at maybeShowAd, while a failure shows the retry dialog and startup waits for
     * the user.
     */
    private void fetchGeoWebRadios(double latitude, double longitude) {
        BaseApplication.Companion.setLatitude(latitude);
        BaseApplication.Companion.setLongitude(longitude);
        Tag.setGeolocation(true);

        if(!NetworkUtils.isConnected()) {
            maybeShowAd();
            return;
        }
        MTSAPI api = ServiceBuilder.create(MTSAPI.class).build(getString(R.string.mts_base_url));
        DefaultProxyApiKt.responseAPiWithCallback(api.getPremium(getString(R.string.url_path_lang), 3,
                getString(R.string.mts_radio_id), latitude, longitude), new CustomRetrofitCallBack<GeoWebRadios>() {
            @Override
            public void onResponse(@Nullable GeoWebRadios geoWebRadios) {
                BaseApplication.Companion.setGeoWebRadio(geoWebRadios);
                maybeShowAd();
            }

            @Override
            public void onFail(@NotNull Object error, @NotNull String errorMessage) {
                showNetworkError();
            }
        });

    }

    /**
     * Nothing is shown for alarm launches, and the builder is made once and reused.
     * errorDialogShown stops a second dialog from stacking while one is visible; retry re-enters
     * maybeShowAd, cancel finishes the activity, and an exception from show() leaves the flag
     * false.
     */
    @SuppressLint("NewApi")
    private void showNetworkError() {
        if(getIntent().hasExtra("ALARM"))
            return;
        if (!isFinishing() && !destroyed) {
            if(errorDialogBuilder == null) {
                errorDialogBuilder = new MaterialDialog.Builder(this);
                errorDialogBuilder.title(R.string.error_title)
                        .content(R.string.error_network)
                        .positiveText(R.string.action_retry)
                        .negativeText(R.string.cancel)
                        .cancelable(false)
                        .onPositive((dialog, which) -> {
                            maybeShowAd();
                            errorDialogShown = false;
                        })
                        .onNegative((dialog, which) -> {
                            finish();
                            errorDialogShown = false;
                        })
                        .onNeutral((dialog, which) -> errorDialogShown = false);
            }
            if(!errorDialogShown) {
                try {
                    errorDialogBuilder.show();
                    errorDialogShown = true;
                } catch (Exception e) { }
            }
        }
    }

    /**
     * With no interstitial SDK available, interstitialAd stays null and loadInterstitialAd skips
     * the ad.
     */
    private void setupInterstitialAd() {
        interstitialAd = AdRepart.getInstance().getNextSDK(AdRepart.TYPE_INTERSTITIAL);
        if(interstitialAd == null)
            return;
        interstitialAd.create(this);
        interstitialAd.setStateChangeListener(new AbstractAds.AdResponseHandler() {
            @Override
            public void adFinishedPlaying() {
                runOnUiThread(() -> checkBatterySaver());
            }

            @Override
            public void adLoadingCompleted(Object object) {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelApp)
                        .setPage(R.string.NRJPageInterstitial)
                        .send();
                // A loaded ad no longer needs the 15-second cap; startup goes on when
                // adFinishedPlaying fires.
                if(adTimer != null)
                    adTimer.cancel();
            }

            @Override
            public void adLoadingFailed(Exception e) {
                // adFailed also makes a still-running timer cancel itself on its next tick.
                adFailed = true;
                runOnUiThread(() -> checkBatterySaver());
            }
        });
    }

    @Override
    public boolean registerEventLogger() {
        return true;
    }

    /**
     * Reached when the resolution in startLocationUpdates could not start. If the settings are
     * met, updates are requested again with the same callback; a resolvable failure, whether of
     * the settings check or of that request, opens the resolution dialog with
     * REQUEST_CHECK_SETTINGS, and if it cannot be sent, startup continues at maybeShowAd.
     */
    @SuppressLint("MissingPermission")
    protected void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                .addOnSuccessListener(this, locationSettingsResponse -> {
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
                            .addOnFailureListener(exception -> {
                                if (exception instanceof ResolvableApiException) {
                                    try {
                                        ((ResolvableApiException) exception)
                                                .startResolutionForResult(SplashActivity.this,
                                                        REQUEST_CHECK_SETTINGS);
                                    } catch (IntentSender.SendIntentException sendEx) {
                                        maybeShowAd();
                                    }
                                }
                            });
                })
                .addOnFailureListener(SplashActivity.this, e -> {
                    if (e instanceof ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(SplashActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            maybeShowAd();
                        }
                    }
                });
    }

    /**
     * For both location request codes, RESULT_OK re-runs checkLocationPermission with a new
     * resultSubject, and any other result continues at maybeShowAd. The battery settings return
     * goes to openHome, and an unknown request code continues at maybeShowAd.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode != RESULT_OK) {
                maybeShowAd();
            } else
                checkLocationPermission();
        } else if (requestCode == REQUEST_START_LOCATION_FIX) {
            if (resultCode != RESULT_OK) {
                maybeShowAd();
            } else
                checkLocationPermission();
        } else if (requestCode == REQUEST_CHECK_BATTERY) {
            openHome();
        } else
            maybeShowAd();
    }

    /**
     * Performs the navigation held back by onPause, for example after the user returns from an
     * interstitial or from the battery settings screen, whose openHome call in onActivityResult
     * did nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(waitingForAd) {
            waitingForAd = false;
            openHome();
        }
    }
}
