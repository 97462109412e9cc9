package app.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class SelectFaceViewModel(app: Application) : AndroidViewModel(app) {
    // Face detection is done
    var isDetectionDone = false
    // Detected faces are grouped per photo
    val facesByPhoto = mutableMapOf<String, MutableList<DetectedFace>>()
    // Face list shown on the screen
    val faceList = ArrayList<DetectedFace>()
    // Selected face list
    val selectedFaces = ArrayList<DetectedFace>()
    // Selected face embedding
    var embedding: FloatArray? = null
    /**
     * These are plain fields, not LiveData, so observers get no notice when they change.
     */
    var photoPath = ""
    var note = ""
}
