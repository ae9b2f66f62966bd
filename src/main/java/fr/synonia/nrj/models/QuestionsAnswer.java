/*
 * Holds one answer choice, a nullable integer id and a label, read from JSON through Gson
 * annotations. It is passed as a Parcelable whose write and read order is id, then label.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class QuestionsAnswer implements Parcelable {


    @Expose
    private Integer id;

    @Expose
    private String label;

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @return
     * The label
     */
    public String getLabel() {
        return label;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @param label
     * The label
     */
    public void setLabel(String label) {
        this.label = label;
    }


    public QuestionsAnswer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer so a null id survives the round trip; the constructor
        // reads it back with readValue and a cast.
        dest.writeValue(this.id);
        dest.writeString(this.label);
    }

    public static final Parcelable.Creator<QuestionsAnswer> CREATOR = new Parcelable.Creator<QuestionsAnswer>() {
        @Override
        public QuestionsAnswer createFromParcel(Parcel source) {
            return new QuestionsAnswer(source);
        }

        @Override
        public QuestionsAnswer[] newArray(int size) {
            return new QuestionsAnswer[size];
        }
    };

    public QuestionsAnswer(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.label = in.readString();
    }
}
