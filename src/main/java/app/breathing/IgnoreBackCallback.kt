package app.breathing

/**
 * Back-press handler that does nothing, so the user stays on this screen.
 */
object IgnoreBackCallback : Function1<androidx.activity.i_2, Unit> {
    override fun invoke(it: androidx.activity.i_2) {
        // do nothing to avoid user going back
    }
}
