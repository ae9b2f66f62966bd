/*
 * Carries a video view's playback state (media URI, position, playing flag and rectangle) across a
 * view state save and restore. It writes these fields to a Parcel after the superclass state, and
 * CREATOR reads them back in the same order.
 */
package com.valbedex.arnage.core.player;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PlayerParcelable extends View.BaseSavedState {

	// Attributes
	private Uri mUri;
	private int mPosition;
	private boolean mPlaying;
	private Rect mRect;

	// Getters & Setters
	public int getPosition() {
		return mPosition;
	}

	public Rect getRectangle() {
		return mRect;
	}

	public Uri getURI() {
		return mUri;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public PlayerParcelable(Parcelable superState, Uri uri, Rect rect,
			int position, boolean playing) {
		super(superState);

		mUri = uri;
		mPosition = position;
		mPlaying = playing;
		mRect = rect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// A null URI is written as an empty string, which the reading constructor turns back into
		// null.
		out.writeString(mUri != null ? mUri.toString() : "");
		out.writeInt(mPosition);
		out.writeInt(mPlaying ? 1 : 0);
		if (mRect != null) {
			out.writeInt(mRect.left);
			out.writeInt(mRect.top);
			out.writeInt(mRect.right);
			out.writeInt(mRect.bottom);
		} else {
			// A null rectangle is written as four zeros, so it comes back as an empty Rect(0, 0,
			// 0, 0), not null.
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(0);
		}
	}

	public static final Parcelable.Creator<PlayerParcelable> CREATOR = new Parcelable.Creator<PlayerParcelable>() {
		public PlayerParcelable createFromParcel(Parcel in) {
			return new PlayerParcelable(in);
		}

		public PlayerParcelable[] newArray(int size) {
			return new PlayerParcelable[size];
		}
	};

	/**
	 * Reads must match writeToParcel's order exactly, or every later field shifts.
	 */
	private PlayerParcelable(Parcel in) {
		super(in);
		String uriString = in.readString();
		mUri = (uriString == null || uriString.length() == 0) ? null
				: Uri.parse(uriString);
		mPosition = in.readInt();
		mPlaying = in.readInt() == 1;
		// Java evaluates arguments left to right, so the four reads map to left, top, right and
		// bottom.
		mRect = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}

}
