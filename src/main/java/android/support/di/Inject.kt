package android.support.di

import injection.Scope

/**
 * Define fun get dependency inject
 * share: mode share factory
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Inject(val share: Scope = Scope.None)
