package app.api

import android.content.Context
import app.network.ApiException
import com.teltavio.lollipop.apis.FileUploadListener
import com.teltavio.lollipop.config.AppConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Uploads files to the upload bucket: either with a signed S3 form (policy, signature and the
 * amz fields the server signs for a file name) or by a PUT to a signed URL. Results go to an
 * UploadStateListener as (file name, file url, null) or, on failure, (file name, "", exception).
 */
object FileUploader {
    /** The bucket the signed forms are posted to when the signing answer names none. */
    private val UPLOAD_BUCKET_URL = AppConfig.url("https://upload-bucket.example")
    private const val SIGN_FUNCTION = "signURLParseWithUsagev2"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** POSTs the file as an S3 form under key; the file part goes last, after the signed fields. */
    @JvmStatic
    fun postToS3(
        policy: String, signature: String, date: String, algorithm: String, credential: String,
        encryption: String, uuid: String, key: String, file: File, mimeType: String
    ): Response = postToS3(UPLOAD_BUCKET_URL, policy, signature, date, algorithm, credential, encryption, uuid, key, file, mimeType)

    private fun postToS3(
        url: String, policy: String, signature: String, date: String, algorithm: String, credential: String,
        encryption: String, uuid: String, key: String, file: File, mimeType: String
    ): Response {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("Content-Type", mimeType)
            .addFormDataPart("Policy", policy)
            .addFormDataPart("X-Amz-Signature", signature)
            .addFormDataPart("X-Amz-Date", date)
            .addFormDataPart("X-Amz-Algorithm", algorithm)
            .addFormDataPart("X-Amz-Credential", credential)
            .addFormDataPart("x-amz-server-side-encryption", encryption)
            .addFormDataPart("x-amz-meta-uuid", uuid)
            .addFormDataPart("key", key)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
            .build()
        return client.newCall(Request.Builder().url(url).post(body).build()).execute()
    }

    /**
     * Asks the server to sign an image upload for fileName, then posts the file with that form on
     * a worker thread. The listener gets the stored name and the file's url.
     */
    @JvmStatic
    fun uploadFile(context: Context, file: File, fileName: String, listener: UploadStateListener) {
        uploadFile(context, file, fileName, "image/jpeg", listener)
    }

    /**
     * The signed upload of uploadFile for a file of any content type; the listener hears the end:
     * the stored name and the file's url, or the exception that stopped it.
     */
    @JvmStatic
    fun upload(context: Context, file: File, fileName: String, contentType: String, listener: FileUploadListener) {
        uploadFile(context, file, fileName, contentType, object : UploadStateListener {
            override fun onStarted() {}

            override fun onFailed(fileName: String?, roleId: String?, e: Exception?) {
                listener.onSaveCompleted(fileName, roleId, e)
            }
        })
    }

    /**
     * Like upload, for bytes held in memory: they go to a cache file named fileName, which is deleted
     * once the listener has the result.
     */
    @JvmStatic
    fun uploadBytes(context: Context, data: ByteArray, fileName: String, contentType: String, listener: FileUploadListener) {
        val file = File(context.cacheDir, fileName)
        file.writeBytes(data)
        upload(context, file, fileName, contentType, object : FileUploadListener {
            override fun onProgress(percentDone: Int) = listener.onProgress(percentDone)

            override fun onSaveCompleted(name: String?, url: String?, e: Exception?) {
                file.delete()
                listener.onSaveCompleted(name, url, e)
            }
        })
    }

    /** uploadFile for a file of contentType. */
    @JvmStatic
    fun uploadFile(context: Context, file: File, fileName: String, contentType: String, listener: UploadStateListener) {
        listener.onStarted()
        val request = JSONObject().put(
            "files", JSONArray().put(JSONObject().put("name", fileName).put("contentType", contentType))
        )
        ParseClient.getInstance(context).send(SIGN_FUNCTION, AppConfig.baseUrl + "/" + SIGN_FUNCTION, request,
            object : ParseResultCallback {
                override fun onSuccess(tag: String?, result: Any?) {
                    Thread {
                        try {
                            val signed = (result as JSONObject).getJSONObject("result")
                            val data = signed.getJSONArray("datas").getJSONObject(0)
                            // Newer answers sign each file; older ones keep the shared fields on result.
                            fun field(name: String) = data.optString(name, signed.optString(name))
                            val bucket = field("postUrl").ifEmpty { UPLOAD_BUCKET_URL }
                            val key = field("prefix") + field("nameNew")
                            val response = postToS3(
                                bucket, field("policy"), field("sign"), field("date"), field("alg"),
                                field("cred"), field("enc"), field("uuid"), key, file, contentType
                            )
                            response.use {
                                if (it.isSuccessful) {
                                    listener.onFailed(field("nameNew"), bucket.trimEnd('/') + "/" + key, null)
                                } else {
                                    listener.onFailed(fileName, "", Exception(it.body?.string()))
                                }
                            }
                        } catch (e: Exception) {
                            listener.onFailed(fileName, "", e)
                        }
                    }.start()
                }

                override fun onFailure(tag: String?, e: ApiException) {
                    listener.onFailed(fileName, "", e)
                }
            })
    }

    /**
     * PUTs the stream (size bytes) to a signed url on a worker thread. The listener gets the
     * file name and the url without its signature query.
     */
    @JvmStatic
    fun uploadStream(
        inputStream: InputStream, size: Int, fileName: String, url: String, contentType: String,
        listener: UploadStateListener
    ) {
        listener.onStarted()
        Thread {
            try {
                val bytes = inputStream.use { it.readBytes() }
                val request = Request.Builder().url(url)
                    .put(bytes.toRequestBody(contentType.toMediaTypeOrNull()))
                    .build()
                client.newCall(request).execute().use {
                    if (it.isSuccessful) {
                        listener.onFailed(fileName, url.substringBefore('?'), null)
                    } else {
                        listener.onFailed(fileName, "", Exception(it.body?.string()))
                    }
                }
            } catch (e: Exception) {
                listener.onFailed(fileName, "", e)
            }
        }.start()
    }
}
