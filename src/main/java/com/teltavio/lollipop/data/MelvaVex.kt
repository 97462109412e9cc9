/*
 * Flattens Photo and Video records into one media shape tagged by type. Among the URLs, fromPhoto
 * fills only photo_url and leaves name null. fromVideo fills name, preview_url and video_url and
 * leaves photo_url null. Both carry over the record's delete flag as deleted.
 */
package com.teltavio.lollipop.data

import app.util.MiscUtils

data class MelvaVex(
    val type: String,
    val objectId: String,
    val createdAt: String,
    val updatedAt: String,
    val cameraId: String,
    val name: String?,
    val photo_url: String?,
    val preview_url: String?,
    val video_url: String?,
    val deleted: Boolean = false
) {
    companion object {
        const val TYPE_PHOTO = "photo"
        const val TYPE_VIDEO = "gif_video"

        fun fromPhoto(photo: Photo): MelvaVex {
            return MelvaVex(
                TYPE_PHOTO,
                photo.objectId,
                photo.createdAt,
                photo.updatedAt,
                photo.cameraId,
                null,
                photo.photoFile?.url,
                null,
                null,
                photo.deleteFlag
            )
        }

        fun fromVideo(video: Video): MelvaVex {
            return MelvaVex(
                TYPE_VIDEO,
                video.objectId,
                video.createdAt,
                video.updatedAt,
                video.cameraId,
                video.name,
                null,
                video.previewFile?.url,
                video.videoFile?.url,
                video.deleteFlag
            )
        }
    }

    /**
     * These are read-only aliases for photo_url and video_url. mediaCreatedAt below falls back to
     * 0 when parsing createdAt yields null.
     */
    val photo: String?
        get() = photo_url

    val video: String?
        get() = video_url

    // Creation time of the media as a timestamp
    val mediaCreatedAt: Long
        get() = MiscUtils.parseIsoDate(createdAt)?.time ?: 0L
}
