/*
 * Converts CreateStoryPostBody.Media to and from JSON, mapping five JSON keys onto its properties.
 * fromJson accepts the keys in any order and records in a bit mask which ones were present. It
 * then calls either the plain constructor or a cached reflective defaults constructor. toJson
 * always writes all five keys. The three delegate adapters are fetched from the Moshi instance
 * once, when the adapter is built.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateStoryPostBody_MediaJsonAdapter(moshi: Moshi) : JsonAdapter<CreateStoryPostBody.Media>() {

    /**
     * The index of each name here is what selectName returns, so it must match the when branches
     * in fromJson: 0 name, 1 contentType, 2 size, 3 headIdx, 4 captureTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "name",
            "contentType",
            "size",
            "headIdx",
            "captureTime")

    /**
     * This one adapter is shared by name and contentType; the last argument only labels the
     * lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileName")

    /**
     * Shared by size and captureTime.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "fileSizeInBytes")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "headIndex")

    @Volatile
    private var constructorRef: Constructor<CreateStoryPostBody.Media>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CreateStoryPostBody.Media" + ")"
    }

    override fun fromJson(reader: JsonReader): CreateStoryPostBody.Media {
        var fileName: String? = null
        var contentType: String? = null
        // These zero placeholders reach the constructor only when their key is missing, and then
        // the mask tells it to ignore them.
        var fileSizeInBytes: Long? = 0L
        var headIndex: Int? = 0
        var capturedTimeInMillis: Long? = 0L
        // All bits start set and each key read clears its own bit, so a bit still set means that
        // key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key, selectName leaves the name unread, so both the name and
                    // its value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws through unexpectedNull instead of falling back
                    // to a default.
                    fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName", "name", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "contentType", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    fileSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileSizeInBytes", "size", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    headIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headIndex", "headIdx", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    capturedTimeInMillis = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("capturedTimeInMillis", "captureTime", reader)
                    mask0 = mask0 and 16.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has bits 0 to 4 cleared, meaning every key was present. Example: JSON with
        // only name and size clears bits 0 and 2, giving 0xfffffffa. The else branch then runs,
        // and the other three properties take the constructor's defaults.
        return if (mask0 == 0xffffffe0.toInt()) {
            CreateStoryPostBody.Media(fileName as String, contentType as String, fileSizeInBytes!!, headIndex!!, capturedTimeInMillis!!)
        } else {
            val localConstructor: Constructor<CreateStoryPostBody.Media> = this.constructorRef
                    ?: CreateStoryPostBody.Media::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The mask marks which parameters get defaults, and the trailing null fills the marker
            // parameter.
            localConstructor.newInstance( fileName,
                    contentType,
                    fileSizeInBytes,
                    headIndex,
                    capturedTimeInMillis,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateStoryPostBody.Media?) {
        // Null input is rejected; callers who need nulls must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.fileName)

        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)

        writer.name("size")
        longAdapter.toJson(writer, value.fileSizeInBytes)

        writer.name("headIdx")
        intAdapter.toJson(writer, value.headIndex)

        writer.name("captureTime")
        longAdapter.toJson(writer, value.capturedTimeInMillis)

        writer.endObject()
    }
}
