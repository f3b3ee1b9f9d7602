package android.support.di

import injection.Scope
import kotlin.reflect.KClass

/**
 * Define fun get dependency inject
 * share: mode share factory
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class InjectBy(val clazz: KClass<Any>, val share: Scope = Scope.None)
