package app.veltenia

import android.view.View
import app.homepage.actions.AiAlbumVideoDialogFragment

/**
 * Action buttons of dialogs. Variant 12 is the try button of the AI-album video dialog: the dialog
 * goes away and its owner's action, if any, runs.
 */
class ButtonClickListener(private val target: Any, private val variant: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (variant) {
            12 -> {
                val dialog = target as AiAlbumVideoDialogFragment
                dialog.dismiss()
                dialog.onActionClicked?.invoke()
            }
        }
    }
}
