package app.obvetia

import android.view.MenuItem
import android.widget.PopupMenu
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.DialogObveTiaDetailBinding

/**
 * Handles the detail dialog's popup menu: share, save to the phone, or delete the media on screen.
 */
class AlbumDetailMenuListener(
    val fragment: ObveTiaDetailDialogFragment,
    val binding: DialogObveTiaDetailBinding,
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_share_to_cellphone_detail -> {
                fragment.shareImage(binding)
                true
            }
            R.id.menu_save_to_cellphone_detail -> {
                fragment.downloadImage(binding)
                true
            }
            R.id.menu_baby_gallery_detail_delete -> {
                fragment.deleteConfirmDialog.show() // its OK button deletes the media on screen
                true
            }
            else -> false
        }
    }
}
