/*
 * Carries one genre between screens as a Parcelable: writeToParcel writes four strings and then
 * the highlighted radios, Genre(Parcel) reads them back in that order, and CREATOR wraps that
 * constructor.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A genre of the wall: its label, picture, colour and the radios it highlights.
 */
public class Genre implements Parcelable {
    private String id;
    private String name;
    private String image;
    private String color;
    /**
     * Each GenreRadio is parcelled through its own CREATOR, so GenreRadio has to stay Parcelable.
     */
    private ArrayList<GenreRadio> highlightWebRadios;

    public Genre() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<GenreRadio> getHighlightWebRadios() {
        return highlightWebRadios;
    }

    public void setHighlightWebRadios(ArrayList<GenreRadio> highlightWebRadios) {
        this.highlightWebRadios = highlightWebRadios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.color);
        // writeTypedList writes the list's size before its elements, and a null list as a marker
        // that createTypedArrayList reads back as null, so an unset list stays null after the
        // round trip.
        dest.writeTypedList(this.highlightWebRadios);
    }

    protected Genre(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.color = in.readString();
        // This must stay the last read, matching the write order; reading the strings in another
        // order would swap id, name, image and color without any error.
        this.highlightWebRadios = in.createTypedArrayList(GenreRadio.CREATOR);
    }

    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
