package fr.synonia.nrj.models;

import android.os.Parcelable;

/**
 * What the player plays: a radio (WebRadios), a mixtape, a podcast episode, or a song of a
 * playlist. The player tells them apart by their class.
 */
public abstract class Media implements Parcelable {
}
