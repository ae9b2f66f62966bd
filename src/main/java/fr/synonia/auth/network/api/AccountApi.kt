/*
 * Declares the account endpoints of a site-scoped REST API as Retrofit calls. Each method names an
 * HTTP verb and a path, fills the {idSite} segment from an Int, and sends an x-accept-version
 * header. Calls that act on a signed-in account also send the session token in x-auth-token.
 * Creation, login, password reset, email checks, site subscriptions and merging send no token.
 * Methods typed to ResponseBody hand back the raw body, and the rest are converted into model
 * objects. Each method returns an unexecuted Call that the caller must run with execute or
 * enqueue.
 */
package fr.synonia.auth.network.api

import fr.synonia.auth.network.model.APIParamCreateUser
import fr.synonia.auth.network.model.APIParamEmail
import fr.synonia.auth.network.model.APIParamMergeUser
import fr.synonia.auth.network.model.APIParamSubscription
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.network.model.APIUserSubscription
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * This interface declares all supported API calls used in our client.
 * For each API its path, request type, and the object it returns after conversion.
 * These are bound to Call<T> objects.
 * Retrofit's in-runtime implementation of this class enables us to use these APIs as if they were a typical function.
 *
 */
interface AccountApi {
    /**
     * The leading slash makes each path replace any path in the base URL, so only the base URL's
     * scheme and host are kept. The body object is serialized by the registered converter.
     */
    @POST("/api/{idSite}/users")
    fun createUser(@Path("idSite") idSite: Int,
                   @Body createUser: APIParamCreateUser,
                   @Header("x-accept-version") token: String
    ): Call<APIUser>

    @FormUrlEncoded
    @POST("/api/{idSite}/login/reset-password")
    fun resetPassword(@Path("idSite") idSite: Int,
                      @Field("email") email: String,
                      @Header("x-accept-version") version: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/{idSite}/users/email-available")
    fun checkEmailAvailability(@Path("idSite") idSite: Int,
                               @Field("email") email: String,
                               @Header("x-accept-version") version: String
    ): Call<ResponseBody>

    /**
     * This call takes no token. The returned APIUser is where the caller can get one for the
     * token-bearing calls below.
     */
    @FormUrlEncoded
    @POST("/api/{idSite}/login")
    fun login(@Path("idSite") idSite: Int,
              @Field("email") email: String,
              @Field("password") password: String,
              @Header("x-accept-version") version: String
    ): Call<APIUser>

    /**
     * The user is identified by the token header alone, since no user id is in the path.
     */
    @GET("/api/{idSite}/users/")
    fun getUser(@Path("idSite") idSite: Int,
                @Header("x-auth-token") token: String,
                @Header("x-accept-version") version: String
    ): Call<APIUser>

    @GET("/api/{idSite}/subscriptions")
    fun getSiteSubscriptions(@Path("idSite") idSite: Int,
                             @Header("x-accept-version") version: String
    ): Call<List<APISubscription>>

    @GET("/api/{idSite}/users/subscription")
    fun getUserSubscriptions(@Path("idSite") idSite: Int,
                             @Header("x-auth-token") token: String,
                             @Header("x-accept-version") version: String
    ): Call<List<APIUserSubscription>>

    /**
     * PUT sends the whole APIUserInfo as JSON, and the response is parsed as an APIUserInfo too.
     */
    @PUT("/api/{idSite}/users/userinfos")
    fun updateUserInfo(@Path("idSite") idSite: Int,
                       @Body info : APIUserInfo,
                       @Header("x-auth-token") token: String,
                       @Header("x-accept-version") version: String
    ): Call<APIUserInfo>

    @PATCH("/api/{idSite}/users/email")
    fun updateEmail(@Path("idSite") idSite: Int,
                    @Body email : APIParamEmail,
                    @Header("x-auth-token") token: String,
                    @Header("x-accept-version") version: String
    ): Call<APIUser>

    /**
     * The new password goes in the form field named plain_password, and no current password is
     * sent.
     */
    @PATCH("/api/{idSite}/users/password")
    @FormUrlEncoded
    fun changePassword(@Path("idSite") idSite: Int,
                       @Field("plain_password") newPassword: String,
                       @Header("x-auth-token") token: String,
                       @Header("x-accept-version") version: String
    ): Call<APIUser>

    @PATCH("/api/{idSite}/users/subscription")
    fun setUserSubscriptions(@Path("idSite") idSite: Int,
                             @Body subscriptions : APIParamSubscription,
                             @Header("x-auth-token") token: String,
                             @Header("x-accept-version") version: String
    ): Call<List<APIUserSubscription>>

    /**
     * This returns the raw body, so the caller checks the HTTP status rather than a parsed model.
     */
    @DELETE("/api/{idSite}/users")
    fun deleteUser(@Path("idSite") idSite: Int,
                   @Header("x-auth-token") token: String,
                   @Header("x-accept-version") version: String
    ): Call<ResponseBody>

    /**
     * No token is needed because the merge request carries the email and password itself.
     */
    @POST("/api/{idSite}/users/user-site")
    fun mergeAccount(@Path("idSite") idSite: Int,
                     @Body mergeUser : APIParamMergeUser,
                     @Header("x-accept-version") version: String
    ): Call<APIUser>
}
