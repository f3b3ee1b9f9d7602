/*
 * Adds an Authorization header to each outgoing request unless the Retrofit method behind it
 * carries NoTokenRequired.
 */
package dev.qt.hdl.calltimer.helpers.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

/** Sends the Play access token as a Bearer header on every API method not marked [NoTokenRequired]. */
class TokenInterceptor(private val token: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Retrofit tags its requests with an Invocation, and a request without one gets the header
        // too.
        val method = request.tag(Invocation::class.java)?.method()
        if (method?.isAnnotationPresent(NoTokenRequired::class.java) == true) return chain.proceed(request)
        // token is called for each request, so each one sends the current value.
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer ${token()}").build())
    }
}
