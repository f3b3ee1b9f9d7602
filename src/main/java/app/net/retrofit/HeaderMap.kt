/*
 * Builds headers fluently; a repeated field replaces its value, and build returns the live backing
 * map.
 */
package app.net.retrofit

import android.util.Log
import java.util.HashMap

class HeaderMap {

    private val headers = HashMap<String, String>()

    fun build(): Map<String, String> {
        return headers
    }

    fun addHeader(field: String, value: String): HeaderMap {
        headers[field] = value
        Log.e(field, "***")
        return this
    }
}
