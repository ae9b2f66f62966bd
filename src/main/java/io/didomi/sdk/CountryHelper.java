/*
 * Works out the user's two-letter country code once, at construction, and answers whether it is in
 * the configured GDPR list. When the app configuration says GDPR applies globally, no lookup runs
 * and the code stays null. Otherwise the device's last known network location is reverse-geocoded
 * first. Only if that yields no code is the remote locations endpoint queried, and its listener
 * stores the result.
 */
package io.didomi.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.remote.ConnectivityHelper;
import io.didomi.sdk.remote.HttpRequestHelper;
import io.didomi.sdk.remote.HttpResponseJSONListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class providing the user's country
 */
public class CountryHelper {

    private ConfigurationRepository configurationRepository;
    /**
     * Null until a lookup succeeds, and always null when GDPR applies globally. It is written both
     * on the constructor path and by the HTTP listener callbacks.
     */
    private String countryCode;

    public CountryHelper(final ConfigurationRepository configurationRepository,
                  Context context,
                  ConnectivityHelper connectivityHelper,
                  HttpRequestHelper httpRequestHelper) {
        this.configurationRepository = configurationRepository;
        // Configuration is read in the constructor, so the repository must already hold an app
        // configuration when this helper is built.
        boolean gdprAppliesGlobally = this.configurationRepository.getAppConfiguration().getApp().getGdprAppliesGlobally();
        if (gdprAppliesGlobally) {
            countryCode = null;
        } else {
            loadCountryCode(context, connectivityHelper, httpRequestHelper);
        }
    }

    /**
     * Detects the user's country via device location
     */
    private String detectCountryFromLocation(final Context context) {
        try {
            // Detection goes ahead when either the coarse or the fine location permission is
            // granted. Only when both are missing does it log and return null.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Location permissions are not granted.(Manifest.permission.ACCESS_COARSE_LOCATION or Manifest.permission.ACCESS_FINE_LOCATION)");
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Uses only the cached network-provider fix and requests no new location. A device
                // without such a fix falls through to null.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    // Detect the country via reverse geocoding of the last known location
                    Geocoder gcd = new Geocoder(context);
                    // Asks for at most one address and takes its country code; an empty list or a
                    // null code gives null.
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        String localCountryCode = addresses.get(0).getCountryCode();
                        if (localCountryCode != null) {
                            return localCountryCode;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including geocoder failures, is logged and turned into null, so the
            // caller then falls back to the API.
            Log.i("Unable to get the user country code from the device", ex);
        }
        return null;
    }

    /**
     * Detects the user's country via Didomi API
     */
    private void fetchCountryFromApi(ConnectivityHelper connectivityHelper, HttpRequestHelper httpRequestHelper) {
        // Without connectivity no request is made and the code stays null.
        if (connectivityHelper.isConnected()) {
            httpRequestHelper.doGetCall("https://mobile-1400.api.privacy-center.org/locations/current",
                    new HttpResponseJSONListener() {
                        @Override
                        public void onFailure(JSONObject jsonResponse) {
                            // A failed request clears the code.
                            countryCode = null;
                        }

                        @Override
                        public void onSuccess(JSONObject jsonResponse)  {
                            if (jsonResponse.has("country_code") && !jsonResponse.isNull("country_code")) {
                                try {
                                    String remoteCountryCode = jsonResponse.getString("country_code");
                                    // Only a two-character value is stored, e.g. "FR". Anything
                                    // longer or shorter is ignored, leaving the earlier null in
                                    // place.
                                    if (remoteCountryCode.length() == 2) {
                                        countryCode = remoteCountryCode;
                                    }
                                } catch (JSONException e) {
                                    Log.e("Unable to get the country code from API response", e);
                                }
                            }
                        }
                    });
        } else {
            Log.i("No connection to API server.");
        }
    }

    /**
     * Try to work out the user's country code either via device location or via a call to the Didomi API
     */
    private void loadCountryCode(Context context, ConnectivityHelper connectivityHelper, HttpRequestHelper httpRequestHelper) {
        // Trying to get the country code via their device location
        countryCode = detectCountryFromLocation(context);

        // The API is consulted only when the location lookup produced no code.
        if (countryCode == null) {
            fetchCountryFromApi(connectivityHelper, httpRequestHelper);
        }
    }

    /**
     * Return the country code if it is known, null otherwise
     * @return The country code if it is known, null otherwise
     */
    @Nullable
    public String getCode() {
        // The API path assigns the code inside the listener, so this can return null until that
        // callback has run.
        return countryCode;
    }

    /**
     * Returns whether the user is located in the GDPR area
     */
    public boolean isGDPRCountry() {
        // Compares the current code, which may still be null, against the SDK configuration's GDPR
        // country list.
        return configurationRepository.getSdkConfiguration().getGdprCountryCodes().contains(countryCode);
    }
}
