/*
 * Declares one Retrofit GET for the current UTC time; the zone and JSON format are fixed in the
 * path, so only the API key varies per call.
 */
package api

import app.dto.TimezoneDbDto
import app.net.retrofit.ApiCall
import dev.qt.hdl.calltimer.helpers.interceptor.NoTokenRequired
import retrofit2.http.GET
import retrofit2.http.Query

/** TimeZoneDB (base URL R.string.url_timezonedb): the time in the UTC zone. */
interface TimezoneDbApi {
    @NoTokenRequired
    @GET("v2.1/get-time-zone?format=json&by=zone&zone=UTC")
    fun timeUtc(@Query("key") key: String): ApiCall<TimezoneDbDto>
}
