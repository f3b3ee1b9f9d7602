/*
 * Registers with the dependency config the objects that config cannot construct: the application
 * as the Context, and one Retrofit service per API. Each api call builds a new OkHttpClient and
 * Retrofit, so the five services share no connection pool. The token interceptor gets a lambda
 * that resolves UserSession through Injector when the lambda runs, not when the client is built.
 */
package app.core2

import android.content.Context
import api.TimezoneDbApi
import api.WorldClockApi
import api.WorldTimeApi
import app.ads.UserSession
import app.api.AuthenticateApi
import app.api.SubscriptionApi
import app.net.retrofit.ApiCallAdapterFactory
import app.net.retrofit.HttpErrorMapper
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.helpers.interceptor.TokenInterceptor
import di.DependencyConfig
import di.Injector
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** What constructor injection cannot build by itself. */
object AppModules {
    /**
     * application comes from DependencyConfig, so every Context request resolves to the
     * application and never to an Activity.
     */
    private val appModule: DependencyConfig.() -> Unit = {
        provide(Context::class.java) { application }
    }

    /** The Retrofit APIs; their base URLs are the settings R.string.url_*. */
    private val apiModule: DependencyConfig.() -> Unit = {
        provide(AuthenticateApi::class.java) { api(application.getString(R.string.url_google_oauth), AuthenticateApi::class.java) }
        provide(SubscriptionApi::class.java) { api(application.getString(R.string.url_google_play_api), SubscriptionApi::class.java) }
        provide(TimezoneDbApi::class.java) { api(application.getString(R.string.url_timezonedb), TimezoneDbApi::class.java) }
        provide(WorldTimeApi::class.java) { api(application.getString(R.string.url_worldtime), WorldTimeApi::class.java) }
        provide(WorldClockApi::class.java) { api(application.getString(R.string.url_worldclock), WorldClockApi::class.java) }
    }

    /** One service's API: JSON bodies, ApiCall returns with HTTP errors mapped to app.error, the Play token. */
    fun <T> api(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(TokenInterceptor { Injector.get(UserSession::class.java, null).getSubscriptionToken() })
                .build()
        )
        .addCallAdapterFactory(ApiCallAdapterFactory(HttpErrorMapper()))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    /**
     * apiModule's providers read the same application object that appModule provides as the
     * Context.
     */
    val allModules: List<DependencyConfig.() -> Unit> = listOf(appModule, apiModule)
}
