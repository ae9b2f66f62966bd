/*
 * Receives an HTTP response body as text, on success or failure.
 */
package io.didomi.sdk.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface HttpResponseStringListener extends HttpResponseListener {

    void onSuccess(@NonNull String response);

    void onFailure(@Nullable String response);
}
