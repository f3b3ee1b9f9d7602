/*
 * Declares two Retrofit GETs, both returning a WorldTimeDto: one for the fixed Etc/UTC zone and
 * one resolved from the caller's IP address.
 */
package api

import app.dto.WorldTimeDto
import app.net.retrofit.ApiCall
import dev.qt.hdl.calltimer.helpers.interceptor.NoTokenRequired
import retrofit2.http.GET

/** WorldTimeAPI (base URL R.string.url_worldtime). */
interface WorldTimeApi {
    @NoTokenRequired
    @GET("api/timezone/Etc/UTC")
    fun fetchUtc(): ApiCall<WorldTimeDto>

    /** The time for the caller's IP address; utc_datetime is the same UTC instant. */
    @NoTokenRequired
    @GET("api/ip")
    fun fetchDateTime(): ApiCall<WorldTimeDto>
}
