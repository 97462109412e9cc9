/*
 * Computes an embedding for the face the user confirmed, stores it on the face view model, logs an
 * analytics event carrying the elapsed time, and then navigates to the similar-photos screen. The
 * embedding is stored before navigating, so it is already set when the navigation call runs.
 */
package app.listeners

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.SelectFaceFragment
import com.google.firebase.analytics.FirebaseAnalytics

class ConfirmFaceAction(
    private val fragment: SelectFaceFragment,
    private val face: DetectedFace
) {
    suspend fun run() {
        val startTime = System.currentTimeMillis()

        // This cast throws ClassCastException if the fragment's faceViewModel is not a
        // SelectFaceViewModel.
        val vm = (fragment.faceViewModel as SelectFaceViewModel)
        val e = fragment.albumViewModel.faceRepository.extractEmbedding(
            fragment.albumViewModel.faceDetector.model,
            face.imagePath, face.bbox, face.kps
        )
        vm.embedding = e

        val duration = System.currentTimeMillis() - startTime

        // Send Firebase analytics event
        val bundle = Bundle().apply {
            putString("source", "Android")
            // Integer division gives whole seconds, truncated: 2500 ms is logged as 2.
            putLong("duration", duration / 1000)
        }
        FirebaseAnalytics.getInstance(fragment.requireContext())
            .logEvent("ai_album_finding_baby_photo", bundle)

        // Continue to "similar photos" screen
        fragment.findNavController().navigate(R.id.action_selectFaceFragment_to_findSimilarFragment)
    }
}
