package app.net.retrofit

import app.error.ApiException
import app.error.ExpiredException
import app.error.InternalServerException
import app.error.MessageException
import dg.u_2
import java.net.ConnectException

class HttpErrorMapper : ErrorHandler {

    override fun createException(response: u_2<*>): Throwable {
        val message = response.d()?.x() ?: response.f()
        val code = response.b()
        // Order matters: 410 must come before the 400..499 range, since when takes the first
        // match. Codes below 400, such as 302, fall through to MessageException.
        return when (code) {
            410 -> ExpiredException()
            in 400..499 -> ApiException(message)
            in 500..Int.MAX_VALUE -> InternalServerException()
            else -> MessageException(response.f())
        }
    }

    /**
     * Only ConnectException is replaced, with a fixed message; every other throwable is returned
     * as is.
     */
    override fun wrapThrowable(throwable: Throwable): Throwable {
        if (throwable is ConnectException) {
            return ConnectException("Can not connect to server, please try again.")
        }
        return throwable
    }

}
