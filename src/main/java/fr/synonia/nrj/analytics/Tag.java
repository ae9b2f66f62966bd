/*
 * Wraps the AT Internet tracker as a chained builder for screen, click, promotion and media hits.
 * The static init() builds one shared Tracker and MediaPlayer from string resources, and only when
 * both the log and site values are non-empty. Each Tag instance gathers page, chapter,
 * sub-chapter, level2 and custom values through setters, then sends them with send() or
 * sendClick(). Every method returns early while the tracker is null, so before init() or with
 * empty resources nothing is recorded. The sendRichMedia methods keep the last media object they
 * build, and stopRichMedia() on that same instance ends it.
 */
package fr.synonia.nrj.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.RichMedia;
import com.atinternet.tracker.Tracker;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.Video;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.utils.DeviceUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tag {

    public static final String AUDIO_PAUSE = "AUDIO_PAUSE";
    public static final String AUDIO_PLAY = "AUDIO_PLAY";
    public static final String AUDIO_STOP = "AUDIO_STOP";

    /**
     * Minutes value that sendRichMedia multiplies by 60 to get 900 for the key-0 entry it passes
     * to sendPlay.
     */
    public static final int REFRESH_TIME = 15;
    /**
     * Cleared by the first send() that finds a tracker.
     */
    public static boolean firstTag = true;
    /**
     * Shared by all instances; left null by init() when SUBDOMAIN or SITEID is empty, which turns
     * every method into a no-op.
     */
    private static Tracker tracker;
    /**
     * Created once in init() from the tracker and used by both rich media methods to register
     * audio and video items.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * App-wide flag written by setGeolocation and reported as custom variable 4 on every send().
     */
    private static boolean geolocation;

    private String page;
    private String chapter;
    private String subChapter;
    /**
     * Holds an integer resource id, not a level number: send() and sendClick() resolve it with
     * getInteger, so setLevel2 must set a valid id before either is called.
     */
    private int level2 = -1;

    /**
     * String-keyed criteria passed to CustomObjects on send(); a repeated key overwrites the
     * earlier value.
     */
    private HashMap<String, Object> customCriteria = new HashMap<>();
    /**
     * Custom variable index to raw value, each sent screen-scoped by send().
     */
    private HashMap<Integer, String> customForms = new HashMap<>();
    /**
     * Last audio or video item built by this instance, kept so stopRichMedia can stop it.
     */
    private RichMedia richMedia;

    public Tag() {
        if (tracker == null) return;
        customCriteria = new HashMap<>();
        customForms = new HashMap<>();
    }

    /**
     * Each call returns a fresh builder, so values set on one tag never leak into the next.
     */
    public synchronized static Tag create() {
        return new Tag();
    }

    public static void init(Context context) {

        DeviceUtils.getUUID(context);

        HashMap<String, Object> configuration = new HashMap<>();
        // Both resource strings must be non-empty, otherwise no tracker is built.
        String log = context.getString(R.string.SUBDOMAIN);
        String site = context.getString(R.string.SITEID);
        if (!TextUtils.isEmpty(site) && !TextUtils.isEmpty(log)) {
            configuration.put("log", log);
            configuration.put("site", site);
            configuration.put("identifier", "advertisingId");
            configuration.put("storage", "required");
            configuration.put("hashUserId", false);
            // Calling init() again replaces the shared tracker and media player with new ones.
            tracker = new Tracker(context, configuration);

            // Get shared instance of mediaplayer
            mediaPlayer = tracker.Players().add();

            NRJAuth.INSTANCE.setTracker(tracker,context.getResources().getBoolean(R.bool.is_tablet),
                    context.getResources().getString(R.string.ref_nrjauth_xiti_brand),null);
        }

       // Runs even without a tracker, and updateUserId returns early in that case.
       updateUserId(context);
    }

    public static void setGeolocation(boolean enable) {
        geolocation = enable;
    }



    /**
     * Call again after login or logout so the visitor identity matches the current session.
     */
    public static void updateUserId(Context context) {
        if (tracker == null) return;

        // The visitor is identified by the SHA-256 of the stored email only while an email exists
        // and the user is logged in; otherwise the identity is unset, so a logout clears it on the
        // next call.
        if (SharedUtils.getInstance(context).getEmail() != null && SharedUtils.getInstance(context).isLoggedIn()) {
            tracker.IdentifiedVisitor().set(StringUtils.sha256(SharedUtils.getInstance(context).getEmail()));
        } else {
            tracker.IdentifiedVisitor().unset();
        }
    }

    public void nuggAds(JSONObject data) {
        if (tracker == null) return;
        tracker.NuggAds().add(data);
    }

    public void send() {
        if (tracker == null) return;

        if (firstTag) {
            firstTag = false;
        }

        // Geolocation consent is sent app-scoped as "acceptee" or "refusee", while the custom
        // forms below are screen-scoped.
        tracker.CustomVars().add(4, geolocation ? "acceptee" : "refusee", CustomVar.CustomVarType.App);
        for (Map.Entry<Integer, String> entry : customForms.entrySet()) {
            tracker.CustomVars().add(entry.getKey(), entry.getValue(), CustomVar.CustomVarType.Screen);
        }

        tracker.CustomObjects().add(customCriteria);

        // Empty chapter values become null, so the screen is added without that level.
        chapter = TextUtils.isEmpty(chapter) ? null : chapter;
        subChapter = TextUtils.isEmpty(subChapter) ? null : subChapter;
        tracker.Screens().add(page, chapter, subChapter).setLevel2(BaseApplication.Companion.getContext().getResources().getInteger(level2));
        tracker.dispatch();
    }


    /**
     * An empty or null label sends nothing. Chapter and sub-chapter are normalized to "" so the
     * four branches can pick the Gestures overload by which levels exist; for example, chapter
     * "home" with no sub-chapter calls add(encoded, "home").
     */
    public void sendClick(String remarkable) {
        if (tracker == null) return;
        if (TextUtils.isEmpty(remarkable)) return;

        chapter = TextUtils.isEmpty(chapter) ? "" : chapter;
        subChapter = TextUtils.isEmpty(subChapter) ? "" : subChapter;
        if (chapter.isEmpty()) {
            if (subChapter.isEmpty()) {
                tracker.Gestures().add(StringUtils.XitiEncode(remarkable)).setLevel2(BaseApplication.Companion.getContext().getResources().getInteger(level2)).sendTouch();
            } else {
                tracker.Gestures().add(StringUtils.XitiEncode(remarkable), subChapter).setLevel2(BaseApplication.Companion.getContext().getResources().getInteger(level2)).sendTouch();
            }
        } else {
            if (subChapter.isEmpty()) {
                tracker.Gestures().add(StringUtils.XitiEncode(remarkable), chapter).setLevel2(BaseApplication.Companion.getContext().getResources().getInteger(level2)).sendTouch();
            } else {
                tracker.Gestures().add(StringUtils.XitiEncode(remarkable), chapter, subChapter).setLevel2(BaseApplication.Companion.getContext().getResources().getInteger(level2)).sendTouch();
            }
        }
    }

    public void sendLiveAutoPromo(boolean isTouch, String name) {
        if (tracker == null) return;

        if (isTouch) {
            // The name is bracketed and the campaign id selects the placement; for example, name
            // "summer" becomes publisher "[summer]" under "promotion_du_live". isTouch picks a
            // touch hit, otherwise an impression.
            tracker.Publishers().add("[" + name + "]").setCampaignId("promotion_du_live").sendTouch();
        } else {
            tracker.Publishers().add("[" + name + "]").setCampaignId("promotion_du_live").sendImpression();
        }
    }

    public void sendMarketingAutoPromo(boolean isTouch, String name) {
        if (tracker == null) return;

        if (isTouch) {
            tracker.Publishers().add("[" + name + "]").setCampaignId("espace_marketing").sendTouch();
        } else {
            tracker.Publishers().add("[" + name + "]").setCampaignId("espace_marketing").sendImpression();
        }
    }

    public void sendMixtapeAutoPromo(boolean isTouch, String name) {
        if (tracker == null) return;

        if (isTouch) {
            tracker.Publishers().add("[" + name + "]").setCampaignId("promotion_hors_connexion").sendTouch();
        } else {
            tracker.Publishers().add("[" + name + "]").setCampaignId("promotion_hors_connexion").sendImpression();
        }
    }


    /**
     * The label is built from the media's Dmp fields and titles joined by "::". A podcast episode
     * gives brand::type::SHOW::EPISODE, with both titles passed through XitiEncode and
     * upper-cased. Only a WebRadios with a Dmp counts as live, and any other type yields an empty
     * element list. state must not be null; a value other than the three constants registers the
     * item but sends nothing.
     */
    public Tag sendRichMedia(Media media, String state, double timecode) {
        if (tracker == null) return this;

        // Single entry with key 0 and value 15 * 60 = 900, passed only to sendPlay for audio.
        SparseIntArray chapters = new SparseIntArray();
        chapters.append(0, REFRESH_TIME * 60);

        ArrayList<String> elements = new ArrayList<>();
        boolean live = false;

        if (media instanceof WebRadios) {
            WebRadios webradio = (WebRadios) media;
            // A webradio with a Dmp is live even when its name is missing; in that case the label
            // gets no elements.
            if(webradio.getDmp() != null) {
                live = true;
                if (webradio.getName() != null && webradio.getName().length() > 0) {
                    if(webradio.getDmp()!= null){
                        elements.add(webradio.getDmp().getDmp_brand_name());
                        elements.add(webradio.getDmp().getDmp_content_type());
                        elements.add(StringUtils.XitiEncode(webradio.getName()).toUpperCase());
                    }
                }
            }
        } else if (media instanceof PodcastEpisode) {
            PodcastEpisode podcast = (PodcastEpisode) media;

            if(podcast.getDmp() != null) {

                elements.add(podcast.getDmp().getDmp_brand_name());
                elements.add(podcast.getDmp().getDmp_content_type());

                if (podcast.getPodcast() != null) {
                    if (podcast.getPodcast().getTitle() != null && podcast.getPodcast().getTitle().length() > 0) {
                        elements.add(StringUtils.XitiEncode(podcast.getPodcast().getTitle()).toUpperCase());
                    }
                }

                if (podcast.getTitle() != null && podcast.getTitle().length() > 0) {
                    elements.add(StringUtils.XitiEncode(podcast.getTitle()).toUpperCase());
                }
            }
        } else if (media instanceof Mixtape) {
            Mixtape mixtape = (Mixtape) media;
            if(mixtape.getDmp() != null){
                elements.add(mixtape.getDmp().getDmp_brand_name());
                elements.add(mixtape.getDmp().getDmp_content_type());

                if (mixtape.getTitle() != null && mixtape.getTitle().length() > 0) {
                    elements.add(StringUtils.XitiEncode(mixtape.getTitle()).toUpperCase());
                }
            }
        }

        String label = StringUtils.join(elements, "::");

        richMedia = null;
        if (!live) {
            // On-demand audio takes the timecode truncated to an int, while the live branch below
            // ignores timecode.
            richMedia = mediaPlayer.Audios().add(label, (int) timecode);
            if (state.equals(AUDIO_PAUSE)) {
                richMedia.sendPause();
            } else if (state.equals(AUDIO_PLAY)) {
                richMedia.sendPlay(chapters);
            } else if (state.equals(AUDIO_STOP)) {
                richMedia.sendStop();
            }
        } else {
            richMedia = mediaPlayer.LiveAudios().add(label);
            if (state.equals(AUDIO_PAUSE)) {
                richMedia.sendPause();
            } else if (state.equals(AUDIO_PLAY)) {
                richMedia.sendPlay(chapters);
            } else if (state.equals(AUDIO_STOP)) {
                richMedia.sendStop();
            }
        }
        return this;
    }

    /**
     * The caller chooses live or on-demand. On-demand labels add the encoded, upper-cased source
     * origin, for example brand::type::ORIGIN::TITLE. The brand is kept raw and the content type
     * is encoded but not upper-cased. Unlike audio, sendPlay here gets no refresh entries.
     */
    public Tag sendRichMediaVideo(Video media, String state, long timecode, boolean live) {
        if (tracker == null) return this;

        ArrayList<String> elements = new ArrayList<>();

        if (!live) {
            if(media.getDmp() != null){
                elements.add(media.getDmp().getDmp_brand_name());
                elements.add(StringUtils.XitiEncode(media.getDmp().getDmp_content_type()));
                elements.add(StringUtils.XitiEncode(media.getSourceOrigin()).toUpperCase());
                elements.add(StringUtils.XitiEncode(media.getTitle()).toUpperCase());
            }
        } else {
            if(media.getDmp() != null) {
                elements.add(media.getDmp().getDmp_brand_name());
                elements.add(StringUtils.XitiEncode(media.getDmp().getDmp_content_type()));
                elements.add(StringUtils.XitiEncode(media.getTitle()).toUpperCase());
            }
        }

        String label = StringUtils.join(elements, "::");

        richMedia = null;
        if (!live) {
            // The timecode is cast from long to int before it is registered.
            richMedia = mediaPlayer.Videos().add(label, (int) timecode);
        } else {
            richMedia = mediaPlayer.LiveVideos().add(label);
        }

        if (state.equals(AUDIO_PAUSE)) {
            richMedia.sendPause();
        } else if (state.equals(AUDIO_PLAY)) {
            richMedia.sendPlay();
        } else if (state.equals(AUDIO_STOP)) {
            richMedia.sendStop();
        }
        return this;
    }

    /**
     * Takes a string resource id and stores its encoded text.
     */
    public Tag setChapter(int chapter) {
        if (tracker == null) return this;
        this.chapter = StringUtils.XitiEncode(BaseApplication.Companion.getContext().getString(chapter));
        return this;
    }

    public Tag setCustomCriteria(String value) {
        if (tracker == null) return this;
        // Fixed key "3", with the encoded value wrapped in brackets; for example, "news" becomes
        // "[" + XitiEncode("news") + "]".
        customCriteria.put("3", String.format("[%s]", StringUtils.XitiEncode(value)));
        return this;
    }

    public Tag setCustomCriteria(String variable, String value) {
        if (tracker == null) return this;
        customCriteria.put(variable, StringUtils.XitiEncode(value));
        return this;
    }

    /**
     * The value is stored without encoding, unlike the criteria setters.
     */
    public Tag setCustomForm(Integer customVar, String value) {
        if (tracker == null) return this;
        customForms.put(customVar, value);
        return this;
    }

    public Tag setLevel2(int level) {
        if (tracker == null) return this;
        this.level2 = level;
        return this;
    }

    /**
     * Resolves the resource and delegates, so pages set by id and by text are both stored without
     * encoding.
     */
    public Tag setPage(int resId) {
        if (tracker == null) return this;
        return setPage(BaseApplication.Companion.getContext().getString(resId));
    }

    public Tag setPage(String page) {
        if (tracker == null) return this;
        this.page = page;
        return this;
    }

    public Tag setSubChapter(String subChapter) {
        if (tracker == null) return this;
        this.subChapter = StringUtils.XitiEncode(subChapter);
        return this;
    }

    /**
     * Stops only the item that this instance's last sendRichMedia call created, so a tag made
     * later by create() cannot stop media started by another tag.
     */
    public void stopRichMedia() {
        if (tracker == null) return;
        if (richMedia != null) {
            richMedia.sendStop();
        }
    }
}
