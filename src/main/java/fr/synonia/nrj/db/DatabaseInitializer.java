/*
 * Makes sure a prebuilt SQLite file named nrj.sqlite exists in the app's databases directory,
 * copying it from the app assets when it is absent. createDatabase first probes the file with a
 * read-only open and copies only when that open fails. onCreate and onUpgrade do nothing, so both
 * the schema and the data come from the copied asset.
 */
package fr.synonia.nrj.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.synonia.nrj.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseInitializer extends SQLiteOpenHelper {

    /**
     * Built once when the class loads, from the application context's package name, so that
     * context must already be set when the class is first used.
     */
    private static String databasePath = "/data/data/" + BaseApplication.Companion.getContext().getPackageName() + "/databases/";
    private static String databaseName = "nrj.sqlite";
    private final Context context;
    private SQLiteDatabase database;

    public DatabaseInitializer(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
    }

    private boolean databaseExists() {
        SQLiteDatabase database = null;
        try {
            // A failed open throws SQLException and leaves database null, which reads as absent; a
            // successful probe is closed at once.
            database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException ignored) {
        }

        if (null != database) {
            database.close();
        }

        return null != database;
    }

    private void copyDatabase() throws IOException {
        InputStream inputStream = context.getAssets().open(databaseName);
        try {
            String outFileName = databasePath + databaseName;
            OutputStream outputStream = new FileOutputStream(outFileName);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the asset, which ends the loop. The nested finally
                // blocks close both streams even when a write fails.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    @Override
    public synchronized void close() {
        if (null != database) {
            database.close();
        }
        super.close();
    }

    public void createDatabase() throws IOException {
        boolean dbExists = databaseExists();

        if (!dbExists) {
            // Opening the helper once creates the databases directory and an empty file, which the
            // copy then overwrites. A copy failure surfaces as an Error, not as the declared
            // IOException.
            this.getReadableDatabase();

            try {
                copyDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database", e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
