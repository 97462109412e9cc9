/*
 * Copies three bundled model files from the app assets into the cache directory when constructed,
 * so later code can open them by plain file path. The enum supplies each asset path, and the
 * constructor's model argument is not read. Any failure while copying is rethrown wrapped in a
 * RuntimeException, so a constructed instance means all three copies returned.
 */
package app.listeners

import android.content.Context
import app.util.MiscUtils

class FaceModelInstaller(app: Context, model: FaceModel) {

    val detectorPath: String = app.cacheDir.toString() + "/detector.mnn"
    val recognizerPath: String = app.cacheDir.toString() + "/recognizer.mnn"
    val similarityPath: String = app.cacheDir.toString() + "/similarity.mnn"
    // The model that turns a detected face into its embedding
    val model: String get() = recognizerPath

    init {
        try {
            MiscUtils.copyAssetToFile(app, FaceModel.FaceDetector.assetPath, detectorPath)
            MiscUtils.copyAssetToFile(app, FaceModel.Embedding.assetPath, recognizerPath)
            MiscUtils.copyAssetToFile(app, FaceModel.Similarity.assetPath, similarityPath)
        } catch (e: Throwable) {
            val msg = e.message
            throw RuntimeException(e)
        }
    }

    /**
     * Input size, mean and norm are set only for Embedding; the detector and similarity entries
     * carry zeros.
     */
    enum class FaceModel(
        val assetPath: String,
        val inputWidth: Int,
        val inputHeight: Int,
        val configMean: Float,
        val configNorm: Float
    ) {
        Embedding(
            "photoInfer/w600k_mbf.mnn",
            112,
            112,
            127.5f,
            0.0078431377f
        ),
        FaceDetector("photoInfer/det_500m_640.mnn", 0, 0, 0.0f, 0.0f),
        Similarity("photoInfer/20231026_similarity_yolox_nano.mnn", 0, 0, 0.0f, 0.0f)
    }
}
