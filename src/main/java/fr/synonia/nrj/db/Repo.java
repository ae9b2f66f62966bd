/*
 * Builds the four repositories over a single DatabaseHelper obtained through a new
 * DatabaseManager, so all repositories of one Repo share that helper and its cached DAOs.
 */
package fr.synonia.nrj.db;

import android.content.Context;

import fr.synonia.nrj.models.repositories.AlarmsRepository;
import fr.synonia.nrj.models.repositories.FavoritesRepository;
import fr.synonia.nrj.models.repositories.SongRepository;
import fr.synonia.nrj.models.repositories.WebRadioRepository;

public class Repo {

    DatabaseHelper databaseHelper;

    public WebRadioRepository Radios;
    public FavoritesRepository Favorites;
    public AlarmsRepository Alarms;
    public SongRepository Song;

    public Repo(Context context) {
        // Each Repo obtains its helper through OpenHelperManager, which counts every such
        // acquisition.
        databaseHelper = new DatabaseManager<DatabaseHelper>().getHelper(context);
        Radios = new WebRadioRepository(databaseHelper);
        Favorites = new FavoritesRepository(databaseHelper);
        Alarms = new AlarmsRepository(databaseHelper);
        Song = new SongRepository(databaseHelper);
    }
}
