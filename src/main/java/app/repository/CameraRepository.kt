/*
 * Keeps the content-provider copy of cameras in step with the Parse query results. The fetch
 * methods wrap callback queries in suspendCoroutine. The refresh methods fetch, then write on the
 * IO dispatcher, and record an ApiException to Crashlytics instead of rethrowing it.
 * syncCamerasToDb inserts or updates server cameras, then removes local cameras the server no
 * longer lists, along with their data in every related store. createCameraV2 exposes the server
 * create call as a CompletableFuture for callers outside coroutines.
 */
package app.repository

import android.content.ContentResolver
import android.database.Cursor
import app.network.ApiException
import app.api.ApiResponse
import app.api.ParseClient
import app.api.ServerApi
import app.manager.CoroutineManager
import com.teltavio.lollipop.data.CreateCameraRequest
import com.teltavio.lollipop.data.CreateCameraResponse
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.HashSet
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext

class CameraRepository(
    private val parseClient: ParseClient,
    val cameraApi: ServerApi,
    private val resolver: ContentResolver,
    private val trackingStore: EventRepository,
    private val eventStore: SnapshotFetcher,
    private val sleepStore: RecordRepository,
    private val photoStore: MomentRepository,
    private val feedingStore: VelteNiaRepository,
    private val notificationStore: MelvaVexRepository,
    private val statsStore: InboxRemoteFetcher,
    private val cacheStore: VideoSummaryRepository
) {
    suspend fun fetchCameras(): List<LollipopContent.BabyCamera> {
        // The continuation is cast to Continuation<Any> so ApiCallback can resume it. Whatever
        // value it resumes with is returned as the list, with no type check here.
        return suspendCoroutine { continuation ->
            parseClient.query(
                "getCameras",
                null,
                null,
                null,
                null,
                ApiCallback(continuation as Continuation<Any>)
            )
        }
    }

    suspend fun fetchCameraFromParse(cameraId: String): LollipopContent.BabyCamera {
        // Suspends until CameraFetchCallback resumes. An ApiException delivered to onFailure is
        // thrown from this call.
        return suspendCoroutine { continuation ->
            parseClient.getCamerasById(cameraId, CameraFetchCallback(continuation))
        }
    }

    fun updateCameraInDb(camera: LollipopContent.BabyCamera) {
        // Only rows whose uid equals camera.mUid are changed. A camera with no row yet is not
        // inserted, because the update affects zero rows.
        resolver.update(LollipopContent.BabyCamera.sCameraUri, camera.toContentValues(), "uid=?", arrayOf(camera.mUid))
    }

    suspend fun getCamerasFromDb(): HashSet<LollipopContent.BabyCamera> {
        return withContext(Dispatchers.IO) {
            val parseCameras = HashSet<LollipopContent.BabyCamera>()

            // A null cursor leaves the set empty. Duplicates collapse according to BabyCamera's
            // equals and hashCode.
            resolver.query(
                LollipopContent.BabyCamera.sCameraUri,
                null, null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    parseCameras.add(LollipopContent.BabyCamera(cursor))
                }
            }

            parseCameras
        }
    }

    suspend fun refreshAllCameras() {
        withContext(Dispatchers.IO) {
            // Only ApiException is caught, and other exceptions propagate. On a failed fetch the
            // local table is left as it was.
            try {
                val cameras = fetchCameras()
                syncCamerasToDb(cameras)
            } catch (e: ApiException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    suspend fun refreshCamera(cameraId: String) {
        withContext(Dispatchers.IO) {
            try {
                val camera = fetchCameraFromParse(cameraId)
                updateCameraInDb(camera)
            } catch (e: ApiException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    suspend fun syncCamerasToDb(cameras: List<LollipopContent.BabyCamera>) {
        // Membership is decided by BabyCamera equality, not by uid alone. For example, with server
        // [A, B] and local {B, C}, A is inserted, B updated, and C deleted along with its related
        // data.
        val localCameras = getCamerasFromDb()

        cameras.forEach { parseCamera ->
            if (localCameras.contains(parseCamera)) {
                resolver.update(
                    LollipopContent.BabyCamera.sCameraUri,
                    parseCamera.toContentValues(),
                    "uid=?",
                    arrayOf(parseCamera.mUid)
                )
            } else {
                resolver.insert(
                    LollipopContent.BabyCamera.sCameraUri,
                    parseCamera.toContentValues()
                )
            }
        }

        // Removed uids are gathered so the per-store cleanup runs once, as a batch, after the
        // loop. With no removals the list is empty.
        val cameraIdsToDelete = mutableListOf<String>()
        localCameras.forEach { localCamera ->
            if (!cameras.contains(localCamera)) {
                resolver.delete(
                    LollipopContent.BabyCamera.sCameraUri,
                    "uid=?",
                    arrayOf(localCamera.mUid)
                )
                // Events are deleted here through the provider by camera_id. The eventDao cleanup
                // later is a separate step.
                resolver.delete(
                    LollipopContent.Event.EVENT_URI,
                    "camera_id=?",
                    arrayOf(localCamera.mUid)
                )
                cameraIdsToDelete.add(localCamera.mUid)
            }
        }

        deleteRelatedDataByCameraIds(cameraIdsToDelete)
    }

    suspend fun getCurrentUser(stringId: String): LollipopContent.BabyCamera? {
        // The query runs synchronously on the caller's dispatcher, so resume is called before the
        // block returns. The result is null when there is no cursor or no matching row.
        return suspendCoroutine { continuation ->
            resolver.query(
                LollipopContent.BabyCamera.sCameraUri,
                null,
                "uid = ?", arrayOf(stringId),
                null,
            ).use { cursor: Cursor? ->
                if (cursor != null) {
                    // Only the first matching row is used.
                    if (cursor.moveToFirst()) {
                        // 将查询结果的第一行解析成 BabyCamera 对象并返回
                        val cameraEvent = LollipopContent.BabyCamera(cursor)
                        continuation.resume(cameraEvent)
                    } else {
                        continuation.resume(null)
                    }
                } else {
                    continuation.resume(null)
                }
            }
        }
    }


    /**
     * camera bind server api
     */
    fun createCameraV2(
        cameraName: String,
        timezone: String,
        bluetooth_name: String,
        hash_mac: String,
        model: String,
        babyId: String
    ): CompletableFuture<ApiResponse<CreateCameraResponse>> {
        // The future runs in the scope CoroutineManager.scopeFor(this) gives for this repository.
        // It completes with the status code and body wrapped together in ApiResponse.
        return CoroutineManager.scopeFor(this).future {
            val request =
                CreateCameraRequest(
                    cameraName,
                    timezone,
                    bluetooth_name,
                    hash_mac,
                    model,
                    babyId
                )
            cameraApi.createCamera(request).let { ApiResponse<CreateCameraResponse>(it.code(), it.body()) }
        }
    }

    /**
     * Delete related data in local db.
     */
    suspend fun deleteRelatedDataByCameraIds(cameraIds: List<String>) {
        // The deletions run in this fixed order, and if one throws, the later stores are not
        // cleared. Only the notificationStore call is moved to the IO dispatcher; the rest run in
        // the caller's context.
        trackingStore.eventDao.deleteByCameraIds(cameraIds)

        eventStore.snapshotDao.deleteByCameraIds(cameraIds)

        sleepStore.recordDao.deleteByCameraIds(cameraIds)

        photoStore.deleteMomentsByCameraIds(cameraIds)

        feedingStore.velteNiaDao.deleteByCameraIds(cameraIds)

        withContext(Dispatchers.IO) {
            notificationStore.deleteVisualMediaByCameraIds(cameraIds)
        }

        statsStore.inboxDao.deleteByCameraIds(cameraIds)

        cacheStore.summaryDao.deleteByCameraIds(cameraIds)
    }
}
