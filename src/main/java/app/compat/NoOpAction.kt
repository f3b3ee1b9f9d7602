/*
 * Stateless singleton no-argument function object whose invocation does nothing and returns Unit.
 */
package app.compat

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
