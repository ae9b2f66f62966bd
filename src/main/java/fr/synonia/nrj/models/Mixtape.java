/*
 * Describes one downloadable mix as parsed from JSON, together with local state that is set only
 * through setters (folders, closed flag, infos). It travels between components as a Parcelable.
 * getCurrentSong walks the song list in MixtapeInfos to find which song covers a playback offset.
 * MediaItem.newInstance uses getTitle and getPicture for display.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Mixtape extends Media implements Parcelable {

    @Expose
    private Date date;

    @Expose
    @SerializedName("id_wr")
    private int radioId;

    @Expose
    private String picture;

    @Expose
    private String title;

    @Expose
    @SerializedName("playlist_package")
    private String url;

    @Expose
    private double duration;

    @Expose
    private String localUrl;

    @Expose
    private Dmp dmp;

    public Mixtape() {

    }

    /**
     * Returns null when infos is null. Otherwise it keeps the first song, then lets each later
     * song whose offset is <= currentSongOffset replace it. The result is the last such song in
     * list order, or the first song if none qualifies, or null if the playlist is empty. For
     * example, with offsets 0, 180 and 400 and a query of 250, it returns the 180 song. The answer
     * is the current song only if the playlist is sorted by ascending offset.
     */
    public MixtapeSong getCurrentSong(int currentSongOffset) {
        MixtapeSong currentSong = null;
        if (getInfos() == null) {
            return null;
        }

        for (MixtapeSong song : getInfos().getPlaylist()) {
            if (currentSong == null || song.getOffset() <= currentSongOffset) {
                currentSong = song;
            }
        }
        return currentSong;
    }

    public Date getDate() {
        return date;
    }

    public Dmp getDmp() {
        return dmp;
    }

    public double getDuration() {
        return duration;
    }

    public String getFolderName() {
        return folderName;
    }

    public MixtapeInfos getInfos() {
        return infos;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * Only spaces are replaced, with %20; other characters pass through unchanged. writeToParcel
     * stores the raw field, so a parcel carries the unencoded value.
     */
    public String getPicture() {
        return picture != null ? picture.replace(" ", "%20") : null;
    }

    public int getRadioId() {
        return radioId;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDmp(Dmp dmp) {
        this.dmp = dmp;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setInfos(MixtapeInfos infos) {
        this.infos = infos;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * These carry no Expose annotation, so a Gson instance that requires it leaves them unset.
     * They get values only through setters or the Parcel constructor.
     */
    private boolean closed;
    private MixtapeInfos infos;
    private String folderName;
    private String targetFolder;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Mixtape(Parcel) exactly. The boolean goes out as a 1/0 byte, the nested
     * objects as Parcelables, and date last as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.radioId);
        dest.writeString(this.picture);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeDouble(this.duration);
        dest.writeString(this.localUrl);
        dest.writeByte(this.closed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.infos, flags);
        dest.writeString(this.folderName);
        dest.writeString(this.targetFolder);
        dest.writeParcelable(this.dmp, flags);
        dest.writeSerializable(this.date);
    }

    /**
     * Mirrors writeToParcel field by field. Each nested Parcelable is read with its own class's
     * loader so its class can be resolved.
     */
    protected Mixtape(Parcel in) {
        this.radioId = in.readInt();
        this.picture = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.duration = in.readDouble();
        this.localUrl = in.readString();
        this.closed = in.readByte() != 0;
        this.infos = in.readParcelable(MixtapeInfos.class.getClassLoader());
        this.folderName = in.readString();
        this.targetFolder = in.readString();
        this.dmp = in.readParcelable(Dmp.class.getClassLoader());
        this.date = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<Mixtape> CREATOR = new Parcelable
            .Creator<Mixtape>() {
        @Override
        public Mixtape createFromParcel(Parcel source) {
            return new Mixtape(source);
        }

        @Override
        public Mixtape[] newArray(int size) {
            return new Mixtape[size];
        }
    };
}
