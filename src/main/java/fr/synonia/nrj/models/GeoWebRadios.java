/*
 * Extends WebRadios with a region and its own id, read from the JSON key "id_wr". getId and setId
 * are overridden to use this subclass field, so callers of either reach this field rather than the
 * parent's implementation.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class GeoWebRadios extends WebRadios {
	@Expose
	@DatabaseField
	private String region;

	@SerializedName(value = "id_wr")
	private int id;

	public GeoWebRadios() {
	}

	public String getRegion() {
		return region;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields are written first, then id and region; the parcel constructor calls
		// super(in) before reading these two, which keeps both sides in step.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.id);
		dest.writeString(this.region);
	}

	public GeoWebRadios(Parcel in) {
		super(in);
		this.id = in.readInt();
		this.region = in.readString();
	}

	public static final Parcelable.Creator<GeoWebRadios> CREATOR = new Parcelable.Creator<GeoWebRadios>() {
		@Override
		public GeoWebRadios createFromParcel(Parcel source) {
			return new GeoWebRadios(source);
		}

		@Override
		public GeoWebRadios[] newArray(int size) {
			return new GeoWebRadios[size];
		}
	};
}
