/*
 * Holds one page of artists along with the total and pages counts. Gson reads it from JSON,
 * ORMLite keeps it in the ArtistsList table, and Android can pass it in a Parcel. Only total,
 * pages and created_date are columns; the artist list is exposed to Gson and written to the parcel
 * but has no column.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.synonia.nrj.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "ArtistsList")
public class ArtistsList implements Parcelable {

    /**
     * Starts as an empty list, so getListArtist returns a list even before Gson or the setter
     * fills it.
     */
    @Expose
    private ArrayList<Artists> listArtist = new ArrayList<>();

    /**
     * Set to the time the object is built. It is neither exposed to Gson nor parcelled, so an
     * object rebuilt from a Parcel gets a fresh date from this initializer.
     */
    @DatabaseField(columnName = "created_date")
    private Date created_date = new Date();

    @DatabaseField(columnName = "total")
    @Expose
    private Integer total;

    @DatabaseField(columnName = "pages")
    @Expose
    private Integer pages;

    public ArtistsList() {
    }

    public ArrayList<Artists> getListArtist() {
        return listArtist;
    }

    public Integer getPages() {
        return pages;
    }

    public Integer getTotal() {
        return total;
    }

    public void setListArtist(ArrayList<Artists> listArtist) {
        this.listArtist = listArtist;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Formats created_date with the shared DateUtils.dateFormat, or returns an empty string
        // when the date is null.
        return (created_date != null) ? DateUtils.dateFormat.format(created_date) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes total, pages, then the list; the parcel constructor reads them back in that order
        // and uses the Artists class loader to rebuild each list entry.
        dest.writeValue(this.getTotal());
        dest.writeValue(this.pages);
        dest.writeList(this.listArtist);
    }

    public ArtistsList(Parcel in) {
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pages = (Integer) in.readValue(Integer.class.getClassLoader());
        this.listArtist = in.readArrayList(Artists.class.getClassLoader());
    }

    public static final Parcelable.Creator<ArtistsList> CREATOR = new Parcelable.Creator<ArtistsList>() {
        @Override
        public ArtistsList createFromParcel(Parcel source) {
            return new ArtistsList(source);
        }

        @Override
        public ArtistsList[] newArray(int size) {
            return new ArtistsList[size];
        }
    };
}
