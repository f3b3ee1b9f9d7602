/*
 * Converts between epoch milliseconds, Calendar and date strings: UTC ISO 8601 text without a zone
 * suffix, minute-precision ISO text ending in Z, a medium date and a plain yyyy-MM-dd date. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads. Parse failures
 * are printed, and the current time is used instead of throwing.
 */
package app.compat

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone

/**
 * Output has no zone suffix even though it is UTC.
 */
fun Long.formatIsoUtc(): String {
    val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    isoFormat.timeZone = TimeZone.getTimeZone("UTC")
    return isoFormat.format(Date(this))
}

/**
 * The result is the instant in the device's default zone, with the default locale's month name,
 * e.g. "May 01 2024" in English; it is never null although the type allows null.
 */
fun Long.formatMediumDate(): String? {
    val readFormat = SimpleDateFormat("MMM dd yyyy", Locale.getDefault())
    val date = Calendar.getInstance()
    date.timeInMillis = this
    date.add(Calendar.MILLISECOND, TimeZone.getTimeZone("UTC").getOffset(date.timeInMillis))
    val dateStringFromDate = date.time
    val instance = Calendar.getInstance()
    instance.timeInMillis = dateStringFromDate.time
    date.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(instance.timeInMillis))
    return readFormat.format(dateStringFromDate)
}

/**
 * On a ParseException the calendar keeps the current time rather than failing.
 */
fun String.parseIsoUtcCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    isoFormat.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val date = isoFormat.parse(this)
        // A null parse result becomes a NullPointerException, which the ParseException handler
        // does not catch.
        Objects.requireNonNull(date)
        calendar.time = date
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return calendar
}

fun String.parseIsoMinuteCalendar(): Calendar {
    val calendar = Calendar.getInstance()
    // Expects a literal trailing Z and no seconds, read as UTC.
    val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH)
    isoFormat.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val date = isoFormat.parse(this)
        Objects.requireNonNull(date)
        calendar.time = date
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return calendar
}

/**
 * Null or empty gives an empty string; unparseable text gives the current UTC date through the
 * parse fallback.
 */
fun String?.formatIsoDate(): String {
    if (this.isNullOrEmpty()) {
        return ""
    } else {
        // "2024-05-01T10:20:30" gives "2024-05-01"; both the parse and the format use UTC, so the
        // day does not shift with the device zone.
        val calendar = parseIsoUtcCalendar()
        val isoDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        isoDate.timeZone = TimeZone.getTimeZone("UTC")
        return isoDate.format(calendar.time)
    }
}
