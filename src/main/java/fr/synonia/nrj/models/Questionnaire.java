/*
 * Holds a questionnaire's URL, three nullable capping integers and its list of Questions. It is
 * loaded from JSON through Gson annotations and passed between Android components as a Parcelable.
 * The Parcel constructor reads back exactly what writeToParcel writes, in the same order.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Questionnaire implements Parcelable {

    @Expose
    private Integer capping;
    @Expose
    private String url;

    /**
     * The JSON keys capping_delay and capping_no_thanks are mapped to camelCase fields, while
     * capping and url use their field names directly.
     */
    @SerializedName("capping_delay")
    @Expose
    private Integer cappingDelay;
    /**
     * Starts empty for instances built with the no-arg constructor.
     */
    @Expose
    private List<Questions> questions = new ArrayList<>();
    @SerializedName("capping_no_thanks")
    @Expose
    private Integer cappingNoThanks;

    /**
     *
     * @return
     * The capping
     */
    public Integer getCapping() {
        return capping;
    }

    public Integer getCappingDelay() {
        return cappingDelay;
    }

    public Integer getCappingNoThanks() {
        return cappingNoThanks;
    }

    public List<Questions> getQuestions() {
        return questions;
    }

    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param capping
     * The capping
     */
    public void setCapping(Integer capping) {
        this.capping = capping;
    }

    public void setCappingDelay(Integer cappingDelay) {
        this.cappingDelay = cappingDelay;
    }

    public void setCappingNoThanks(Integer cappingNoThanks) {
        this.cappingNoThanks = cappingNoThanks;
    }

    public void setQuestions(List<Questions> questions) {
        this.questions = questions;
    }

    /**
     *
     * @param url
     * The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public Questionnaire() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes url, the capping values and the question list in the order Questionnaire(Parcel) reads them
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // writeValue writes a type tag and accepts null, so each Integer comes back as either null
        // or its value.
        dest.writeValue(this.capping);
        dest.writeValue(this.cappingDelay);
        dest.writeValue(this.cappingNoThanks);
        // The constructor rebuilds this list with readArrayList, using the Questions class loader.
        dest.writeList(this.questions);
    }

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel source) {
            return new Questionnaire(source);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    public Questionnaire(Parcel in) {
        this.url = in.readString();
        this.capping = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cappingDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cappingNoThanks = (Integer) in.readValue(Integer.class.getClassLoader());
        this.questions = in.readArrayList(Questions.class.getClassLoader());
    }

}
