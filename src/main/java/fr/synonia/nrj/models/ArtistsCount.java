/*
 * Holds an artist count response with its data, now and took values. These are mapped both to Gson
 * fields and to columns of the ArtistsCount table, and the object is parcelable. All three are
 * boxed types, so a missing JSON value stays null instead of turning into zero.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="ArtistsCount")
public class ArtistsCount implements Parcelable {

    @DatabaseField(columnName = "data")
    @Expose
    private Integer data;

    @DatabaseField(columnName = "now")
    @Expose
    private Long now;

    @DatabaseField(columnName = "took")
    @Expose
    private Integer took;

    public ArtistsCount() {
    }

    public Integer getData() {
        return data;
    }

    public Long getNow() {
        return now;
    }

    public Integer getTook() {
        return took;
    }

    public void setData(Integer data) {
        this.data = data;
    }

    public void setNow(Long now) {
        this.now = now;
    }

    public void setTook(Integer took) {
        this.took = took;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each value, which lets a null Integer or Long survive
        // the round trip; writeInt or writeLong would fail when unboxing a null.
        dest.writeValue(this.data);
        dest.writeValue(this.now);
        dest.writeValue(this.took);
    }

    public ArtistsCount(Parcel in) {
        // Reads the three values back in write order and casts them; each cast holds because its
        // slot was written from a field of that same type.
        this.data = (Integer) in.readValue(Integer.class.getClassLoader());
        this.now = (Long) in.readValue(Long.class.getClassLoader());
        this.took = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<ArtistsCount> CREATOR = new Creator<ArtistsCount>() {
        @Override
        public ArtistsCount createFromParcel(Parcel source) {
            return new ArtistsCount(source);
        }

        @Override
        public ArtistsCount[] newArray(int size) {
            return new ArtistsCount[size];
        }
    };
}
