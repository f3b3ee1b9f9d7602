/*
 * Maps unsuccessful responses to app exceptions by status code, and gives connection failures a
 * readable message.
 */
package app.net.retrofit

import app.error.ApiException
import app.error.ExpiredException
import app.error.InternalServerException
import app.error.MessageException
import retrofit2.Response
import java.net.ConnectException

class HttpErrorMapper : ErrorHandler {

    override fun createException(response: Response<*>): Throwable {
        // The error body is read even when it goes unused, such as for 410 or 5xx.
        val message = response.errorBody()?.string() ?: response.message()
        val code = response.code()
        return when (code) {
            // Because 410 is checked before the 4xx range, it never becomes ApiException; codes
            // below 400, such as 304, fall to MessageException.
            410 -> ExpiredException()
            in 400..499 -> ApiException(message)
            in 500..Int.MAX_VALUE -> InternalServerException()
            else -> MessageException(response.message())
        }
    }

    override fun wrapThrowable(throwable: Throwable): Throwable {
        if (throwable is ConnectException) {
            return ConnectException("Can not connect to server, please try again.")
        }
        return throwable
    }

}
