/*
 * Wraps a list of Mixtape objects plus a date string, so that the whole set can be parceled at
 * once. Here date is kept as a String, unlike the Date field in Mixtape.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Mixtapes implements Parcelable {
    public Mixtapes() {

    }

    @Expose
    private ArrayList<Mixtape> mixtapes;

    @Expose
    private String date;

    public String getDate() {
        return date;
    }

    public ArrayList<Mixtape> getMixtapes() {
        return mixtapes;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMixtapes(ArrayList<Mixtape> mixtapes) {
        this.mixtapes = mixtapes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList stores each element together with its type, so that the reader can rebuild every
     * Mixtape through its own CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mixtapes);
        dest.writeString(this.date);
    }

    /**
     * readArrayList returns a raw list whose elements are resolved using the supplied class
     * loader. That list is assigned to ArrayList<Mixtape> without a checked cast. The date is read
     * second, matching the write order.
     */
    public Mixtapes(Parcel in) {
        this.mixtapes = in.readArrayList(PodcastEpisode.class
                .getClassLoader());
        this.date = in.readString();
    }

    public static final Parcelable.Creator<Mixtapes> CREATOR = new Parcelable
            .Creator<Mixtapes>() {
        @Override
        public Mixtapes createFromParcel(Parcel source) {
            return new Mixtapes(source);
        }

        @Override
        public Mixtapes[] newArray(int size) {
            return new Mixtapes[size];
        }
    };
}
