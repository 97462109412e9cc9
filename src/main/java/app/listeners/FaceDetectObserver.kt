/*
 * Handles a face-detection result for the face-selection screen. Every result, including null,
 * first clears the adapter's face list. GENERAL_ERROR and NO_FACE_DETECTED each then open an alert
 * with the same title and their own message. Any other value shows nothing.
 */
package app.listeners

import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.SelectFaceFragment
import kotlin.jvm.internal.Lambda

/**
 * Arity 1 matches the single nullable error it is invoked with.
 */
internal class FaceDetectObserver(private val fragment: SelectFaceFragment) :
    Lambda<Unit>(1), Function1<FaceDetectionError?, Unit> {
    override fun invoke(it: FaceDetectionError?) {
        fragment.adapter?.submitList(emptyList())
        when (it) {
            FaceDetectionError.GENERAL_ERROR -> {
                val title = fragment.getString(R.string.common_error_title)
                val msg = fragment.getString(R.string.common_error_message)
                with(SelectFaceFragment) { fragment.showAlertDialog(title, msg) }
            }
            FaceDetectionError.NO_FACE_DETECTED -> {
                val title = fragment.getString(R.string.common_error_title)
                val msg = fragment.getString(R.string.face_detect_observer_text)
                with(SelectFaceFragment) { fragment.showAlertDialog(title, msg) }
            }
            else -> {}
        }
    }
}
