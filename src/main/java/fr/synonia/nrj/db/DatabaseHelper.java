/*
 * Opens the app's OrmLite database nrj.db at schema version 6 and hands out DAOs for alarms,
 * favorites, web radios and songs. Each getter fetches its DAO once through getDao and keeps it in
 * a field until close() clears the fields, so a DAO asked for after a close is fetched again. A
 * fresh install creates only the Alarm and Song tables. Upgrades add columns to the Radio table,
 * then copy favorite radios into SharedUtils and drop the Favorite and WebRadios tables.
 */
package fr.synonia.nrj.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Alarm;
import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.Song;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.utils.SharedUtils;

import java.sql.SQLException;
import java.util.List;

@SuppressLint("SdCardPath")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Cached DAOs; null means either not fetched yet or cleared by close().
     */
    private Dao<WebRadios, String> radioDao = null;
    private Dao<Favorite, String> favoritesDao = null;
    private Dao<Alarm, String> alarmDao = null;
    private Dao<Song, String> songDao = null;

    public DatabaseHelper(Context context) {
        super(context, "nrj.db", null, 6);
    }

    @Override
    public void close() {
        // The helper closes first, then the cached DAOs are dropped so that each getter calls
        // getDao again on its next use.
        super.close();
        radioDao = null;
        favoritesDao = null;
        alarmDao = null;
        songDao = null;
    }

    /**
     * If getDao throws, the field stays null and the failure is thrown on as an
     * android.database.SQLException; the next call tries again.
     */
    public Dao<Alarm, String> getAlarmDao() {
        if (null== alarmDao){
            try {
                alarmDao = getDao(Alarm.class);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage(), e);
            }
        }
        return alarmDao;
    }

    public Dao<Favorite, String> getFavoritesDao() {
        if (null == favoritesDao) {
            try {
                favoritesDao = getDao(Favorite.class);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage(), e);
            }
        }
        return favoritesDao;
    }

    public Dao<WebRadios, String> getRadioDao() throws android.database.SQLException {
        if (null == radioDao) {
            try {
                radioDao = getDao(WebRadios.class);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage(), e);
            }
        }
        return radioDao;
    }

    public Dao<Song, String> getSongsDao() {
        if (null == songDao) {
            try {
                songDao = getDao(Song.class);
            } catch (SQLException e) {
                throw new android.database.SQLException(e.getMessage(), e);
            }
        }
        return songDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Only the Alarm and Song tables are created here. Any failure is rethrown unchecked, so
        // opening the database fails.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Alarm.class);
            TableUtils.createTableIfNotExists(connectionSource, Song.class);
        } catch (java.sql.SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade");

        // Each block runs when the stored version is older than it, so the steps stack: upgrading
        // from 3 runs all three in order, from 5 only the last. A java.sql.SQLException from a
        // step is caught and ignored, and the next step still runs.
        if (oldVersion < 4) {
            try {
                getRadioDao().executeRaw("ALTER TABLE 'Radio' ADD COLUMN logohd INTEGER;");
            } catch (SQLException e) {
            }
        }

        if (oldVersion < 5) {
            try {
                getRadioDao().executeRaw("ALTER TABLE 'Radio' ADD COLUMN idx INTEGER;");
            } catch (SQLException e) {
            }
        }

        if (oldVersion < 6) {
            try {
                // add radios to favorites
                List<Favorite> favorites = getFavoritesDao().queryForAll();
                for (Favorite favorite : favorites) {
                    if (null != favorite.getWebradio()) {
                        SharedUtils.getInstance(BaseApplication.Companion.getContext()).addFavorite(favorite.getWebradio());
                    }
                }

                // ignoreErrors is false, so a missing table throws; the WebRadios drop is then
                // skipped, because both drops sit in the same try.
                TableUtils.dropTable(connectionSource, Favorite.class, false);
                TableUtils.dropTable(connectionSource, WebRadios.class, false);
            } catch (SQLException e) {
            }
        }
    }
}
