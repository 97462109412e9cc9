/*
 * Memory-maps the bundled mobilnetv2_050.lite asset read-only and returns that mapping, or null if
 * opening or mapping throws.
 */
package app.breathing

import com.teltavio.lollipop.breathing.CameraAngleActivity
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

suspend fun loadModelFile(activity: CameraAngleActivity): MappedByteBuffer? {
    return try {
        val assets = activity.assets
        val modelFilePath = "mobilnetv2_050.lite"
        val fileDescriptor = assets.openFd(modelFilePath)
        fileDescriptor.use {
            FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                val fileChannel = inputStream.channel
                // The offset and declared length locate the asset inside the package file, so only
                // the model's bytes are mapped. The mapping stays usable after use closes the
                // stream and descriptor.
                val startOffset = fileDescriptor.startOffset
                val declaredLength = fileDescriptor.declaredLength
                fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            }
        }
    } catch (e: Exception) {
        null
    }
}
