/*
 * Models a podcast read from JSON through Gson annotations and passed between Android components
 * as a Parcelable. Besides the JSON fields, it keeps a local count of read episodes, changed by
 * addReadEpisode, removeReadEpisode, resetReadedEpisodes and setReadedEpisode. A flag decides
 * whether the episode list travels in the Parcel. writeToParcel and the Parcel constructor must
 * write and read fields in the same order, including the presence and flag bytes.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class Podcast implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String source;
    @Expose
    private String picture;
    /**
     * Mapped from the JSON key "items"; it is null when absent, which writeToParcel encodes with a
     * leading presence byte.
     */
    @Expose
    @Nullable
    @SerializedName("items")
    private Integer items_count;
    @Expose
    private String banner;
    @Expose
    @SerializedName("json_link")
    private String link;
    @Expose
    private Boolean status;
    @Expose
    private ArrayList<PodcastEpisode> episodes;

    private int readedEpisodes = 0;
    private boolean parcelableHierarchy = true;

    public Podcast() {

    }

    /**
     * No bounds are checked, so the counter goes below zero after more removals than additions.
     */
    public void addReadEpisode() {
        readedEpisodes++;
    }

    /**
     * After this call, writeToParcel omits the episode list, and the copy rebuilt from the Parcel
     * has null episodes.
     */
    public void disableParcelableHierarchy() {parcelableHierarchy = false;}

    public String getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<PodcastEpisode> getEpisodes() {
        return episodes;
    }

    public int getId() {
        return id;
    }

    public Integer getItems_count() {
        return items_count;
    }

    public String getLink() {
        return link;
    }

    public String getPicture() {
        return picture;
    }

    public int getReadedEpisodes() {
        return readedEpisodes;
    }

    public String getSource() {
        return source;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void removeReadEpisode() {
        readedEpisodes--;
    }

    public void resetReadedEpisodes() {
        readedEpisodes = 0;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpisodes(ArrayList<PodcastEpisode> episodes) {
        this.episodes = episodes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItems_count(Integer items_count) {
        this.items_count = items_count;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setReadedEpisode(Integer readedEpisodes) {
        this.readedEpisodes = readedEpisodes;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.source);
        dest.writeString(this.picture);
        // A 0 byte means null; a 1 byte is followed by the int value, which the constructor reads
        // only in that case.
        if (items_count == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.items_count);
        }
        dest.writeString(this.banner);
        dest.writeString(this.link);
        // Packs three states into one byte: 0 for null, 1 for true and 2 for false. The
        // constructor maps any non-zero value other than 1 to false.
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
        dest.writeInt(this.readedEpisodes);
        // The flag is written before the list so the reader knows whether a list follows.
        dest.writeByte((byte) (this.parcelableHierarchy ? 1 : 0));
        if(parcelableHierarchy)
            dest.writeList(this.episodes);
    }

    protected Podcast(Parcel in) {
        this.readedEpisodes = 0;
        this.parcelableHierarchy = true;
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.source = in.readString();
        this.picture = in.readString();
        if (in.readByte() == 0) {
            items_count = null;
        } else {
            items_count = in.readInt();
        }
        this.banner = in.readString();
        this.link = in.readString();
        byte statusByte = in.readByte();
        this.status = statusByte == 0 ? null : statusByte == 1;
        this.readedEpisodes = in.readInt();
        this.parcelableHierarchy = in.readByte() != 0;
        // Episodes are only written when the hierarchy is enabled
        if (parcelableHierarchy)
            this.episodes = in.readArrayList(PodcastEpisode.class.getClassLoader());
    }

    /**
     * Rebuilds Podcast instances through the Parcel constructor, and allocates arrays of them.
     */
    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel source) {
            return new Podcast(source);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };
}
