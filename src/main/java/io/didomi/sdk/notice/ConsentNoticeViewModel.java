/*
 * Supplies the consent notice screen with its labels, button theme, logo and click handling. The
 * constructor reads the theme once and caches the backgrounds and colors, which the plain getters
 * then return. Each label getter reads the notice content from the configuration again on every
 * call and, through languagesHelper, falls back to a translation key. The click handlers change
 * the user's consent through the Didomi singleton, send an event through eventsRepository and then
 * hide the notice. updateLogo picks a remote or a local logo and publishes it through one of two
 * LiveData.
 */
package io.didomi.sdk.notice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import androidx.lifecycle.MutableLiveData;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.base.BaseViewModel;
import io.didomi.sdk.common.ButtonThemeHelper;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.Event;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.NoticeClickViewVendorsEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.utils.CenterVerticalSpan;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;

/**
 * View model for the consent notice
 */
public class ConsentNoticeViewModel extends BaseViewModel {
    /**
     * The view gets the logo from one of two streams: a drawable resource id here, or a decoded
     * bitmap in the next field, where a null value means no logo could be shown.
     */
    protected final MutableLiveData<Integer> logoResourceLiveData = new MutableLiveData<>();
    protected final MutableLiveData<Bitmap> logoBitmapLiveData = new MutableLiveData<>();

    private GradientDrawable highlightBackground;
    private int highlightTextColor;
    private int linkColor;
    private boolean isLinkColorSet;
    private GradientDrawable regularBackground;
    private int regularTextColor;
    private EventsRepository eventsRepository;
    protected ConfigurationRepository configurationRepository;
    protected LanguagesHelper languagesHelper;

    public ConsentNoticeViewModel(ConfigurationRepository configurationRepository,
                                  EventsRepository eventsRepository, LanguagesHelper languagesHelper) {
        this.configurationRepository = configurationRepository;
        this.eventsRepository = eventsRepository;
        this.languagesHelper = languagesHelper;

        // The theme is read only here, so every theme getter returns values fixed at construction,
        // and later changes to the configuration's theme are not seen.
        applyTheme(configurationRepository.getAppConfiguration().getTheme());
    }

    private void applyTheme(AppConfiguration.Theme theme) {
        highlightBackground = ButtonThemeHelper.calculateHighlightBackground(theme);
        regularBackground = ButtonThemeHelper.calculateRegularBackground(theme);
        ButtonThemeHelper.calculateHighlightBackgroundColor(theme);
        highlightTextColor = ButtonThemeHelper.calculateHighlightTextColor(theme);
        regularTextColor = ButtonThemeHelper.calculateRegularTextColor(theme);
        linkColor = ButtonThemeHelper.calculateLinkColor(theme);
        isLinkColorSet = ButtonThemeHelper.isLinkColorSet(theme);
    }

    public String getAgreeButtonLabel() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getNotice().getContent()
                        .getAgreeButtonLabel(),
                "agree_close_ea00d5ff");
    }

    /**
     * The link style is checked before the primary style, so a notice set to both returns
     * DISAGREE_LINK. If the disagree button is hidden, DISAGREE_NONE is returned whatever the
     * style flags say.
     */
    public int getDisagreeButtonType() {
        AppConfiguration.Notice notice = configurationRepository.getAppConfiguration().getNotice();
        if (notice.isNoticeDisagreeButtonShown()) {
            if (notice.isDisagreeButtonShownAsLink()) {
                return DISAGREE_LINK;
            } else if (notice.isDisagreeButtonShownAsPrimary()) {
                return DISAGREE_HIGHLIGHT;
            } else {
                return DISAGREE_REGULAR;
            }
        }

        return DISAGREE_NONE;
    }

    /** Retrieve the disagree button label.
     * In case of "continue without agreeing" disagreement type, an arrow is set next to the label.
     * @param allowLinkDecoration true if the label can be decorated with an arrow (e.g. in the case
     *                            of "continue without agreeing" disagreement mode), false otherwise.
     */
    public CharSequence getDisagreeButtonLabel(boolean allowLinkDecoration) {
        // The default translation key depends on decoration, so the link form and the button form
        // fall back to different wording when no custom label is configured.
        final String defaultLabel = allowLinkDecoration ? "continue_without_agreeing" : "decline_7eeb5ff4";
        String label = languagesHelper
                .getCustomTranslationWithDefault(configurationRepository
                        .getAppConfiguration().getNotice().getContent().getDisagreeButtonLabel(),
                        defaultLabel);
        CharSequence disagreeButtonLabel = label;
        if (allowLinkDecoration) {
            // Example: a label "decline" becomes "DECLINE →", length 9. The underline covers
            // indices 0 to 7, the word only. CenterVerticalSpan covers 7 to 9, the space and the
            // arrow. toUpperCase uses the device's default locale.
            Spannable spannable = new SpannableString(label.toUpperCase() + " \u2192");
            // Underline the label and vertically center the trailing arrow
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CenterVerticalSpan(5), spannable.length() - 2,
                    spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            disagreeButtonLabel = spannable;
        }
        return disagreeButtonLabel;
    }

    public GradientDrawable getHighlightBackground() {
        return highlightBackground;
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public boolean getIsLinkColorSet() {
        return isLinkColorSet;
    }

    public String getPartnersButtonLabel() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getNotice().getContent()
                        .getPartnersButtonLabel(),
                "view_our_partners");
    }

    public String getPrivacyButtonLabel() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getNotice().getContent()
                        .getPrivacyButtonLabel(),
                "our_privacy_policy");
    }

    public CharSequence getLearnMoreButtonLabel(boolean allowLinkDecoration) {
        String learnMoreButtonLabel = languagesHelper
                .getCustomTranslationWithDefault(configurationRepository.getAppConfiguration().getNotice()
                        .getContent().getLearnMoreButtonLabel(), "learn_more_7a8d626");
        // Without decoration the custom or default label is returned as is, in its original case.
        if (allowLinkDecoration) {
            // Learn more label underlined in capitals
            Spannable spannable = new SpannableString(learnMoreButtonLabel.toUpperCase());
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        return learnMoreButtonLabel;
    }

    public MutableLiveData<Integer> getLogoResourceLiveData() {
        return logoResourceLiveData;
    }

    public MutableLiveData<Bitmap> getLogoBitmapLiveData() {
        return logoBitmapLiveData;
    }

    public GradientDrawable getRegularBackground() {
        return regularBackground;
    }

    public int getRegularTextColor() {
        return regularTextColor;
    }

    /**
     * Reads the same notice text with the same default key as getPopupContentText, so the banner
     * and the popup always show identical text.
     */
    public String getBannerContentText() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getNotice().getContent()
                        .getNoticeText(),
                "notice_banner_message");
    }

    public String getPopupContentText() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getNotice().getContent()
                        .getNoticeText(),
                "notice_banner_message");
    }

    /**
     * Unlike getPartnersButtonLabel, this ignores any custom partners label from the configuration
     * and always uses the plain translation.
     */
    public CharSequence getVendorsViewLabel() {
        // View our partners label underlined in capitals
        Spannable span = new SpannableString(
                languagesHelper.getTranslation("view_our_partners").toUpperCase());
        span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Quotes and backquotes are stripped before matching. For example,
     * javascript:Didomi.preferences.show('vendors') and the same call with double quotes both
     * match the unquoted form. Null text returns false.
     */
    public boolean hasVendorLink(final String text) {
        if (text == null) {
            return false;
        }

        // Remove quotes and backquotes
        String textWithoutQuotes = text.replace("'", "").replace("`", "").replace("\"", "");
        return textWithoutQuotes.contains("javascript:Didomi.preferences.show(vendors)");
    }

    private void loadLogo(final String logoUrl) {
        loadLogoBitmap(logoUrl);
    }

    /**
     * Blocking network read, so it is only run through runAsync in updateLogo, and postValue is
     * used because it runs off the main thread. Any failure, such as a malformed URL or an I/O
     * error, posts null. A stream that decodes to no bitmap also posts null.
     */
    private void loadLogoBitmap(final String logoUrl) {
        try (InputStream inputStream = new URL(logoUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            logoBitmapLiveData.postValue(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            logoBitmapLiveData.postValue(null);
        }
    }

    /**
     * Consent is stored before the event is sent and the notice is hidden. If
     * DidomiNotReadyException is thrown, the trace is printed and the event and hide steps after
     * the throw are skipped.
     */
    public void onAgreeButtonClicked() {
        try {
            Didomi didomi = Didomi.getInstance();
            didomi.setUserAgreeToAll();
            triggerEvent(new NoticeClickAgreeEvent());
            didomi.hideNotice();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onPartnersButtonClicked() {
        triggerEvent(new NoticeClickViewVendorsEvent());
    }

    public void onLearnMoreButtonClicked() {
        triggerEvent(new NoticeClickMoreInfoEvent());
    }

    public void onDisagreeButtonClicked() {
        try {
            // This flag is the negation of getDenyAppliesToLI. For example, true there gives false
            // here. It fills the second and fourth arguments of setUserStatus, while the first and
            // third are always false.
            boolean setLiConsentValueToo = !configurationRepository.getAppConfiguration()
                    .getNotice().getDenyAppliesToLI();
            Didomi didomi = Didomi.getInstance();
            didomi.setUserStatus(false, setLiConsentValueToo,
                    false, setLiConsentValueToo);
            triggerEvent(new NoticeClickDisagreeEvent());
            didomi.hideNotice();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void triggerEvent(Event event) {
        eventsRepository.triggerEvent(event);
    }

    /**
     * A logo URL that starts with "http" (so "https" too) wins and is fetched in the background.
     * Otherwise a resource id of 0 posts a null bitmap, and any other id is posted as the
     * resource. Example: URL "" with id 0 gives a null bitmap.
     */
    public void updateLogo() {
        int logoResourceId = Didomi.getInstance().getLogoResourceId();

        // A remote logo takes precedence over the local resource logo
        String logoUrl = configurationRepository.getAppConfiguration().getApp().getLogoUrl();
        if (logoUrl.startsWith("http")) {
            runAsync(() -> loadLogo(logoUrl));
        } else if (logoResourceId == 0) {
            logoBitmapLiveData.postValue(null);
        } else {
            logoResourceLiveData.postValue(logoResourceId);
        }
    }

    /** Disagree button type. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisagreeButtonType {}
    /**
     * The values getDisagreeButtonType returns, from hidden (0) up to link (3).
     */
    public static final int DISAGREE_NONE = 0;
    public static final int DISAGREE_REGULAR = 1;
    public static final int DISAGREE_HIGHLIGHT = 2;
    public static final int DISAGREE_LINK = 3;

}
