/*
 * Holds one detected face: the source image's id, name, time and path, a cropped bitmap, box and
 * landmark arrays, and a selection flag. The companion DiffUtil callback lets a list adapter match
 * rows by id and then compare their contents.
 */
package app.listeners

import android.graphics.Bitmap
import androidx.recyclerview.widget.DiffUtil

data class DetectedFace(
    val id: Long,
    val displayName: String,
    val captureTime: Long,
    val croppedFace: Bitmap?,
    val bbox: FloatArray,
    val kps: FloatArray,
    val imagePath: String,
    var isSelected: Boolean = false
) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DetectedFace>() {
            override fun areItemsTheSame(
                oldItem: DetectedFace,
                newItem: DetectedFace
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: DetectedFace,
                newItem: DetectedFace
            ): Boolean {
                // Data-class equality compares the FloatArray fields by reference, not by element,
                // and it includes the mutable isSelected flag.
                return oldItem == newItem
            }

        }
    }
}
