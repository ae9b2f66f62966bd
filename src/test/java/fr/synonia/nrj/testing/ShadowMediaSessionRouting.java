/*
 * Makes a media session built under Robolectric answer its controllers through a binder proxy. The
 * session's real constructor runs first. Its token is then replaced by one holding a dynamic
 * ISessionController, whose calls become calls on the session's own callback stub. Metadata given
 * to setMetadata is kept in the shadow and handed back when a controller asks the proxy for it.
 * The controller shadow sends getMetadata through the real MediaController code, so the answer
 * comes from that proxy.
 */
package fr.synonia.nrj.testing;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: the system's media session service, which hands a controller's commands (play,
 * pause, skip, seek, play from a media id or a search...) to the session's callback, and gives a
 * controller the session's metadata. Robolectric's session service drops both. Registered in
 * robolectric.properties, with its controller part.
 */
@Implements(MediaSession.class)
public class ShadowMediaSessionRouting extends ShadowMediaSession {

    /**
     * The real session behind this shadow; the constructor below fills it and then reads and
     * overwrites its fields.
     */
    @RealObject
    private MediaSession session;

    /**
     * Null until setMetadata runs; after that, it is what the proxy answers for getMetadata.
     */
    private MediaMetadata metadata;

    /**
     * Replaces the real setMetadata: the value is only stored here, and controllers read it back
     * through onGetMetadata in the proxy.
     */
    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        // The real constructor must run first, since it sets up mCbStub, which the proxy forwards
        // to, and the token field replaced at the end.
        Shadow.invokeConstructor(MediaSession.class, session, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        Object callback = ReflectionHelpers.getField(session, "mCbStub");
        ISessionController controller = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    // Each controller method name becomes a callback name. For example, play
                    // becomes onPlay, sendCommand becomes onCommand, sendCustomAction becomes
                    // onCustomAction and skipToQueueItem becomes onSkipToTrack.
                    String name = method.getName();
                    name = name.equals("skipToQueueItem") ? "SkipToTrack" : name.replaceFirst("^send(Command|CustomAction)$", "$1");
                    name = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method command : callback.getClass().getMethods()) {
                        // A callback matches when it takes two more parameters than the controller
                        // call. Calls with no arguments, such as getPackageName, getTag and
                        // getMetadata, never match here and fall to the answers below.
                        if (command.getName().equals(name) && args != null && command.getParameterCount() == args.length + 2) {
                            Object[] callerArgs = new Object[args.length + 2];
                            // The caller's first argument stays first, then this process's pid and
                            // uid are put in, and the rest shift up by two: a call with (a, b)
                            // becomes (a, pid, uid, b).
                            callerArgs[0] = args[0];
                            callerArgs[1] = Process.myPid();
                            callerArgs[2] = Process.myUid();
                            System.arraycopy(args, 1, callerArgs, 3, args.length - 1);
                            return command.invoke(callback, callerArgs);
                        }
                    }
                    if (name.equals("onGetPackageName")) return context.getPackageName();
                    if (name.equals("onGetTag")) return tag;
                    if (name.equals("onGetMetadata")) return metadata;
                    // Any other call gets the zero value of its return type (null, 0 or false), so
                    // an unhandled query answers empty instead of throwing.
                    return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                });
        // Controllers made from the session token now talk to the proxy above, with this process's
        // uid in the token.
        ReflectionHelpers.setField(session, "mSessionToken", new MediaSession.Token(Process.myUid(), controller));
    }

    /** A controller asks its session's binder for the metadata, as on a device. */
    @Implements(MediaController.class)
    public static class ShadowRoutedController extends ShadowMediaController {

        @RealObject
        private MediaController controller;

        @Implementation
        protected MediaMetadata getMetadata() {
            // Skips ShadowMediaController's own getMetadata, so the value comes from the session's
            // binder; for a routed session that is onGetMetadata above.
            return Shadow.directlyOn(controller, MediaController.class, "getMetadata");
        }
    }
}
