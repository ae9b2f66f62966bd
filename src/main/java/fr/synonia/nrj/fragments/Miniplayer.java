package fr.synonia.nrj.fragments;

import android.content.Context;

/**
 * Interface permettant d'indiquer que la vue affiche un miniplayer numérique
 */
public interface Miniplayer {


	/**
	 * On notifie que l'activité implémente un miniplayer
	 *
	 * @param context Contexte applicatif
	 * @return true si le miniplayer existe
	 */
	boolean implementsMiniplayer(Context context);

}
