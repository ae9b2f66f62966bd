/*
 * Builds an ApiEvent from the SDK's current state. It assembles a Token snapshot of the consent
 * token, then a User that combines ids, country, organization auth data and consent strings. It
 * adds a Source describing the app and SDK, then picks the event subclass by type.
 * ApiEventsRepository calls create once for each event it triggers.
 */
package io.didomi.sdk.apiEvents;

import io.didomi.sdk.ConsentRepository;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.CountryHelper;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.user.OrganizationUserRepository;

public class ApiEventsFactory {

    public static ApiEvent create(ApiEventType eventType, ApiEventParameters parameters, ContextHelper contextHelper, CountryHelper countryHelper, ConfigurationRepository configurationRepository, ConsentRepository consentRepository, OrganizationUserRepository organizationUserRepository, String userId, String userIdType) {

        // Reads the consent token again for each argument. It passes the created and updated
        // dates, then the enabled and disabled id sets for purposes, legitimate-interest purposes,
        // vendors and legitimate-interest vendors, in that order.
        Token token =
                new Token(
                        userId,
                        userIdType,
                        consentRepository.getConsentToken().getCreated(),
                        consentRepository.getConsentToken().getUpdated(),
                        consentRepository.getConsentToken().getEnabledPurposeIds(),
                        consentRepository.getConsentToken().getDisabledPurposeIds(),
                        consentRepository.getConsentToken().getEnabledLegitimatePurposeIds(),
                        consentRepository.getConsentToken().getDisabledLegitimatePurposeIds(),
                        consentRepository.getConsentToken().getEnabledVendorIds(),
                        consentRepository.getConsentToken().getDisabledVendorIds(),
                        consentRepository.getConsentToken().getEnabledLegIntVendorIds(),
                        consentRepository.getConsentToken().getDisabledLegIntVendorIds());

        User user = new User(
                userId,
                userIdType,
                countryHelper.getCode(),
                token,
                contextHelper.getAgentName(),
                organizationUserRepository.getOrganizationUserId(),
                organizationUserRepository.getOrganizationUserIdAuthAlgorithm(),
                organizationUserRepository.getOrganizationUserIdAuthSid(),
                organizationUserRepository.getOrganizationUserIdAuthSalt(),
                organizationUserRepository.getOrganizationUserIdAuthDigest(),
                consentRepository.getConsentString(),
                consentRepository.getTCFVersion(),
                consentRepository.getGoogleAdditionalConsent());

        Source source = new Source(
                contextHelper.getPlatformSourceType(),
                configurationRepository.getApiKey(),
                contextHelper.getPackageName(),
                contextHelper.getSDKVersionName(),
                configurationRepository.getDeploymentId());

        // Only CONSENT_ASKED and CONSENT_GIVEN use parameters. Those are cast to the matching
        // subclass, so a parameters object of another type throws ClassCastException. All other
        // types ignore parameters.
        switch (eventType) {
            case PAGE_VIEW:
                return new PageViewApiEvent(user, source);
            case CONSENT_ASKED:
                return new ConsentAskedApiEvent(user, source, (ConsentAskedApiEventParameters) parameters);
            case CONSENT_GIVEN:
                return new ConsentGivenApiEvent(user, source, (ConsentGivenApiEventParameters) parameters);
            case UI_ACTION_SHOWN_PURPOSES:
                return new UIActionShownPurposesApiEvent(user, source);
            case UI_ACTION_SHOWN_VENDORS:
                return new UIActionShownVendorsApiEvent(user, source);
            case UI_ACTION_PURPOSE_CHANGED:
                return new UIActionPurposeChangedApiEvent(user, source);
            case UI_ACTION_VENDOR_CHANGED:
                return new UIActionVendorChangedApiEvent(user, source);
            default:
                // Any other type yields null. requestToTriggerEvent then drops it, because
                // shouldSkipEvent catches the resulting exception and returns true.
                return null;
        }

    }

}
