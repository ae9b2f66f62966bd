package io.didomi.sdk.utils;

import io.didomi.sdk.switchlibrary.RMSwitch;

/**
 * Stand-in for the consent SDK's TV helpers: a TV switch is toggled through its row, so it takes
 * no touch of its own while enabled.
 */
public class TVUtils {
    public static void enableSwitch(RMSwitch switchView) {
        switchView.setEnabled(true);
        switchView.setClickable(false);
        switchView.setFocusable(false);
    }

    public static void disableSwitch(RMSwitch switchView) {
        switchView.setEnabled(false);
    }
}
