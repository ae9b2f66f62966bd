/*
 * Describes one scheduled live video stream for a web radio, as read from JSON by Gson through the
 * @SerializedName keys, and can be passed in a Parcel. Dates and colours are kept as the raw
 * strings from the JSON, and nothing here parses them. The fields are public and also have getters
 * and setters, except dmp, which is reached only as a field.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveVideo implements Parcelable {

	/**
	 * Filled from the JSON key "id_webradio"; because it is a primitive, it is 0 when the key is
	 * missing.
	 */
	@SerializedName(value = "id_webradio")
	public int radioId;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "logo")
	public String logoURLString;

	@SerializedName(value = "claim")
	public String claim;

	@SerializedName(value = "promo_text")
	public String promoText;

	/**
	 * The stream address comes from the JSON key "url_stream_hls".
	 */
	@SerializedName(value = "url_stream_hls")
	public String urlString;

	/**
	 * The promo start, start and end dates arrive as unparsed strings.
	 */
	@SerializedName(value = "promo_date_start")
	public String promoStartDateString;

	@SerializedName(value = "date_start")
	public String startDateString;

	@SerializedName(value = "date_end")
	public String endDateString;

	/**
	 * The background and foreground colours come from "color_bg" and "color_fg" as strings.
	 */
	@SerializedName(value = "color_bg")
	public String backgroundColorString;

	@SerializedName(value = "color_fg")
	public String foregroundColorString;

	/**
	 * A nested object read from the JSON key "dmp"; writeParcelable parcels it inside this one.
	 */
	@SerializedName(value = "dmp")
	public Dmp dmp;

	public LiveVideo() {
	}

	public String getBackgroundColorString() {
		return backgroundColorString;
	}

	public String getClaim() {
		return claim;
	}

	public String getEndDateString() {
		return endDateString;
	}

	public String getForegroundColorString() {
		return foregroundColorString;
	}

	public String getLogoURLString() {
		return logoURLString;
	}

	public String getName() {
		return name;
	}

	public String getPromoStartDateString() {
		return promoStartDateString;
	}

	public String getPromoText() {
		return promoText;
	}

	public int getRadioId() {
		return radioId;
	}

	public String getStartDateString() {
		return startDateString;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setBackgroundColorString(String backgroundColorString) {
		this.backgroundColorString = backgroundColorString;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public void setEndDateString(String endDateString) {
		this.endDateString = endDateString;
	}

	public void setForegroundColorString(String foregroundColorString) {
		this.foregroundColorString = foregroundColorString;
	}

	public void setLogoURLString(String logoURLString) {
		this.logoURLString = logoURLString;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPromoStartDateString(String promoStartDateString) {
		this.promoStartDateString = promoStartDateString;
	}

	public void setPromoText(String promoText) {
		this.promoText = promoText;
	}

	public void setRadioId(int radioId) {
		this.radioId = radioId;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the id, the ten strings and dmp in a fixed order that the parcel constructor
		// mirrors one to one. A new field must be added at the same position on both sides.
		dest.writeInt(this.radioId);
		dest.writeString(this.name);
		dest.writeString(this.logoURLString);
		dest.writeString(this.claim);
		dest.writeString(this.promoText);
		dest.writeString(this.urlString);
		dest.writeString(this.promoStartDateString);
		dest.writeString(this.startDateString);
		dest.writeString(this.endDateString);
		dest.writeString(this.backgroundColorString);
		dest.writeString(this.foregroundColorString);
		dest.writeParcelable(this.dmp, flags);
	}

	public LiveVideo(Parcel in) {
		this.radioId = in.readInt();
		this.name = in.readString();
		this.logoURLString = in.readString();
		this.claim = in.readString();
		this.promoText = in.readString();
		this.urlString = in.readString();
		this.promoStartDateString = in.readString();
		this.startDateString = in.readString();
		this.endDateString = in.readString();
		this.backgroundColorString = in.readString();
		this.foregroundColorString = in.readString();
		// readParcelable uses the Dmp class loader to rebuild the nested object and returns null
		// when dmp was null on write.
		this.dmp = in.readParcelable(Dmp.class.getClassLoader());
	}

	public static final Creator<LiveVideo> CREATOR = new Creator<LiveVideo>() {
		@Override
		public LiveVideo createFromParcel(Parcel source) {
			return new LiveVideo(source);
		}

		@Override
		public LiveVideo[] newArray(int size) {
			return new LiveVideo[size];
		}
	};
}
