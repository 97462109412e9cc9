/*
 * Forwards a model path and image paths to PhotoInfer.detectFaces, returning its result.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.PhotoInfer

suspend fun detectFaces(modelPath: String, imagePaths: Array<String>): FloatArray? {
    return PhotoInfer.detectFaces(modelPath, imagePaths)
}
