/*
 * Gives empty bodies for the DidomiEventListener callbacks, so a caller can subclass it and
 * override only the events it handles instead of writing out the whole interface. When events
 * arrive through EventsRepository.triggerEvent, exactly one of these methods is called per event
 * and listener, from a Runnable posted to the main looper. Overrides therefore run on the main
 * thread whether or not the method carries @UiThread.
 */
package io.didomi.sdk.events;

import androidx.annotation.UiThread;

import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

/**
 * Concrete rather than abstract, so an anonymous subclass with a single override compiles;
 * deliveries start only once the instance is passed to EventsRepository.addEventListener.
 */
public class EventListener implements DidomiEventListener {
    /**
     * Receives ReadyEvent; if this instance is also an InitializationEventListener, the repository
     * unregisters it right after this returns, so such an override sees at most one ready or error
     * call.
     */
    @Override
    @UiThread
    public void ready(ReadyEvent readyEvent) {
    }

    @Override
    @UiThread
    public void showNotice(ShowNoticeEvent showNoticeEvent) {
    }

    @Override
    @UiThread
    public void hideNotice(HideNoticeEvent hideNoticeEvent) {
    }

    @Override
    @UiThread
    public void consentChanged(ConsentChangedEvent consentChangedEvent) {
    }

    @Override
    @UiThread
    public void noticeClickAgree(NoticeClickAgreeEvent noticeClickAgreeEvent) {
    }

    @Override
    public void noticeClickDisagree(NoticeClickDisagreeEvent noticeClickDisagreeEvent) {
    }

    @Override
    @UiThread
    public void noticeClickMoreInfo(NoticeClickMoreInfoEvent noticeClickMoreInfoEvent) {
    }

    @Override
    public void noticeClickViewVendors(NoticeClickViewVendorsEvent noticeClickViewVendorsEvent) {
    }

    @Override
    public void noticeClickPrivacyPolicy(NoticeClickPrivacyPolicyEvent noticeClickPrivacyPolicyEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent preferencesClickAgreeToAllEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent preferencesClickDisagreeToAllEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent preferencesClickPurposeAgreeEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent preferencesClickPurposeDisagreeEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickViewVendors(PreferencesClickViewVendorsEvent preferencesClickViewVendorsEvent) {
    }

    @Override
    public void preferencesClickViewPurposes(PreferencesClickViewPurposesEvent preferencesClickViewPurposesEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent preferencesClickSaveChoicesEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickVendorAgree(PreferencesClickVendorAgreeEvent preferencesClickVendorAgreeEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent preferencesClickVendorDisagreeEvent) {
    }

    @Override
    @UiThread
    public void preferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent preferencesClickVendorSaveChoicesEvent) {
    }

    @Override
    public void preferencesClickAgreeToAllPurposes(PreferencesClickAgreeToAllPurposesEvent preferencesClickAgreeToAllPurposesEvent) {
    }

    @Override
    public void preferencesClickDisagreeToAllPurposes(PreferencesClickDisagreeToAllPurposesEvent preferencesClickDisagreeToAllPurposesEvent) {
    }

    @Override
    public void preferencesClickResetAllPurposes(PreferencesClickResetAllPurposesEvent preferencesClickResetAllPurposesEvent) {
    }

    @Override
    public void preferencesClickAgreeToAllVendors(PreferencesClickAgreeToAllVendorsEvent preferencesClickAgreeToAllVendorsEvent) {
    }

    @Override
    public void preferencesClickDisagreeToAllVendors(PreferencesClickDisagreeToAllVendorsEvent preferencesClickDisagreeToAllVendorsEvent) {
    }

    @Override
    public void preferencesClickCategoryDisagree(PreferencesClickCategoryDisagreeEvent preferencesClickCategoryDisagreeEvent) {
    }

    @Override
    public void preferencesClickCategoryAgree(PreferencesClickCategoryAgreeEvent preferencesClickCategoryAgreeEvent) {
    }

    /**
     * Receives ErrorEvent, which, like ReadyEvent, ends delivery to an InitializationEventListener
     * after this call returns.
     */
    @Override
    public void error(ErrorEvent errorEvent) {
    }

    /**
     * Receives SyncDoneEvent; this is not an initialization event, so it never causes the listener
     * to be removed.
     */
    @Override
    public void syncDone(SyncDoneEvent syncDoneEvent) {
    }
}
