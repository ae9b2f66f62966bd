package fr.synonia.nrj.abstracts;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.WallGenreActivity;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.RSLog;

/**
 * Base of the app's activities: while resumed, an activity whose registerBus() is true receives
 * the event bus's events, and one whose registerEventLogger() is true logs every event posted.
 * A radio picked on the wall (request 9999, EXTRA_RADIO) is played by the activity that asked for
 * it, but for the genre wall, which hands it on to its own caller.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    private final Object eventLogger = new Object() {
        @Subscribe
        public void onEvent(Object event) {
            RSLog.d(AbstractActivity.this.getClass().getSimpleName(), "event " + event.getClass().getSimpleName());
        }
    };

    public boolean registerBus() {
        return false;
    }

    public boolean registerEventLogger() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (registerBus()) BaseApplication.Companion.getEventBus().register(this);
        if (registerEventLogger()) BaseApplication.Companion.getEventBus().register(eventLogger);
    }

    @Override
    protected void onPause() {
        if (registerBus()) BaseApplication.Companion.getEventBus().unregister(this);
        if (registerEventLogger()) BaseApplication.Companion.getEventBus().unregister(eventLogger);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == RESULT_OK && data != null && !(this instanceof WallGenreActivity)) {
            WebRadios radio = data.getParcelableExtra(WallGenreActivity.EXTRA_RADIO);
            if (radio != null) NRJPlayer.getInstance().play(radio);
        }
    }
}
