/*
 * Collects providers by running module lambdas against one config, and Injector reads the
 * resulting map when it resolves a class.
 */
package di

import android.app.Application
import injection.Scope

/**
 * What the application registers before anything is injected: the instances that constructor
 * injection cannot build (the application context, interfaces, library types).
 */
class DependencyConfig(val application: Application) {
    internal val providers = HashMap<Class<*>, Pair<Scope, () -> Any>>()

    fun modules(modules: List<DependencyConfig.() -> Unit>) {
        modules.forEach { it() }
    }

    fun <T : Any> provide(clazz: Class<T>, share: Scope = Scope.Singleton, create: () -> T) {
        // A second provide for the same class replaces the first, so later modules win.
        providers[clazz] = share to create
    }
}
