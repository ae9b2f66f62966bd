/*
 * Pairs a web radio number with a logo string for use with Gson and Parcel. It has no no-argument
 * constructor, so code outside the parcel path builds it with both values at once.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GenreRadio implements Parcelable {

	@Expose
	private int webradio;

	@Expose
	private String logo;

	public GenreRadio(int webradio, String logo) {
		this.webradio = webradio;
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public int getWebradio() {
		return webradio;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setWebradio(int webradio) {
		this.webradio = webradio;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The int goes first and the logo second; the protected parcel constructor, reached
		// through CREATOR, reads them in that order.
		dest.writeInt(this.webradio);
		dest.writeString(this.logo);
	}

	protected GenreRadio(Parcel in) {
		this.webradio = in.readInt();
		this.logo = in.readString();
	}

	public static final Parcelable.Creator<GenreRadio> CREATOR = new Parcelable.Creator<GenreRadio>() {
		@Override
		public GenreRadio createFromParcel(Parcel source) {
			return new GenreRadio(source);
		}

		@Override
		public GenreRadio[] newArray(int size) {
			return new GenreRadio[size];
		}
	};
}
