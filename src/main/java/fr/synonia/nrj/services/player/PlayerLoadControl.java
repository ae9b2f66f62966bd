package fr.synonia.nrj.services.player;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

/**
 * The stream player's buffering: the player's own.
 */
class PlayerLoadControl extends DefaultLoadControl implements LoadControl {
}
