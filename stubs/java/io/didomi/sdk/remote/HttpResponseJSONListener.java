package io.didomi.sdk.remote;

import org.json.JSONObject;

/**
 * Stand-in for the consent SDK's listener of an HTTP call answered with JSON.
 */
public interface HttpResponseJSONListener extends HttpResponseListener {
    void onSuccess(JSONObject response);

    void onFailure(JSONObject response);
}
