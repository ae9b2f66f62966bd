/*
 * Holds a flat set of settings: a site ID, a timeout, two banner display durations, and
 * page/format ID pairs for two interstitial slots and four banner slots. Values come in through
 * setters, through Gson (every field carries @Expose, so a Gson built to honor that annotation
 * still maps all of them), or from a Parcel via CREATOR. writeToParcel and the Parcel constructor
 * must walk the sixteen fields in the same order, because a Parcel stores values by position and
 * not by name.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A plain mutable holder with no validation: setters accept any int, negatives included, and any
 * String, null included.
 */
public class SmartConfig implements Parcelable{
    @Expose
    private int siteID;
    @Expose
    private int timeout;
    /**
     * The class only stores this duration and bannerInvisibleTime; how they are used is left to
     * callers.
     */
    @Expose
private int bannerVisibleTime;
    @Expose
private int bannerInvisibleTime;

    /**
     * Page IDs are Strings while each matching format ID is an int, so the Parcel methods pair
     * writeString/readString with writeInt/readInt; changing a field's type means changing both
     * methods.
     */
    @Expose
    private String interstitialPageID;
    @Expose
    private int interstitialFormatID;

    @Expose
    private String interstitialWallPageID;
    @Expose
    private int interstitialWallFormatID;

    @Expose
    private String bannerHomePageID;
    @Expose
    private int bannerHomeFormatID;

    @Expose
    private String bannerFreqPageID;
    @Expose
    private int bannerFreqFormatID;

    @Expose
    private String bannerPodcastsPageID;
    @Expose
    private int bannerPodcastsFormatID;

    /**
     * bannerPodcastPageID and bannerPodcastsPageID are separate fields with separate Parcel slots;
     * swapping their positions in one Parcel method silently swaps their values after a round
     * trip.
     */
    @Expose
    private String bannerPodcastPageID;
    @Expose
    private int bannerPodcastFormatID;

    public int getBannerFreqFormatID() {
        return bannerFreqFormatID;
    }

    public String getBannerFreqPageID() {
        return bannerFreqPageID;
    }

    public int getBannerHomeFormatID() {
        return bannerHomeFormatID;
    }

    public String getBannerHomePageID() {
        return bannerHomePageID;
    }

    public int getBannerInvisibleTime() {
        return bannerInvisibleTime;
    }

    public int getBannerPodcastFormatID() {
        return bannerPodcastFormatID;
    }

    public String getBannerPodcastPageID() {
        return bannerPodcastPageID;
    }

    public int getBannerPodcastsFormatID() {
        return bannerPodcastsFormatID;
    }

    public String getBannerPodcastsPageID() {
        return bannerPodcastsPageID;
    }

    public int getBannerVisibleTime() {
        return bannerVisibleTime;
    }

    public int getInterstitialFormatID() {
        return interstitialFormatID;
    }

    public String getInterstitialPageID() {
        return interstitialPageID;
    }

    public int getInterstitialWallFormatID() {
        return interstitialWallFormatID;
    }

    public String getInterstitialWallPageID() {
        return interstitialWallPageID;
    }

    public int getSiteID() {
        return siteID;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setBannerFreqFormatID(int bannerFreqFormatID) {
        this.bannerFreqFormatID = bannerFreqFormatID;
    }

    public void setBannerFreqPageID(String bannerFreqPageID) {
        this.bannerFreqPageID = bannerFreqPageID;
    }

    public void setBannerHomeFormatID(int bannerHomeFormatID) {
        this.bannerHomeFormatID = bannerHomeFormatID;
    }

    public void setBannerHomePageID(String bannerHomePageID) {
        this.bannerHomePageID = bannerHomePageID;
    }

    public void setBannerInvisibleTime(int bannerInvisibleTime) {
        this.bannerInvisibleTime = bannerInvisibleTime;
    }

    public void setBannerPodcastFormatID(int bannerPodcastFormatID) {
        this.bannerPodcastFormatID = bannerPodcastFormatID;
    }

    public void setBannerPodcastPageID(String bannerPodcastPageID) {
        this.bannerPodcastPageID = bannerPodcastPageID;
    }

    public void setBannerPodcastsFormatID(int bannerPodcastsFormatID) {
        this.bannerPodcastsFormatID = bannerPodcastsFormatID;
    }

    public void setBannerPodcastsPageID(String bannerPodcastsPageID) {
        this.bannerPodcastsPageID = bannerPodcastsPageID;
    }

    public void setBannerVisibleTime(int bannerVisibleTime) {
        this.bannerVisibleTime = bannerVisibleTime;
    }

    public void setInterstitialFormatID(int interstitialFormatID) {
        this.interstitialFormatID = interstitialFormatID;
    }

    public void setInterstitialPageID(String interstitialPageID) {
        this.interstitialPageID = interstitialPageID;
    }

    public void setInterstitialWallFormatID(int interstitialWallFormatID) {
        this.interstitialWallFormatID = interstitialWallFormatID;
    }

    public void setInterstitialWallPageID(String interstitialWallPageID) {
        this.interstitialWallPageID = interstitialWallPageID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Android calls this to rebuild instances from a Parcel: createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<SmartConfig> CREATOR = new Parcelable.Creator<SmartConfig>() {
        public SmartConfig createFromParcel(Parcel in) {
            return new SmartConfig(in);
        }

        public SmartConfig[] newArray(int size) {
            return new SmartConfig[size];
        }
    };

    /**
     * Used for setter-based building and by Gson before it fills fields; anything left unset stays
     * 0 for ints and null for Strings.
     */
    public SmartConfig() {
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is four ints, then six page/format pairs written as String then int. If the
        // reader drifts by one step, every later value shifts, and it ends up reading an int where
        // a String was written.
        dest.writeInt(this.siteID);
        dest.writeInt(this.timeout);
        dest.writeInt(this.bannerVisibleTime);
        dest.writeInt(this.bannerInvisibleTime);
        dest.writeString(this.interstitialPageID);
        dest.writeInt(this.interstitialFormatID);
        dest.writeString(this.interstitialWallPageID);
        dest.writeInt(this.interstitialWallFormatID);
        dest.writeString(this.bannerHomePageID);
        dest.writeInt(this.bannerHomeFormatID);
        dest.writeString(this.bannerFreqPageID);
        dest.writeInt(this.bannerFreqFormatID);
        dest.writeString(this.bannerPodcastsPageID);
        dest.writeInt(this.bannerPodcastsFormatID);
        dest.writeString(this.bannerPodcastPageID);
        dest.writeInt(this.bannerPodcastFormatID);

    }

    public SmartConfig(Parcel in) {
        // Mirrors writeToParcel step for step; a null written with writeString comes back as null,
        // so unset page IDs survive the round trip.
        this.siteID=in.readInt();
        this.timeout=in.readInt();
        this.bannerVisibleTime=in.readInt();
        this.bannerInvisibleTime=in.readInt();
        this.interstitialPageID=in.readString();
        this.interstitialFormatID=in.readInt();
        this.interstitialWallPageID=in.readString();
        this.interstitialWallFormatID=in.readInt();
        this.bannerHomePageID=in.readString();
        this.bannerHomeFormatID=in.readInt();
        this.bannerFreqPageID=in.readString();
        this.bannerFreqFormatID=in.readInt();
        this.bannerPodcastsPageID=in.readString();
        this.bannerPodcastsFormatID=in.readInt();
        this.bannerPodcastPageID=in.readString();
        this.bannerPodcastFormatID=in.readInt();

    }
}
