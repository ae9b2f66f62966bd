package io.didomi.sdk.remote;

/**
 * Stand-in for the consent SDK's base of the listeners HttpRequestHelper answers.
 */
public interface HttpResponseListener {
}
