package fr.synonia.nrj.testing;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the cast module of Google Play services, which the served cast framework loads
 * from the device and Robolectric's device hasn't. Cast is available and no cast device is ever
 * found: no session starts. Registered in robolectric.properties.
 */
@Implements(CastContext.class)
public class ShadowCastContext {

    private static final CastContext CONTEXT = allocate(CastContext.class, new ShadowCastContext());
    private static final SessionManager SESSIONS = allocate(SessionManager.class, new ShadowSessionManager());

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        return CONTEXT;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return SESSIONS;
    }

    /** The session manager of a device where no cast device is found. */
    @Implements(SessionManager.class)
    public static class ShadowSessionManager {
        /** The app's session listeners, which a test playing a cast device tells of its sessions. */
        public static final Set<SessionManagerListener<?>> LISTENERS = new LinkedHashSet<>();

        @Implementation
        protected CastSession getCurrentCastSession() {
            return null;
        }

        @Implementation
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            LISTENERS.add(listener);
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            LISTENERS.remove(listener);
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
        }
    }

    /** The cast button, with no route to show. */
    @Implements(CastButtonFactory.class)
    public static class ShadowCastButtonFactory {
        @Implementation
        protected static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        }
    }

    /**
     * An instance made without its constructor (which asks Play services for the module), given
     * its shadow as Robolectric's instrumentation keeps it.
     */
    private static <T> T allocate(Class<T> type, Object shadow) {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            T instance = type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
            Field data = type.getDeclaredField("__robo_data__");
            data.setAccessible(true);
            data.set(instance, shadow);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
