/*
 * Holds a mix's audio reference and its ordered list of songs, and parcels both.
 * Mixtape.getCurrentSong reads the playlist to map a playback offset to a song.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MixtapeInfos implements Parcelable {
    @Expose
    private String audio;
    /**
     * Has no Expose annotation, unlike audio, so a Gson instance that requires it will not fill
     * this list.
     */
    private ArrayList<MixtapeSong> playlist;

    public String getAudio() {
        return audio;
    }

    public ArrayList<MixtapeSong> getPlaylist() {
        return playlist;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setPlaylist(ArrayList<MixtapeSong> playlist) {
        this.playlist = playlist;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes the element count followed by each song without its class name. A null
     * list is encoded so that createTypedArrayList reads it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.audio);
        dest.writeTypedList(this.playlist);
    }

    /**
     * Reads fields in write order, using MixtapeSong.CREATOR to rebuild each element of the typed
     * list.
     */
    protected MixtapeInfos(Parcel in) {
        this.audio = in.readString();
        this.playlist = in.createTypedArrayList(MixtapeSong.CREATOR);
    }

    public static final Parcelable.Creator<MixtapeInfos> CREATOR = new Parcelable
            .Creator<MixtapeInfos>() {
        @Override
        public MixtapeInfos createFromParcel(Parcel source) {
            return new MixtapeInfos(source);
        }

        @Override
        public MixtapeInfos[] newArray(int size) {
            return new MixtapeInfos[size];
        }
    };
}
