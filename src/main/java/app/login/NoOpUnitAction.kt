/*
 * Zero-argument callback whose invoke does nothing when called.
 */
package app.login

object NoOpUnitAction : () -> Unit {
    override fun invoke() {
    }
}
