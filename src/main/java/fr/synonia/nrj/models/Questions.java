/*
 * Question data arrives from JSON, where only @Expose fields are filled when Gson is set to honour
 * that annotation, and travels between screens as a Parcelable with the same four fields written
 * and read in one order.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the questionnaire: its type (email, number, checkbox, radio button), its label,
 * the parameter its answer is posted under and, for choices, the possible answers.
 */
public class Questions implements Parcelable {

    @Expose
    private String type;
    @Expose
    private String label;
    @Expose
    private String param;
    @Expose
    private List<QuestionsAnswer> answer = new ArrayList<>();

    /**
     * The getters only read; with no setters, the fields are filled by deserialization or by the
     * Parcel constructor.
     */
    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getParam() {
        return param;
    }

    public List<QuestionsAnswer> getAnswer() {
        return answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.label);
        dest.writeString(this.param);
        // The answers go last, after the three strings, and Questions(Parcel) rebuilds them with
        // QuestionsAnswer.CREATOR, so QuestionsAnswer has to stay Parcelable.
        dest.writeTypedList(this.answer);
    }

    protected Questions(Parcel in) {
        this.type = in.readString();
        this.label = in.readString();
        this.param = in.readString();
        this.answer = in.createTypedArrayList(QuestionsAnswer.CREATOR);
    }

    public static final Parcelable.Creator<Questions> CREATOR = new Parcelable.Creator<Questions>() {
        @Override
        public Questions createFromParcel(Parcel source) {
            return new Questions(source);
        }

        @Override
        public Questions[] newArray(int size) {
            return new Questions[size];
        }
    };
}
