/*
 * Stores web radios through the ORMLite DAO from DatabaseHelper. On a java.sql.SQLException, reads
 * return null and single-row writes return 0, but the two bulk deletes wrap the error in a
 * RuntimeException. Radios are read in idx order, and rows whose idx is null are the ones
 * deleteOldOnes removes.
 */
package fr.synonia.nrj.models.repositories;

import android.database.SQLException;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import fr.synonia.nrj.db.DatabaseHelper;
import fr.synonia.nrj.models.WebRadios;

import java.util.List;

public class WebRadioRepository {

    Dao<WebRadios, String> radioDao;
    /**
     * When non-null, getPremium returns this as is and skips the database query.
     */
    WebRadios premium;

    public WebRadioRepository(DatabaseHelper databaseHelper) {
        try {
            this.radioDao = databaseHelper.getRadioDao();
        } catch (SQLException e) {
            throw e;
        }

    }

    public int create(WebRadios webRadios) {
        try {
            return radioDao.create(webRadios);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    public int delete(WebRadios webRadios) {
        try {
            return radioDao.delete(webRadios);
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

    /**
     * The builder has no where clause, so every row in the table is deleted.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<WebRadios, String> deleteBuilder = radioDao.deleteBuilder();
            deleteBuilder.delete();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public void deleteOldOnes() {
        try {
            DeleteBuilder<WebRadios, String> deleteBuilder = radioDao.deleteBuilder();
            // Only rows whose idx is NULL are removed; rows with any idx value, including 0, are
            // kept.
            deleteBuilder.where().isNull("idx");
            deleteBuilder.delete();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public List<WebRadios> getAll() {
        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // Ascending order by idx; queryBuilder.query runs the query with no separate prepare
            // step, so an empty table gives an empty list and a failure gives null.
            queryBuilder.orderBy("idx", true);
            return queryBuilder.query();
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public WebRadios getById(int id) {
        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            queryBuilder.where().eq("id", String.valueOf(id));
            PreparedQuery<WebRadios> query = queryBuilder.prepare();
            return radioDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }

    public WebRadios getByRadioId(int id) {
        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            // Matches on the radio_id column, not on the id column that getById uses; only the
            // first match is returned.
            queryBuilder.where().eq("radio_id", String.valueOf(id));
            PreparedQuery<WebRadios> query = queryBuilder.prepare();
            return radioDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }
        return null;
    }


    public WebRadios getPremium() {

        // A value already held in premium wins over the database.
        if(premium != null) {
            return premium;
        }

        try {
            QueryBuilder<WebRadios, String> queryBuilder = radioDao.queryBuilder();
            queryBuilder.where().eq("is_premium", true);
            PreparedQuery<WebRadios> query = queryBuilder.prepare();
            // The radio found is returned without being stored in premium, so while the field is
            // null each call runs the query again.
            return radioDao.queryForFirst(query);
        } catch (java.sql.SQLException e) {
        }

        return null;

    }

    public int update(WebRadios webRadios) {
        try {
            int nbRows = radioDao.update(webRadios);
            // Logs the affected row count at info level, with an empty tag, before returning it.
            Log.i("", nbRows + " rows affected ");
            return nbRows;
        } catch (java.sql.SQLException e) {
        }
        return 0;
    }

}
