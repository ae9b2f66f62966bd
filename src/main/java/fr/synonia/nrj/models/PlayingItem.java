/*
 * Carries a stream URL, its MIME type and three flags between components as a Parcelable. There
 * are no JSON annotations, so instances are filled through setters. The Parcel constructor reads
 * the five values in the order writeToParcel writes them.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayingItem implements Parcelable {
    private String url;
    private boolean isHD;
    private boolean isGeo;
    private boolean isTriton;

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGeo() {
        return isGeo;
    }

    public boolean isHD() {
        return isHD;
    }

    public boolean isTriton() {
        return isTriton;
    }

    public void setIsGeo(boolean isGeo) {
        this.isGeo = isGeo;
    }

    public void setIsHD(boolean isHD) {
        this.isHD = isHD;
    }

    public void setIsTriton(boolean isTriton) {
        this.isTriton = isTriton;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String mimeType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as a single byte, 1 or 0. mimeType is written last even though it is
     * declared after the setters, and the Parcel constructor follows this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeByte(this.isHD ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGeo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTriton ? (byte) 1 : (byte) 0);
        dest.writeString(this.mimeType);
    }

    public PlayingItem() {
    }

    /**
     * A byte is read back as true for any non-zero value, matching the 1/0 encoding used in
     * writeToParcel.
     */
    public PlayingItem(Parcel in) {
        this.url = in.readString();
        this.isHD = in.readByte() != 0;
        this.isGeo = in.readByte() != 0;
        this.isTriton = in.readByte() != 0;
        this.mimeType = in.readString();
    }

    public static final Parcelable.Creator<PlayingItem> CREATOR = new
            Parcelable.Creator<PlayingItem>() {
        @Override
        public PlayingItem createFromParcel(Parcel source) {
            return new PlayingItem(source);
        }

        @Override
        public PlayingItem[] newArray(int size) {
            return new PlayingItem[size];
        }
    };
}
