/*
 * Holds one artist record that Gson reads from JSON, ORMLite stores in the Artist table, and
 * Android can pass in a Parcel. Every field is a nullable string mapped to a column of the same
 * name and marked @Expose, so a Gson instance that only takes exposed fields still fills all
 * seven. The parcel constructor rebuilds the object by reading the strings back in the order
 * writeToParcel wrote them.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="Artist")
public class Artists implements Parcelable {

    /**
     * The id column is a plain column here: it carries no id or generatedId flag, so ORMLite does
     * not treat it as the table key.
     */
    @DatabaseField(columnName = "id")
    @Expose
    private String id;

    @DatabaseField(columnName = "title")
    @Expose
    private String title;

    @DatabaseField(columnName = "itunes")
    @Expose
    private String itunes;

    @DatabaseField(columnName = "firstname")
    @Expose
    private String firstname;

    @DatabaseField(columnName = "name")
    @Expose
    private String name;

    @DatabaseField(columnName = "artistUrl")
    @Expose
    private String artistUrl;

    @DatabaseField(columnName = "cover")
    @Expose
    private String cover;

    /**
     * ORMLite needs a no-argument constructor to build objects for rows read from the table; it
     * then sets the fields one by one.
     */
    public Artists() {
    }

    public String getArtistUrl() {
        return artistUrl;
    }

    public String getCover() {
        return cover;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getId() {
        return id;
    }

    public String getItunes() {
        return itunes;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setArtistUrl(String artistUrl) {
        this.artistUrl = artistUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItunes(String itunes) {
        this.itunes = itunes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the seven strings in a fixed order: id, title, itunes, firstname, name,
        // artistUrl, cover. Null strings are allowed and come back as null.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.itunes);
        dest.writeString(this.firstname);
        dest.writeString(this.name);
        dest.writeString(this.artistUrl);
        dest.writeString(this.cover);
    }

    /**
     * Must read in the same order as writeToParcel; swapping two lines would silently put, for
     * example, the name into firstname.
     */
    public Artists(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.itunes = in.readString();
        this.firstname = in.readString();
        this.name = in.readString();
        this.artistUrl = in.readString();
        this.cover = in.readString();
    }

    public static final Creator<Artists> CREATOR = new Creator<Artists>() {
        @Override
        public Artists createFromParcel(Parcel source) {
            return new Artists(source);
        }

        @Override
        public Artists[] newArray(int size) {
            return new Artists[size];
        }
    };
}
