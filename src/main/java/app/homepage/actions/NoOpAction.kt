/*
 * A shared () -> Unit callback whose invocation has no effect.
 */
package app.homepage.actions

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
