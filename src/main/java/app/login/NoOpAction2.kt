/*
 * Callback that does nothing, used as a dialog action that needs no follow-up.
 */
package app.login

object NoOpAction2 : () -> Unit {
    override fun invoke() {

    }
}
