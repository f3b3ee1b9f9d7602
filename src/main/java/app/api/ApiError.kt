/*
 * Models an API's JSON error body; body is null when the error object or its message is absent.
 */
package app.api

/** An API's JSON error body, e.g. {"error": {"code": 403, "message": "..."}}; body is its message. */
data class ApiError(val error: ErrorDetail? = null) {
    val body: String?
        get() = error?.message
}

data class ErrorDetail(val code: Int = 0, val message: String? = null)
