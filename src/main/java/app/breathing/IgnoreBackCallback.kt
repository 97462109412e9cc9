package app.breathing

/**
 * Back-press handler that does nothing, so the user stays on this screen.
 */
object IgnoreBackCallback : Function1<androidx.activity.OnBackPressedCallback, Unit> {
    override fun invoke(it: androidx.activity.OnBackPressedCallback) {
        // do nothing to avoid user going back
    }
}
