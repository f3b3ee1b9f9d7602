package app.dto

import com.google.gson.annotations.SerializedName

/** WorldTimeAPI's answer; utc_datetime is ISO 8601, e.g. "2024-05-01T10:20:30.123456+00:00". */
data class WorldTimeDto(
    @SerializedName("utc_datetime")
    val utcDatetime: String? = null,
)
