/*
 * Declares two view models. SelectFaceViewModel only holds state shared across screens: face
 * lists, the chosen face, its embedding, and baby details, with some getters exposing the same
 * objects under other names. SelectFaceViewModel2 runs face detection on the given images as soon
 * as it is created. It splits the flat result into 15-value records, decodes and EXIF-rotates each
 * source image, crops the box, and publishes DetectedFace items through faces. loading and error
 * report progress and failure.
 */
package app.listeners

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

class SelectFaceViewModel(app: Application) : AndroidViewModel(app) {
    // Face detection is done
    var isDetectionDone = false
    // Detected faces are grouped per photo
    val facesByPhoto = mutableMapOf<String, List<MediaStoreImage>>()
    // Face list shown on the screen
    val faceList = ArrayList<MediaStoreImage>()
    // Selected face list
    val selectedFaces = ArrayList<MediaStoreImage>()
    // Selected face embedding
    var embedding: FloatArray? = null
    var photoPath = ""
    var note = ""
    // The album screen calls the grouped photos albumImages and the picked photos selectedImages
    val albumImages get() = facesByPhoto
    val selectedImages get() = faceList
    // AiMagicActivity stores the baby id in note
    val babyId get() = note
    var babyName = ""
    // Photos found by the search, in story order
    val storyImages = ArrayList<MediaStoreImage>()
    // Face picked on the select-face screen
    var selectedFace: DetectedFace? = null

    fun setFaceAndReturn(face: DetectedFace?) {
        selectedFace = face
    }
}

class SelectFaceViewModel2(app: Application, selectedImages: List<MediaStoreImage>) :
    AndroidViewModel(app) {
    // The faces detected in the selected images.
    val faces = MutableLiveData<List<DetectedFace>>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<FaceDetectionError>()
    var selectedFace: DetectedFace? = null
    val faceDetector = FaceModelInstaller(app, FaceModelInstaller.FaceModel.FaceDetector)
    val faceRepository = PhotoInferRepository()

    init {
        // viewModelScope runs on the main dispatcher, which is why LiveData.value can be assigned
        // directly in this block.
        viewModelScope.launch {
            loading.value = true
            val paths = ArrayList<String>()
            selectedImages.forEach {
                paths.add(it.path)
            }
            // Reading paths[0] requires at least one selected image; with an empty list this
            // throws IndexOutOfBoundsException before detection starts.
            val file = File(paths[0])

            val s = paths[0]

            val exists = file.exists()

            val result = faceRepository.detectFaces(
                faceDetector.detectorPath,
                paths.toTypedArray()
            )
            // A null result is reported as GENERAL_ERROR, while an empty result is reported as
            // NO_FACE_DETECTED below.
            if (result == null) {
                loading.value = false
                error.value = FaceDetectionError.GENERAL_ERROR
                return@launch
            }

            // The result holds 15 values per detected face: the image index,
            // 4 box coordinates and 10 landmark coordinates.
            if (result.isEmpty()) {
                loading.value = false
                error.value = FaceDetectionError.NO_FACE_DETECTED
                return@launch
            }

            val detectedFaces = ArrayList<DetectedFace>()
            val n_values = 15
            // Integer division, so 45 values give 3 faces, and any trailing partial record is
            // ignored.
            val face_count = result.size / n_values
            for (i in 0 until face_count) {
                val pos = i * n_values
                // paths was built in the same order as selectedImages, so this index selects the
                // matching entry in both.
                val img_idx = result[pos].toInt()
                // Inclusive ranges give 4 box values and 10 landmark values. For i = 2, pos = 30,
                // the box is 31..34 and the landmarks are 35..44.
                val boxes = result.sliceArray((pos + 1)..(pos + 4))
                val value5s = result.sliceArray((pos + 5)..(pos + 14))
                val file = File(paths[img_idx])
                val filePath = file.absolutePath

                // Decode the image and rotate it upright according to its EXIF orientation.
                var bm: Bitmap? = null
                if (!TextUtils.isEmpty(filePath)) {
                    bm = BitmapFactory.decodeFile(filePath)
                    try {
                        val ei = ExifInterface(filePath)
                        // A missing tag defaults to 0, which maps to no rotation.
                        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                        // EXIF orientation values 6, 3 and 8 mean a rotation of 90, 180 and 270 degrees.
                        val rotation = when (orientation) {
                            6 -> 90
                            3 -> 180
                            8 -> 270
                            else -> 0
                        }
                        // Rotation is about the bitmap's centre, and createBitmap sizes the output
                        // to the rotated bounds, so 90 or 270 degrees swaps width and height.
                        if (0 != rotation && null != bm) {
                            val matrix = Matrix()
                            val x: Float = bm.width / 2.0f
                            val y: Float = bm.height / 2.0f
                            matrix.setRotate(rotation.toFloat(), x, y)
                            // Create a new bitmap from the original using the matrix to specify the
                            // transformation we want.
                            bm = Bitmap.createBitmap(
                                bm,
                                0,
                                0,
                                bm.width,
                                bm.height,
                                matrix,
                                true
                            )
                        }
                    } catch (e: IOException) {
                        // An EXIF read failure leaves bm unrotated, but it is still cropped and
                        // used below.
                        e.printStackTrace()
                    }
                }

                // If decoding returned null, the face is skipped, so faces can hold fewer items
                // than face_count.
                if (null != bm) {
                    var sub: Bitmap
                    val minX = boxes[0]
                    val minY = boxes[1]
                    // Boxes are corner pairs: [10, 20, 110, 170] gives a crop at (10, 20) that is
                    // 100 by 150 pixels.
                    val w = boxes[2] - boxes[0]
                    val h = boxes[3] - boxes[1]
                    val maxWidth = bm.width
                    val maxHeight = bm.height
                    try {
                        sub = Bitmap.createBitmap(
                            bm,
                            minX.toInt(),
                            minY.toInt(),
                            w.toInt(),
                            h.toInt()
                        )
                    } catch (e: Exception) {
                        // createBitmap throws when the rectangle leaves the bitmap or has a size
                        // of zero or less, so the whole image becomes the thumbnail instead.
                        sub = bm
                    }
                    val face = DetectedFace(
                        selectedImages[img_idx].id,
                        selectedImages[img_idx].displayName,
                        selectedImages[img_idx].captureTime,
                        sub,
                        boxes,
                        value5s,
                        paths[img_idx]
                    )
                    detectedFaces.add(face)
                }
            }

            // loading is cleared before the list is published, so observers see the two updates in
            // that order.
            loading.value = false
            faces.value = detectedFaces
        }
    }
}
