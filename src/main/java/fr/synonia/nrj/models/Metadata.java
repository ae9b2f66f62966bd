/*
 * Holds one song's now-playing record, which Gson fills from JSON with short keys through the
 * SerializedName mappings, and passes it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor copy the same ten fields in the same order, and CREATOR connects
 * them. Two records count as equal when both id and songKey match, and hashCode uses the same
 * pair, so the class works as a hash key. MediaItem.newInstance reads title, artistName and
 * coverImage from it.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Metadata extends Media implements Parcelable {

    /**
     * SerializedName maps each short JSON key onto the field below it. Expose matters only when
     * the Gson instance is configured to skip fields that lack it.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("sg")
    private String songKey;

    @Expose
    @SerializedName("t_ofs")
    private double timeOffset;

    @Expose
    @SerializedName("t_dur")
    private double timeDuration;

    @Expose
    @SerializedName("art")
    private String artistName;

    @Expose
    @SerializedName("tit")
    private String title;

    @Expose
    @SerializedName("cov")
    private String coverImage;

    @Expose
    @SerializedName("itn")
    private String itn;

    @Expose
    @SerializedName("ts")
    private long timestamp;

    @Expose
    @SerializedName("id_plst")
    private int playlistId;

    /**
     * Gson calls this no-arg constructor and then sets the fields by reflection.
     */
    public Metadata() {}


    /**
     * Only id and songKey take part in the comparison; the offsets, names and timestamp are
     * ignored. The exact class check means a subclass instance never equals a Metadata. songKey
     * must be non-null on this object, because equals is invoked on it.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || Metadata.class != o.getClass()) return false;

        Metadata metadata = (Metadata) o;

        if (id != metadata.id) return false;
        return songKey.equals(metadata.songKey);

    }

    public String getArtistName() {
        return artistName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getId() {
        return id;
    }

    public String getItn() {
        return itn;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getSg() {
        return songKey;
    }

    public double getTimeDuration() {
        return timeDuration;
    }

    public double getTimeOffset() {
        return timeOffset;
    }

    public String getTitle() {
        return title;
    }

    public long getTs() {
        return timestamp;
    }

    /**
     * Combines the same two fields as equals. For example, with id 5 and a songKey hash h, the
     * result is 31*5 + h = 155 + h, and it wraps on int overflow.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + songKey.hashCode();
        return result;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItn(String itn) {
        this.itn = itn;
    }

    /**
     * This overloads setItn by parameter type. A String argument writes itn, while a long
     * argument, or an int, which widens to long, writes timestamp instead.
     */
    public void setItn(long timestamp) {
        // Sets the timestamp.
        this.timestamp = timestamp;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setSg(String songKey) {
        this.songKey = songKey;
    }

    public void setTimeDuration(double timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setTimeOffset(double timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "\nid:" + id + " " +
                "\nsg:" + songKey + " " +
                "\ntimeOffset:" + timeOffset + " " +
                "\ntimeDuration:" + timeDuration + " " +
                "\nartistName:" + artistName + " " +
                "\ntitle:" + title + " " +
                "\ncoverImage:" + coverImage + " " +
                "\nitn:" + itn + " " +
                "\nts:" + timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel keeps no field names, so this write order must match the read order in
     * Metadata(Parcel) exactly. Reordering either side shifts every later value into the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.songKey);
        dest.writeDouble(this.timeOffset);
        dest.writeDouble(this.timeDuration);
        dest.writeString(this.artistName);
        dest.writeString(this.title);
        dest.writeString(this.coverImage);
        dest.writeString(this.itn);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.playlistId);
    }

    /**
     * Reads the ten values back in the order writeToParcel wrote them. CREATOR calls this to
     * rebuild an instance.
     */
    public Metadata(Parcel in) {
        this.id = in.readInt();
        this.songKey = in.readString();
        this.timeOffset = in.readDouble();
        this.timeDuration = in.readDouble();
        this.artistName = in.readString();
        this.title = in.readString();
        this.coverImage = in.readString();
        this.itn = in.readString();
        this.timestamp = in.readLong();
        this.playlistId = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel Metadata objects and arrays.
     */
    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable
            .Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
