/*
 * Stores a per-song like flag as an ORMLite row in table Song, keyed internally by a generated _id
 * but looked up by its String id. save and delete hand the object to repo.Song, and the Parcel
 * methods copy all three fields, _id included.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.synonia.nrj.db.Repo;

import java.sql.SQLException;

@DatabaseTable(tableName = "Song")
public class Song implements Parcelable {
    /**
     * ORMLite assigns this on insert; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField
    private String id;
    @DatabaseField
    private boolean like;

    public int delete(final Repo repo) {
        return repo.Song.delete(this);
    }

    public String getId() {
        return id;
    }

    public boolean isLike() {
        return like;
    }

    public int save(Repo repo) throws SQLException {
        // Chooses between insert and update by the String id, not _id: a first save of new
        // Song("x", true) goes to create, and a later save finds "x" and goes to update.
        if (repo.Song.getById(this.id) == null) {
            return repo.Song.create(this);
        } else {
            return repo.Song.update(this);
        }

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    @Override
    public String toString() {
        return this.id;
    }


    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * ORMLite needs a no-arg constructor to build objects from query rows.
     */
    public Song() {
    }

    public Song(String id, boolean like) {
        this.id = id;
        this.like = like;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.id);
        dest.writeByte((byte) (this.like ? 1 : 0));

    }

    public Song(Parcel in) {
        this._id = in.readInt();
        this.id = in.readString();
        this.like = in.readByte() != 0;

    }
}
