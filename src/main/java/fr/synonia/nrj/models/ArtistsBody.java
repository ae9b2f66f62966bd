/*
 * Wraps an artist-list response for Gson: the JSON "data" object becomes an ArtistsList, held next
 * to the response's now and took values. It is neither a database table nor parcelable.
 */
package fr.synonia.nrj.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtistsBody {

    @Expose
    @SerializedName(value = "data")
    private ArtistsList artistsList;

    @Expose
    private Long now;

    @Expose
    private Integer took;

    public ArtistsList getArtistsList() {
        return artistsList;
    }

    public Long getNow() {
        return now;
    }

    public Integer getTook() {
        return took;
    }

    public void setArtistsList(ArtistsList artistsList) {
        this.artistsList = artistsList;
    }

    public void setNow(Long now) {
        this.now = now;
    }

    public void setTook(Integer took) {
        this.took = took;
    }
}
