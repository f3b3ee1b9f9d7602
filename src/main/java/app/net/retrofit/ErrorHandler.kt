package app.net.retrofit

import dg.u_2

/**
 * createException maps a response that completed but was rejected; wrapThrowable maps anything
 * thrown while executing.
 */
interface ErrorHandler{
    fun createException(response : u_2<*>) : Throwable
    fun wrapThrowable(throwable : Throwable) : Throwable
}
