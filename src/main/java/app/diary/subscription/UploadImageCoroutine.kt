/*
 * Uploads the cached temp image in two steps. First it asks the diary API for signing data for one
 * file entry. Then it posts the file as a multipart form with those signed fields. The key is
 * stored in viewModel.imageKey before the upload starts. Every path posts exactly one value to
 * uploadResult, true only when both steps succeed.
 */
package app.diary.subscription

import app.media.OneShot
import app.repository.diarySignUrlBlock
import com.teltavio.lollipop.data.DiarySignUrlRequest
import com.teltavio.lollipop.data.DiarySignUrlResponse
import com.teltavio.lollipop.data.FileBody
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class UploadImageCoroutine(private val viewModel: DiaryViewModel) {
    suspend operator fun invoke() {
        try {
            val fileBodyArrayList = ArrayList<FileBody>()
            // A single entry for the camera, using JPEG type, the fixed temp file name and
            // "diary"; only the first returned entry is read later.
            fileBodyArrayList.add(FileBody(viewModel.cameraId, "image/jpeg", "LOL_TEMP_IMG.jpg", "diary"))
            val requestBody = DiarySignUrlRequest(fileBodyArrayList)
            // fetch upload key
            val result = diarySignUrlBlock(viewModel.diaryRepository.api, requestBody)
            if (result.isSuccessful) {
                val response = result.body() as DiarySignUrlResponse
                response.toString()
                // The blocking OkHttp call and the file read run on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    // An empty datas list throws here; the outer catch then posts false.
                    val datas = response.result.datas[0]
                    // The key is set before the upload, so it stays set even if the upload fails.
                    viewModel.imageKey = datas.prefix + datas.nameNew
                    val imageKey = viewModel.imageKey
                    val datePolicy = datas.policy
                    val dateSign = datas.sign
                    val enc = datas.enc
                    val cred = datas.cred
                    val alg = datas.alg
                    val date = datas.date
                    val uuid = datas.uuid
                    val path = viewModel.getTempImageFile().path

                    // A new client is built on every call, with 30-second connect, read and write
                    // timeouts.
                    val client = OkHttpClient().newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build()
                    // The form fields carry the signed policy, signature, date, algorithm,
                    // credential, encryption and uuid from the signing response. The key must
                    // equal imageKey. The file part comes last, after all policy fields.
                    val requestBodyUpload = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("Content-Type", "image/jpeg")
                        .addFormDataPart("Policy", datePolicy)
                        .addFormDataPart("X-Amz-Signature", dateSign)
                        .addFormDataPart("X-Amz-Date", date)
                        .addFormDataPart("X-Amz-Algorithm", alg)
                        .addFormDataPart("X-Amz-Credential", cred)
                        .addFormDataPart("x-amz-server-side-encryption", enc)
                        .addFormDataPart("x-amz-meta-uuid", uuid)
                        .addFormDataPart("key", imageKey)
                        .addFormDataPart("file", "LOL_TEMP_IMG.jpg", RequestBody.create("application/octet-stream".toMediaTypeOrNull(), viewModel.getTempImageFile()))
                        .build()
                    val request = Request.Builder()
                        .url(com.teltavio.lollipop.config.AppConfig.url("https://upload-bucket.example"))
                        .method("POST", requestBodyUpload).build()

                    // Blocks until a response arrives or a timeout throws; a throw lands in the
                    // outer catch.
                    val uploadRequestResponse = client.newCall(request).execute()
                    if (uploadRequestResponse.isSuccessful) {
                        // Closing the response releases its connection, since its body is never
                        // read.
                        uploadRequestResponse.close()
                        viewModel.uploadResult.postValue(OneShot(true))
                    } else {
                        val c = uploadRequestResponse.code
                        // Reading the body consumes and closes it; if reading throws, the catch
                        // posts false instead.
                        val b = uploadRequestResponse.body?.string()
                        viewModel.uploadResult.postValue(OneShot(false))
                    }
                }
            }
            else {
                // The signing request itself failed, so no upload is attempted.
                val error = result.code()
                val content = result.errorBody()?.string()
                viewModel.uploadResult.postValue(OneShot(false))
            }
        } catch (e: Exception) {
            e.message
            viewModel.uploadResult.postValue(OneShot(false))
        }
    }
}
