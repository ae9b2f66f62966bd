/*
 * Holds a subscription parameter that pairs an integer id with a subscribed flag.
 */
package fr.synonia.auth.network.model

data class APIParamUserSubscription(
  val id: Int,
  val subscribed: Boolean,
)
