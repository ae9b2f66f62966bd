package fr.synonia.auth.network.api

import fr.synonia.auth.network.model.APIListBrand
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * This interface declares all supported Brand API calls used in our client.
 * Retrofit's in-runtime implementation of this class enables us to use these APIs as if they were a typical function.
 *
 */
interface BrandsApi {
    /**
     * The query string is fixed here, and Retrofit appends package as one more parameter.
     */
    @GET("/wr_api/live/fr?act=get_brand_accounts")
    fun getBrands(@Query("package") pack : String): Call<APIListBrand>
}
