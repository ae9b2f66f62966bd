/*
 * Stores songs through the ORMLite DAO from DatabaseHelper. Create, delete, update and the full
 * read pass straight to the DAO, while getById and getLikes each build a where clause on a single
 * column. A failure in getSongsDao reaches the caller of the constructor, but later DAO errors are
 * swallowed.
 */
package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the song DAO. Failures of the DAO calls come back as 0 or null, not as exceptions.
 */
public class SongRepository {

    Dao<Song, String> songsDao;

    public SongRepository(DatabaseHelper databaseHelper) {
        try {
            this.songsDao = databaseHelper.getSongsDao();
        } catch (SQLException e) {
            throw e;
        }

    }

    public int create(Song song) {
        try {
            return songsDao.create(song);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public int delete(Song song) {
        try {
            return songsDao.delete(song);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public List<Song> getAll() {
        try {
            return songsDao.queryForAll();
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    /**
     * The id is already a String, so it goes to the query as is, with none of the int-to-string
     * conversion used by the favorite and radio lookups; only the first match is returned.
     */
    public Song getById(String id) {
        try {
            QueryBuilder<Song, String> queryBuilder = songsDao.queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Song> query = queryBuilder.prepare();
            return songsDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    /**
     * Matches the like column against the flag, so false returns the songs not liked; the result
     * is copied into a new ArrayList, and null means the query failed.
     */
    public ArrayList<Song> getLikes(boolean like) {
        try {
            QueryBuilder<Song, String> queryBuilder = songsDao.queryBuilder();
            queryBuilder.where().eq("like", like);
            PreparedQuery<Song> query = queryBuilder.prepare();
            return new ArrayList<Song>(songsDao.query(query));
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public int update(Song song) {
        try {
            return songsDao.update(song);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

}
