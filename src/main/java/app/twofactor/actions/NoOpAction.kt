/*
 * A shared callback that takes no arguments and does nothing.
 */
package app.twofactor.actions

object NoOpAction : () -> Unit {
  override fun invoke() = Unit
}
