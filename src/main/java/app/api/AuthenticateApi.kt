package app.api

import app.dto.RefreshTokenDto
import app.net.retrofit.ApiCall
import dev.qt.hdl.calltimer.helpers.interceptor.NoTokenRequired
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Google's OAuth 2.0 token endpoint (base URL R.string.url_google_oauth). */
interface AuthenticateApi {
    /** A refresh-token grant; the form fields are built by SubscriptionChecker.syncSubscription. */
    @NoTokenRequired
    @FormUrlEncoded
    @POST("o/oauth2/token")
    fun refreshToken(@FieldMap fields: Map<String, String>): ApiCall<RefreshTokenDto>
}
