/*
 * Builds display strings from raw values, passing the date work to the app.compat date helpers and
 * taking localized texts from string resources.
 */
package app.text

import android.content.Context
import android.support.di.Inject
import android.telephony.PhoneNumberUtils
import app.compat.formatIsoUtc
import app.compat.formatMediumDate
import app.compat.parseIsoMinuteCalendar
import dev.qt.hdl.calltimer.R
import injection.Scope
import kotlin.math.roundToInt

/** The texts the premium and contact features build: times, dates, plan names, device lists, numbers. */
@Inject(share = Scope.Singleton)
class TextFormatter(private val context: Context) {

    /** A UTC time to the minute ("2024-05-01T10:20Z") in the app's ISO form ("2024-05-01T10:20:00"). */
    fun format(dateTimeMinute: String?): String? =
        dateTimeMinute?.takeIf { it.isNotEmpty() }?.parseIsoMinuteCalendar()?.timeInMillis?.formatIsoUtc()

    /** A number as dialled: digits and a leading +, without separators. */
    fun formatPhone(number: String?): String = PhoneNumberUtils.normalizeNumber(number.orEmpty())

    /** The "&&"-joined device list with id added, unless it is already one of them. */
    fun joinDevices(id: String, devices: String): String {
        // Empty pieces left by leading, trailing or doubled separators are dropped, e.g. "a&&&&b"
        // gives a and b.
        val list = devices.split("&&").filter { it.isNotEmpty() }
        // When id is already present the original string comes back unchanged; otherwise the list
        // is joined again, so "&&a" with id b gives "a&&b".
        return if (id in list) devices else (list + id).joinToString("&&")
    }

    /** What the yearly plan saves against twelve months of the monthly one, e.g. "Save 17%". */
    fun formatSaving(monthlyMicros: Long, yearlyMicros: Long): String {
        val twelveMonths = monthlyMicros * 12
        // Gives an empty string when there is no monthly price, or when the yearly plan costs as
        // much as twelve months or more.
        if (twelveMonths <= 0 || yearlyMicros >= twelveMonths) return ""
        // Monthly 1,000,000 and yearly 10,000,000 micros: twelve months come to 12,000,000, and a
        // 16.67 percent saving rounds to 17.
        val percent = ((twelveMonths - yearlyMicros) * 100.0 / twelveMonths).roundToInt()
        return context.getString(R.string.plan_saving, percent)
    }

    fun planName(productId: String): String = when (productId) {
        "premium_monthly" -> context.getString(R.string.plan_monthly)
        "premium_yearly" -> context.getString(R.string.plan_yearly)
        else -> productId
    }

    fun formatDate(timeMillis: Long?): String? = timeMillis?.formatMediumDate()
}
