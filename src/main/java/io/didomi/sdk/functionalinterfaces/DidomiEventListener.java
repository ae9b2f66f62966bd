package io.didomi.sdk.functionalinterfaces;

import androidx.annotation.UiThread;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent;
import io.didomi.sdk.events.NoticeClickViewVendorsEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent;
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.SyncDoneEvent;

public interface DidomiEventListener {
    /**
     * Called when the Didomi SDK is ready
     */
    @UiThread
    void ready(ReadyEvent readyEvent);

    /**
     * Called when the user interacts with the notice
     */
    @UiThread
    void noticeClickAgree(NoticeClickAgreeEvent noticeClickAgreeEvent);

    /**
     * Called when the user interacts with the notice
     */
    @UiThread
    void noticeClickDisagree(NoticeClickDisagreeEvent noticeClickDisagreeEvent);

    /**
     * Called when the user interacts with the notice
     */
    @UiThread
    void noticeClickViewVendors(NoticeClickViewVendorsEvent noticeClickViewVendorsEvent);

    /**
     * Called when the user interacts with the notice
     */
    @UiThread
    void noticeClickPrivacyPolicy(NoticeClickPrivacyPolicyEvent noticeClickPrivacyPolicyEvent);

    /**
     * Called when the user interacts with the notice
     */
    @UiThread
    void noticeClickMoreInfo(NoticeClickMoreInfoEvent noticeClickMoreInfoEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickViewVendors(PreferencesClickViewVendorsEvent preferencesClickViewVendorsEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickViewPurposes(PreferencesClickViewPurposesEvent preferencesClickViewPurposesEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickAgreeToAll(PreferencesClickAgreeToAllEvent preferencesClickAgreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickDisagreeToAll(PreferencesClickDisagreeToAllEvent preferencesClickDisagreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickResetAllPurposes(PreferencesClickResetAllPurposesEvent preferencesClickResetAllPurposesEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickPurposeAgree(PreferencesClickPurposeAgreeEvent preferencesClickPurposeAgreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickPurposeDisagree(PreferencesClickPurposeDisagreeEvent preferencesClickPurposeDisagreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickCategoryAgree(PreferencesClickCategoryAgreeEvent preferencesClickCategoryAgreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickCategoryDisagree(PreferencesClickCategoryDisagreeEvent preferencesClickCategoryDisagreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickSaveChoices(PreferencesClickSaveChoicesEvent preferencesClickSaveChoicesEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickAgreeToAllVendors(PreferencesClickAgreeToAllVendorsEvent preferencesClickAgreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickAgreeToAllPurposes(PreferencesClickAgreeToAllPurposesEvent preferencesClickAgreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickDisagreeToAllVendors(PreferencesClickDisagreeToAllVendorsEvent preferencesClickDisagreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickDisagreeToAllPurposes(PreferencesClickDisagreeToAllPurposesEvent preferencesClickDisagreeToAllEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickVendorAgree(PreferencesClickVendorAgreeEvent preferencesClickVendorAgreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickVendorDisagree(PreferencesClickVendorDisagreeEvent preferencesClickVendorDisagreeEvent);

    /**
     * Called when the user interacts with the preferences
     */
    @UiThread
    void preferencesClickVendorSaveChoices(PreferencesClickVendorSaveChoicesEvent preferencesClickVendorSaveChoicesEvent);

    /**
     * Called when the user consent has changed
     */
    @UiThread
    void consentChanged(ConsentChangedEvent consentChangedEvent);

    /**
     * Called when an error occurred
     */
    @UiThread
    void error(ErrorEvent errorEvent);

    /**
     * Called when the notice is shown
     */
    @UiThread
    void showNotice(ShowNoticeEvent showNoticeEvent);

    /**
     * Called when the notice is hidden
     */
    @UiThread
    void hideNotice(HideNoticeEvent hideNoticeEvent);

    /**
     * Called when the sync is done
     */
    @UiThread
    void syncDone(SyncDoneEvent syncDoneEvent);
}
