/*
 * Copies each picked media item into the app cache, makes a JPEG thumbnail for it, and stores the
 * results as upload records for one album. initUploadTask first resets the manager's timing,
 * running flag, mediaDao and pending counters, then stops if a task already exists for the album.
 * Items are grouped by story date, and each group gets its own cache folder. Each item's copied
 * file is turned into a rotated, 720-pixel thumbnail, decoded from the image itself or from a
 * video frame via videoFrameBitmap. The album's rows are then replaced in mediaDao and the list is
 * reloaded, returning true, or false on any error.
 */
package app.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import androidx.exifinterface.media.ExifInterface
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.toDbEntity
import java.io.File
import java.io.FileOutputStream

/**
 * Supplies the thumbnail source for files BitmapFactory cannot decode. getFrameAtTime() with no
 * time picks a representative frame, and !! throws if none comes back, so initUploadTask returns
 * false. finally releases the retriever on both paths.
 */
private fun videoFrameBitmap(file: File): Bitmap {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(file.absolutePath)
        return retriever.getFrameAtTime()!!
    } finally {
        retriever.release()
    }
}

internal suspend fun StoryUploadTaskManager.initUploadTask(
        albumId: String,
        dataList: List<StoryUploadTaskManager.InitData>
): Boolean {
    // These resets run before the existence check, so a false return for an existing task still
    // leaves mediaDao and both counters cleared.
    startTimeMillis = System.currentTimeMillis()
    uploadRunning = false
    mediaDao.clear()
    pendingTagCounts.clear()
    pendingUploadCounts.clear()

    if (isUploadTaskExisted(albumId)) {
        return false
    }

    try {
        val list = mutableListOf<StoryUploadMedia>()
        // mutableMapOf keeps insertion order, so groups follow each date's first appearance and
        // items keep input order: dates A, B, A give A=[1st, 3rd], B=[2nd].
        val groupMap = mutableMapOf<Long, MutableList<StoryUploadTaskManager.InitData>>()
        dataList.forEach {
            val key = it.storyDateInMillis
            groupMap.getOrPut(key) { mutableListOf() }.add(it)
        }

        for ((key, initDataList) in groupMap) {
            // The group folder is wiped and recreated, so no files from an earlier run under the
            // same date key survive.
            val smallAndVideoFileDir = File(context.cacheDir, "story_upload_task/$key")
            if (smallAndVideoFileDir.exists()) {
                smallAndVideoFileDir.deleteRecursively()
            }
            if (!smallAndVideoFileDir.exists()) {
                smallAndVideoFileDir.mkdirs()
            }

            for (initData in initDataList) {
                // copy video/large file from provider
                val mimeType = context.contentResolver.getType(initData.contentUri) ?: ""
                val videoOrLargeFile = File(smallAndVideoFileDir, initData.fileName)
                videoOrLargeFile.createNewFile()
                val videoOrLargeFileOutputStream = FileOutputStream(videoOrLargeFile)
                // If the provider yields no stream, the copy is left as an empty file; reading
                // stops once read returns 0 or -1.
                context.contentResolver.openInputStream(initData.contentUri)?.use {
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var read = it.read(buffer)
                    while (read > 0) {
                        videoOrLargeFileOutputStream.write(buffer, 0, read)
                        read = it.read(buffer)
                    }
                }
                videoOrLargeFileOutputStream.flush()
                videoOrLargeFileOutputStream.close()

                // start to generate thumbnail
                val baseName = initData.fileName.split(".").first()
                val thumbnailImageName = "${baseName}_thumbnail.jpg"
                // Videos or unreadable EXIF fall to 0 through getDefault, and only the three pure
                // rotations map to angles, so flipped orientations are not rotated.
                val thumbnailImageRotation = kotlin.runCatching {
                    val exifInterface = ExifInterface(videoOrLargeFile)
                    val orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED
                    )

                    when(orientation){
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                }.getOrDefault(0)
                // Only an image with readable EXIF can reach this branch, so it has no video
                // fallback; the source bitmap is recycled once the rotated copy exists.
                val thumbnailImageBitmapOrigin = if (thumbnailImageRotation != 0) {
                    val bitmap = BitmapFactory.decodeFile(videoOrLargeFile.absolutePath)
                    val matrix = Matrix().apply { preRotate(thumbnailImageRotation.toFloat()) }
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    bitmap.recycle()
                    rotatedBitmap
                } else {
                    // decodeFile returns null for data it cannot decode, such as a video, which
                    // sends it to the frame grab.
                    BitmapFactory.decodeFile(videoOrLargeFile.absolutePath)
                            ?: videoFrameBitmap(videoOrLargeFile)
                }
                var thumbnailImageBitmapNew: Bitmap
                // scale the longer side down to 720 pixels
                if (thumbnailImageBitmapOrigin.width > thumbnailImageBitmapOrigin.height) {
                    val scale = (720f / thumbnailImageBitmapOrigin.width)
                    val height = thumbnailImageBitmapOrigin.height * scale
                    thumbnailImageBitmapNew =
                            Bitmap.createScaledBitmap(thumbnailImageBitmapOrigin, 720, height.toInt(), true)
                } else {
                    val scale = (720f / thumbnailImageBitmapOrigin.height)
                    val width = thumbnailImageBitmapOrigin.width * scale
                    thumbnailImageBitmapNew =
                            Bitmap.createScaledBitmap(thumbnailImageBitmapOrigin, width.toInt(), 720, true)
                }

                val thumbnailImageFile = File(smallAndVideoFileDir, thumbnailImageName)
                if (thumbnailImageFile.exists()) {
                    thumbnailImageFile.delete()
                }
                val thumbnailImageFileOutputStream = FileOutputStream(thumbnailImageFile)
                // JPEG at quality 90; the file length is read only after the stream is closed, in
                // the record below.
                thumbnailImageBitmapNew.compress(Bitmap.CompressFormat.JPEG, 90, thumbnailImageFileOutputStream)
                thumbnailImageFileOutputStream.flush()
                thumbnailImageFileOutputStream.close()
                thumbnailImageBitmapOrigin.recycle()
                thumbnailImageBitmapNew.recycle()

                // Each record starts at STEP_THUMBNAIL_GENERATED and takes its story date from the
                // group key, not from the item.
                val task = StoryUploadMedia(
                        processStep = StoryUploadMedia.ProcessStep.STEP_THUMBNAIL_GENERATED,
                        albumId = albumId,
                        fileDisplayName = initData.fileName,
                        storyDateInMillis = key,
                        capturedTimeInMillis = initData.capturedTimeInMillis,
                        headIndex = initData.headIndex,
                        originalImageFileInfo = StoryUploadMedia.ImageFileInfo(
                                imageFileName = initData.fileName,
                                imageFilePath = videoOrLargeFile.absolutePath,
                                imageFileContentType = mimeType,
                                imageFileSizeInBytes = videoOrLargeFile.length()
                        ),
                        thumbnailImageFileInfo = StoryUploadMedia.ImageFileInfo(
                                imageFileName = thumbnailImageName,
                                imageFilePath = thumbnailImageFile.absolutePath,
                                imageFileContentType = "image/jpeg",
                                imageFileSizeInBytes = thumbnailImageFile.length()
                        )
                )
                list.add(task)
            }
        }

        // The database is only touched after every file is processed, and the album's old rows are
        // deleted before the new set is upserted.
        mediaDao.deleteAllBy(albumId)
        mediaDao.upsertAll(list.map { it.toDbEntity() })

        loadStoryUploadMediaList(albumId)

        return true
    } catch (t: Throwable) {
        t.printStackTrace()
        return false
    }
}
