/*
 * Holds a time zone lookup result (formatted time, timestamp and zone name) and renders the
 * timestamp through formatIsoUtc.
 */
package app.dto

import app.compat.formatIsoUtc

data class TimezoneDbDto(
    val formatted: String = "",
    val timestamp: Long = 0,
    val zoneName: String = "",
) {
    
    // timestamp is in seconds; the formatter expects milliseconds
    fun getTimeUTC():String = (timestamp * 1000).formatIsoUtc()
    

    override fun toString(): String {
        return "TimezoneDbDTO(formatted=$formatted, timestamp=$timestamp, zoneName=$zoneName)"
    }
}
