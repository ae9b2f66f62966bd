/*
 * Describes one broadcast frequency for a city, with zip code and coordinates, as read from JSON
 * by Gson, and can be passed in a Parcel. getGroupName and match both work on the city name: the
 * first groups cities by initial and the second supports search.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Frequency implements Parcelable {

	/**
	 * Filled from the JSON key "_id".
	 */
	@SerializedName("_id")
	@Expose
	private String id;

	@Expose
	private String zipCode;

	@Expose
	private Double latitude;

	@Expose
	private Double longitude;

	@Expose
	private Double frequency;

	@Expose
	private String city;

	public Frequency() {
	}

	public String getCity() {
		return city;
	}

	public Double getFrequency() {
		return frequency;
	}

	/**
	 * Takes the first character of the upper-cased city; for example, "lyon" gives "L". The city
	 * must be non-null and non-empty.
	 */
	public String getGroupName() {
		return String.valueOf(this.city.toUpperCase(Locale.getDefault()).charAt(0));
	}

	public String getId() {
		return id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getZipCode() {
		return zipCode;
	}

	/**
	 * Runs a case-insensitive substring test on the city; for example, city "Marseille" matches
	 * "SEIL". An empty pattern matches every city, and both city and pattern must be non-null.
	 */
	public boolean match(String patternStr) {
		return this.city.toLowerCase(Locale.getDefault()).contains(patternStr.toLowerCase(Locale.getDefault()));
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setFrequency(Double frequency) {
		this.frequency = frequency;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.zipCode);
		// The three Double values go through writeValue so that a null coordinate or frequency
		// survives the round trip; the constructor reads all six fields in this same order.
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		dest.writeValue(this.frequency);
		dest.writeString(this.city);
	}

	public Frequency(Parcel in) {
		this.id = in.readString();
		this.zipCode = in.readString();
		this.latitude = (Double) in.readValue(Double.class.getClassLoader());
		this.longitude = (Double) in.readValue(Double.class.getClassLoader());
		this.frequency = (Double) in.readValue(Double.class.getClassLoader());
		this.city = in.readString();
	}

	public static final Parcelable.Creator<Frequency> CREATOR = new Parcelable.Creator<Frequency>() {
		@Override
		public Frequency createFromParcel(Parcel source) {
			return new Frequency(source);
		}

		@Override
		public Frequency[] newArray(int size) {
			return new Frequency[size];
		}
	};
}
