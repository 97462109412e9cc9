/*
 * Shows a bottom sheet of per-camera actions and routes each button to the matching Callbacks
 * method, passing the sheet's cameraId. Each click handler builds an inner action object that
 * captures the outer listener and cameraId, and dismissThen closes the sheet before invoking that
 * object. When the view is created, the action row is shown or removed according to showAction.
 */
package app.camera.dialog2

import android.content.Context
import android.os.Bundle
import android.view.View
import com.teltavio.lollipop.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class CameraOptionsSheet(
    context: Context,
    val cameraId: String,
    val showAction: Boolean,
    val listener: Callbacks
) : BottomSheetDialog(context) {


    companion object {
        const val DEFAULT_ID = 0

    }

    interface Callbacks {
        fun onRename(cameraId: String)
        fun onEdit(cameraId: String)
        fun onDelete(cameraId: String)
        fun onMove(cameraId:String)
        fun onShare(cameraId: String)
    }

    /**
     * Each of the five action classes is inner so it can read the outer listener and cameraId, and
     * its invoke forwards exactly one callback.
     */
    inner class RenameAction : () -> Unit {
        override fun invoke() {
            listener.onRename(cameraId)
        }
    }

    inner class EditAction : () -> Unit {
        override fun invoke() {
            listener.onEdit(cameraId)
        }
    }
    inner class DeleteAction : () -> Unit {
        override fun invoke() {
            listener.onDelete(cameraId)
        }
    }
    inner class MoveAction : () -> Unit {
        override fun invoke() {
            listener.onMove(cameraId)
        }
    }
    inner class ShareAction : () -> Unit {
        override fun invoke() {
            listener.onShare(cameraId)
        }
    }



    // Helper to dismiss dialog first, then run the action
    fun dismissThen(action: () -> Unit) {
        // Dismissal runs first, so a callback that opens another dialog or switches screens does
        // so only after this sheet has started closing.
        dismiss()
        action()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_options_dialog)

        // Handle action view visibility
        val actionsView = findViewById<View>(R.id.action_options)
        if (showAction) {
            actionsView?.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE means the hidden actions take no layout space, and the
            // safe call tolerates a layout that lacks this view.
            actionsView?.visibility = View.GONE
        }

        // Rename action
        findViewById<View>(R.id.btn_rename)?.setOnClickListener {
            dismissThen(RenameAction())
        }

        // Edit action
        findViewById<View>(R.id.btn_edit)?.setOnClickListener {
            dismissThen(EditAction())
        }

        // Delete action
        findViewById<View>(R.id.btn_delete)?.setOnClickListener {
            dismissThen(DeleteAction())
        }

        // Move action
        findViewById<View>(R.id.btn_move)?.setOnClickListener {
            dismissThen(MoveAction())
        }

        // Share action
        findViewById<View>(R.id.btn_share)?.setOnClickListener {
            dismissThen(ShareAction())
        }
    }
}
