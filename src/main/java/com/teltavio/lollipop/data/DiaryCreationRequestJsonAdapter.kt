/*
 * Reads and writes DiaryCreationRequest as a flat JSON object of six string fields through Moshi.
 * fromJson walks the object once, sends each recognized key through one shared String adapter into
 * a local variable, and skips all other keys. It then builds the object with the plain constructor
 * or with the Kotlin defaults constructor, depending on whether tone and celebration arrived.
 * toJson writes all six fields back in a fixed order, and the only state kept between calls is the
 * lazily cached defaults constructor.
 */
package com.teltavio.lollipop.data

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// ktlint-disable max-line-length
@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "LocalVariableName")
class DiaryCreationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DiaryCreationRequest>() {
    /**
     * Key order here fixes the indexes selectName returns, so the when branches below must be
     * renumbered together with any added or moved key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("camera_id", "user_id", "image", "tone", "celebration", "lang")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "camera_id")

    /**
     * Looked up on the first call that needs defaults and reused after that; concurrent first
     * calls may each look it up, which only repeats the reflection work.
     */
    @Volatile
    private var constructorRef: Constructor<DiaryCreationRequest>? = null

    override fun fromJson(reader: JsonReader): DiaryCreationRequest {
        var camera_id: String? = null
        var user_id: String? = null
        var image: String? = null
        var tone: String? = null
        var celebration: String? = null
        var lang: String? = null
        // One bit per constructor parameter, all set at the start; a set bit asks the defaults
        // constructor to use that parameter's default, and only bits 3 (tone) and 4 (celebration)
        // are ever cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means a key not in options; its name and value are both skipped so
            // unknown fields never fail the read, and a key seen twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for a known key throws at once, while an absent key is
                // only caught after the loop.
                0 ->
                    camera_id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("camera_id", "camera_id", reader)

                1 ->
                    user_id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("user_id", "user_id", reader)

                2 ->
                    image = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("image", "image", reader)

                // Clearing bit 3 records that tone came from the JSON, so the defaults constructor
                // must not replace it.
                3 -> {
                    tone = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tone", "tone", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    celebration = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("celebration", "celebration", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 ->
                    lang = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lang", "lang", reader)
            }
        }
        reader.endObject()
        // Both bits cleared gives -1 & 0xfffffff7 & 0xffffffef = 0xffffffe7, which means tone and
        // celebration were read as non-null, so the casts below hold and the plain constructor is
        // enough.
        if (mask0 == 0xffffffe7.toInt()) {
            return DiaryCreationRequest(
                camera_id = camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
                user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
                image = image ?: throw Util.missingProperty("image", "image", reader),
                tone = tone as String,
                celebration = celebration as String,
                lang = lang ?: throw Util.missingProperty("lang", "lang", reader)
            )
        } else {
            // Example: if only tone was present, mask0 stays 0xfffffff7 with bit 4 still set, so
            // celebration gets its default and the null passed for it is ignored; the trailing
            // null fills the marker parameter the defaults constructor signature requires.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DiaryCreationRequest> =
                this.constructorRef ?: (DiaryCreationRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
            return localConstructor.newInstance(
                camera_id ?: throw Util.missingProperty("camera_id", "camera_id", reader),
                user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
                image ?: throw Util.missingProperty("image", "image", reader),
                tone,
                celebration,
                lang ?: throw Util.missingProperty("lang", "lang", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DiaryCreationRequest?) {
        // Null input is rejected rather than written as JSON null; callers that need null go
        // through nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // tone and celebration are always written, even when they hold their default values.
        writer.beginObject()
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.camera_id)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.user_id)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("tone")
        stringAdapter.toJson(writer, value.tone)
        writer.name("celebration")
        stringAdapter.toJson(writer, value.celebration)
        writer.name("lang")
        stringAdapter.toJson(writer, value.lang)
        writer.endObject()
    }

    /**
     * 49 is only an initial capacity for the builder.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter")
            append('(')
            append("DiaryCreationRequest")
            append(')')
        }
}
