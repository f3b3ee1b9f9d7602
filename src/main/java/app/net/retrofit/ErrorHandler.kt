/*
 * Maps error responses and transport failures to exceptions that are thrown.
 */
package app.net.retrofit

import retrofit2.Response

interface ErrorHandler{
    fun createException(response : Response<*>) : Throwable
    fun wrapThrowable(throwable : Throwable) : Throwable
}
