/*
 * Wraps PhotoInfer's face detection, face embedding, similarity and baby-image search as suspend
 * functions that run on Dispatchers.IO, so the caller's thread is not blocked during inference.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.PhotoInfer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhotoInferRepository {

    suspend fun findFaceEmbedding(modelPath: String, imagePath: String, faceBBox: FloatArray, kps: FloatArray): FloatArray {
        return withContext(Dispatchers.IO) {
            PhotoInfer.findFaceEmbedding(modelPath, imagePath, faceBBox, kps)
        }
    }

    suspend fun detectFaces(modelPath: String, imagePaths: Array<String>): FloatArray? {
        return withContext(Dispatchers.IO) {
            // The full name calls the top-level detectFaces wrapper; an unqualified call would
            // resolve to this member and recurse.
            app.listeners.detectFaces(modelPath, imagePaths)
        }
    }

    suspend fun extractEmbedding(modelPath: String, imagePath: String, faceBBox: FloatArray, kps: FloatArray): FloatArray {
        // No withContext here, since findFaceEmbedding already switches to Dispatchers.IO.
        return findFaceEmbedding(modelPath, imagePath, faceBBox, kps)
    }

    suspend fun findSimilarity(modelPath: String, imagePath: String): FloatArray {
        return withContext(Dispatchers.IO) {
            PhotoInfer.findSimilarity(modelPath, imagePath)
        }
    }

    suspend fun searchBabyImages(
        detectorModelPath: String,
        recognizerModelPath: String,
        imagePaths: Array<String>,
        selectedEmbedding: FloatArray
    ): IntArray {
        return withContext(Dispatchers.IO) {
            PhotoInfer.searchBabyImages(detectorModelPath, recognizerModelPath, imagePaths, selectedEmbedding)
        }
    }
}
