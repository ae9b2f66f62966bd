package fr.synonia.nrj.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class KeyboardUtils {

    /** What removeKeyboardToggleListener undoes for each listener still added. */
    private static final Map<SoftKeyboardToggleListener, Runnable> removers = new HashMap<>();

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Calls listener each time the soft keyboard shows or hides in activity's window: the keyboard
     * is taken as shown while the visible frame is more than 15% shorter than the root view.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        View root = activity.findViewById(android.R.id.content).getRootView();
        android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                boolean nowVisible = root.getHeight() - frame.bottom > root.getHeight() * 0.15;
                if (visible != nowVisible) {
                    visible = nowVisible;
                    listener.onToggleSoftKeyboard(nowVisible);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        removers.put(listener, () -> root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener));
    }

    /** Stops calling a listener that addKeyboardToggleListener added. */
    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        Runnable remover = removers.remove(listener);
        if (remover != null) {
            remover.run();
        }
    }
}
