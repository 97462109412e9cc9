/*
 * Packages a tutorial dialog's dismissal as a callable no-argument function.
 */
package app.summary.ui

class DismissAction(private val dialog: TutorialDialog) : () -> Unit {

    override fun invoke() {
        dialog.dismiss()
    }

}
