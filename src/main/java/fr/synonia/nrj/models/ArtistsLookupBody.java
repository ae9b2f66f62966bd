/*
 * Wraps an artist lookup response for Gson: the JSON "data" object becomes an ArtistsLookup, held
 * next to the response's now and took values. Both counters are boxed, so they stay null when the
 * JSON leaves them out.
 */
package fr.synonia.nrj.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtistsLookupBody {

    @Expose
    @SerializedName(value = "data")
    private ArtistsLookup artistsLookup;

    @Expose
    private Long now;

    @Expose
    private Integer took;

    public ArtistsLookup getArtistsLookup() {
        return artistsLookup;
    }

    public Long getNow() {
        return now;
    }

    public Integer getTook() {
        return took;
    }

    public void setArtistsLookup(ArtistsLookup artistsLookup) {
        this.artistsLookup = artistsLookup;
    }

    public void setNow(Long now) {
        this.now = now;
    }

    public void setTook(Integer took) {
        this.took = took;
    }
}
