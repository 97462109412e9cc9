/*
 * Shared no-op callback: invoking it does nothing and returns Unit.
 */
package app.twofactor.actions

object EmptyAction : Function0<Unit> {
    override fun invoke() = Unit
}
