package app.dto

/** World Clock API's answer; currentDateTime is UTC to the minute, e.g. "2024-05-01T10:20Z". */
data class WorldClockDto(
    val currentDateTime: String? = null,
)
