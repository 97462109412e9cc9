/*
 * Offers a camera entry and an album entry and reports the pick to a listener found at attach
 * time, first in the parent fragment and then in the host context. The item list depends on
 * whether the device reports a camera feature. The click handler maps the position back to one of
 * the two callbacks and then dismisses the dialog.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.teltavio.lollipop.R

class ChoosePhotoDialog : DialogFragment() {

  companion object {

  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: ChoosePhotoListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The parent fragment takes priority over the host context, and attach throws if neither
    // implements the listener.
    listener = if (parentFragment is ChoosePhotoListener) {
      parentFragment as ChoosePhotoListener
    } else if (context is ChoosePhotoListener) {
      context
    } else {
      throw RuntimeException("$context must implement ChoosePhotoDialog.OnFragmentInteractionListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    cache.clear()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // A null context yields false here, so only the album entry is offered.
    val cameraOn = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true
    // Without a camera only the album entry is offered
    val items = if (cameraOn) {
      resources.getStringArray(R.array.choose_photo_dialog)
    } else {
      val text = getString(R.string.choose_photo_dialog_text)
      arrayOf(text)
    }
    return AlertDialog.Builder(requireContext(), R.style.DialogTheme_Alert_SnoozeDialogFragment)
        .setTitle(getString(R.string.choose_photo_dialog_title))
        .setItems(items) { dialog, which ->
          listener?.apply {
            // With one item, the only position is 0 and it is the album entry, so the size check
            // has to come before the position check.
            if (items.size == 1) {
              onAlbumSelected()
            } else {
              if (0 == which) {
                onCameraSelected()
              } else {
                onAlbumSelected()
              }
            }
          }
          dialog.dismiss()
        }
        .create()
  }

  interface ChoosePhotoListener {

    fun onCameraSelected()

    fun onAlbumSelected()

  }
}
