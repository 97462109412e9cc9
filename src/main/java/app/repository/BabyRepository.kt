/*
 * Keeps babies in a local table through BabyDao and sends create, update and delete requests to
 * the server through ServerApi. Reads come from the local table, either once or as a flow, while
 * server calls return their ApiResult to the caller unchanged. refresh copies the server's list
 * into the table and removes local rows the server no longer lists. Most suspend methods switch to
 * Dispatchers.IO, but getBabies and updateBabyRoomTable run on the caller's dispatcher.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaType
import android.content.ContentResolver
import android.text.TextUtils
import android.util.Log
import apiresult.ApiResult
import app.api.ServerApi
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.BabyDao
import com.teltavio.lollipop.data.CreateBabyRequest
import com.teltavio.lollipop.data.CreateBabyResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class BabyRepository(
    private val api: ServerApi,
    val babyDao: BabyDao,
    contentResolver: ContentResolver
) {

    suspend fun createBaby(
        ownerId: String,
        birthday: String,
        dueDay: String,
        gender: Int,
        name: String,
        cameraId: String,
        pictureFile: String
    ): ApiResult<CreateBabyResponse> = withContext(Dispatchers.IO) {
        // Arguments go in by position, so reordering these parameters or the request's constructor
        // could swap same-typed strings without a compile error.
        val body = CreateBabyRequest(ownerId, birthday, dueDay, gender, name, cameraId, pictureFile)
        api.createBaby(body)
    }

    suspend fun deleteBaby(babyId: String): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        api.deleteBaby(babyId)
    }

    suspend fun getBabyByCameraId(id: String): Baby? = withContext(Dispatchers.IO) {
        babyDao.getBabyByCamera(id)
    }

    suspend fun getBaby(babyId: String) = withContext(Dispatchers.IO) {
        babyDao.getBaby(babyId)
    }

    /**
     * Unlike getBaby, this does not switch to Dispatchers.IO, so it runs wherever the caller runs.
     */
    suspend fun getBabies() = babyDao.getBabies()

    fun observeBabyByCamera(id: String) = babyDao.getBabyFlowByCamera(id)

    /**
     * The baby of the given camera, as the stored row changes.
     */
    fun getBabyFlow(cameraId: String) = babyDao.getBabyFlowByCamera(cameraId)

    suspend fun refresh() {

        withContext(Dispatchers.IO) {
            val start = System.currentTimeMillis()
            // The local rows are read before the server call, so the deletion below compares
            // against what was stored before this refresh.
            val dbResult = babyDao.getBabies()
            when (val result = api.getBabies()) {
                is ApiResult.Success -> {
                    val babies = result.data.results
                    // Insert comes before delete: with local {A, B} and server {A, C}, A and C are
                    // written, then only B is removed.
                    babyDao.insertAll(babies)
                    // drop local babies the server no longer returns
                    babyDao.deleteBabies(dbResult.filter { b ->
                        babies.find { b.objectId == it.objectId } == null
                    })
                }
                is ApiResult.Error -> {
                    // TODO: handle connection error
                    result.exception.toString()
                }
                else -> {}
            }
            // The timing covers the database reads and the network call, and it is logged on
            // success and on error alike.
            val end = System.currentTimeMillis()
            Log.d("BabyRepository", "refresh: spent = ${end - start}")
        }
    }

    suspend fun updateBaby(baby: Baby): ApiResult<ResponseBody> = withContext(Dispatchers.IO) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val json = JSONObject().apply {
            put("baby_name", baby.babyName)
            put("baby_birthday", baby.babyBirthday)
            put("baby_gender", baby.babyGender)
            put("due_day", baby.babyDueDay)
            // The picture object is sent only when the baby has a picture file.
            baby.babyPictureFile?.let { file ->
                put("baby_picture_file", JSONObject().apply {
                    put("__type", "File")
                    put("url", file.url)

                    var fileName: String? = null
                    // The name is the text after the last "/": ".../img/p.jpg" gives "p.jpg". A
                    // null or empty url leaves it null.
                    if (!TextUtils.isEmpty(file.url)) {
                        val urlPieces = (file.url as java.lang.String).split("/")
                        fileName = urlPieces[urlPieces.size - 1]
                    }

                    // org.json drops a key whose value is null, so "name" is left out when there
                    // is no url.
                    put("name", fileName)
                }
                )
            }
        }
        val body = RequestBody.create(mediaType, json.toString())
        api.updateBaby(baby.objectId, body)
    }

    /**
     * This updates only the local row and does nothing if no baby has that id.
     */
    suspend fun updateBabyRoomTable(cameraId: String, babyId: String) {
        val baby = babyDao.getBaby(babyId)
        baby?.let {
            it.cameraId = cameraId
            babyDao.update(it)
        }
    }
}
