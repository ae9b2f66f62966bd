/*
 * Stores one weekly alarm per day of the week in the Alarms table and carries it between Android
 * components as a Parcelable. newInstance builds a filled-in alarm, save inserts or updates it
 * through the repo's Alarms accessor, and delete removes it. The parcel constructor reads the four
 * fields back in the same order writeToParcel writes them.
 */
package fr.synonia.nrj.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.synonia.nrj.db.Repo;

import java.sql.SQLException;
import java.util.Locale;

@DatabaseTable(tableName = "Alarms")
public class Alarm implements Parcelable {

	/**
	 * The day of the week is the primary key, so the table holds at most one alarm per day, and
	 * saving a second alarm for the same day updates the existing row.
	 */
	@DatabaseField(id = true, columnName = "day_of_week")
	private int dayOfWeek;

	@DatabaseField
	private int hour;

	@DatabaseField
	private int minute;

	@DatabaseField(columnName = "is_activated")
	private boolean activated;

	public Alarm() {
	}

	public static Alarm newInstance(int dayOfWeek, int hour, int minute, boolean activated) {
		Alarm alarm = new Alarm();
		alarm.setDayOfWeek(dayOfWeek);
		alarm.setHour(hour);
		alarm.setMinute(minute);
		alarm.setActivated(activated);

		return alarm;
	}

	public int delete(Repo repo) {
		return repo.Alarms.delete(this);
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public boolean isActivated() {
		return activated;
	}

	/**
	 * Chooses insert or update by looking the day up first: when the repo returns null for this
	 * day the row is created, otherwise the existing row is updated with this hour, minute and
	 * flag. The result is whatever the repo's create or update returns.
	 */
	public int save(Repo repo) throws SQLException {
		if (repo.Alarms.getByDayOfWeek(dayOfWeek) == null) {
			return repo.Alarms.create(this);
		} else {
			return repo.Alarms.update(this);
		}
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	@Override
	public String toString() {
		// Shows only the day number, formatted with the device locale; for example, an alarm for
		// day 3 at 7:30 prints as "3".
		return String.format(Locale.getDefault(), "%d", dayOfWeek);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.dayOfWeek);
		dest.writeInt(this.hour);
		dest.writeInt(this.minute);
		// The flag is packed as one byte, 1 for true and 0 for false; the parcel constructor
		// treats any non-zero byte as true.
		dest.writeByte((byte) (activated ? 1 : 0));
	}

	/**
	 * Reads day, hour, minute and flag in exactly the order writeToParcel writes them; changing
	 * one side without the other would shift every later field.
	 */
	public Alarm(Parcel in) {
		this.dayOfWeek = in.readInt();
		this.hour = in.readInt();
		this.minute = in.readInt();
		this.activated = in.readByte() != 0;
	}

	public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel source) {
			return new Alarm(source);
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};
}
