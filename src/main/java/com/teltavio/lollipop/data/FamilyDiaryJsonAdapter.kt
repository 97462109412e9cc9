/*
 * Converts between a JSON object and a FamilyDiary that has eight required fields: seven strings
 * and a nested Image. fromJson reads the object once and routes each key through the options table
 * into a local slot. It builds the FamilyDiary only after the object closes, so the checks for
 * missing keys run at the end. toJson writes the same eight keys back in a fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FamilyDiaryJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FamilyDiary>() {

    /**
     * The position of each name is the index that selectName returns, so the when branches 0 to 7
     * in fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "camera_id", "content", "createdAt", "image", "objectId", "title", "updatedAt", "user_id")

    /**
     * One String adapter serves all seven string fields for both reading and writing. A null
     * result is rejected at each call site, not here.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "camera_id")

    /**
     * The nested image object goes through whatever adapter moshi supplies for Image.
     */
    private val imageAdapter: JsonAdapter<Image> = moshi.adapter(Image::class.java, emptySet(), "image")

    override fun fromJson(reader: JsonReader): FamilyDiary {
        // Each slot starts null, so after the loop null means the key never appeared. A key seen
        // twice keeps its last value.
        var camera_id: String? = null
        var content: String? = null
        var createdAt: String? = null
        var image: Image? = null
        var objectId: String? = null
        var title: String? = null
        var updatedAt: String? = null
        var user_id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null, such as "camera_id": null, throws through unexpectedNull
                // at once instead of leaving the slot empty.
                0 -> camera_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera_id", "camera_id", reader)

                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)

                2 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)

                3 -> image = imageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)

                4 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)

                5 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)

                6 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)

                7 -> user_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id", "user_id", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the unknown key and skipValue drops its whole value,
                    // including nested objects. An extra key such as "likes": [1,2] is therefore
                    // ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here. A body without "image" is read to its end and then
        // throws via missingProperty.
        return FamilyDiary(
                camera_id = camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
                content = content ?: throw Util.missingProperty("content", "content", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                image = image ?: throw Util.missingProperty("image", "image", reader),
                objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FamilyDiary?) {
        if (value_ == null) {
            // A null value throws here instead of being written as JSON null. Callers that need
            // null output wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("camera_id")
        stringAdapter.toJson(writer, value_.camera_id)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.user_id)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FamilyDiary)"
    }
}
