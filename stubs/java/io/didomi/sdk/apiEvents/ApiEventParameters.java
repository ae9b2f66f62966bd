package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's base of the parameters Gson writes with an API event.
 */
public abstract class ApiEventParameters {
}
