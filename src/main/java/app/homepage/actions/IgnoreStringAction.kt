/*
 * A shared (String) -> Unit callback that ignores its argument.
 */
package app.homepage.actions

internal object IgnoreStringAction : (String) -> Unit {
    override fun invoke(it: String) {
        // Do nothing
    }
}
