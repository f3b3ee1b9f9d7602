/*
 * Rebuilds the injector with all app modules, then overrides five API bindings with clients from
 * AppModules.api that reach two local servers on 127.0.0.1. The authentication and subscription
 * APIs go to the GoogleServicesStandIn port, and the three time APIs go to the TimeServicesStandIn
 * port. The URLs are built from each running server's port on every call.
 */
package app.ads2

import api.TimezoneDbApi
import api.WorldClockApi
import api.WorldTimeApi
import app.api.AuthenticateApi
import app.api.SubscriptionApi
import app.core2.AppModules
import di.Injector
import org.robolectric.RuntimeEnvironment
import standin.server.GoogleServicesStandIn
import standin.server.TimeServicesStandIn

/** The app's modules with the APIs' base URLs pointed at stand-in servers on free loopback ports. */
fun useStandInServers(google: GoogleServicesStandIn, time: TimeServicesStandIn) {
    val googleUrl = "http://127.0.0.1:${google.port()}/"
    val timeUrl = "http://127.0.0.1:${time.port()}/"
    Injector.dependencies(RuntimeEnvironment.getApplication()) {
        modules(AppModules.allModules)
        provide(AuthenticateApi::class.java) { AppModules.api(googleUrl, AuthenticateApi::class.java) }
        provide(SubscriptionApi::class.java) { AppModules.api(googleUrl, SubscriptionApi::class.java) }
        provide(TimezoneDbApi::class.java) { AppModules.api(timeUrl, TimezoneDbApi::class.java) }
        provide(WorldTimeApi::class.java) { AppModules.api(timeUrl, WorldTimeApi::class.java) }
        provide(WorldClockApi::class.java) { AppModules.api(timeUrl, WorldClockApi::class.java) }
    }
}
