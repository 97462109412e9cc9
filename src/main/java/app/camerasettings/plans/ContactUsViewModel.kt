/*
 * Builds and sends a customer-service request with up to three user-chosen images and the user's
 * subscription purchase history attached. On submit, each selected image is decoded, recompressed
 * to JPEG and zipped into the cache directory together with a text entry of purchase history
 * records. The view model then asks the server for an upload URL for that archive and sends one of
 * two mail requests. Every outcome, including failures at each step, is posted to submitResult.
 * The billing connection is opened when the view model is created, is needed by the history query,
 * and is closed in onCleared.
 */
package app.camerasettings.plans

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.SubscriptionContactUs
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.api.ParseClient
import app.api.UploadUrlCallback
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.suspendCoroutine

class ContactUsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Resolved lazily through Koin on the first value access; when no user is signed in, the
     * literal "empty" takes the place of the object id in archive and entry names.
     */
    private val primaryUser = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
    /**
     * Three fixed slots where null means an empty slot; compressImages skips nulls, so the images
     * that are set become zip entries in slot order.
     */
    val imageUris = arrayListOf<Uri?>(null, null, null)
    /**
     * Suffix for image entry names; it is incremented once per image entry and is never reset, so
     * it keeps counting across submissions in this view model.
     */
    private var imageIndex = 0

    /**
     * The first value is success and the second is the server message or error text; postValue
     * keeps only the last of several posts made before the main thread dispatches.
     */
    val submitResult = MutableLiveData<Pair<Boolean, String>>()
    private val billingClientLifecycle = BillingClientLifecycle(app)

    init {
        // A failed connection is only reported; submitMail can still be called afterwards.
        viewModelScope.launch {
            if (!billingClientLifecycle.startConnection())
                submitResult.postValue(Pair(false, "billing client starts connection failed"))
        }
    }

    override fun onCleared() {
        billingClientLifecycle.endConnection()
    }

    /**
     * Gives CustomerService_<objectId>_<14-digit timestamp>.zip at one-second resolution, so two
     * submissions in the same second reuse the file name and the newer archive overwrites the
     * older one.
     */
    private fun createArchiveName(): String {
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val timeStamp = formatter.format(System.currentTimeMillis())
        val objectId = primaryUser.value.currentUser?.objectId ?: "empty"
        return "CustomerService_${objectId}_$timeStamp.zip"
    }

    private suspend fun submitCameraMail(
        context: Context,
        cid: String,
        name: String,
        email: String,
        message: String,
        token: String,
        uploadUrl: String,
        fileSize: Long
    ) {
        // A ClassCastException here is caught by the try block in submitMail and posted as a
        // failure.
        val mApi = (context.applicationContext as LollipopApplication).statusRepository.value
        // The network call runs on the IO dispatcher; this variant is the only one that passes the
        // camera id.
        val response = withContext(Dispatchers.IO) { sendIabSupportMailRequest(mApi.repository, message, cid, email, token, name, uploadUrl, fileSize) }
        if (response.isSuccessful) {
            // A successful response with no body still counts as success, with an empty message.
            val result = (response.body() as SubscriptionContactUs?)?.message ?: ""
            submitResult.postValue(Pair(true, result))
        } else {
            val msg = response.errorBody()?.string() ?: ""
            submitResult.postValue(Pair(false, msg))
        }
        response.raw()
    }

    /**
     * The album variant handles the response the same way but sends no camera id.
     */
    private suspend fun submitAlbumMail(
        context: Context,
        name: String,
        email: String,
        message: String,
        token: String,
        uploadUrl: String,
        fileSize: Long
    ) {
        val mApi = (context.applicationContext as LollipopApplication).statusRepository.value
        val response = withContext(Dispatchers.IO) { sendCustomerServiceMailRequest(mApi.repository, name, email, message, token, uploadUrl, fileSize) }
        if (response.isSuccessful) {
            val result = (response.body() as SubscriptionContactUs?)?.message ?: ""
            submitResult.postValue(Pair(true, result))
        } else {
            val msg = response.errorBody()?.string() ?: ""
            submitResult.postValue(Pair(false, msg))
        }
        response.raw()
    }

    /**
     * Suspends until the callback chain resumes the continuation; submitMail reads the result as
     * URL (null on failure), archive size, and error text.
     */
    private suspend fun requestUploadUrl(context: Context, fileName: String) = suspendCoroutine<Triple<String?, Number, String>> { complete ->
        val cl = ParseClient.getInstance(context)
        // This points at the same cache path that compressImages wrote under fileName.
        val archive = File("${context.cacheDir.absolutePath}/$fileName")
        val formUrl = "${com.teltavio.lollipop.config.AppConfig.baseUrl}/signURLCustomerServicev2"
        // The body has the shape
        // {"files":[{"name":fileName,"contentType":"application/zip"}],"password":...}.
        val postJson = JSONObject()
        val files = JSONArray()
        val file = JSONObject()
        try {
            file.put("name", fileName)
            if (!TextUtils.isEmpty("application/zip")) file.put("contentType", "application/zip")
            files.put(file)
            postJson.put("files", files)
            postJson.put("password", "UPLOAD_PASSWORD_PLACEHOLDER")
        } catch (e: JSONException) {
            // A JSON error is only printed, and the request is still sent with whatever was built.
            e.printStackTrace()
        }
        // If the callback never resumes, submitMail stays suspended; resuming twice would throw
        // IllegalStateException.
        cl.send("signURLCustomerServicev2", formUrl, postJson, UploadUrlCallback(archive, fileName, VersionCheckCallback(complete as kotlin.coroutines.Continuation<Any?>)))
    }

    /**
     * Returns false after posting its own error; submitMail then posts a second message, which may
     * replace it.
     */
    private suspend fun compressImages(context: Context, fileName: String): Boolean {
        val inputStreams = arrayListOf<InputStream>()
        imageUris.forEach {
            if (it != null) {
                val bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(context.contentResolver, it)
                } else {
                    val source: ImageDecoder.Source = ImageDecoder.createSource(context.contentResolver, it)
                    ImageDecoder.decodeBitmap(source)
                }
                if (bitmap != null) {
                    val outPut = ByteArrayOutputStream()
                    // Quality 20 out of 100 trades image detail for a smaller archive.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outPut)
                    inputStreams.add(ByteArrayInputStream(outPut.toByteArray()))
                } else submitResult.postValue(Pair(false, "bitmap is null"))
            }
        }

        // The history stream must be added last, because getEntryName names only the last entry as
        // text.
        getPurchaseHistoryInputStream(inputStreams)

        var outputStream: ZipOutputStream? = null
        var input: BufferedInputStream? = null
        val inputs = inputStreams.toTypedArray()
        try {
            // FileOutputStream truncates any existing archive with the same name.
            outputStream = ZipOutputStream(FileOutputStream("${context.cacheDir.absolutePath}/$fileName"))
            outputStream.setLevel(9)
            for (i in inputs.indices) {
                input = BufferedInputStream(inputs[i], 6144)
                outputStream.putNextEntry(ZipEntry(getEntryName(i, inputs)))
                // Copies in 1 KB chunks until read returns -1; a zero-length history stream
                // produces an empty entry.
                val data = ByteArray(1024)
                var length = input.read(data)
                while (length >= 0) {
                    outputStream.write(data, 0, length)
                    length = input.read(data)
                }
            }
        } catch (e: Exception) {
            // A null exception message becomes the string "null".
            submitResult.postValue(Pair(false, e.message.toString()))
            return false
        } finally {
            // The closes run on success and on failure alike.
            inputs.forEach { it.close() }
            input?.close()
            outputStream?.close()
        }
        return true
    }

    private suspend fun getPurchaseHistoryInputStream(inputStreams: ArrayList<InputStream>) {
        // Suspends until PurchaseHistoryCallback resumes it with the subscription records, or with
        // null.
        val historyRecord = suspendCoroutine<List<PurchaseHistoryRecord?>?> {
            val params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            val client = billingClientLifecycle.billingClient
            client.queryPurchaseHistoryAsync(params, PurchaseHistoryCallback(it, billingClientLifecycle))
        }

        var history = ""
        if (historyRecord != null) {
            for (line in historyRecord.filterNotNull()) {
                // Each record's JSON is followed by a blank line, so records A and B give
                // "A\n\nB\n\n".
                history += line.originalJson + "\n\n"
            }
        }

        // A stream is always added, even an empty one, so the last-entry rule in getEntryName
        // holds.
        inputStreams.add(history.toByteArray().inputStream())
    }

    // The purchase history is always the last stream; all earlier ones are images.
    private fun getEntryName(i: Int, inputs: Array<InputStream>): String = if (i != inputs.size - 1) {
        // The timestamp is taken separately for each entry, so it can differ from the archive
        // name's timestamp.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val timeStamp = formatter.format(System.currentTimeMillis())
        val objectId = primaryUser.value.currentUser?.objectId ?: "empty"
        "CustomerService_${objectId}_${timeStamp}_${imageIndex++}.jpg"
    } else
        "purchase history.txt"

    /**
     * cameraId is used only when isFromAlbum is false.
     */
    fun submitMail(
        context: Context,
        cameraId: String,
        name: String,
        email: String,
        feedback: String,
        recaptchaToken: String,
        isFromAlbum: Boolean
    ) {
        viewModelScope.launch {
            // An empty reCAPTCHA token stops the request before any file work starts.
            if (recaptchaToken.isEmpty()) {
                submitResult.postValue(Pair(false, context.getString(R.string.reCaptcha_validate_failed)))
                return@launch
            }
            try {
                val fileName = createArchiveName()

                // Decoding and zipping are blocking, so they run on the IO dispatcher.
                if (!withContext(Dispatchers.IO) { compressImages(context, fileName) }) {
                    submitResult.postValue(Pair(false, "compress files failed"))
                    return@launch
                }

                requestUploadUrl(context, fileName).let {
                    val url = it.first
                    if (url != null) {
                        // The size arrives as a Number and is widened to Long for the mail
                        // request.
                        val size = it.second.toLong()
                        if (isFromAlbum)
                            submitAlbumMail(context, name, email, feedback, recaptchaToken, url, size)
                        else
                            submitCameraMail(context, cameraId, name, email, feedback, recaptchaToken, url, size)

                    } else submitResult.postValue(Pair(false, it.third))
                }
            } catch (e: Exception) {
                // This also catches CancellationException, so a cancelled submission posts a
                // failure too.
                submitResult.postValue(Pair(false, e.message ?: ""))
            }
        }
    }
}
