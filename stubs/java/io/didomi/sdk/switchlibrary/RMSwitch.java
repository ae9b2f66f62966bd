package io.didomi.sdk.switchlibrary;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the consent SDK's on/off switch of the TV screens: a tap (or callOnClick from its
 * row) flips it, and every change is told to the observers.
 */
public class RMSwitch extends RMAbstractSwitch {
    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private boolean checked;

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void onTap() {
        if (isEnabled()) {
            setChecked(!checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        moveTo(checked ? 1f : 0f);
        for (RMSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, checked);
        }
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void removeSwitchObservers() {
        observers.clear();
    }

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }
}
