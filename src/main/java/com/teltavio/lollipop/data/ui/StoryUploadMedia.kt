package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonClass
import com.teltavio.lollipop.data.room.entity.StoryUploadMediaDbEntity

/**
 * Moshi generates this adapter at build time. Properties missing from the JSON take the defaults
 * below, so a record without capturedTimeInMillis gets the time it was decoded, not the time it
 * was captured.
 */
@JsonClass(generateAdapter = true)
data class StoryUploadMedia(

    /**
     * [ProcessStep] records the step of the upload workflow.
     */
    var processStep: ProcessStep = ProcessStep.STEP_INITIAL,

    val albumId: String,

    /**
     * Name of the file used for display.
     */
    val fileDisplayName: String,

    /**
     * ID string of the story the uploaded media belongs to.
     */
    var storyId: String = "",

    /**
     * Date of the story in milliseconds.
     */
    var storyDateInMillis: Long = 0L,

    var taskId: String = "",

    /**
     * ID string of the uploaded media.
     */
    var mediaId: String = "",

    /**
     * Unix timestamp in milliseconds when the media is captured.
     */
    val capturedTimeInMillis: Long = System.currentTimeMillis(),

    val headIndex: Int = 0,

    val originalImageFileInfo: ImageFileInfo = ImageFileInfo(),

    val thumbnailImageFileInfo: ImageFileInfo = ImageFileInfo(),

    var failureReason: FailureReason = FailureReason.NONE,

    /**
     * Tags specified for the media.
     */
    val tagList: List<String> = emptyList()
) {
    /**
     * Moshi stores enum constants by name, so renaming a constant here or in FailureReason stops
     * JSON saved under the old name from being read.
     */
    enum class ProcessStep {
        STEP_INITIAL,
        STEP_THUMBNAIL_GENERATED,
        STEP_STORY_CREATED,
        STEP_MEDIA_UPLOADED,
        STEP_TAG_CREATING,
        STEP_TAG_CREATED,
        STEP_FAILED
    }

    enum class FailureReason {
        NONE,
        NETWORK_ISSUE,
        OTHER
    }

    @JsonClass(generateAdapter = true)
    data class ImageFileInfo(
        var imageFileName: String = "",
        var imageFilePath: String = "",
        var imageFileContentType: String = "",
        var imageFileSizeInBytes: Long = 0,
        var imageKey: String = "",
        var imageUploadUrl: String = "",
        var imagePreviewUrl: String = ""
    )
}

/**
 * Row key: albumId "a1", date 1000 and name "x.jpg" give "a1_1000_x.jpg".
 */
fun StoryUploadMedia.getDbRowId() = "${albumId}_${storyDateInMillis}_${fileDisplayName}"

fun StoryUploadMedia.toDbEntity() = StoryUploadMediaDbEntity(getDbRowId(), this)
