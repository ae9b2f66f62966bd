/*
 * Keeps one helper per manager, obtained on first request from OrmLite's counted OpenHelperManager
 * as a DatabaseHelper and cast to H.
 */
package fr.synonia.nrj.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class DatabaseManager <H extends OrmLiteSqliteOpenHelper> {

    private H helper = null;

    public H getHelper(Context context) {
        if (null == helper)
            helper = (H) OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return helper;
    }

    public void releaseHelper(H helper)
    {
        // The argument is used only for the null check, and the cached field is kept.
        if (null != helper) {
            OpenHelperManager.releaseHelper();
        }
    }
}
