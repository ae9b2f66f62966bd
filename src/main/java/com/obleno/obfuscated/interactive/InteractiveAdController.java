/*
 * Turns an ad slot's button definitions into a list of actions and shows them through a presenter
 * bound to the current Activity. The constructor parses the "buttons" JSON from the slot's extras
 * and registers a lifecycle callback. startAd builds the presenter, holds it only weakly, and
 * fills the actions from the presenter when the constructor found none. When a button is tapped,
 * the presenter callback picks the matching action as selectedAction, reports a one-based
 * "buttonN" event and dismisses the presenter. On resume, the ad is restarted if no presenter is
 * alive. onDestroy must run to dismiss the presenter and unregister the lifecycle callback.
 */
package com.obleno.obfuscated.interactive;

import android.app.Activity;
import android.content.Context;

import com.obleno.obfuscated.presenter.InteractiveAdPresenter;
import com.obleno.obfuscated.core.LifecycleTracker;
import com.obleno.obfuscated.model.AdSlotConfig;
import com.obleno.obfuscated.model.InteractiveAction;
import com.obleno.obfuscated.model.InteractiveEvent;
import com.obleno.obfuscated.action.ActionType;
import com.obleno.obfuscated.manager.InteractiveAdsHost;
import com.obleno.obfuscated.controller.AdViewRef;
import com.obleno.obfuscated.controller.BaseAdController;
import com.obleno.obfuscated.controller.PresenterListener;
import com.obleno.obfuscated.util.StringBuilders;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InteractiveAdController extends BaseAdController {
    /**
     * Button actions in button order, so list index i is the action for button index i. The list
     * is filled once, by the constructor or by startAd, and startAd adds only while it is empty.
     */
    public List<InteractiveAction> actions = new ArrayList();
    /**
     * Held weakly, so this controller does not keep the presenter alive. Once the presenter is
     * collected, getPresenter returns null, and the next resume treats that as "no ad shown".
     */
    public WeakReference<InteractiveAdPresenter> presenterRef;
    public LifecycleTracker.LifecycleCallback lifecycleListener = new LifecycleTracker.LifecycleCallback() {
        @Override
        public void onPaused() {
        }

        @Override
        public void onResumed() {
            // A missing presenter means startAd never produced one or it has been collected, so
            // the ad is started again. A live presenter is left alone.
            if (InteractiveAdController.this.getPresenter() == null) {
                InteractiveAdController.this.restartAd();
            }
        }
    };
    public PresenterListener presenterListener = new PresenterListener() {
        @Override
        public void onAdEvent(AdViewRef adViewRef, OblenoAdEvent.AdEventType adEventType) {
        }

        @Override
        public void onButtonTapped(AdViewRef adViewRef, String buttonIndex) {
            InteractiveAction interactiveAction;
            // buttonIndex is the zero-based button index and must be a decimal integer, otherwise
            // parseInt throws out of this callback.
            int index = Integer.parseInt(buttonIndex);
            // An index past the end gives no action. For example, with 2 actions, tapping "2"
            // still reports "button3" and dismisses the presenter, but selects nothing.
            if (InteractiveAdController.this.actions.size() > index) {
                interactiveAction = InteractiveAdController.this.actions.get(index);
            } else {
                interactiveAction = null;
            }
            // An UNKNOWN or missing action leaves any earlier selectedAction in place rather than
            // clearing it.
            if (interactiveAction != null && interactiveAction.actionType != ActionType.UNKNOWN) {
                InteractiveAdController.this.selectedAction = interactiveAction;
            }
            // Event names are one-based, so button index "0" is reported as "button1".
            StringBuilder builder = StringBuilders.newBuilder("button");
            builder.append(index + 1);
            InteractiveAdController.this.reportEvent(builder.toString(), null);
            // The presenter is dismissed after the event is reported, whether or not an action was
            // selected.
            InteractiveAdController.this.dismissPresenter();
        }

        @Override
        public void onEventFired(AdViewRef adViewRef, String eventName, InteractiveEvent interactiveEvent) {
            // Every event goes to handleEvent first. A "dismissed" event then also triggers
            // onDismissed, so dismissal sees the event already handled.
            InteractiveAdController.this.handleEvent(eventName);
            if ("dismissed".equals(eventName)) {
                InteractiveAdController.this.onDismissed();
            }
        }

        @Override
        public void onError(AdViewRef adViewRef, Error error) {
        }

        @Override
        public void onParamsEvent(AdViewRef adViewRef, String str, Map<String, String> map) {
        }

        @Override
        public void onViewReady(AdViewRef adViewRef) {
        }
    };

    public InteractiveAdController(Context context, AdSlotConfig adSlotConfig) {
        super(context, adSlotConfig);
        // Malformed JSON, or a button without an "actionType" object, throws and is caught here.
        // Actions parsed before the failure stay in the list, and later buttons are dropped.
        try {
            Map<String, String> extras = this.adSlotConfig.adData.extras;
            JSONArray buttons = null;
            if (extras != null) {
                buttons = new JSONArray(extras.get("buttons"));
            }
            if (buttons != null && buttons.length() > 0) {
                for (int i = 0; i < buttons.length(); i++) {
                    InteractiveAction interactiveAction = new InteractiveAction(buttons.getJSONObject(i).getJSONObject("actionType"));
                    // Any SKIP_AD button zeroes skipDelay, whatever its position among the
                    // buttons.
                    if (interactiveAction.actionType == ActionType.SKIP_AD) {
                        this.skipDelay = 0;
                    }
                    this.actions.add(interactiveAction);
                }
            }
        } catch (Throwable ignored) {
        }
        // The callback is registered even when parsing failed, so onDestroy must remove it to
        // release this controller from the shared tracker.
        LifecycleTracker.instance.addCallback(this.lifecycleListener);
    }

    /**
     * Does nothing when startAd has not created a presenter yet or the presenter has been
     * collected.
     */
    public final void dismissPresenter() {
        WeakReference<InteractiveAdPresenter> weakReference = this.presenterRef;
        InteractiveAdPresenter interactiveAdPresenter = null;
        if (weakReference != null) {
            interactiveAdPresenter = weakReference.get();
        }
        if (interactiveAdPresenter != null) {
            interactiveAdPresenter.dismiss();
        }
    }

    /**
     * Returns null both before startAd and after the presenter has been garbage collected.
     * onResumed relies on this null.
     */
    public final InteractiveAdPresenter getPresenter() {
        WeakReference<InteractiveAdPresenter> weakReference = this.presenterRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        dismissPresenter();
        // The presenter is dismissed before the callback is removed. The callback is removed from
        // the shared tracker's list directly.
        LifecycleTracker.instance.callbacks.remove(this.lifecycleListener);
    }

    @Override
    public void startAd() {
        Activity activity = ((InteractiveAdsHost) OblenoSDK.getInteractiveAdsManager()).getActivity();
        // Without a current Activity no presenter is created, and only the error below is logged.
        if (activity != null) {
            InteractiveAdPresenter interactiveAdPresenter = new InteractiveAdPresenter(activity, this.adSlotConfig, this.presenterListener);
            // presenterRef is set before the actions are read, so a failure while reading them
            // still leaves the presenter reachable through getPresenter.
            this.presenterRef = new WeakReference<>(interactiveAdPresenter);
            try {
                // The presenter's actions are a fallback, used only when the slot extras produced
                // none.
                if (this.actions.size() <= 0) {
                    JSONArray presenterActions = interactiveAdPresenter.actionsArray;
                    for (int i = 0; i < presenterActions.length(); i++) {
                        this.actions.add(new InteractiveAction(presenterActions.getJSONObject(i).getJSONObject("actionType")));
                    }
                }
                // Both paths return, so the error log below runs only when there is no Activity.
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        Logger.log(LoggingBehavior.ERRORS, InteractiveAdController.class.getSimpleName(), "Could not get current Activity");
    }
}
