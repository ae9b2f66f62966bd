package io.didomi.sdk;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import io.didomi.sdk.TCF.TCFNoOpRepository;
import io.didomi.sdk.TCF.TCFRepository;
import io.didomi.sdk.TCF.TCFV1Repository;
import io.didomi.sdk.TCF.TCFV2Repository;
import io.didomi.sdk.apiEvents.ApiEventsRepository;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.InitializationEventListener;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;
import io.didomi.sdk.receivers.LanguageReceiver;
import io.didomi.sdk.remote.ConnectivityHelper;
import io.didomi.sdk.remote.HttpRequestHelper;
import io.didomi.sdk.remote.RemoteFilesHelper;
import io.didomi.sdk.ui.UIProvider;
import io.didomi.sdk.ui.UIProviderFactory;
import io.didomi.sdk.ui.UIStateRepository;
import io.didomi.sdk.user.OrganizationUserRepository;
import io.didomi.sdk.user.UserRepository;
import io.didomi.sdk.vendors.VendorsInfoProvider;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the consent SDK's entry point. The app calls initialize (configuration from the
 * assets, remote configuration off), setupUI (shows the notice when consent is to be collected),
 * addEventListener (hideNotice tells the notice closed) and showPreferences. The screens reach the
 * repositories here, and record the user's choices through the setUserStatus members.
 */
public class Didomi {
    private static Didomi instance;

    private final ContextHelper contextHelper = new ContextHelper();
    private final EventsRepository eventsRepository = new EventsRepository();
    private final UIStateRepository uiStateRepository = new UIStateRepository(false);
    private Application application;
    private ConfigurationRepository configurationRepository;
    private LanguagesHelper languagesHelper;
    private VendorRepository vendorRepository;
    private ConsentRepository consentRepository;
    private UserRepository userRepository;
    private ApiEventsRepository apiEventsRepository;
    private UIProvider uiProvider;
    private boolean gdprApplies;
    private boolean ready;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /**
     * Loads the configuration from the assets (didomi_config.json, didomi_master_config.json and
     * the vendor list) and the stored consent; the ready event follows, or an error event.
     */
    public void initialize(Application application, String apiKey) {
        // initialize runs to its end on the calling thread, so the ready event, or the error event
        // if loading fails, has already fired when it returns, and a later onReady call runs its
        // callback at once; the consent SDK itself initializes in the background, so its ready
        // event comes after initialize has returned.
        ready = false;
        this.application = application;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        contextHelper.initialize(application, preferences);
        ConnectivityHelper connectivityHelper = new ConnectivityHelper(application);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(contextHelper);
        configurationRepository = new ConfigurationRepository(
                new RemoteFilesHelper(preferences, application.getAssets(), application.getCacheDir().getPath(), connectivityHelper, httpRequestHelper),
                contextHelper, apiKey, null, null, null, true, null);
        try {
            configurationRepository.load(application);
        } catch (Exception e) {
            eventsRepository.triggerEvent(new ErrorEvent(e.getMessage()));
            return;
        }
        languagesHelper = new LanguagesHelper(configurationRepository);
        vendorRepository = new VendorRepository(configurationRepository, languagesHelper);
        AppConfiguration.App app = configurationRepository.getAppConfiguration().getApp();
        vendorRepository.updateEssentialPurposes(vendorRepository.getPurposesByID(new HashSet<>(app.getEssentialPurposes())));
        TCFRepository tcfRepository = configurationRepository.shouldUseV2() ? new TCFV2Repository()
                : configurationRepository.shouldUseV1() ? new TCFV1Repository() : new TCFNoOpRepository();
        consentRepository = new ConsentRepository(preferences, configurationRepository, vendorRepository, tcfRepository,
                new GoogleRepository(configurationRepository, vendorRepository), languagesHelper);
        userRepository = new UserRepository(preferences);
        CountryHelper countryHelper = new CountryHelper(configurationRepository, application, connectivityHelper, httpRequestHelper);
        gdprApplies = app.getGdprAppliesGlobally() || countryHelper.isGDPRCountry()
                || (countryHelper.getCode() == null && app.getGdprAppliesWhenUnknown());
        apiEventsRepository = new ApiEventsRepository(contextHelper, countryHelper, connectivityHelper, httpRequestHelper,
                configurationRepository, consentRepository, new OrganizationUserRepository(), userRepository);
        connectivityHelper.addListener(apiEventsRepository);
        // Choices being made are about the vendors loaded here
        VendorsInfoProvider vendorsInfoProvider = VendorsInfoProvider.Companion.getInstance();
        vendorsInfoProvider.setEnabledVendors(new HashSet<>());
        vendorsInfoProvider.setDisabledVendors(new HashSet<>());
        vendorsInfoProvider.setEnabledLegIntVendors(new HashSet<>());
        vendorsInfoProvider.setDisabledLegIntVendors(new HashSet<>());
        uiProvider = new UIProviderFactory(contextHelper, configurationRepository.getAppConfiguration()).createUIProvider();
        tcfRepository.setCMPPresent(preferences);
        tcfRepository.setSubjectToGDPR(preferences, gdprApplies);
        new LanguageReceiver(application);
        ready = true;
        eventsRepository.triggerEvent(new ReadyEvent());
    }

    /**
     * Runs the callback now when the SDK is ready, else once it is.
     */
    public void onReady(DidomiCallable<Exception> callback) throws Exception {
        if (ready) {
            callback.call();
            return;
        }
        eventsRepository.addEventListener(new InitializationEventListener() {
            @Override
            public void ready(ReadyEvent readyEvent) {
                try {
                    callback.call();
                } catch (Exception e) {
                    Log.e("Error in the ready callback", e);
                }
            }
        });
    }

    public void addEventListener(DidomiEventListener listener) {
        eventsRepository.addEventListener(listener);
    }

    /**
     * Shows the notice in this activity when the user's consent is to be collected.
     */
    public void setupUI(FragmentActivity activity) throws DidomiNotReadyException {
        if (configurationRepository.getAppConfiguration().getNotice().isEnabled() && shouldConsentBeCollected()) {
            uiProvider.createNotice(activity);
            eventsRepository.triggerEvent(new ShowNoticeEvent());
            apiEventsRepository.triggerConsentAskedEvent(vendorRepository.getRequiredPurposesConsentIds(),
                    vendorRepository.getRequiredPurposeLegIntIds(), vendorRepository.getRequiredVendorConsentIds(),
                    vendorRepository.getRequiredVendorLegIntIds(), consentRepository.getConsentString());
        }
    }

    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        showPreferences(activity, "purposes");
    }

    /**
     * @param view "vendors" opens the vendors list first
     */
    public void showPreferences(FragmentActivity activity, String view) throws DidomiNotReadyException {
        checkReady();
        uiProvider.createPreferences(activity, "vendors".equals(view));
    }

    /**
     * Closes the notice, if shown, and tells the listeners.
     */
    public void hideNotice() throws DidomiNotReadyException {
        checkReady();
        if (uiProvider.hasNotice()) {
            uiProvider.removeNotice();
            eventsRepository.triggerEvent(new HideNoticeEvent());
        }
    }

    public void hidePreferences() throws DidomiNotReadyException {
        checkReady();
        uiProvider.removePreferences();
    }

    /**
     * GDPR applies and some required purpose or vendor has no choice yet, or the choices are too
     * old (consent duration, or older than the configuration's ignoreConsentBefore).
     */
    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        AppConfiguration appConfiguration = getConfigurationRepository().getAppConfiguration();
        Date updated = consentRepository.getConsentToken().getUpdated();
        Date ignoreConsentBefore = appConfiguration.getUser().getIgnoreConsentBefore();
        boolean expired = DateHelper.getNumberOfSecondsBetweenNowAndADate(updated) > appConfiguration.getApp().getConsentDuration()
                || (ignoreConsentBefore != null && updated.before(ignoreConsentBefore));
        return gdprApplies && (isUserStatusPartial() || expired);
    }

    public boolean isUserStatusPartial() throws DidomiNotReadyException {
        checkReady();
        ConsentToken token = consentRepository.getConsentToken();
        for (Purpose purpose : consentRepository.removeEssentialPurposes(vendorRepository.getRequiredPurposesConsent())) {
            if (token.getPurposeStatus(purpose.getId()) == ConsentStatus.UNKNOWN) {
                return true;
            }
        }
        for (Vendor vendor : getRequiredVendorsConsent()) {
            if (token.getVendorStatus(vendor) == ConsentStatus.UNKNOWN) {
                return true;
            }
        }
        return false;
    }

    public Boolean getUserConsentStatusForVendor(String vendorId) throws DidomiNotReadyException {
        ConsentStatus status = getConsentRepository().getVendorConsentStatus(vendorId);
        return status == ConsentStatus.UNKNOWN ? null : status == ConsentStatus.ENABLE;
    }

    public void setUserAgreeToAll() throws DidomiNotReadyException {
        setUserStatus(true, true, true, true);
    }

    /**
     * Gives or refuses at once the consent to all required purposes and vendors, and the
     * legitimate interest ones (TCF v2).
     */
    public void setUserStatus(boolean purposesConsentStatus, boolean purposesLIStatus,
                              boolean vendorsConsentStatus, boolean vendorsLIStatus) throws DidomiNotReadyException {
        checkReady();
        Set<Purpose> purposes = consentRepository.removeEssentialPurposes(vendorRepository.getRequiredPurposesConsent());
        Set<Vendor> vendors = getRequiredVendorsConsent();
        boolean v2 = configurationRepository.shouldUseV2();
        Set<Purpose> liPurposes = v2 ? consentRepository.removeEssentialPurposes(vendorRepository.getRequiredPurposesLegInt()) : new HashSet<>();
        Set<Vendor> liVendors = v2 ? vendorRepository.getRequiredVendorsLegInt() : new HashSet<>();
        setUserStatusFromObjects(
                purposesConsentStatus ? purposes : Collections.emptySet(), purposesConsentStatus ? Collections.emptySet() : purposes,
                purposesLIStatus ? liPurposes : Collections.emptySet(), purposesLIStatus ? Collections.emptySet() : liPurposes,
                vendorsConsentStatus ? vendors : Collections.emptySet(), vendorsConsentStatus ? Collections.emptySet() : vendors,
                vendorsLIStatus ? liVendors : Collections.emptySet(), vendorsLIStatus ? Collections.emptySet() : liVendors,
                true);
    }

    /**
     * The same by ids, such as a sync brings them; a synced status is already known to the server.
     */
    public void setUserStatus(Set<String> enabledPurposeIds, Set<String> disabledPurposeIds,
                              Set<String> enabledLegitimatePurposeIds, Set<String> disabledLegitimatePurposeIds,
                              Set<String> enabledVendorIds, Set<String> disabledVendorIds,
                              Set<String> enabledLegIntVendorIds, Set<String> disabledLegIntVendorIds,
                              boolean synced) throws DidomiNotReadyException {
        checkReady();
        setUserStatusFromObjects(
                vendorRepository.getPurposesByID(enabledPurposeIds), vendorRepository.getPurposesByID(disabledPurposeIds),
                vendorRepository.getPurposesByID(enabledLegitimatePurposeIds), vendorRepository.getPurposesByID(disabledLegitimatePurposeIds),
                vendorRepository.getVendorsByID(enabledVendorIds), vendorRepository.getVendorsByID(disabledVendorIds),
                vendorRepository.getVendorsByID(enabledLegIntVendorIds), vendorRepository.getVendorsByID(disabledLegIntVendorIds),
                !synced);
    }

    /**
     * Stores the choices (consent token, TCF data); a change is told to the listeners, and to the
     * consent API when sendApiEvent.
     */
    public void setUserStatusFromObjects(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                                         Set<Purpose> enabledLegitimatePurposes, Set<Purpose> disabledLegitimatePurposes,
                                         Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                                         Set<Vendor> enabledLegIntVendors, Set<Vendor> disabledLegIntVendors,
                                         boolean sendApiEvent) throws DidomiNotReadyException {
        checkReady();
        ConsentToken token = consentRepository.getConsentToken();
        Set<String> previousEnabledPurposeIds = token.getEnabledPurposeIds();
        Set<String> previousDisabledPurposeIds = token.getDisabledPurposeIds();
        Set<String> previousEnabledLegitimatePurposeIds = token.getEnabledLegitimatePurposeIds();
        Set<String> previousDisabledLegitimatePurposeIds = token.getDisabledLegitimatePurposeIds();
        Set<String> previousEnabledVendorIds = token.getEnabledVendorIds();
        Set<String> previousDisabledVendorIds = token.getDisabledVendorIds();
        Set<String> previousEnabledLegIntVendorIds = token.getEnabledLegIntVendorIds();
        Set<String> previousDisabledLegIntVendorIds = token.getDisabledLegIntVendorIds();
        boolean changed = consentRepository.setUserConsentStatus(enabledPurposes, disabledPurposes,
                enabledLegitimatePurposes, disabledLegitimatePurposes, enabledVendors, disabledVendors,
                enabledLegIntVendors, disabledLegIntVendors);
        if (!changed) {
            return;
        }
        eventsRepository.triggerEvent(new ConsentChangedEvent());
        if (sendApiEvent) {
            apiEventsRepository.triggerConsentGivenEvent(token.getEnabledPurposeIds(), token.getDisabledPurposeIds(),
                    token.getEnabledLegitimatePurposeIds(), token.getDisabledLegitimatePurposeIds(),
                    token.getEnabledVendorIds(), token.getDisabledVendorIds(),
                    token.getEnabledLegIntVendorIds(), token.getDisabledLegIntVendorIds(),
                    previousEnabledPurposeIds, previousDisabledPurposeIds,
                    previousEnabledLegitimatePurposeIds, previousDisabledLegitimatePurposeIds,
                    previousEnabledVendorIds, previousDisabledVendorIds,
                    previousEnabledLegIntVendorIds, previousDisabledLegIntVendorIds);
        }
    }

    public void updateSelectedLanguage(String language) {
        languagesHelper.updateSelectedLanguage(language);
        vendorRepository.updateTranslations(languagesHelper);
    }

    /**
     * The app's "didomi_logo" drawable shown on the notice, 0 when it has none.
     */
    public int getLogoResourceId() {
        return contextHelper.getImageResourceId(application, "didomi_logo");
    }

    public ConfigurationRepository getConfigurationRepository() throws DidomiNotReadyException {
        checkReady();
        return configurationRepository;
    }

    public EventsRepository getEventsRepository() {
        return eventsRepository;
    }

    public LanguagesHelper getLanguagesHelper() throws DidomiNotReadyException {
        checkReady();
        return languagesHelper;
    }

    public VendorRepository getVendorRepository() {
        return vendorRepository;
    }

    public ConsentRepository getConsentRepository() throws DidomiNotReadyException {
        checkReady();
        return consentRepository;
    }

    public ContextHelper getContextHelper() {
        return contextHelper;
    }

    public ApiEventsRepository getApiEventsRepository() throws DidomiNotReadyException {
        checkReady();
        return apiEventsRepository;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    public UIStateRepository getUiStateRepository() {
        return uiStateRepository;
    }

    public UIProvider getNoticeStateProvider() {
        return uiProvider;
    }

    public UIProvider getPreferencesStateRepository() {
        return uiProvider;
    }

    private Set<Vendor> getRequiredVendorsConsent() {
        return configurationRepository.shouldUseV2() ? vendorRepository.getRequiredVendorsConsent() : vendorRepository.getAllRequiredVendors();
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }
}
