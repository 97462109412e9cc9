/*
 * Shows a bottom sheet of actions for one camera and passes the chosen one to a listener. Each
 * option row dismisses the sheet, then runs a small handler object. Two of the options forward the
 * camera id to the first or second listener method, and the object option forwards the object id.
 * Cancel only dismisses the sheet.
 */
package app.diary

import android.content.Context
import android.os.Bundle
import android.view.View
import com.teltavio.lollipop.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class CameraActionSheet(context: Context, val cameraId: String, val objectId: String, val listener: CameraActionListener, val mode: Int) : BottomSheetDialog(context) {

    companion object {
        const val DEFAULT_MODE = 0
    }

    interface CameraActionListener {
        fun onFirstAction(cameraId: String)
        fun onSecondAction(cameraId: String)
        fun onObjectAction(objectId: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.action_sheet_camera)

        // The lookups are null-safe, so if the layout lacks one of these ids, that option simply
        // gets no handler instead of throwing.
        findViewById<View>(R.id.tv_diary_detail)?.setOnClickListener { dismissAndRun(FirstActionHandler()) }
        findViewById<View>(R.id.tv_mediaBrowser)?.setOnClickListener { dismissAndRun(SecondActionHandler()) }
        findViewById<View>(R.id.tv_objectBrowser)?.setOnClickListener { dismissAndRun(ObjectActionHandler()) }
        findViewById<View>(R.id.tv_cancel)?.setOnClickListener { dismiss() }
    }

    /**
     * The dismiss is requested first, and the action then runs synchronously in the same click.
     * The listener is therefore called with the sheet already closing.
     */
    fun dismissAndRun(action: () -> Unit) {
        dismiss()
        action()
    }

    inner class FirstActionHandler : () -> Unit {
        override fun invoke() {
            listener.onFirstAction(cameraId)
        }
    }

    inner class SecondActionHandler : () -> Unit {
        override fun invoke() {
            listener.onSecondAction(cameraId)
        }
    }

    inner class ObjectActionHandler : () -> Unit {
        override fun invoke() {
            listener.onObjectAction(objectId)
        }
    }

}
