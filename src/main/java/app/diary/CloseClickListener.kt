package app.diary

import android.view.View
import app.homepage.actions.AiAlbumVideoDialogFragment

/**
 * Close buttons of dialogs. Variant 8 is the close image of the AI-album video dialog: the dialog
 * goes away and its owner is told.
 */
class CloseClickListener(private val target: Any, private val variant: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (variant) {
            8 -> {
                val dialog = target as AiAlbumVideoDialogFragment
                dialog.dismiss()
                dialog.onCloseButtonClicked()
            }
        }
    }
}
