/*
 * Passes two similarity float arrays to PhotoInfer.compareSimilarity, returning its Boolean
 * unchanged.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.PhotoInfer

suspend fun compareSimilarity(similarityInfo1: FloatArray, similarityInfo2: FloatArray): Boolean {
    return PhotoInfer.compareSimilarity(similarityInfo1, similarityInfo2)
}
