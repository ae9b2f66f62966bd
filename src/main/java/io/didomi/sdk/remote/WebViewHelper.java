/*
 * Builds a user's consent state as a JSON string and packages it for a web page, either as
 * JavaScript to run in a WebView or as a URL query parameter. toJSON turns the token's eight
 * purpose and vendor id sets into arrays through toJSONArray, formats the created and updated
 * dates, and serializes everything with Gson. The other two public methods only wrap that JSON
 * string.
 */
package io.didomi.sdk.remote;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.didomi.sdk.ConsentToken;
import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Set;

public class WebViewHelper {

    public String getJavaScriptForWebView(ConsentToken consentToken, String userId,
                                          String organizationUserId, String javaScript) {
        // The script queues a callback on window.didomiOnReady, creating the array first if the
        // page has not defined it. The callback hides the notice and then applies the consent
        // through setUserStatus.
        final StringBuilder javaScriptStringBuilder = new StringBuilder();
        javaScriptStringBuilder.append("window.didomiOnReady = window.didomiOnReady || [];");
        javaScriptStringBuilder.append("window.didomiOnReady.push(function (Didomi) {");
        javaScriptStringBuilder.append("Didomi.notice.hide();");
        javaScriptStringBuilder.append("Didomi.setUserStatus(");
        javaScriptStringBuilder.append(toJSON(consentToken, userId, organizationUserId));
        javaScriptStringBuilder.append(");");
        // The caller's script runs inside the same callback, after the status is set. A null or
        // empty script adds nothing.
        if (javaScript != null && javaScript.length() > 0) {
            javaScriptStringBuilder.append(javaScript);
        }
        javaScriptStringBuilder.append("});");
        return javaScriptStringBuilder.toString();
    }

    public String getQueryStringForWebView(ConsentToken consentToken, String userId,
                                           String organizationUserId) {
        String json = toJSON(consentToken, userId, organizationUserId);
        try {
            json = URLEncoder.encode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the error is logged and the unencoded JSON is used in the query
            // string.
            Log.e("Unable to URL-encode consent", e);
        }
        return "didomiConfig.user.externalConsent.value=" + json;
    }

    public String toJSON(ConsentToken consentToken, String userId, String organizationUserId) {
        // One formatter is shared by both the created and the updated dates.
        DateFormat fmt = DateHelper.getDateFormatForISOString();
        JsonArray enabledPurposes = toJSONArray(consentToken.getEnabledPurposeIds());
        JsonArray disabledPurposes = toJSONArray(consentToken.getDisabledPurposeIds());
        JsonArray enabledLegitimatePurposes = toJSONArray(consentToken.getEnabledLegitimatePurposeIds());
        JsonArray disabledLegitimatePurposes = toJSONArray(consentToken.getDisabledLegitimatePurposeIds());
        JsonArray enabledVendors = toJSONArray(consentToken.getEnabledVendorIds());
        JsonArray disabledVendors = toJSONArray(consentToken.getDisabledVendorIds());
        JsonArray enabledLegitimateVendors = toJSONArray(consentToken.getEnabledLegIntVendorIds());
        JsonArray disabledLegitimateVendors = toJSONArray(consentToken.getDisabledLegIntVendorIds());
        QueryStringForWebView queryParameters = new QueryStringForWebView(
                enabledPurposes, disabledPurposes, enabledLegitimatePurposes, disabledLegitimatePurposes,
                enabledVendors, disabledVendors, enabledLegitimateVendors, disabledLegitimateVendors,
                organizationUserId,
                fmt.format(consentToken.getCreated()),
                fmt.format(consentToken.getUpdated()),
                userId);
        return new Gson().toJson(queryParameters);
    }

    public JsonArray toJSONArray(@NonNull Set<String> ids) {
        // We convert to numbers if in the form of a number (vendorId)
        JsonArray array = new JsonArray();
        for (String id : ids) {
            boolean added = false;
            // Only ids of one to five digits become JSON numbers. For example, "755" becomes 755
            // and "00012" becomes 12, while "123456" and "abc" stay strings.
            if (id.matches("^[0-9]{1,5}$")) {
                try {
                    int vendorId = Integer.parseInt(id);
                    array.add(vendorId);
                    added = true;
                } catch (NumberFormatException e) {
                    Log.e("Invalid vendor id", e);
                }
            }
            // Any id that was not added as a number keeps its original string form.
            if (!added) {
                array.add(id);
            }
        }
        return array;
    }
}
