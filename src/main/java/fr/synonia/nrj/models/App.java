/*
 * Holds one group app's data and passes it between screens as a Parcelable: writeToParcel and the
 * Parcel constructor go through the same five strings in the same order, and CREATOR uses that
 * constructor to rebuild the object.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the group: its name, icon, the scheme that opens it and its store package (url).
 */
public class App implements Parcelable {
    private String id;
    private String name;
    private String icon;
    private String scheme;
    private String url;

    /**
     * The empty constructor leaves every field null until the setters fill them.
     */
    public App() {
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (id, name, icon, scheme, url) must match the reads in App(Parcel); a field
        // added or moved on one side only shifts every later value into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.scheme);
        dest.writeString(this.url);
    }

    protected App(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.scheme = in.readString();
        this.url = in.readString();
    }

    /**
     * CREATOR is the field Android looks up to rebuild parcelled App objects, for example one read
     * back from an Intent extra.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
