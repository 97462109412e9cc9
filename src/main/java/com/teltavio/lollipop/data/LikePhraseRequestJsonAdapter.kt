/*
 * Converts LikePhraseRequest to and from a JSON object with six keys, all required and none
 * nullable. fromJson fills one local per key while streaming the object and builds the request
 * only after endObject. It throws for the first key that never appeared. The class has no
 * defaults, so there is no mask or reflective constructor. toJson emits the six keys in
 * declaration order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LikePhraseRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseRequest>() {
    /**
     * selectName maps these names to indices 0 to 5 in this order, for example "like_mark" to 4,
     * and the when branches in fromJson rely on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "phrase_id",
        "camera_id",
        "user_id",
        "role",
        "like_mark",
        "saved_at"
    )
    /**
     * Shared by the four string keys phrase_id, camera_id, user_id and role.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "phrase_id")
    /**
     * Boolean::class.java and Long::class.java name the primitive JVM types, so Moshi returns its
     * primitive boolean and long adapters here.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "like_mark")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "saved_at")

    /**
     * Expects the reader at an object; a JSON null, array or other value fails at beginObject.
     */
    override fun fromJson(reader: JsonReader): LikePhraseRequest {
        var phrase_id: String? = null
        var camera_id: String? = null
        var user_id: String? = null
        var role: String? = null
        // Boxed so that null can mean the key was not seen, distinct from a real false.
        var like_mark: Boolean? = null
        var saved_at: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unrecognized key gives -1; a repeated known key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> phrase_id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "phrase_id",
                        "phrase_id",
                        reader
                    )
                1 -> camera_id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "camera_id",
                        "camera_id",
                        reader
                    )
                2 -> user_id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "user_id",
                        "user_id",
                        reader
                    )
                3 -> role =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
                4 -> like_mark =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "like_mark",
                        "like_mark",
                        reader
                    )
                5 -> saved_at =
                    longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "saved_at",
                        "saved_at",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"phrase_id":"p"} alone the check fails at camera_id, the first unset value in
        // argument order.
        return LikePhraseRequest(
            phrase_id = phrase_id ?: throw Util.missingProperty(
                "phrase_id",
                "phrase_id",
                reader
            ),
            camera_id = camera_id ?: throw Util.missingProperty(
                "camera_id",
                "camera_id",
                reader
            ),
            user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
            role = role ?: throw Util.missingProperty("role", "role", reader),
            like_mark = like_mark ?: throw Util.missingProperty("like_mark", "like_mark", reader),
            saved_at = saved_at ?: throw Util.missingProperty("saved_at", "saved_at", reader)
        )
    }

    /**
     * Null input throws rather than writing JSON null; callers must use nullSafe() for that.
     */
    override fun toJson(writer: JsonWriter, value: LikePhraseRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("phrase_id")
        stringAdapter.toJson(writer, value.phrase_id)
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.camera_id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.user_id)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.name("like_mark")
        booleanAdapter.toJson(writer, value.like_mark)
        writer.name("saved_at")
        longAdapter.toJson(writer, value.saved_at)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("LikePhraseRequest").append(')')
    }
}
