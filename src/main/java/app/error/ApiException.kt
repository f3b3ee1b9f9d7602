package app.error

import app.api.ApiError
import app.api.ErrorDetail
import com.google.gson.Gson

/**
 * message is never null: a null input or an empty body yields "Unknown".
 */
open class ApiException(rawMessage: String?) : RuntimeException() {
    // Text that is not a JSON error body is wrapped so the raw message is shown as is
    private val body: String = rawMessage?.let {
        try {
            Gson().fromJson(it, ApiError::class.java)
        } catch (e: Throwable) {
            ApiError(ErrorDetail(0, it))
        }
    }?.body?.takeIf { it.isNotEmpty() }
        ?: "Unknown"

    override val message: String
        get() = body
}
