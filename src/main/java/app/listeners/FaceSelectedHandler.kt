/*
 * A function object that records the picked face on the album view model and enables the Done
 * button, even when the face is null.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.SelectFaceFragment
import com.teltavio.lollipop.databinding.LoadingBinding

class FaceSelectedHandler(
    private val fragment: SelectFaceFragment,
    private val binding: LoadingBinding
) : Function1<DetectedFace?, Unit> {
    override operator fun invoke(face: DetectedFace?) {
        fragment.albumViewModel.selectedFace = face
        binding.btnDone.isEnabled = true
    }
}
