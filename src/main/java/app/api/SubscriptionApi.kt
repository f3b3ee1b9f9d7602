/*
 * Declares the two Google Play Developer API calls on one subscription purchase, each addressed by
 * package name, subscription id and purchase token in the path; unlike the other APIs, neither
 * carries the NoTokenRequired marker.
 */
package app.api

import app.dto.SubscriptionInfoDto
import app.net.retrofit.ApiCall
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Google Play Developer API, subscription purchases (base URL R.string.url_google_play_api); Bearer token. */
interface SubscriptionApi {
    @GET("androidpublisher/v3/applications/{packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}")
    fun verifySubscription(
        @Path("packageName") packageName: String,
        @Path("subscriptionId") subscriptionId: String,
        @Path("token") token: String,
    ): ApiCall<SubscriptionInfoDto>

    /**
     * The acknowledge response is read as Unit, so any body it returns is ignored.
     */
    @POST("androidpublisher/v3/applications/{packageName}/purchases/subscriptions/{subscriptionId}/tokens/{token}:acknowledge")
    fun acknowledgeSubscription(
        @Path("packageName") packageName: String,
        @Path("subscriptionId") subscriptionId: String,
        @Path("token") token: String,
    ): ApiCall<Unit>
}
