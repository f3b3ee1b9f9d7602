/*
 * Declares one Retrofit GET, with no parameters, that returns the current UTC time as a
 * WorldClockDto.
 */
package api

import app.dto.WorldClockDto
import app.net.retrofit.ApiCall
import dev.qt.hdl.calltimer.helpers.interceptor.NoTokenRequired
import retrofit2.http.GET

/** World Clock API (base URL R.string.url_worldclock). */
interface WorldClockApi {
    @NoTokenRequired
    @GET("api/json/utc/now")
    fun dateTimeUtc(): ApiCall<WorldClockDto>
}
