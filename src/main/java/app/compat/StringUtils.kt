/*
 * String helpers for repeated Base64 decoding and for joining a pair of network fields.
 */
package app.compat

import android.util.Base64
import java.nio.charset.StandardCharsets

fun String.decodeBase64Repeated(repeat: Int): String {
    // Decodes the string once, then the bytes repeat + 1 more times
    var result = Base64.decode(this, Base64.DEFAULT)
    // With a negative repeat the range is empty, so the string is decoded only once.
    for (i in 0..repeat) {
        result = Base64.decode(result, Base64.DEFAULT)
    }
    return String(result, StandardCharsets.UTF_8)
}

/**
 * A literal "null" in any case counts as missing; for example, ("310", "NULL") gives "Unknown".
 */
fun Pair<String?, String?>.joinPairOrUnknown(): String {
    val plmn = this.first?.takeIf { !it.equals("null", true) } ?: ""
    val operator = this.second?.takeIf { !it.equals("null", true) } ?: ""
    return if (plmn.isEmpty() || operator.isEmpty()) {
        "Unknown"
    } else "$plmn $operator"
}
