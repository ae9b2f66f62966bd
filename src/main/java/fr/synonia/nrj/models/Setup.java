/*
 * Holds setup data loaded from JSON through Gson annotations: seven strings, a premium repeat
 * flag, a nullable brand id and the list of WebRadios. It is also Parcelable. writeToParcel and
 * the Parcel constructor handle the fields in the same fixed order, so a field added to one must
 * be added to the other at the same position.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Setup implements Parcelable {
    @Expose
    @SerializedName("player_pics")
    private String playerPics;

    @Expose
    @SerializedName("radio_pics")
    private String radioPics;

    @Expose
    @SerializedName("song_pics")
    private String songPics;

    @Expose
    @SerializedName("default_pic")
    private String defaultPic;

    @Expose
    @SerializedName("player_api")
    private String playerApi;

    @Expose
    @SerializedName("news_api")
    private String newsApi;

    @Expose
    @SerializedName("player_brand")
    private String playerBrand;

    /**
     * Mapped from wr_lst_repeat_premium; as a primitive it stays false when the key is absent from
     * the JSON.
     */
    @Expose
    @SerializedName("wr_lst_repeat_premium")
    private boolean repeatPremium;

    /**
     * Boxed, so it can be null, and writeValue and readValue carry that null through the Parcel.
     */
    @Expose
    @SerializedName("id_brand")
    private Integer idBrand;

    /**
     * Mapped from the JSON key webradios; starts empty for instances built with the no-arg
     * constructor.
     */
    @Expose
    @SerializedName("webradios")
    private ArrayList<WebRadios> webRadioses = new ArrayList<>();

    /**
     * @return The playerPics
     */
    public String getPlayerPics() {
        return playerPics;
    }

    /**
     * @return The radioPics
     */
    public String getRadioPics() {
        return radioPics;
    }

    public String getSongPics() {
        return songPics;
    }

    /**
     * @return The defaultPic
     */
    public String getDefaultPic() {
        return defaultPic;
    }

    /**
     * @return The playerApi
     */
    public String getPlayerApi() {
        return playerApi;
    }

    /**
     * @return The playerBrand
     */
    public String getPlayerBrand() {
        return playerBrand;
    }

    /**
     * Returns the list typed as List, while the setter and the Parcel path work with an ArrayList.
     */
    public List<WebRadios> getWebRadioses() {
        return webRadioses;
    }

    public void setWebRadioses(ArrayList<WebRadios> webRadioses) {
        this.webRadioses = webRadioses;
    }

    public Integer getIdBrand() {
        return idBrand;
    }

    public void setIdBrand(Integer idBrand) {
        this.idBrand = idBrand;
    }

    /**
     * @param playerApi The playerApi
     */
    public void setPlayerApi(String playerApi) {
        this.playerApi = playerApi;
    }

    /**
     * @param playerPics The playerPics
     */
    public void setPlayerPics(String playerPics) {
        this.playerPics = playerPics;
    }

    /**
     * @param radiosPics The radiosPics
     */
    public void setRadioPics(String radiosPics) {
        this.radioPics = radiosPics;
    }

    public void setSongPics(String songPics) {
        this.songPics = songPics;
    }

    /**
     * @param defaultPic The defaultPic
     */
    public void setDefaultPic(String defaultPic) {
        this.defaultPic = defaultPic;
    }

    /**
     * @param playerBrand The playerBrand
     */
    public void setPlayerBrand(String playerBrand) {
        this.playerBrand = playerBrand;
    }

    /**
     * @return the newsApi
     */
    public String getNewsApi() {
        return newsApi;
    }

    /**
     * @param newsApi the newsApi to set
     */
    public void setNewsApi(String newsApi) {
        this.newsApi = newsApi;
    }

    public Setup() {

    }

    public boolean getRepeatPremium() { return repeatPremium; }

    public void setRepeatPremium(boolean value) { repeatPremium = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.playerPics);
        dest.writeString(this.radioPics);
        dest.writeString(this.songPics);
        dest.writeString(this.defaultPic);
        dest.writeString(this.playerApi);
        dest.writeString(this.newsApi);
        dest.writeString(this.playerBrand);
        // The boolean goes out as one byte, 1 or 0, and the constructor treats any non-zero byte
        // as true.
        dest.writeByte((byte) (repeatPremium ? 1 : 0));
        dest.writeValue(this.idBrand);
        // Each element goes through Parcel.writeValue, and the constructor reads the list back
        // with readArrayList using the WebRadios class loader.
        dest.writeList(this.webRadioses);
    }

    public static final Parcelable.Creator<Setup> CREATOR = new Parcelable.Creator<Setup>() {
        @Override
        public Setup createFromParcel(Parcel source) {
            return new Setup(source);
        }

        @Override
        public Setup[] newArray(int size) {
            return new Setup[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them, with the seven strings first
     * in exactly this sequence.
     */
    public Setup(Parcel in) {
        this.playerPics = in.readString();
        this.radioPics = in.readString();
        this.songPics = in.readString();
        this.defaultPic = in.readString();
        this.playerApi = in.readString();
        this.newsApi = in.readString();
        this.playerBrand = in.readString();
        this.repeatPremium = in.readByte() != 0;
        this.idBrand = (Integer) in.readValue(Integer.class.getClassLoader());
        this.webRadioses = in.readArrayList(WebRadios.class.getClassLoader());
    }
}
