/*
 * A shared no-argument callback whose invoke does nothing.
 */
package app.listeners

object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
