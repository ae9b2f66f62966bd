/*
 * Reports listening, alarm, download, favourite, like, share, navigation and profile events to
 * AudienceManager as key/value signals, and stores the segments each signal returns through
 * SharedUtils. A static instance built by init subscribes to the application event bus, and player
 * and account events arrive through the @Subscribe methods. A listening session is tracked in
 * currentMedia, currentMetadata and listening: sendStartListening opens it,
 * sendStartListeningTrack marks track changes inside it, and sendStopListening closes it and
 * resets the counters. Two handler loops run beside the session: one counts seconds of playback,
 * and one sends a heartbeat every 20 seconds. Every payload passes through sendSignal, which adds
 * the site, date and device keys.
 */
package fr.synonia.nrj.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.AudienceManager;
import com.adobe.mobile.Config;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.db.Repo;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AlarmChangedEvent;
import fr.synonia.nrj.models.events.AlarmPlayEvent;
import fr.synonia.nrj.models.events.AppDownloadEvent;
import fr.synonia.nrj.models.events.CreateAccountSuccessEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.LikedEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.SignInSuccessEvent;
import fr.synonia.nrj.models.events.TrackChangedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ADBMobileService {

    /**
     * Index 0 is empty so that Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) index the
     * array directly.
     */
    private final String[] dayLabels = new String[]{"", "D", "L", "Ma", "Me", "J", "V", "S"};

    /**
     * Must be set by init before any instance is built, because the constructor reads resources
     * from it.
     */
    private static Context appContext;

    /**
     * Read from the adb_appname resource in the constructor; an empty value leaves the service
     * disabled.
     */
    private String siteName = "";
    /**
     * Checked first by nearly every public method, so a disabled service sends nothing, though its
     * timer loops still run.
     */
    private boolean enabled = false;

    private int mediaElapsed = 0; // time on the current media since start listening
    private int trackElapsed = 0; // time on the current track since start of track

    /**
     * Sent as navMenu by sendNavHit and as musiqRub by addMetadataInfo; setScreenName replaces it.
     */
    private String screenName = "A l’écoute";


    /**
     * Media and metadata of the open session; sendStopListening clears currentMedia but leaves
     * currentMetadata set.
     */
    private Media currentMedia = null;
    private Metadata currentMetadata = null;

    /**
     * True between a successful sendStartListening and the next sendStopListening; it decides
     * whether a track change starts a new track or a whole session.
     */
    private boolean listening = false;

    /**
     * Built without an explicit Looper, so it is bound to the Looper of the thread that constructs
     * the service.
     */
    private Handler handler = new Handler();

    @Subscribe
    public void onAlarmChangedEvent(AlarmChangedEvent event) {
        // Summarises the stored alarms and the alarm radio whenever the alarms change.
        if (!enabled) return;

        Repo repo = new Repo(appContext);
        List<Alarm> alarms = repo.Alarms.getAll();

        if (alarms == null || alarms.size() == 0) return;

        SharedUtils sharedUtils = SharedUtils.getInstance(appContext);

        // A stored radio id of -1 means no alarm radio, so nothing is reported.
        if (sharedUtils.getAlarmRadioId() == -1) return;

        WebRadios radio = BaseApplication.getRadioById(sharedUtils.getAlarmRadioId());
        if (radio == null) {
            return;
        }
        String dayHours = "";


        // Each activated alarm adds its day label, two-digit hour, a colon and two-digit minute,
        // with no separator between alarms. Day 2 at 7:05 and day 3 at 7:30 give "L07:05Ma07:30".
        for (Alarm alarm : alarms) {
            if (alarm.isActivated()) {
                dayHours += dayLabels[alarm.getDayOfWeek()] + String.format(Locale.getDefault(), "%02d", alarm.getHour()) + ":" + String.format(Locale.getDefault(), "%02d", alarm.getMinute());
            }
        }

        // When no alarm is activated the string stays empty and no signal is sent.
        if (dayHours.length() > 0) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("reveilConfigDH", dayHours);
            data.put("reveilConfigRadio", radio.getName());
            sendSignal(data);
        }
    }

    @Subscribe
    public void onAlarmPlayEvent(AlarmPlayEvent event) {
        if (!enabled) return;

        SharedUtils sharedUtils = SharedUtils.getInstance(appContext);

        if (sharedUtils.getAlarmRadioId() == -1) return;

        WebRadios radio = BaseApplication.getRadioById(sharedUtils.getAlarmRadioId());
        if (radio == null) {
            return;
        }
        // Records when the alarm actually played. On a Monday at 7:05, DAY_OF_WEEK is 2, which
        // gives "L" and "07:05".
        Calendar currentTime = Calendar.getInstance();

        HashMap<String, Object> data = new HashMap<>();
        data.put("reveilUtiDay", dayLabels[currentTime.get(Calendar.DAY_OF_WEEK)]);
        data.put("reveilUtiHeu", String.format(Locale.getDefault(), "%02d:%02d", currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE)));
        data.put("reveilUtiRadio", radio.getName());

        sendSignal(data);
    }

    @Subscribe
    public void onTrackChangedEvent(TrackChangedEvent event) {
        if (!enabled) return;

        Metadata meta = NRJPlayer.getInstance().getCurrentMetaData();

        // The metadata objects are compared by reference. The handler acts only when the metadata
        // object changed while the player still holds the tracked media; a change of media is
        // handled by sendStartListening.
        if (meta != currentMetadata && NRJPlayer.getInstance().getCurrentMedia() == currentMedia) {
            currentMetadata = meta;

            // Inside an open session only the track restarts; otherwise the session is opened with
            // the new metadata.
            if (listening) {
                sendStartListeningTrack();
            } else {
                sendStartListening();
            }
        }
    }


    @Subscribe
    public void playingChanged(PlayingEvent event) {

        if (!enabled) return;

        // Player states 1, 2 and 7 close the open session and state 3 opens one; other states are
        // ignored. Closing needs a tracked media, so repeated stop states send a single end
        // signal.
        if (event.getState() == 1 || event.getState() == 2 || event.getState() == 7) {

            if (currentMedia == null) return;

            sendStopListening();

        } else if (event.getState() == 3) {

            sendStartListening();

        }
    }

    public ADBMobileService() {

        // appContext must already be set, which init guarantees before it calls this constructor.
        siteName = appContext.getResources().getString(R.string.adb_appname);

        if (siteName.length() > 0) {
            enabled = true;
        }

        // Every 20 seconds sends a heartbeat while the player plays and a session has a media plus
        // either metadata or a podcast episode. The runnable re-posts itself, so the loop runs for
        // as long as the Looper does.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NRJPlayer.getInstance().isPlaying() && currentMedia != null && (currentMetadata != null || currentMedia instanceof PodcastEpisode))
                    ADBMobileService.this.sendListening();
                handler.postDelayed(this, 20000); // every 20 seconds
            }

        }, 20000);


        // Once per second while the player plays, advances both counters; stop signals reset them.
        // After 125 playing seconds mediaElapsed is 125.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NRJPlayer.getInstance().isPlaying()) {
                    mediaElapsed++;
                    trackElapsed++;
                }
                handler.postDelayed(this, 1000); // every second
            }

        }, 1000);

        if (enabled) {
            // The advertising ID is fetched in doInBackground, off the main thread, because the
            // Play services client call blocks; onPostExecute then runs back on the main thread.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        e.printStackTrace();
                    }
                    String advertId = null;
                    try {
                        advertId = idInfo != null ? idInfo.getId() : null;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    return advertId;
                }


                @Override
                protected void onPostExecute(String advertId) {
                    Log.e("onPostExecute", "onPostExecute" + advertId);
                    SharedUtils sharedUtils = SharedUtils.getInstance(appContext);

                    if (advertId != null) {
                        // Registers the advertising ID as a data-provider user ID before it is
                        // sent as identification.
                        AudienceManager.setDpidAndDpuuid("20914", advertId); // TODO use a constant

                        // This payload is built by hand with the same common keys as sendSignal,
                        // and its returned segments are stored the same way.
                        HashMap<String, Object> data = new HashMap<>();

                        data.put("identification", advertId);
                        data.put("navNomSite", instance.siteName);
                        data.put("navPeriode", instance.currentDate());
                        data.put("profilDevice", appContext.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");

                        AudienceManager.signalWithData(data, variableMap -> {
                            try {
                                Context context = BaseApplication.Companion.getContext();
                                SharedUtils.getInstance(context).setSegments(variableMap);
                            } catch (JSONException e) {
                            }
                        });
                    }

                    // For a signed-in user, the hashed email is registered as a second user ID and
                    // the profile is sent through sendIdent.
                    if (sharedUtils.isLoggedIn()) {
                        String emailHash = StringUtils.dmpHashMail(sharedUtils.getEmail());

                        if (emailHash != null) {
                            AudienceManager.setDpidAndDpuuid("54160", emailHash); // TODO use a constant

                            instance.sendIdent();
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * The static methods below pass straight through to Config and AudienceManager and do not
     * depend on enabled.
     */
    public static void collectLifecycleData(Activity activity) {
        Config.collectLifecycleData(activity);
    }

    public static void pauseCollectingLifecycleData() {
        Config.pauseCollectingLifecycleData();
    }

    public static void setDebugLogging(boolean enabled) {
        Config.setDebugLogging(enabled);
    }

    /**
     * Clears only the static reference; the next init or getmInstance builds a new instance.
     */
    public static void destroy() {
        instance = null;
    }

    public static void setContext(Context c) {
        Config.setContext(c);
    }

    public static void setDpidAndDpuuid(String id, String guid) {
        AudienceManager.setDpidAndDpuuid(id, guid);
    }

    private String currentDate() {
        return DateUtils.adbMobileDateFormat.format(new Date());
    }

    /**
     * Central sender: it adds the site name, current date and device type, signals
     * AudienceManager, and stores the returned segments. The callback ignores JSON errors, so the
     * segments stay unchanged when it fails.
     */
    private void sendSignal(HashMap<String, Object> params) {
        if (!enabled) return;

        // An empty or null map sends nothing, so callers can build a payload conditionally and
        // pass it through.
        if (params == null || params.isEmpty())
            return;

        if (!enabled) return;

        params.put("navNomSite", siteName);
        params.put("navPeriode", currentDate());
        params.put("profilDevice", appContext.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");
        AudienceManager.signalWithData(params, variableMap -> {
            try {
                SharedUtils.getInstance(BaseApplication.Companion.getContext()).setSegments(variableMap);
            } catch (JSONException e) {
            }
        });
    }

    /**
     * Sends a single share value made of the way, a space and the version, such as "facebook 2"
     * for way "facebook" and version "2".
     */
    public void sendShare(String way, String version) {
        if (!enabled) return;

        HashMap<String, Object> data = new HashMap<>();

        data.put("share", way + " " + version);

        sendSignal(data);
    }

    public void sendNavHit() {
        if (!enabled) return;

        HashMap<String, Object> data = new HashMap<>();

        data.put("navMenu", screenName);
        sendSignal(data);
    }


    /**
     * Sends the hashed email plus whichever profile fields are stored; an empty hash sends
     * nothing.
     */
    public void sendIdent() {
        if (!enabled) return;

        String emailHash = StringUtils.dmpHashMail(SharedUtils.getInstance(appContext).getEmail());

        if (emailHash == null || emailHash.length() <= 0) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();

        data.put("identification", emailHash);

        if (SharedUtils.getInstance(appContext).getGender().length() > 0)
            data.put("profilGenre", SharedUtils.getInstance(appContext).getGender());


        if (SharedUtils.getInstance(appContext).getBirthdate().length() > 0) {

            // A stored birthdate such as "1990-04-17" is split into profilAnNaiss "1990",
            // profilMoisNaiss "04" and profilJourNaiss "17".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {

                Date date = sdf.parse(SharedUtils.getInstance(appContext).getBirthdate());

                if (date != null){
                    data.put("profilAnNaiss", new SimpleDateFormat("yyyy", Locale.getDefault()).format(date));
                    data.put("profilMoisNaiss", new SimpleDateFormat("MM", Locale.getDefault()).format(date));
                    data.put("profilJourNaiss", new SimpleDateFormat("dd", Locale.getDefault()).format(date));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Postcode, country and city are each added only when non-empty, so a partial profile
        // still produces a signal.
        String postCode = SharedUtils.getInstance(appContext).getZipCode();
        if(!TextUtils.isEmpty(postCode)) {
            data.put("profilZipcode", postCode);
        }
        String country = SharedUtils.getInstance(appContext).getCountry();
        if(!TextUtils.isEmpty(country)) {
            data.put("profilCtry", country);
        }
        String city = SharedUtils.getInstance(appContext).getCity();
        if(!TextUtils.isEmpty(city)) {
            data.put("profilVille", city);
        }

        sendSignal(data);
    }

    /**
     * Account creation and sign-in both resend the profile with the new email.
     */
    @Subscribe
    public void onCreateAccountSuccessEvent(CreateAccountSuccessEvent event) {
        sendIdent();
    }

    @Subscribe
    public void onSignInSuccessEvent(SignInSuccessEvent event) {
        sendIdent();
    }

    /**
     * Fetches the advertising ID in the background, as the constructor does, and registers it
     * again as the user ID.
     */
    public void sendLogOut() {
        if (!enabled) return;

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    e.printStackTrace();
                }
                String advertId = null;
                try {
                    advertId = idInfo != null ? idInfo.getId() : null;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return advertId;
            }


            @Override
            protected void onPostExecute(String advertId) {
                Log.e("onPostExecute", "onPostExecute" + advertId);
                SharedUtils sharedUtils = SharedUtils.getInstance(BaseApplication.Companion.getContext());

                if (advertId != null) {
                    AudienceManager.setDpidAndDpuuid("20914", advertId); // TODO use a constant

                    // The identification signal is sent only while an email is still stored.
                    if (sharedUtils.getEmail() != null && sharedUtils.getEmail().length() > 0) {

                        HashMap<String, Object> data = new HashMap<>();

                        data.put("identification", advertId);
                        data.put("navNomSite", instance.siteName);
                        data.put("navPeriode", instance.currentDate());
                        data.put("profilDevice", appContext.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile");

                        AudienceManager.signalWithData(data, variableMap -> {
                            try {

                                SharedUtils.getInstance(BaseApplication.Companion.getContext()).setSegments(variableMap);
                            } catch (JSONException e) {
                            }
                        });
                    }
                }
            }

        }.execute();
    }

    /**
     * The download start and end handlers send the same keys and differ only in the flag:
     * multimediaDwSt for the start and multimediaDwCp for the end.
     */
    @Subscribe
    public void sendStartDownload(DownloadStartEvent event) {
        if (!enabled) return;

        WebRadios webRadio = BaseApplication.getRadioById(event.getMixtapeRadioId());
        // When the radio is unknown or has no name, an empty name is sent instead.
        String radioName = (webRadio != null && webRadio.getName() != null) ? webRadio.getName() : "";

        HashMap<String, Object> data = new HashMap<>();

        data.put("multimediaCat", "Webradios");
        data.put("multimediaWebNom", radioName);
        data.put("multimediaTitre", event.getMixtapeTitle());
        data.put("multimediaDwSt", "1");

        sendSignal(data);
    }

    @Subscribe
    public void sendEndDownload(DownloadFinishEvent event) {
        if (!enabled) return;

        WebRadios webRadio = BaseApplication.getRadioById(event.getMixtapeRadioId());
        String radioName = (webRadio != null && webRadio.getName() != null) ? webRadio.getName() : "";

        HashMap<String, Object> data = new HashMap<>();

        data.put("multimediaCat", "Webradios");
        data.put("multimediaWebNom", radioName);
        data.put("multimediaTitre", event.getMixtapeTitle());
        data.put("multimediaDwCp", "1");

        sendSignal(data);
    }

    /**
     * Reports which app the user chose to download, by the name carried in the event.
     */
    @Subscribe
    public void sendDownloadApp(AppDownloadEvent event) {
        if (!enabled) return;

        HashMap<String, Object> data = new HashMap<>();
        data.put("download", event.getAppName());
        sendSignal(data);
    }

    /**
     * The favourite state is read after the change. Favourites are stored as strings, so the radio
     * id is converted before the lookup.
     */
    @Subscribe
    public void sendFav(FavoriteChangeEvent event) {
        if (!enabled) return;

        WebRadios webRadio = BaseApplication.getRadioById(event.getRadioID());

        if (webRadio != null) {

            HashMap<String, Object> data = new HashMap<>();

            ArrayList<String> favoritesList = SharedUtils.getInstance(appContext).getFavorites();

            data.put("multimediaCat", "Webradios");
            data.put("multimediaWebNom", webRadio.getName());
            data.put("favori", favoritesList.contains(String.valueOf(event.getRadioID())) ? "fav" : "nonfav");

            sendSignal(data);
        }

        NRJPlayer.getInstance().getCurrentMedia();
    }

    /**
     * Only web radios can be liked. The liked track's title and artist come from the radio's
     * playlist for the current slot rather than from the session metadata.
     */
    @Subscribe
    public void sendLike(LikedEvent event) {

        if (!enabled) return;

        Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();

        if (!(currentMedia instanceof WebRadios)) {
            return; // can't like a non-webradio media
        }

        Metadata metaData = MetadatasWorker.getPlaylistForRadioId(((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId(), NRJPlayer.getInstance().getCurrentSlot()).getCurrentMetadata();

        HashMap<String, Object> data = new HashMap<>();

        // The media keys come from the session field currentMedia through addMediaInfo, while the
        // type check above uses the player's current media.
        addMediaInfo(data);

        data.put("musiqLike", event.isLike() ? "like" : "dislike");

        if (metaData != null) {
            data.put("musiqTitle", metaData.getTitle());
            data.put("musiqArtis", metaData.getArtistName());
        }

        data.put("musiqSup", "Audio");

        sendSignal(data);
    }

    /**
     * Sends a signal only when Facebook sharing is turned on in SharedUtils.
     */
    public void sendFbActive() {
        if (!enabled) return;

        if (SharedUtils.getInstance(appContext).isFacebookSharing()) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("facebook", "fbk actif");
            sendSignal(data);
        }
    }

    /**
     * Adds track keys only when the session has metadata; otherwise the map is returned unchanged.
     */
    private HashMap<String, Object> addMetadataInfo(HashMap<String, Object> data) {
        if (currentMetadata != null) {
            data.put("musiqTitle", currentMetadata.getTitle());
            data.put("musiqArtis", currentMetadata.getArtistName());
            data.put("musiqSup", "Audio");
            data.put("musiqRub", screenName);
        }

        return data;
    }

    /**
     * Handles three media types: web radio, podcast episode and mixtape. Any other type, or no
     * media, leaves the map unchanged and so causes callers to skip the signal.
     */
    private HashMap<String, Object> addMediaInfo(HashMap<String, Object> data) {
        if (currentMedia == null) {
            return data;
        }

        if (currentMedia instanceof WebRadios) {
            data.put("multimediaCat", "Webradios");
            data.put("multimediaWebNom", ((WebRadios) currentMedia).getName());
        } else if (currentMedia instanceof PodcastEpisode) {
            data.put("multimediaNom", ((PodcastEpisode) currentMedia).getPodcast().getTitle());
            data.put("multimediaTitre", ((PodcastEpisode) currentMedia).getTitle());
            data.put("multimediaCat", "Podcast");
        } else if (currentMedia instanceof Mixtape) {
            data.put("multimediaWebNom", ((Mixtape) currentMedia).getTitle());
            data.put("multimediaCat", "Mixtape");
            data.put("multimediaHC", "hc");
        }

        return data;
    }

    /**
     * Heartbeat body. At 125 seconds into the media and 30 into the track, a radio sends
     * multimediaTps "125" and musiqTps "30", while a podcast episode sends only its media keys and
     * multimediaTps.
     */
    public void sendListening() {
        if (!enabled) return;

        if (!NRJPlayer.getInstance().isPlaying()) return;

        HashMap<String, Object> data = new HashMap<>();

        data = addMediaInfo(data);

        if (data.isEmpty()) return;

        data.put("multimediaTps", String.valueOf(mediaElapsed));

        if (currentMedia instanceof PodcastEpisode) {
            // we don't want to put more data
        } else {
            data = addMetadataInfo(data);
            data.put("musiqTps", String.valueOf(trackElapsed));
        }


        sendSignal(data);
    }

    /**
     * Opens a session for the player's current media. If the same media is already being listened
     * to, it returns at once; if another session is open, that one is closed first so that its end
     * signal and counters are sent.
     */
    public void sendStartListening() {
        if (!enabled) return;

        if (NRJPlayer.getInstance().getCurrentMedia() == currentMedia && listening) {
            return;
        }

        if (currentMedia != null && listening) {
            sendStopListening();
        }

        currentMedia = NRJPlayer.getInstance().getCurrentMedia();
        currentMetadata = NRJPlayer.getInstance().getCurrentMetaData();

        if (currentMedia == null) return;

        HashMap<String, Object> data = new HashMap<>();

        data = addMediaInfo(data);

        if (currentMedia instanceof PodcastEpisode) {
            // we don't want to put more data
        } else {
            data = addMetadataInfo(data);
        }

        // When the media type is unsupported and there is no metadata, the session is dropped and
        // listening stays false.
        if (data.isEmpty()) {
            currentMedia = null;
            return;
        }

        data.put("multimediaSt", "1");
        data.put("musiqSt", "1");

        sendSignal(data);

        // Set only after the start signal, so a session that was dropped never counts as
        // listening.
        listening = true;
    }


    /**
     * Restarts the track counter before the payload is built and leaves the media counter and
     * listening flag unchanged.
     */
    public void sendStartListeningTrack() {
        if (!enabled) return;

        trackElapsed = 0;

        HashMap<String, Object> data = new HashMap<>();

        data = addMediaInfo(data);

        if (data.isEmpty()) return;

        data = addMetadataInfo(data);

        data.put("musiqSt", "1");

        sendSignal(data);
    }


    /**
     * Sends the elapsed media and track times, then clears the media and both counters so that the
     * next session starts from zero.
     */
    public void sendStopListening() {
        if (!enabled) return;

        HashMap<String, Object> data = new HashMap<>();

        data = addMediaInfo(data);
        data = addMetadataInfo(data);

        if (data.isEmpty()) return;

        data.put("multimediaEnd", String.valueOf(mediaElapsed));
        data.put("musiqEnd", String.valueOf(trackElapsed));

        sendSignal(data);

        currentMedia = null;
        mediaElapsed = 0;
        trackElapsed = 0;

        listening = false;
    }

    /**
     * Stores the screen name for later track payloads and reports the navigation at once.
     */
    public void setScreenName(String screenName) {
        if (!enabled) return;

        this.screenName = screenName;

        sendNavHit();
    }

    private static ADBMobileService instance;

    /**
     * Builds an instance on first use. Only init registers an instance with the event bus.
     */
    public static ADBMobileService getmInstance() {
        if (instance == null) {
            instance = new ADBMobileService();
        }

        return instance;
    }

    /**
     * Sets the context first, since the constructor needs it, then replaces any existing instance.
     * The new instance subscribes to the event bus only when enabled.
     */
    public static void init(Context c) {
        ADBMobileService.appContext = c;
        instance = new ADBMobileService();

        if (instance.enabled)
            BaseApplication.Companion.getEventBus().register(instance);
    }

}
