/*
 * Event holding an ad-display flag and an optional SDK MetadataItem, made Parcelable; only the
 * flag is written to and read back from a Parcel.
 */
package fr.synonia.nrj.models.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.obleno.sdk.MetadataItem;

/**
 * This class manages Obleno events
 */

public class OblenoEvent implements Parcelable {

  public MetadataItem metadataItem = null;

  private boolean displayAd = false;

  public OblenoEvent(boolean displayAd) {
    this.displayAd = displayAd;
  }

  public boolean isDisplayAd() {
    return displayAd;
  }

  public void setDisplayAd(boolean displayAd) {
    this.displayAd = displayAd;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag is stored as byte 1 or 0, and the Parcel constructor reads any nonzero byte as
    // true.
    dest.writeByte(this.displayAd ? (byte) 1 : (byte) 0);
  }

  /**
   * Supplying metadata forces displayAd to true.
   */
  public OblenoEvent(MetadataItem metadataItem) {
    this.displayAd = true;
    this.metadataItem = metadataItem;
  }

  protected OblenoEvent(Parcel in) {
    // metadataItem keeps its null default in this constructor.
    this.displayAd = in.readByte() != 0;
  }

  public static final Creator<OblenoEvent> CREATOR = new Creator<OblenoEvent>() {
    @Override
    public OblenoEvent createFromParcel(Parcel source) {
      return new OblenoEvent(source);
    }

    @Override
    public OblenoEvent[] newArray(int size) {
      return new OblenoEvent[size];
    }
  };
}
