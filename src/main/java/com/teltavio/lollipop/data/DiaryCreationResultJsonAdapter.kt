/*
 * Converts DiaryCreationResult to and from a JSON object of seven strings plus a nested image
 * object. fromJson scans the keys once and sends the string fields through one shared String
 * adapter and image through the adapter Moshi resolves for DiaryCreationResult.Image. It then
 * builds the record with its plain constructor, since no field has a default. Unknown keys are
 * skipped, explicit nulls and missing keys both throw, and toJson writes every field in a fixed
 * order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiaryCreationResultJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryCreationResult>() {
    /**
     * Indexes 0 to 7 from selectName follow this order and must match the when branches below;
     * changing one without the other sends values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "objectId", "camera_id", "user_id", "image", "title", "content", "createdAt", "updatedAt"
    )

    /**
     * One String adapter instance serves all seven string fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * Delegates the whole nested object, so its key rules come from whatever adapter Moshi
     * resolves for Image, not from this one.
     */
    private val imageAdapter: JsonAdapter<DiaryCreationResult.Image> =
        moshi.adapter(DiaryCreationResult.Image::class.java, emptySet(), "image")

    /**
     * The locals start as null so that, after the loop, null means the key never appeared; values
     * read as JSON null never reach them because the branches throw first.
     */
    override fun fromJson(reader: JsonReader): DiaryCreationResult {
        var objectId: String? = null
        var camera_id: String? = null
        var user_id: String? = null
        var image: DiaryCreationResult.Image? = null
        var title: String? = null
        var content: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 covers any key outside options, including names that differ only in case or
            // style, such as cameraId, whose values are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 ->
                    objectId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("objectId", "objectId", reader)

                1 ->
                    camera_id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("camera_id", "camera_id", reader)

                2 ->
                    user_id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user_id", "user_id", reader)

                // Reading image consumes the entire nested object, so the loop resumes at the next
                // key of this object.
                3 ->
                    image = imageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("image", "image", reader)

                4 ->
                    title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)

                5 ->
                    content = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)

                6 ->
                    createdAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)

                7 ->
                    updatedAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so with both objectId and title absent the
        // error names objectId.
        return DiaryCreationResult(
            objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
            camera_id = camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
            user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
            image = image ?: throw Util.missingProperty("image", "image", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiaryCreationResult?) {
        // Null is refused; wrap with nullSafe() to emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order regardless of the order they were read in.
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.camera_id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.user_id)
        writer.name("image")
        imageAdapter.toJson(writer, value.image)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter")
            append('(')
            append("DiaryCreationResult")
            append(')')
        }
}
