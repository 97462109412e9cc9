/*
 * Runs an album's story upload as a series of steps over rows in the upload-media table, each row
 * carrying a process step that moves from initial through thumbnail generated, story created,
 * media uploaded and tag created, or to failed. createStories asks the API for one story per
 * capture date and stores the returned ids and upload URLs; processAlbumMedia then PUTs both image
 * files for each row and confirms their keys, starting tag creation after ten successes; createTag
 * sends uploaded rows to tagging one story at a time. runUpload reads the table for the
 * last-opened album, turns the step counts into a percentage and passes it to the listeners. When
 * that percentage is exactly 100, notifyOnProgress logs an analytics event, resets the run state
 * and empties the table.
 */
package app.manager

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.api.AlbumMediaApi
import app.repository.AlbumRepository
import app.repository.CameraPreferences
import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.CreateStoryPostBody
import com.teltavio.lollipop.data.misc.TaggingTaskReport
import com.teltavio.lollipop.data.room.dao.StoryUploadMediaDao
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.toDbEntity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class StoryUploadTaskManager(
    val context: Context,
    val albumRepositoryLocal: ParsePrimaryUserManager,
    val storyApi: AlbumMediaApi,
    val albumSource: AlbumRepository,
    private val storyUploadMediaDao: StoryUploadMediaDao,
    private val currentAlbum: CameraPreferences
) {
    val logTag: String = "StoryUploadTaskManager"
    // The upload-media table, as the upload steps outside this class reach it.
    val mediaDao get() = storyUploadMediaDao
    /**
     * 1200000 ms is 20 minutes.
     */
    val timeoutMillis = 1200000L
    /**
     * A copy-on-write list, so the forEach in notifyOnProgress walks a snapshot and attach or
     * detach calls made during delivery do not disturb it.
     */
    val listeners: CopyOnWriteArrayList<Listener> = CopyOnWriteArrayList()
    private val ioScope = CoroutineManager.singleThreadScopeFor(this)
    val mainScope = CoroutineManager.scopeFor(this)

    /**
     * Both maps are emptied when progress reaches 100.
     */
    var pendingUploadCounts = ConcurrentHashMap<String, Int>()
    var pendingTagCounts = ConcurrentHashMap<String, Int>()

    /**
     * Cleared when progress reaches 100.
     */
    var uploadRunning = false


    /**
     * Zero means no start time is recorded; the analytics event at 100% is logged only when this
     * is above zero, and it is reset to zero afterwards.
     */
    var startTimeMillis = 0L

    /**
     * If still active when progress reaches 100, this job is cancelled.
     */
    var job: Job? = null

    /**
     * Returns silently when there is no current album, so listeners get no callback in that case.
     */
    suspend fun runUpload() {
        //Get current album
        val album = findCurrentAlbum() ?: return

        val mediaList = withContext(Dispatchers.IO) { estimateStoryUploadMediaList(album) }
        mediaList.forEach { media ->
            media.toString()
        }

        val totalCount = mediaList.size
        // An empty table means there is nothing to report, so the no-task notice is sent and no
        // progress is computed.
        if (totalCount==0) {
            //Finished
            ioScope.launch { notifyOnNoUploadTaskExisted() }
            return
        }

        val mediaUploadedList = mediaList.filter { it.processStep == StoryUploadMedia.ProcessStep.STEP_MEDIA_UPLOADED }
        val tagCreatedList = mediaList.filter { it.processStep == StoryUploadMedia.ProcessStep.STEP_TAG_CREATED }
        val failedList = mediaList.filter { it.processStep == StoryUploadMedia.ProcessStep.STEP_FAILED }

        // NETWORK_ISSUE wins if any failed row has it; otherwise any failure is OTHER.
        val failureReason = when {
            failedList.isEmpty() -> StoryUploadMedia.FailureReason.NONE
            failedList.any { it.failureReason==StoryUploadMedia.FailureReason.NETWORK_ISSUE } -> StoryUploadMedia.FailureReason.NETWORK_ISSUE
            else -> StoryUploadMedia.FailureReason.OTHER
        }
        // An uploaded row counts 0.3, tagged and failed rows count 1, and rows in earlier steps
        // count 0; e.g. 10 rows with 5 uploaded, 3 tagged and 1 failed give (1.5+3+1)/10*100 = 55.
        // Reaching 100 needs every row tagged or failed, and toInt truncates.
        val progress = ( min(100.0, (mediaUploadedList.size*0.3+tagCreatedList.size+failedList.size)/totalCount*100.0F)).toInt()
        notifyOnProgress(
            progress,
            totalCount,
            mediaUploadedList.size,
            tagCreatedList.size,
            failedList.size,
            failureReason,
            loadStoryUploadMediaList(album.objectId)
        )
    }

    fun notifyOnProgress(
        progress: Int,
        totalCount: Int,
        uploadedCount: Int,
        tagCreatedCount: Int,
        failedCount: Int,
        failureReason: StoryUploadMedia.FailureReason,
        storyUploadMediaList: List<StoryUploadMedia>
    ) {
        // Listeners get every progress value; the completion work below runs only at exactly 100.
        ioScope.launch {
            listeners.forEach {
                it.onProgress(progress, totalCount, storyUploadMediaList)
            }
        }
        mainScope.launch {
            if (progress ==100) {
                job?.let {
                    if (it.isActive) {
                        it.cancel(null)
                    }
                }

                // Duration is sent in whole seconds, and the photo count covers uploaded plus
                // tagged rows.
                if (startTimeMillis>0L ) {
                    if (failedCount>0) {
                        FirebaseAnalytics.getInstance(context).logEvent("ai_album_uploading_failure",
                            Bundle().apply {
                                putString("source", "Android")
                                putLong("duration", (System.currentTimeMillis()-startTimeMillis)/1000)
                                putLong("uploading_photo_count", (uploadedCount + tagCreatedCount).toLong())
                                putLong("failing_photo_count", failedCount.toLong())
                            }
                        )
                    } else {
                        FirebaseAnalytics.getInstance(context).logEvent("ai_album_uploading_success",
                            Bundle().apply {
                                putString("source", "Android")
                                putLong("duration", (System.currentTimeMillis()-startTimeMillis)/1000)
                                putLong("uploading_photo_count", (uploadedCount + tagCreatedCount).toLong())
                            }
                        )
                    }
                }

                startTimeMillis = 0L

                uploadRunning = false

                // Called with NONE too when nothing failed, so the completion notice is sent on
                // success as well.
                reportFailure(failureReason)

                //Clear the data
                storyUploadMediaDao.clear()
                // The table was cleared just above, so the next runUpload finds no rows and
                // reports that no task exists.
                pendingUploadCounts.clear()
                pendingTagCounts.clear()
            }
        }

    }

    /**
     * Returns NONE only when both files were PUT with code 200 and the media update call
     * succeeded; a missing URL, unreadable content type or missing file gives OTHER before any
     * network call.
     */
    private suspend fun uploadImage(media: StoryUploadMedia):StoryUploadMedia.FailureReason {
        // Only the original's upload URL is checked here; an empty thumbnail URL reaches
        // Request.Builder.
        if (media.originalImageFileInfo.imageUploadUrl.isEmpty()) {
            return StoryUploadMedia.FailureReason.OTHER
        }

        val mediaTypeOriginalImage = media.originalImageFileInfo.imageFileContentType.toMediaTypeOrNull() ?: return StoryUploadMedia.FailureReason.OTHER
        val requestOriginalImageFile = File(media.originalImageFileInfo.imageFilePath)
        if (!requestOriginalImageFile.exists()) {
            return StoryUploadMedia.FailureReason.OTHER
        }

        val mediaTypeThumbnail = media.thumbnailImageFileInfo.imageFileContentType.toMediaTypeOrNull() ?: return StoryUploadMedia.FailureReason.OTHER
        val requestThumbnailImageFile = File(media.thumbnailImageFileInfo.imageFilePath)
        if (!requestThumbnailImageFile.exists()) {
            return StoryUploadMedia.FailureReason.OTHER
        }

        // A new client is built for each media, with 60-second connect, read and write timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        val requestBodyOriginalImage = RequestBody.create(mediaTypeOriginalImage, requestOriginalImageFile)
        val requestOriginalImage: Request = Request.Builder()
            .url(media.originalImageFileInfo.imageUploadUrl)
            .put(requestBodyOriginalImage)
            .build()

        // Each response is closed at once because only its status code is read later. An
        // IOException on the original returns before the thumbnail is sent.
        val responseUploadOriginalImage = try {
            FirebasePerfOkHttpClient.execute(client.newCall(requestOriginalImage)).also { it.close() }
        } catch (e: IOException) {
            return StoryUploadMedia.FailureReason.NETWORK_ISSUE
        }

        val requestBodyThumbnailImage = RequestBody.create(mediaTypeThumbnail, requestThumbnailImageFile)
        val requestThumbnailImage: Request = Request.Builder()
            .url(media.thumbnailImageFileInfo.imageUploadUrl)
            .put(requestBodyThumbnailImage)
            .build()

        val responseUploadThumbnailImage = try {
            FirebasePerfOkHttpClient.execute(client.newCall(requestThumbnailImage)).also { it.close() }
        } catch (e: IOException) {
            return StoryUploadMedia.FailureReason.NETWORK_ISSUE
        }

        //Call update media API
        val keys = JSONObject()
        keys.put("original_key", media.originalImageFileInfo.imageKey)
        keys.put("key", media.thumbnailImageFileInfo.imageKey)

        // This call is made whatever status codes the two PUTs returned; the codes are compared
        // only after it succeeds.
        val result = storyApi.updateMedia(
            media.mediaId,
            RequestBody.create(
                "text/json".toMediaTypeOrNull(), keys.toString()
            )
        )

        return when (result) {
            is ApiResult.Error -> {
                result.exception.toString()
                result.response?.code()
                result.response?.errorBody()?.string()
                StoryUploadMedia.FailureReason.NETWORK_ISSUE
            }
            is ApiResult.Loading -> {
                StoryUploadMedia.FailureReason.NETWORK_ISSUE
            }
            is ApiResult.Success -> {
                if (responseUploadOriginalImage.code == 200 && responseUploadThumbnailImage.code == 200) {
                    StoryUploadMedia.FailureReason.NONE
                } else {
                    StoryUploadMedia.FailureReason.NETWORK_ISSUE
                }
            }
        }
    }

    /**
     * Uploads rows one at a time, in table order. Only rows at STEP_STORY_CREATED are touched;
     * other rows are left as they are.
     */
    suspend fun processAlbumMedia(album: AlbumData) {
        val batchSize = 10
        var batchCreatTag = false

        val modifiedMediaList = ArrayList<StoryUploadMedia>()
        val failureMediaList = ArrayList<StoryUploadMedia>()
        loadStoryUploadMediaList(album.objectId).forEachIndexed { _, media ->
            val step = media.processStep
            if (step == StoryUploadMedia.ProcessStep.STEP_STORY_CREATED) {
                val result = uploadImage(media)
                when (result) {
                    StoryUploadMedia.FailureReason.NONE -> {
                        modifiedMediaList.add(media.copy(
                            processStep = StoryUploadMedia.ProcessStep.STEP_MEDIA_UPLOADED,
                            failureReason = result
                        ))
                    }
                    StoryUploadMedia.FailureReason.NETWORK_ISSUE,
                    StoryUploadMedia.FailureReason.OTHER -> {
                        // A failed row is marked with its reason, and the server-side media is
                        // deleted; the delete result is not checked.
                        failureMediaList.add(media.copy(
                            processStep = StoryUploadMedia.ProcessStep.STEP_FAILED,
                            failureReason = result
                        ))
                        //Try to remove it from REST API
                        storyApi.deleteMedia(media.mediaId)
                    }
                }
            }

            // When the tenth successful upload is reached, those rows are written first, because
            // createTag reads the table, and tagging then starts for them. batchCreatTag limits
            // this to once per call, so later successes are only written below and are not tagged
            // here.
            if (!batchCreatTag && modifiedMediaList.size==batchSize) {
                storyUploadMediaDao.upsertAll(modifiedMediaList.map { it.toDbEntity() })
                createTag(album, true)
                modifiedMediaList.clear()
                batchCreatTag = true
            }
        }

        // Remaining successes and all failures are saved only after the whole list has been
        // processed.
        storyUploadMediaDao.upsertAll(modifiedMediaList.map { it.toDbEntity() })
        storyUploadMediaDao.upsertAll(failureMediaList.map { it.toDbEntity() })
    }

    /**
     * Groups uploaded rows by story and hands each group to createTagWithOneStory on
     * Dispatchers.IO, one story after another.
     */
    suspend fun createTag(album: AlbumData, forceCreateTag: Boolean) {
        loadStoryUploadMediaList(album.objectId).filter { it.processStep==StoryUploadMedia.ProcessStep.STEP_MEDIA_UPLOADED }.groupBy { it.storyId }.forEach {
            val mediaList = it.value
            val storyId = it.key

            withContext(Dispatchers.IO) { createTagWithOneStory(mediaList, album, forceCreateTag, storyId) }
        }
    }

    /**
     * Removes rows still at STEP_INITIAL, one delete per row.
     */
    suspend fun deleteInitialMedia(album: AlbumData) {
        val initialMediaList = loadStoryUploadMediaList(album.objectId).filter { it.processStep== StoryUploadMedia.ProcessStep.STEP_INITIAL }
        initialMediaList.forEach {
            storyUploadMediaDao.delete(it.toDbEntity())
        }
    }

    /**
     * Sends one createStory request per distinct storyDateInMillis among thumbnail-generated rows.
     * E.g. four rows over two dates give two requests, each with its rows' summed original sizes.
     */
    suspend fun createStories(album: AlbumData) {
        //Group the medias by story date

        loadStoryUploadMediaList(album.objectId).filter { it.processStep== StoryUploadMedia.ProcessStep.STEP_THUMBNAIL_GENERATED }.groupBy { it.storyDateInMillis }.forEach {
            val mediaList = it.value
            //Create stories
            val response = storyApi.createStory(
                CreateStoryPostBody(
                    album.objectId,
                    album.babyObjectId,
                    it.key,
                    mediaList.sumOf {  it.originalImageFileInfo.imageFileSizeInBytes },
                    mediaList.map { CreateStoryPostBody.Media(
                        it.originalImageFileInfo.imageFileName,
                        it.originalImageFileInfo.imageFileContentType,
                        it.originalImageFileInfo.imageFileSizeInBytes,
                        it.headIndex,
                        it.capturedTimeInMillis
                    ) }
                )
            )

            // Error and Loading both mark every row of the date group as failed with
            // NETWORK_ISSUE.
            when(response) {
                is ApiResult.Error -> {
                    val error = response.exception
                    val code = response.response?.code()
                    val errorBody = response.response?.errorBody()?.string()
                    error.toString()
                    code
                    errorBody
                    //Mark the medias as failed
                    storyUploadMediaDao.upsertAll(mediaList.map { it.copy(processStep = StoryUploadMedia.ProcessStep.STEP_FAILED, failureReason = StoryUploadMedia.FailureReason.NETWORK_ISSUE).toDbEntity() })
                }
                is ApiResult.Success -> {
                    val result = response.data

                    val modifiedMediaList = ArrayList<StoryUploadMedia>()
                    // Returned media are matched to rows by original file name. A row with no
                    // match is left at STEP_THUMBNAIL_GENERATED, and rows sharing a file name all
                    // take the first matching entry.
                    mediaList.forEach { media ->
                        val m = result.result.mediaList.firstOrNull { it.fileName==media.originalImageFileInfo.imageFileName } ?: return@forEach
                        modifiedMediaList.add(
                            media.copy(
                                processStep = StoryUploadMedia.ProcessStep.STEP_STORY_CREATED,
                                storyId = result.result.storyId,
                                mediaId = m.objectId,
                                originalImageFileInfo = media.originalImageFileInfo.copy(imageKey = m.originalImageKey, imageUploadUrl = m.originalImageUploadUrl),
                                thumbnailImageFileInfo = media.thumbnailImageFileInfo.copy(imageKey = m.thumbnailImageKey, imageUploadUrl = m.thumbnailImageUploadUrl)
                            )
                        )
                    }

                    //Update to database
                    storyUploadMediaDao.upsertAll(modifiedMediaList.map { it.toDbEntity() })
                }
                is ApiResult.Loading -> {
                    storyUploadMediaDao.upsertAll(mediaList.map { it.copy(processStep = StoryUploadMedia.ProcessStep.STEP_FAILED, failureReason = StoryUploadMedia.FailureReason.NETWORK_ISSUE).toDbEntity() })
                }
            }
        }

    }

    /**
     * Returns null when no album id is stored or when no listed album has that id.
     */
    fun findCurrentAlbum(): AlbumData? {
        //Get the current album
        val albumId = currentAlbum.lastOpenedAlbumId
        if (albumId.isEmpty()) {
            return null
        }

        //Get the album
        return albumSource.getAlbums().firstOrNull { it.objectId==albumId }
    }

    /**
     * True when the album has at least one row in the table, whatever its step.
     */
    suspend fun isUploadTaskExisted(albumId: String) = loadStoryUploadMediaList(albumId).isNotEmpty()

    /**
     * Reads on Dispatchers.IO and unwraps each entity into its StoryUploadMedia.
     */
    suspend fun loadStoryUploadMediaList(albumId: String) = withContext (Dispatchers.IO) { storyUploadMediaDao.loadAllBy(albumId).map { it.storyUploadMedia } }

    /**
     * A tagging report from the socket: the media it names are marked tagged and progress is sent.
     */
    fun notifyTagCreated(report: TaggingTaskReport) {
        ioScope.launch { NotifyTagCreatedContinuation(this@StoryUploadTaskManager, report)() }
    }

    /**
     * The completion notice runs on ioScope, apart from the mainScope work that calls this.
     */
    fun reportFailure(reason: StoryUploadMedia.FailureReason) {
        reason.toString()
        ioScope.launch { notifyOnUploadTaskCompleted(reason) }
    }

    /**
     * addIfAbsent keeps a repeated attach from doubling callbacks. Since runUpload follows in the
     * same coroutine, the new listener is already registered when the current progress or no-task
     * notice is sent.
     */
    fun attachListener(listener: Listener) {
        ioScope.launch {
            listeners.addIfAbsent(listener)

            runUpload()
        }
    }

    /**
     * Removal is also launched, so progress launched before it may still reach this listener.
     */
    fun detachListener(listener: Listener) {
        ioScope.launch { listeners.remove(listener) }
    }


    interface Listener {
        /**
         * progress is 0 to 100 as computed in runUpload, totalCount is the number of rows for the
         * album, and list is the table's rows at that moment.
         */
        fun onProgress(progress: Int, totalCount: Int, list: List<StoryUploadMedia>)
        fun onFinished()
        fun onFailed(reason: StoryUploadMedia.FailureReason)
    }

    data class InitData(
        val fileName: String,
        val contentUri: Uri,
        val headIndex: Int,
        val storyDateInMillis: Long,
        val capturedTimeInMillis: Long
    )
}
