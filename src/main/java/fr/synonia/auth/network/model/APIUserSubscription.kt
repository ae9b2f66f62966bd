/*
 * Pairs one subscription with a flag telling whether the user is subscribed to it.
 */
package fr.synonia.auth.network.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class APIUserSubscription(val subscription: APISubscription, val subscribed: Boolean) : Parcelable
