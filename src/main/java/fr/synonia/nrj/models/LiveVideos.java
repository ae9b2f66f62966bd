/*
 * Wraps a list of LiveVideo objects for Gson, under the JSON key "videos", and for Parcel
 * transfer. The list is null until Gson or setVideos fills it.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class LiveVideos implements Parcelable {
	@Expose
	public ArrayList<LiveVideo> videos;

	public LiveVideos() {
	}

	public ArrayList<LiveVideo> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<LiveVideo> videos) {
		this.videos = videos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each video is written together with its class name; the constructor reads them back
		// through the LiveVideo class loader.
		dest.writeList(this.videos);
	}

	public LiveVideos(Parcel in) {
		this.videos = in.readArrayList(LiveVideo.class.getClassLoader());
	}

	public static final Parcelable.Creator<LiveVideos> CREATOR = new Parcelable.Creator<LiveVideos>() {
		@Override
		public LiveVideos createFromParcel(Parcel source) {
			return new LiveVideos(source);
		}

		@Override
		public LiveVideos[] newArray(int size) {
			return new LiveVideos[size];
		}
	};
}
