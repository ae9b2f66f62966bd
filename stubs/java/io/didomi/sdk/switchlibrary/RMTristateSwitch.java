package io.didomi.sdk.switchlibrary;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the consent SDK's three-state switch: left is refused, middle not chosen yet,
 * right given. A tap gives right, or left when it was right; every change is told to the
 * observers.
 */
public class RMTristateSwitch extends RMAbstractSwitch {
    public static final int STATE_LEFT = 0;
    public static final int STATE_MIDDLE = 1;
    public static final int STATE_RIGHT = 2;

    private final List<RMTristateSwitchObserver> observers = new ArrayList<>();
    private int state = STATE_MIDDLE;

    public RMTristateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        moveTo(0.5f);
    }

    @Override
    void onTap() {
        if (isEnabled()) {
            setState(state == STATE_RIGHT ? STATE_LEFT : STATE_RIGHT);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        moveTo(state / 2f);
        for (RMTristateSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, state);
        }
    }

    public void addSwitchObserver(RMTristateSwitchObserver observer) {
        observers.add(observer);
    }

    public void removeSwitchObservers() {
        observers.clear();
    }

    public interface RMTristateSwitchObserver {
        void onCheckStateChange(RMTristateSwitch switchView, int state);
    }
}
