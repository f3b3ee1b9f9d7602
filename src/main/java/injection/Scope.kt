/*
 * Injector maps these values to no cache, one application-wide cache, or a cache keyed by the
 * owner or by its activity.
 */
package injection

/**
 * How long one injected instance is shared:
 * None: a new instance on each injection; Singleton: one for the application;
 * Activity: one per activity; Fragment: one per fragment, or per activity when the owner is an
 * activity; FragmentOrActivity: one per owner, fragment or activity.
 */
enum class Scope {
    None, Singleton, Activity, Fragment, FragmentOrActivity
}
