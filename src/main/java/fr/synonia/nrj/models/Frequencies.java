/*
 * Wraps the JSON "data" array of frequencies as a list that Gson fills and that can be passed in a
 * Parcel. The list is null until Gson or the setter fills it.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Frequencies implements Parcelable {
	@SerializedName(value = "data")
	@Expose
	private ArrayList<Frequency> frequencies;

	public Frequencies() {
	}

	public ArrayList<Frequency> getFrequencies() {
		return frequencies;
	}

	public void setFrequencies(ArrayList<Frequency> frequencies) {
		this.frequencies = frequencies;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList stores each Frequency along with its class name; the constructor reads the
		// list back with the Frequency class loader to rebuild the entries.
		dest.writeList(this.frequencies);
	}

	public Frequencies(Parcel in) {
		this.frequencies = in.readArrayList(Frequency.class.getClassLoader());
	}

	public static final Parcelable.Creator<Frequencies> CREATOR = new Parcelable.Creator<Frequencies>() {
		@Override
		public Frequencies createFromParcel(Parcel source) {
			return new Frequencies(source);
		}

		@Override
		public Frequencies[] newArray(int size) {
			return new Frequencies[size];
		}
	};
}
