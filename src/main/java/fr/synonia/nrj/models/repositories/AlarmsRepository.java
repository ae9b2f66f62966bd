/*
 * Wraps the ORMLite DAO for alarms that DatabaseHelper supplies. Each method runs one DAO call or
 * one built query. A java.sql.SQLException is swallowed: writes then return 0 and reads return
 * null, so callers must check for those values. Queries name their columns as strings, and these
 * must match the columns of the Alarm table.
 */
package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Alarm;

import java.util.List;

public class AlarmsRepository {

    Dao<Alarm, String> alarmsDao;

    /**
     * Only android.database.SQLException is caught here. If it occurs, it is thrown on to the caller.
     */
    public AlarmsRepository(DatabaseHelper databaseHelper) {
        try {
            this.alarmsDao = databaseHelper.getAlarmDao();
        } catch (SQLException e) {
            throw e;
        }

    }

    /**
     * Returns the row count reported by the DAO; 0 means either that nothing was inserted or that
     * the insert failed.
     */
    public int create(Alarm alarm) {
        try {
            return alarmsDao.create(alarm);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public int delete(Alarm alarm) {
        try {
            return alarmsDao.delete(alarm);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public List<Alarm> getAll() {
        try {
            return alarmsDao.queryForAll();
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    /**
     * Only the first match is returned, so if several alarms share a day the rest are ignored;
     * null means no match or a query error.
     */
    public Alarm getByDayOfWeek(int dayOfWeek) {
        try {
            QueryBuilder<Alarm, String> queryBuilder = alarmsDao.queryBuilder();
            queryBuilder.where().eq("day_of_week", dayOfWeek);
            PreparedQuery<Alarm> preparedQuery = queryBuilder.prepare();
            return alarmsDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    /**
     * Both hour and minute must match; an empty list means no alarm at that time, while null means
     * the query failed.
     */
    public List<Alarm> getByHourAndMinutes(int hour, int minute) {

        try {
            QueryBuilder<Alarm, String> queryBuilder = alarmsDao.queryBuilder();
            queryBuilder.where().eq("hour", hour).and().eq("minute", minute);
            PreparedQuery<Alarm> query = queryBuilder.prepare();
            return alarmsDao.query(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    /**
     * ORMLite update matches on the entity's id field, so an alarm that was never stored updates
     * nothing and gives 0.
     */
    public int update(Alarm alarm) {
        try {
            return alarmsDao.update(alarm);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }


}
