/*
 * Uploads a bitmap as a gallery photo for one camera in three steps that run one after another,
 * each bridging a callback API into the suspend function with suspendCoroutine. First the server
 * is asked for a signed upload URL and a new name for a timestamped JPEG file. Then the JPEG bytes
 * are streamed to that URL, and finally a photo object that refers to the uploaded file is
 * created. An exception resumed into any step is thrown out of upload, and the later steps do not
 * run.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.text.format.Time
import android.util.Log
import app.api.FileUploader
import app.api.ParseClient
import app.repository.ApiCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class ScreenshotUploadTask(
    private val context: Context,
    private val cameraId: String,
    private val bitmap: Bitmap
) {

    suspend fun upload(): Int {
        // get img url
        val imageFile = suspendCoroutine<ImageFile> { continuation ->
            val time = Time()
            time.setToNow()
            // The timestamp pattern yields 14 digits, so names take the form fileCAPTURE_ followed
            // by 14 digits and .jpg.
            val fileName = "fileCAPTURE_" + time.format("%Y%m%d%H%M%S") + ".jpg"
            val path = com.teltavio.lollipop.config.AppConfig.baseUrl + "/" + "signURLForGallery"
            val urlRequest = JSONObject()
            val fileArr = JSONObject()
            val fileArrs = JSONArray()
            try {
                fileArr.put("name", fileName)
                val contentType = "image/jpeg"
                if (!TextUtils.isEmpty(contentType)) {
                    fileArr.put("contentType", contentType)
                }
                fileArrs.put(fileArr)
                urlRequest.put("cameraId", cameraId)
                urlRequest.put("files", fileArrs)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ParseClient.getInstance(context).send("signURLForGallery", path, urlRequest, UploadUrlCallback(continuation))
        }

        // upload bitmap
        val stream = ByteArrayOutputStream()
        // The bitmap is compressed to JPEG at quality 70, and the size of the resulting byte array
        // is passed along as the upload length.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        val bitmapData: ByteArray = stream.toByteArray()
        val inputStream: InputStream = ByteArrayInputStream(bitmapData)
        val imgType = "image/jpeg"

        val uploadedFile = suspendCoroutine<ImageFile> {
            FileUploader.uploadStream(inputStream, bitmapData.size, imageFile.newFileName, imageFile.url, imgType, ApiCallback(it as Continuation<Any>))
        }

        // create photo
        val photoFileObject = JSONObject()
        photoFileObject.put("__type", "File")
        photoFileObject.put("name", uploadedFile.newFileName)
        photoFileObject.put("url", uploadedFile.url)

        val params: MutableMap<String, Any?> = HashMap()
        params["camera_id"] = cameraId
        params["delete_flag"] = false
        params["favorite"] = false
        params["photo_type"] = 1
        params["photo_file"] = photoFileObject

        val result = suspendCoroutine<String> {
            ParseClient.getInstance(context).create("createPhoto", params, ObjectIdCallback(it))
        }

        // Log.d returns an int count of bytes written, and that count is what upload returns; the
        // result of the create call only reaches the log.
        return Log.d("ScreenshotUtil", "photo created: $result")
    }

}
