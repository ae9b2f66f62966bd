// Stand-in for the Urban Airship SDK: the listener a deep link from a push goes to.
package com.urbanairship.actions;

public interface DeepLinkListener {
    /** True when the link was handled. */
    boolean onDeepLink(String deepLink);
}
