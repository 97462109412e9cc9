/*
 * Converts StoryUploadMedia objects to and from JSON objects for Moshi, with one key per property.
 * fromJson walks the object's keys and matches each against the options table. It decodes each
 * value with the delegate adapter for that property's type, and a bit mask records which of the
 * eleven keys other than albumId and fileDisplayName were read. If all eleven were present it
 * calls the primary constructor directly; otherwise it looks up, caches and invokes the Kotlin
 * synthetic defaults constructor so absent properties take their declared defaults. toJson writes
 * all thirteen properties in the same order as the options table.
 */
package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryUploadMediaJsonAdapter(moshi: Moshi) : JsonAdapter<StoryUploadMedia>() {

    @Volatile
    private var constructorRef: Constructor<StoryUploadMedia>? = null

    /**
     * selectName returns a key's position in this list, so index 0 is processStep and index 12 is
     * tagList; the when branches and mask bits in fromJson depend on this order, so a key added or
     * moved here must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "processStep",
            "albumId",
            "fileDisplayName",
            "storyId",
            "storyDateInMillis",
            "taskId",
            "mediaId",
            "capturedTimeInMillis",
            "headIndex",
            "originalImageFileInfo",
            "thumbnailImageFileInfo",
            "failureReason",
            "tagList"
    )
    /**
     * Each delegate is resolved from the Moshi instance once, when this adapter is built; the last
     * argument names a property only for error messages, so stringAdapter, though created with
     * albumId, serves every String property, and imageFileInfoAdapter serves both image infos.
     */
    private val processStepAdapter: JsonAdapter<StoryUploadMedia.ProcessStep> = moshi.adapter(StoryUploadMedia.ProcessStep::class.java, emptySet(), "processStep")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "albumId")
    /**
     * Requested for primitive long, as intAdapter is for primitive int, matching the primitive
     * parameter types in the defaults constructor signature below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "storyDateInMillis")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "headIndex")
    private val imageFileInfoAdapter: JsonAdapter<StoryUploadMedia.ImageFileInfo> = moshi.adapter(StoryUploadMedia.ImageFileInfo::class.java, emptySet(), "originalImageFileInfo")
    private val failureReasonAdapter: JsonAdapter<StoryUploadMedia.FailureReason> = moshi.adapter(StoryUploadMedia.FailureReason::class.java, emptySet(), "failureReason")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tagList")

    override fun fromJson(reader: JsonReader): StoryUploadMedia {
        // A zero start value is only a placeholder: a primitive property that is never read keeps
        // its mask bit set, and the defaults constructor replaces the placeholder with the
        // declared default.
        var processStep: StoryUploadMedia.ProcessStep? = null
        var albumId: String? = null
        var fileDisplayName: String? = null
        var storyId: String? = null
        var storyDateInMillis = 0L
        var taskId: String? = null
        var mediaId: String? = null
        var capturedTimeInMillis = 0L
        var headIndex = 0
        var originalImageFileInfo: StoryUploadMedia.ImageFileInfo? = null
        var thumbnailImageFileInfo: StoryUploadMedia.ImageFileInfo? = null
        var failureReason: StoryUploadMedia.FailureReason? = null
        var tagList: List<String>? = null
        // A parameter with a default clears its bit once read; the bits still set pick the defaults
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is decoded twice and the later value wins; a JSON null for
            // any known key throws through unexpectedNull instead of being stored.
            when (reader.selectName(options)) {
                0 -> {
                    processStep = processStepAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("processStep", "processStep", reader)
                    // Clearing bit 0 records that processStep, the first constructor parameter,
                    // was read; bit n always lines up with options index n and constructor
                    // parameter n.
                    mask = mask and (1 shl 0).inv()
                }
                // albumId and fileDisplayName clear no mask bit, so bits 1 and 2 stay set even
                // when they are read; if one is absent, missingProperty throws later instead of a
                // default being used.
                1 -> albumId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("albumId", "albumId", reader)
                2 -> fileDisplayName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("fileDisplayName", "fileDisplayName", reader)
                3 -> {
                    storyId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("storyId", "storyId", reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    storyDateInMillis = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("storyDateInMillis", "storyDateInMillis", reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> {
                    taskId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("taskId", "taskId", reader)
                    mask = mask and (1 shl 5).inv()
                }
                6 -> {
                    mediaId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("mediaId", "mediaId", reader)
                    mask = mask and (1 shl 6).inv()
                }
                7 -> {
                    capturedTimeInMillis = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("capturedTimeInMillis", "capturedTimeInMillis", reader)
                    mask = mask and (1 shl 7).inv()
                }
                8 -> {
                    headIndex = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("headIndex", "headIndex", reader)
                    mask = mask and (1 shl 8).inv()
                }
                9 -> {
                    originalImageFileInfo = imageFileInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("originalImageFileInfo", "originalImageFileInfo", reader)
                    mask = mask and (1 shl 9).inv()
                }
                10 -> {
                    thumbnailImageFileInfo = imageFileInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("thumbnailImageFileInfo", "thumbnailImageFileInfo", reader)
                    mask = mask and (1 shl 10).inv()
                }
                11 -> {
                    failureReason = failureReasonAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("failureReason", "failureReason", reader)
                    mask = mask and (1 shl 11).inv()
                }
                12 -> {
                    tagList = listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("tagList", "tagList", reader)
                    mask = mask and (1 shl 12).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName discards the unmatched key and skipValue discards its whole value,
                    // nested objects included, so the next hasNext starts at the following key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for any enclosing
        // adapter.
        reader.endObject()

        // The mask is -1 with bits 0 and 3 through 12 cleared: those bits sum to 1 + 8 + 16 + ...
        // + 4096 = 8185, and -1 - 8185 = -8186. It equals this only when all eleven defaulted
        // properties were read, which is why the casts below never see null.
        if (mask == -8186) {
            // Every parameter with a default was read, so the primary constructor is enough
            return StoryUploadMedia(
                    processStep = processStep as StoryUploadMedia.ProcessStep,
                    albumId = albumId
                            ?: throw Util.missingProperty("albumId", "albumId", reader),
                    fileDisplayName = fileDisplayName
                            ?: throw Util.missingProperty("fileDisplayName", "fileDisplayName", reader),
                    storyId = storyId as String,
                    storyDateInMillis = storyDateInMillis,
                    taskId = taskId as String,
                    mediaId = mediaId as String,
                    capturedTimeInMillis = capturedTimeInMillis,
                    headIndex = headIndex,
                    originalImageFileInfo = originalImageFileInfo as StoryUploadMedia.ImageFileInfo,
                    thumbnailImageFileInfo = thumbnailImageFileInfo as StoryUploadMedia.ImageFileInfo,
                    failureReason = failureReason as StoryUploadMedia.FailureReason,
                    tagList = tagList as List<String>
            )
        }

        // Some defaults are needed: go through the synthetic defaults constructor
        val localConstructor: Constructor<StoryUploadMedia> = this.constructorRef
                ?: StoryUploadMedia::class.java.getDeclaredConstructor(
                        StoryUploadMedia.ProcessStep::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        StoryUploadMedia.ImageFileInfo::class.java,
                        StoryUploadMedia.ImageFileInfo::class.java,
                        StoryUploadMedia.FailureReason::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // Passes the mask after the thirteen values and null for the marker parameter; for each
        // bit still set, the constructor ignores the value given and uses the declared default.
        // For example, a payload without headIndex passes 0 with bit 8 set.
        return localConstructor.newInstance(
                processStep,
                albumId ?: throw Util.missingProperty("albumId", "albumId", reader),
                fileDisplayName ?: throw Util.missingProperty("fileDisplayName", "fileDisplayName", reader),
                storyId,
                storyDateInMillis,
                taskId,
                mediaId,
                capturedTimeInMillis,
                headIndex,
                originalImageFileInfo,
                thumbnailImageFileInfo,
                failureReason,
                tagList,
                mask,
                null
        )
    }

    /**
     * A null value throws at once, so callers needing nulls must wrap this adapter with nullSafe;
     * otherwise every property is written unconditionally in options order, so the output always
     * carries all thirteen keys.
     */
    override fun toJson(writer: JsonWriter, media: StoryUploadMedia?) {
        if (media == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("processStep")
        processStepAdapter.toJson(writer, media.processStep)

        writer.name("albumId")
        stringAdapter.toJson(writer, media.albumId)

        writer.name("fileDisplayName")
        stringAdapter.toJson(writer, media.fileDisplayName)

        writer.name("storyId")
        stringAdapter.toJson(writer, media.storyId)

        writer.name("storyDateInMillis")
        longAdapter.toJson(writer, media.storyDateInMillis)

        writer.name("taskId")
        stringAdapter.toJson(writer, media.taskId)

        writer.name("mediaId")
        stringAdapter.toJson(writer, media.mediaId)

        writer.name("capturedTimeInMillis")
        longAdapter.toJson(writer, media.capturedTimeInMillis)

        writer.name("headIndex")
        intAdapter.toJson(writer, media.headIndex)

        writer.name("originalImageFileInfo")
        imageFileInfoAdapter.toJson(writer, media.originalImageFileInfo)

        writer.name("thumbnailImageFileInfo")
        imageFileInfoAdapter.toJson(writer, media.thumbnailImageFileInfo)

        writer.name("failureReason")
        failureReasonAdapter.toJson(writer, media.failureReason)

        writer.name("tagList")
        listOfStringAdapter.toJson(writer, media.tagList)

        writer.endObject()
    }

    /**
     * Gives the adapter a readable name when it is printed, for example in logs or while
     * debugging.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(StoryUploadMedia)"
    }
}
