// Stand-in for the Urban Airship SDK: no push service here; keeps the app's deep link listener so a host can deliver a link.
package com.urbanairship;

import com.urbanairship.actions.DeepLinkListener;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static final UAirship SHARED = new UAirship();
    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();
    private DeepLinkListener deepLinkListener;

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    /** What a push's deep link action does: the host calls it; true when the listener took the link. */
    public boolean deliverDeepLink(String deepLink) {
        return deepLinkListener != null && deepLinkListener.onDeepLink(deepLink);
    }
}
