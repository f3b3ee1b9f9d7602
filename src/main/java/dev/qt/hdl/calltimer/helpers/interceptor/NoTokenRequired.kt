/*
 * Marks functions with a value-less annotation kept at runtime, so reflection can detect it.
 */
package dev.qt.hdl.calltimer.helpers.interceptor

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoTokenRequired
