/*
 * Describes one song inside a mix: cover, artist, title and a start offset. Gson fills it from
 * JSON, and it moves between components as a Parcelable. equals and hashCode cover all four
 * fields, and each handles null strings.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MixtapeSong implements Parcelable {
    @Expose
    private String cover;
    @Expose
    private String artist;
    @Expose
    private String title;
    /**
     * Taken from the JSON key time_start. Mixtape.getCurrentSong compares it against a playback
     * offset, in the same unit as that caller's argument.
     */
    @Expose
    @SerializedName("time_start")
    private int offset;

    /**
     * Two songs are equal only when the offset and all three strings match. Two nulls in the same
     * field count as equal, and a null never equals a non-null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MixtapeSong.class != o.getClass()) return false;

        MixtapeSong mixtapeSong = (MixtapeSong) o;

        if (offset != mixtapeSong.offset) return false;
        if (cover != null ? !cover.equals(mixtapeSong.cover) :
                mixtapeSong.cover != null)
            return false;
        if (artist != null ? !artist.equals(mixtapeSong.artist) :
                mixtapeSong.artist != null)
            return false;
        return !(title != null ? !title.equals(mixtapeSong.title) :
                mixtapeSong.title != null);

    }

    /**
     * Uses 0 for a null string and folds the fields in the same order equals checks them. For
     * example, with all strings null and offset 7, the result is ((0*31+0)*31+0)*31+7 = 7.
     */
    @Override
    public int hashCode() {
        int result = cover != null ? cover.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + offset;
        return result;
    }

    public String getArtist() {
        return artist;
    }

    public String getCover() {
        return cover;
    }

    public int getOffset() {
        return offset;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four fields are written in declaration order, and the Parcel constructor reads them in
     * that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeInt(this.offset);
    }

    protected MixtapeSong(Parcel in) {
        this.cover = in.readString();
        this.artist = in.readString();
        this.title = in.readString();
        this.offset = in.readInt();
    }

    public static final Parcelable.Creator<MixtapeSong> CREATOR = new Parcelable
            .Creator<MixtapeSong>() {
        @Override
        public MixtapeSong createFromParcel(Parcel source) {
            return new MixtapeSong(source);
        }

        @Override
        public MixtapeSong[] newArray(int size) {
            return new MixtapeSong[size];
        }
    };
}
