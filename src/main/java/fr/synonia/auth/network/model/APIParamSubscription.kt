/*
 * Wraps APIParamUserSubscription entries so Gson writes them as one JSON array named
 * subscriptions.
 */
package fr.synonia.auth.network.model

data class APIParamSubscription(val subscriptions: List<APIParamUserSubscription>)
