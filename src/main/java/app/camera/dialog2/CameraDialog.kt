/*
 * Shows a bottom sheet whose cancel button closes the sheet and then passes the camera id given at
 * construction to the listener.
 */
package app.camera.dialog2

import android.content.Context
import android.os.Bundle
import android.view.View
import com.teltavio.lollipop.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class CameraDialog(
    context: Context,
    val cameraId: String,
    val listener: OnCameraSelectedListener
) : BottomSheetDialog(context) {

    companion object {
        const val DEFAULT_ID = 0
    }

    interface OnCameraSelectedListener {
        fun onCameraSelected(cameraId: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_dialog)
        val btnCancel = findViewById<View>(R.id.btn_cancel)
        btnCancel?.setOnClickListener {
            // Dismissal comes before the callback, so the listener runs while the sheet is already
            // closing.
            dismiss()
            listener.onCameraSelected(cameraId)
        }
    }
}
