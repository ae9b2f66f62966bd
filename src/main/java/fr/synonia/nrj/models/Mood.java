/*
 * Describes a mood with a label, a picture and a list of integers that Gson reads from the JSON
 * key webradios. The instance is parceled as three values: two strings followed by the list.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Mood implements Parcelable {

    @Expose
    private String label;

    @Expose
    private String picture;

    public Mood() {

    }

    public String getLabel() {
        return label;
    }

    public String getPicture() {
        return picture;
    }

    public ArrayList<Integer> getWebRadioses() {
        return webRadioses;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setWebRadioses(ArrayList<Integer> webRadioses) {
        this.webRadioses = webRadioses;
    }

    /**
     * Starts as an empty list, so a Mood built with the no-arg constructor returns a non-null list
     * from getWebRadioses. JSON data for webradios replaces it.
     */
    @Expose
    @SerializedName("webradios")
    private ArrayList<Integer> webRadioses = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList tags each Integer with its type. The Parcel constructor must read label, picture
     * and then the list, in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.picture);
        dest.writeList(this.webRadioses);
    }

    /**
     * The Integer class loader lets readArrayList resolve the boxed integer elements.
     */
    public Mood(Parcel in) {
        this.label = in.readString();
        this.picture = in.readString();
        this.webRadioses = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Mood> CREATOR = new Parcelable
            .Creator<Mood>() {

        @Override
        public Mood createFromParcel(Parcel source) {
            return new Mood(source);
        }

        @Override
        public Mood[] newArray(int size) {
            return new Mood[size];
        }
    };
}
