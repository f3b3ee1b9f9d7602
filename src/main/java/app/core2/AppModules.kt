package app.core2

import android.app.Application
import android.content.Context
import di.DependencyConfig

/** What constructor injection cannot build by itself. */
object AppModules {
    private val appModule: DependencyConfig.() -> Unit = {
        provide(Application::class.java) { application }
        provide(Context::class.java) { application }
    }

    val allModules: List<DependencyConfig.() -> Unit> = listOf(appModule)
}
