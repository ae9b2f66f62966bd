/*
 * Stores one favorite web radio as a row of the Favorites table that points to a WebRadios row. It
 * can be passed in a Parcel, with the radio nested inside.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Favorites")
public class Favorite implements Parcelable {
	/**
	 * ORMLite generates the id on insert; allowGeneratedIdInsert lets a favorite that already
	 * carries a non-zero id be inserted with that id.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	int id;

	/**
	 * Stored as a foreign key. foreignAutoRefresh loads the whole radio when a favorite is
	 * queried, and foreignAutoCreate inserts the radio first when it has no id yet.
	 */
	@DatabaseField(columnName = "webradio", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	WebRadios webradio;

	public Favorite() {
	}

	public static Favorite newInstance(WebRadios webRadio) {
		Favorite favorite = new Favorite();
		favorite.setWebradio(webRadio);

		return favorite;
	}

	public int getId() {
		return id;
	}

	public WebRadios getWebradio() {
		return webradio;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWebradio(WebRadios webradio) {
		this.webradio = webradio;
	}

	@Override
	public String toString() {
		// Delegates to the radio, so webradio must be set before this is called.
		return webradio.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeParcelable(this.webradio, flags);
	}

	public Favorite(Parcel in) {
		this.id = in.readInt();
		this.webradio = in.readParcelable(WebRadios.class.getClassLoader());
	}

	public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {
		public Favorite createFromParcel(Parcel source) {
			return new Favorite(source);
		}

		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};
}
