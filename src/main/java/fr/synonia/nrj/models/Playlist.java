/*
 * Holds a web radio's playlist: an id, an update time, a mask, an optional URL and an ordered list
 * of Metadata entries. It can be filled from JSON through the Gson annotations, from a Bundle of
 * cue data, or from a Parcel. The Bundle factory puts the current track first and appends up to
 * eight upcoming songs after it. getCurrentMetadata later picks one entry from that list by
 * matching the value returned by BaseApplication.getCurrentSg(). equals and hashCode use only id,
 * metadatas and reactUrl, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package fr.synonia.nrj.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.synonia.nrj.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Playlist
 * Defines a playlist for a webRadio
 */
public class Playlist extends Media implements Parcelable {

    @Expose
    @SerializedName("update_tm")
    private long updateTM;
    @Expose
    @SerializedName("media_mask")
    private int mediaMask;
    @Expose
    @SerializedName("react_url")
    @Nullable
    private String reactUrl;
    /**
     * -1 is kept when neither the JSON nor a factory sets an id.
     */
    @Expose
    @SerializedName("id_playlst")
    private int id = -1;
    /**
     * Starts empty, so getCurrentMetadata and the Bundle factory can call size() and add() on a
     * freshly built instance without a null check.
     */
    @Expose
    @SerializedName("itms")
    private ArrayList<Metadata> metadatas = new ArrayList<>();

    public Playlist() {

    }

    public static Playlist newInstance(int id) {
        Playlist playlist = new Playlist();
        playlist.setId(id);
        return playlist;
    }

    /**
     * The given list is stored by reference through setMetadatas, so later changes the caller
     * makes to it show in this playlist.
     */
    public static Playlist newInstance(int id, ArrayList<Metadata> metadatas, long updateTM) {
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setMetadatas(metadatas);
        playlist.setUpdateTM(updateTM);
        return playlist;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The exact class comparison means a subclass instance never equals a Playlist, even with
        // the same field values.
        if ((obj == null) || (obj.getClass() != Playlist.class))
            return false;
        Playlist playlist = (Playlist) obj;
        if (id != playlist.id)
            return false;
        if (metadatas != null ? !metadatas.equals(playlist.metadatas) : playlist.metadatas != null)
            return false;
        return reactUrl != null ? reactUrl.equals(playlist.reactUrl) : playlist.reactUrl == null;
    }

    /**
     * Returns null only for an empty list. Otherwise it returns the first entry whose getSg()
     * contains the current value, or the first entry when that value is null, empty or matched
     * nowhere. For example, with current value "abc" and entries whose sg are "x" and "xabcx", the
     * second entry is returned.
     */
    public Metadata getCurrentMetadata() {
        if (getMetadatas().size() > 0) {
            if (BaseApplication.getCurrentSg() == null || BaseApplication.getCurrentSg().isEmpty()) {
                return getMetadatas().get(0);
            }
            for (int i = 0; i < getMetadatas().size(); i++) {
                if (getMetadatas().get(i).getSg().contains(BaseApplication.getCurrentSg())) {
                    return getMetadatas().get(i);
                }
            }
            return getMetadatas().get(0);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public int getMediaMask() {
        return mediaMask;
    }

    public ArrayList<Metadata> getMetadatas() {
        return metadatas;
    }

    public String getReactUrl() {
        return reactUrl;
    }

    public long getUpdateTM() {
        return updateTM;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal playlists give equal
        // hashes.
        int result = id;
        result = 31 * result + (metadatas != null ? metadatas.hashCode() : 0);
        result = 31 * result + (reactUrl != null ? reactUrl.hashCode() : 0);
        return result;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaMask(int mediaMask) {
        this.mediaMask = mediaMask;
    }

    public void setMetadatas(ArrayList<Metadata> metadatas) {
        this.metadatas = metadatas;
    }

    public void setReactUrl(String reactUrl) {
        this.reactUrl = reactUrl;
    }

    public void setUpdateTM(long updateTM) {
        this.updateTM = updateTM;
    }

    @Override
    public String toString() {
        return '\n' + Integer.toString(id) + ":\n" +
                "updateTM: " + updateTM + "\n" +
                "mediaMask: " + mediaMask + "\n" +
                "metadatas: " + metadatas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeLong(updateTM);
        out.writeInt(mediaMask);
        out.writeTypedList(metadatas);
        out.writeString(reactUrl);
    }

    /**
     * Used by Android to rebuild Playlist instances, and arrays of them, from a Parcel.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    protected Playlist(Parcel in) {
        id = in.readInt();
        updateTM = in.readLong();
        mediaMask = in.readInt();
        // Reads the list written by writeTypedList, rebuilding each element through
        // Metadata.CREATOR.
        metadatas = in.createTypedArrayList(Metadata.CREATOR);
        reactUrl = in.readString();
    }

    /**
     * Keys looked up in the cue Bundle by newInstance(WebRadios, Bundle); the CUSTOM_NEXT_* keys
     * are used there with a numeric suffix.
     */
    public static String CUE_TIME_START = "cue_time_start";
    public static String CUE_TIME_DURATION = "cue_time_duration";
    public static String CUE_TYPE = "cue_type";
    public static String CUE_TITLE = "cue_title";
    public static String CUE_ICY_TITLE = "cue_icy_title";
    public static String TRACK_ID = "track_id";
    public static String TRACK_ALBUM_NAME = "track_album_name";
    public static String TRACK_ARTIST_NAME = "track_artist_name";
    public static String CUSTOM_ORIGINAL_COVER = "custom_original_cover";
    public static String CUSTOM_ORIGINAL_CATEGORY = "custom_original_category";
    public static String CUSTOM_NEXT_ARTIST = "custom_next_artist";
    public static String CUSTOM_NEXT_TITLE = "custom_next_title";
    public static String CUSTOM_NEXT_COVER = "custom_next_cover";
    public static String CUSTOM_NEXT_CATEGORY = "custom_next_category";

    /**
     * Returns null for a null Bundle, and retrievedWebRadio must not be null because its radio id
     * becomes the playlist id. Only the first entry gets an sg value, taken from the icy title
     * key, so getCurrentMetadata can match only that entry by sg.
     */
    public static Playlist newInstance(WebRadios retrievedWebRadio, Bundle cuesData) {
        if (cuesData == null) {
            return null;
        }

        Playlist playlist = new Playlist();

        playlist.setId(retrievedWebRadio.getRadioId());

        List<String> keyList = new ArrayList<>(cuesData.keySet());
        Collections.sort(keyList);

        //Real data
        Metadata metadata = new Metadata();
        metadata.setArtistName(cuesData.getString(TRACK_ARTIST_NAME));
        metadata.setTitle(cuesData.getString(CUE_TITLE));
        metadata.setSg(cuesData.getString(CUE_ICY_TITLE));
        if(cuesData.containsKey(CUSTOM_ORIGINAL_COVER)) {
            metadata.setCoverImage(cuesData.getString(CUSTOM_ORIGINAL_COVER));
        }

        playlist.getMetadatas().add(metadata);

        // Checks eight upcoming slots: slot 1 uses the bare keys (custom_next_artist), and slots 2
        // to 8 append the number (custom_next_artist2 up to custom_next_artist8). A slot is added
        // only if its artist key exists and its category is exactly "SONG". Skipped slots leave no
        // gap in the list.
        for (int i = 1; i <= 8; i++) {
            String number = (i==1)?"":String.format("%d",i);
            if (cuesData.containsKey(CUSTOM_NEXT_ARTIST+number) &&
                    "SONG".equals(cuesData.getString(CUSTOM_NEXT_CATEGORY+number))) {
                Metadata curMetadata = new Metadata();
                curMetadata.setArtistName(cuesData.getString(CUSTOM_NEXT_ARTIST+number));
                curMetadata.setTitle(cuesData.getString(CUSTOM_NEXT_TITLE+number));
                // The cover is set only when its key is present and is left unset otherwise.
                if(cuesData.containsKey(CUSTOM_NEXT_COVER+number)) {
                    curMetadata.setCoverImage(cuesData.getString(CUSTOM_NEXT_COVER+number));
                }
                playlist.getMetadatas().add(curMetadata);
            }
        }
        return playlist;
    }
}
