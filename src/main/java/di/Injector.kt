/*
 * Resolves classes for injection while holding one lock on the Injector object. get takes a scope
 * from the configured provider or the class's annotations, checks the matching cache, and
 * otherwise creates the instance through the provider or reflection. build picks the widest public
 * constructor and fills each parameter through argumentOf, which calls get again, so dependencies
 * are built depth first. dependencies must run first, and running it again drops every cached
 * instance.
 */
package di

import android.app.Application
import android.support.di.Inject
import android.support.di.InjectBy
import androidx.fragment.app.Fragment
import androidx.savedstate.SavedStateRegistryOwner
import injection.Scope
import java.lang.reflect.Constructor
import java.util.WeakHashMap

/**
 * Constructor injection by reflection. A class is built with the instances its constructor asks
 * for; its [Inject] annotation (or a provider of [DependencyConfig]) says how long it is shared.
 */
object Injector {
    private var config: DependencyConfig? = null
    private val singletons = HashMap<Class<*>, Any>()
    /**
     * The owner keys are held weakly, so an owner's map can go once the owner itself is collected.
     */
    private val scoped = WeakHashMap<Any, HashMap<Class<*>, Any>>()

    fun dependencies(app: Application, config: DependencyConfig.() -> Unit) {
        synchronized(this) {
            singletons.clear()
            scoped.clear()
            this.config = DependencyConfig(app).apply(config)
        }
    }

    fun getFactory(): Factory = Factory

    fun <T> inject(owner: Any, clazz: Class<T>): Lazy<T> = lazy { get(clazz, owner) }

    fun <T> inject(clazz: Class<T>): Lazy<T> = lazy { get(clazz, null) }

    fun <T> injectLazy(clazz: Class<T>): Lazy<T> = lazy { get(clazz, null) }

    object Factory {
        /**
         * Builds a new instance on each call and keeps it in no cache; the owner can fill the
         * instance's constructor parameters.
         */
        fun create(modelClass: Class<*>, owner: SavedStateRegistryOwner): Any =
            synchronized(Injector) { build(modelClass, owner) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>, owner: Any?): T = synchronized(this) {
        val provider = requireConfig().providers[clazz]
        // The scope comes from the provider first, then InjectBy, then Inject, else None; for
        // example, a class with neither a provider nor an annotation gets a fresh instance on each
        // get.
        val share = provider?.first
            ?: clazz.getAnnotation(InjectBy::class.java)?.share
            ?: clazz.getAnnotation(Inject::class.java)?.share
            ?: Scope.None
        val cache = cacheOf(share, owner)
        cache?.get(clazz)?.let { return it as T }
        val instance = provider?.second?.invoke()
            ?: clazz.getAnnotation(InjectBy::class.java)?.let { build(it.clazz.java, owner) }
            ?: build(clazz, owner)
        // With no cache (Scope.None, or no key because the owner is null), the instance is
        // returned but not kept.
        cache?.put(clazz, instance)
        instance as T
    }

    private fun cacheOf(share: Scope, owner: Any?): HashMap<Class<*>, Any>? {
        val key: Any = when (share) {
            Scope.None -> return null
            Scope.Singleton -> return singletons
            // A fragment's instance is shared through its activity; a fragment with no activity
            // yet is used as the key itself.
            Scope.Activity -> (owner as? Fragment)?.activity ?: owner
            Scope.Fragment, Scope.FragmentOrActivity -> owner
        } ?: return null
        return scoped.getOrPut(key) { HashMap() }
    }

    private fun build(clazz: Class<*>, owner: Any?): Any {
        // A Kotlin object keeps its single instance in a static INSTANCE field, which is returned
        // instead of constructing anything.
        clazz.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == clazz }
            ?.let { return it.get(null) }
        // Constructors that carry Kotlin's default-argument marker are skipped, and the one with
        // the most parameters is taken.
        val constructor: Constructor<*> = clazz.constructors
            .filter { !it.isSynthetic && it.parameterTypes.none { p -> p.name == "kotlin.jvm.internal.DefaultConstructorMarker" } }
            .maxByOrNull { it.parameterCount }
            ?: throw IllegalStateException("${clazz.name} has no public constructor to inject")
        val args = constructor.parameterTypes.map { type -> argumentOf(type, owner) }
        return constructor.newInstance(*args.toTypedArray())
    }

    /** What the modules provide (the application as Context) comes first, then the owner itself. */
    private fun argumentOf(type: Class<*>, owner: Any?): Any? = when {
        // The nested get runs while the lock is already held, which works because JVM monitors are
        // reentrant.
        requireConfig().providers.containsKey(type) -> get(type, owner)
        type.isInstance(owner) -> owner
        owner is Fragment && type.isInstance(owner.activity) -> owner.requireActivity()
        else -> get(type, owner)
    }

    private fun requireConfig(): DependencyConfig =
        config ?: throw IllegalStateException("Injector.dependencies() has not run")
}
