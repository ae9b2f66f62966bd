/*
 * Keeps the registered listeners and fans each triggered event out to them on the main thread.
 * triggerEvent first notes whether the event is ReadyEvent or ErrorEvent, then posts a Runnable to
 * the main Looper. That Runnable checks the type against the known list and calls the one matching
 * DidomiEventListener method on each listener. Listeners live in a CopyOnWriteArraySet, so
 * registration can happen from any thread, and the dispatch loop can remove entries while it
 * iterates. Events of unknown type are logged and reach no listener.
 */
package io.didomi.sdk.events;

import android.os.Handler;
import android.os.Looper;

import io.didomi.sdk.Log;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * All events happening in the SDK are centralized via the EventsRepository
 */
public class EventsRepository {

    // Use a set to prevent duplicates
    private Set<DidomiEventListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * This method is private and only used to easily flag listeners that will unsubscribe after
     * the event
     */
    private boolean isInitializationEvent(Event event) {
        // Uses instanceof, so subclasses of these two types count as well; triggerEvent computes
        // this once per event and uses it to drop InitializationEventListener instances after
        // delivery.
        return  (event instanceof ReadyEvent) ||
                (event instanceof ErrorEvent);
    }

    /**
     * Gate in run(): an event whose type is missing here is logged and reaches no listener. A type
     * added here also needs its own branch in the dispatch chain; otherwise it passes this check
     * but no callback fires.
     */
    private Boolean isKnownEvent(Event event) {
        return (event instanceof ConsentChangedEvent) ||
                (event instanceof HideNoticeEvent) ||
                (event instanceof ReadyEvent) ||
                (event instanceof ShowNoticeEvent) ||
                (event instanceof NoticeClickAgreeEvent) ||
                (event instanceof NoticeClickDisagreeEvent) ||
                (event instanceof NoticeClickMoreInfoEvent) ||
                (event instanceof NoticeClickViewVendorsEvent) ||
                (event instanceof NoticeClickPrivacyPolicyEvent) ||
                (event instanceof PreferencesClickAgreeToAllEvent) ||
                (event instanceof PreferencesClickDisagreeToAllEvent) ||
                (event instanceof PreferencesClickPurposeAgreeEvent) ||
                (event instanceof PreferencesClickPurposeDisagreeEvent) ||
                (event instanceof PreferencesClickViewVendorsEvent) ||
                (event instanceof PreferencesClickSaveChoicesEvent) ||
                (event instanceof PreferencesClickVendorAgreeEvent) ||
                (event instanceof PreferencesClickVendorDisagreeEvent) ||
                (event instanceof PreferencesClickVendorSaveChoicesEvent) ||
                (event instanceof PreferencesClickViewPurposesEvent) ||
                (event instanceof PreferencesClickAgreeToAllPurposesEvent) ||
                (event instanceof PreferencesClickDisagreeToAllPurposesEvent) ||
                (event instanceof PreferencesClickResetAllPurposesEvent) ||
                (event instanceof PreferencesClickAgreeToAllVendorsEvent) ||
                (event instanceof PreferencesClickDisagreeToAllVendorsEvent) ||
                (event instanceof PreferencesClickCategoryDisagreeEvent) ||
                (event instanceof PreferencesClickCategoryAgreeEvent) ||
                (event instanceof ErrorEvent) ||
                (event instanceof SyncDoneEvent);
    }

    /**
     * A listener already in the set is not added again, so it is still called once per event. The
     * set is read only when the posted Runnable runs, so a listener added after triggerEvent
     * returns but before that Runnable runs still receives that event.
     */
    public void addEventListener(DidomiEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns true only if the listener was registered. Removal affects events whose loop has not
     * started yet; a loop already running walks a snapshot and still calls the removed listener.
     */
    public boolean removeEventListener(DidomiEventListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Returns at once, even on the main thread, because the work is posted rather than run inline;
     * callbacks happen later on the main thread. Events posted from one thread reach listeners in
     * the order they were posted, since a Handler on a single Looper handles posted messages in
     * order.
     */
    public void triggerEvent(final Event triggeredEvent) {
        // Captured once on the caller's thread so the Runnable does not repeat the check for every
        // listener.
        final boolean initializationEvent = isInitializationEvent(triggeredEvent);
        // Make sure to process all listeners on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked once per event, before the loop, so an unknown type produces a single
                // log line rather than one per listener, and it is logged even when no listener is
                // registered.
                if (isKnownEvent(triggeredEvent)) {
                    // Iterates a snapshot of the copy-on-write set, so the removeEventListener
                    // call below can run inside this loop without a
                    // ConcurrentModificationException and without skipping the remaining
                    // listeners.
                    for (DidomiEventListener listener : listeners) {
                        // Each listener gets exactly one callback per event: the first instanceof
                        // that matches wins, and the order of this chain differs from isKnownEvent
                        // without any effect.
                        if (triggeredEvent instanceof ConsentChangedEvent) {
                            listener.consentChanged((ConsentChangedEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof HideNoticeEvent) {
                            listener.hideNotice((HideNoticeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof ReadyEvent) {
                            // ReadyEvent is an initialization event, so after this call any
                            // InitializationEventListener is unregistered further down in the same
                            // iteration.
                            listener.ready((ReadyEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof ShowNoticeEvent) {
                            listener.showNotice((ShowNoticeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof NoticeClickAgreeEvent) {
                            listener.noticeClickAgree((NoticeClickAgreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof NoticeClickDisagreeEvent) {
                            listener.noticeClickDisagree((NoticeClickDisagreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof NoticeClickViewVendorsEvent) {
                            listener.noticeClickViewVendors((NoticeClickViewVendorsEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof NoticeClickMoreInfoEvent) {
                            listener.noticeClickMoreInfo((NoticeClickMoreInfoEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof NoticeClickPrivacyPolicyEvent) {
                            listener.noticeClickPrivacyPolicy((NoticeClickPrivacyPolicyEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickAgreeToAllEvent) {
                            listener.preferencesClickAgreeToAll((PreferencesClickAgreeToAllEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickDisagreeToAllEvent) {
                            listener.preferencesClickDisagreeToAll((PreferencesClickDisagreeToAllEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickPurposeAgreeEvent) {
                            listener.preferencesClickPurposeAgree((PreferencesClickPurposeAgreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickPurposeDisagreeEvent) {
                            listener.preferencesClickPurposeDisagree((PreferencesClickPurposeDisagreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickCategoryAgreeEvent) {
                            listener.preferencesClickCategoryAgree((PreferencesClickCategoryAgreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickCategoryDisagreeEvent) {
                            listener.preferencesClickCategoryDisagree((PreferencesClickCategoryDisagreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickViewVendorsEvent) {
                            listener.preferencesClickViewVendors((PreferencesClickViewVendorsEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickViewPurposesEvent) {
                            listener.preferencesClickViewPurposes((PreferencesClickViewPurposesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickSaveChoicesEvent) {
                            listener.preferencesClickSaveChoices((PreferencesClickSaveChoicesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickVendorAgreeEvent) {
                            listener.preferencesClickVendorAgree((PreferencesClickVendorAgreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickVendorDisagreeEvent) {
                            listener.preferencesClickVendorDisagree((PreferencesClickVendorDisagreeEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickVendorSaveChoicesEvent) {
                            listener.preferencesClickVendorSaveChoices((PreferencesClickVendorSaveChoicesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickAgreeToAllPurposesEvent) {
                            listener.preferencesClickAgreeToAllPurposes((PreferencesClickAgreeToAllPurposesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickDisagreeToAllPurposesEvent) {
                            listener.preferencesClickDisagreeToAllPurposes((PreferencesClickDisagreeToAllPurposesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickResetAllPurposesEvent) {
                            listener.preferencesClickResetAllPurposes((PreferencesClickResetAllPurposesEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickAgreeToAllVendorsEvent) {
                            listener.preferencesClickAgreeToAllVendors((PreferencesClickAgreeToAllVendorsEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof PreferencesClickDisagreeToAllVendorsEvent) {
                            listener.preferencesClickDisagreeToAllVendors((PreferencesClickDisagreeToAllVendorsEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof ErrorEvent) {
                            // ErrorEvent is the other initialization event and leads to the same
                            // removal after the callback as ReadyEvent.
                            listener.error((ErrorEvent) triggeredEvent);
                        } else if (triggeredEvent instanceof SyncDoneEvent) {
                            listener.syncDone((SyncDoneEvent) triggeredEvent);
                        }

                        // If it is an initialization-related event and the listener type is
                        // "InitializationEventListener" we remove the listener from the
                        // list now.
                        if (initializationEvent && (listener instanceof InitializationEventListener)) {
                            // Runs only after the callback has returned, so the listener still
                            // sees this event; later posted events start from a fresh snapshot
                            // that no longer contains it.
                            removeEventListener(listener);
                        }
                    }
                } else {
                    // triggerEvent has already returned to its caller by the time this runs, so
                    // this log line is the only trace of the rejected event.
                    Log.e("Unable to trigger event of unknown type " + triggeredEvent.getClass().getName());
                }
            }
        });
    }
}
