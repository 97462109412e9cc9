/*
 * Packs a 256 by 148 bitmap into a direct float buffer in native byte order, with three floats per
 * pixel for red, green and blue (0 to 255), then recycles the bitmap.
 */
package app.breathing

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

suspend fun convertBitmapToByteBuffer(bitmap: Bitmap): ByteBuffer {
    val row = 256
    val col = 148
    val num_iter = row * col
    val bytesPerChannel = 4
    // 256 * 148 = 37,888 pixels, times 3 channels, times 4 bytes per float, gives 454,656 bytes.
    val numberOfByteBuffer = num_iter * 3 * bytesPerChannel
    val byteBuffer = ByteBuffer.allocateDirect(numberOfByteBuffer)
    byteBuffer.order(ByteOrder.nativeOrder())
    val intValues = IntArray(row * col)
    // The array holds 37,888 entries, so the bitmap must not have more pixels than that.
    bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    var pixel = 0
    for (i in 0 until row) {
        for (j in 0 until col) {
            val `val` = intValues[pixel++]
            byteBuffer.putFloat(((`val` shr 16 and 0xFF).toFloat()))
            byteBuffer.putFloat(((`val` shr 8 and 0xFF).toFloat()))
            byteBuffer.putFloat(((`val` and 0xFF).toFloat()))
        }
    }
    // Recycled here, so callers must not use the bitmap after this call.
    bitmap.recycle()
    return byteBuffer
}
