/*
 * Moves a legal page's data between screens as a Parcelable: writeToParcel writes label, url and
 * xitiTag, Term(Parcel) reads them back in that same order, and CREATOR calls that constructor.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A legal page of the settings: its label, its url and the page name sent to analytics.
 */
public class Term implements Parcelable {
    private String label;
    private String url;
    private String xitiTag;

    /**
     * The empty constructor leaves all three fields null until the setters fill them.
     */
    public Term() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getXitiTag() {
        return xitiTag;
    }

    public void setXitiTag(String xitiTag) {
        this.xitiTag = xitiTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Since all three values are plain strings, changing the write order without the reads
        // would give url the label's value and so on, with nothing to catch it.
        dest.writeString(this.label);
        dest.writeString(this.url);
        dest.writeString(this.xitiTag);
    }

    protected Term(Parcel in) {
        this.label = in.readString();
        this.url = in.readString();
        this.xitiTag = in.readString();
    }

    public static final Parcelable.Creator<Term> CREATOR = new Parcelable.Creator<Term>() {
        @Override
        public Term createFromParcel(Parcel source) {
            return new Term(source);
        }

        @Override
        public Term[] newArray(int size) {
            return new Term[size];
        }
    };
}
