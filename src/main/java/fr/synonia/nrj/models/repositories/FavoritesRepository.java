/*
 * Stores favorites through the ORMLite DAO from DatabaseHelper. Each method except the constructor
 * runs one DAO operation and returns its row count or the entity it found. The two lookups each
 * build a where clause on a single column and take the first row that matches.
 */
package fr.synonia.nrj.models.repositories;

import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.Favorite;

import java.util.List;

/**
 * Wraps the favorite DAO. Failures of DAO calls come back as 0 or null, not as exceptions.
 */
public class FavoritesRepository {

    Dao<Favorite, String> favoritesDao;

    /**
     * The catch rethrows unchanged, so if getFavoritesDao fails, no repository is created.
     */
    public FavoritesRepository(DatabaseHelper databaseHelper) {
        try {
            this.favoritesDao = databaseHelper.getFavoritesDao();
        } catch (SQLException e) {
            throw e;
        }

    }

    public int create(Favorite favorite) {
        try {
            return favoritesDao.create(favorite);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public int delete(Favorite favorite) {
        try {
            return favoritesDao.delete(favorite);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public List<Favorite> getAll() {
        try {
            return favoritesDao.queryForAll();
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public Favorite getById(int id) {
        try {
            QueryBuilder<Favorite, String> queryBuilder = favoritesDao.queryBuilder();
            // The int id is passed as its decimal string, so 42 is compared as "42".
            queryBuilder.where().eq("id", String.valueOf(id));
            PreparedQuery<Favorite> query = queryBuilder.prepare();
            return favoritesDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public Favorite getByWebRadioId(int id) {
        try {
            QueryBuilder<Favorite, String> queryBuilder = favoritesDao.queryBuilder();
            // Unlike getById, this passes the int itself to the webradio column; null means either
            // no favorite for that radio or a query error.
            queryBuilder.where().eq("webradio", id);
            PreparedQuery<Favorite> query = queryBuilder.prepare();
            return favoritesDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public int update(Favorite favorite) {
        try {
            return favoritesDao.update(favorite);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

}
