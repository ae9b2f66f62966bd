/*
 * Wraps the brand list that Gson reads from the listbrandaccount key.
 */
package fr.synonia.auth.network.model

import com.google.gson.annotations.SerializedName

class APIListBrand (@SerializedName("listbrandaccount") val listBrandAccount: List<APIBrand>)
