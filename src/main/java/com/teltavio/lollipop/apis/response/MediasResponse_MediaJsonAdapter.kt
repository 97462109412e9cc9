/*
 * Converts a MediasResponse.Media to and from its JSON object. fromJson reads the seven known keys
 * in any order, skips unknown ones, and uses a bit mask to record which of the six defaulted
 * properties arrived. capture_time has no default and no bit, and if it is absent fromJson throws
 * missingProperty. When all six defaulted keys are present, fromJson calls the public constructor;
 * otherwise it finds the synthetic defaults constructor by reflection once, caches it in
 * constructorRef and calls it with the mask. toJson writes every property under its JSON name in a
 * fixed order.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MediasResponse_MediaJsonAdapter(moshi: Moshi) : JsonAdapter<MediasResponse.Media>() {
    /**
     * Each position here is the index that selectName returns, and it must stay aligned with the
     * when branches and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "tag", "size",
            "media_name", "key", "original_key", "capture_time")

    /**
     * Shared by objectId, tag and media_name; keyFileAdapter likewise serves both key and
     * original_key.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "objectId")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.java, emptySet(), "fileSizeInBytes")

    private val keyFileAdapter: JsonAdapter<MediasResponse.Media.KeyFile> =
            moshi.adapter(MediasResponse.Media.KeyFile::class.java, emptySet(),
                    "thumbnailImageKeyFile")

    private val dateAdapter: JsonAdapter<MediasResponse.Media.Date> =
            moshi.adapter(MediasResponse.Media.Date::class.java, emptySet(), "captureTime")

    /**
     * Filled when the first object with a missing key is parsed and reused afterwards; it is
     * volatile so other threads see it, and a race costs only a second lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MediasResponse.Media>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MediasResponse.Media)"

    override fun fromJson(reader: JsonReader): MediasResponse.Media {
        var objectId: String? = null
        var tag: String? = null
        var fileSizeInBytes: Long = 0L
        var fileName: String? = null
        var thumbnailImageKeyFile: MediasResponse.Media.KeyFile? = null
        var originalImageKeyFile: MediasResponse.Media.KeyFile? = null
        var captureTime: MediasResponse.Media.Date? = null
        // Each cleared bit marks a defaulted parameter that was read from the JSON
        var mask = 0xffffffff.toInt()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                            "objectId", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag",
                            reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null for size throws instead of keeping the zero default, because
                    // unexpectedNull is raised before the mask changes.
                    fileSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "fileSizeInBytes", "size", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
                            "media_name", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    thumbnailImageKeyFile = keyFileAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "thumbnailImageKeyFile", "key", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    originalImageKeyFile = keyFileAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "originalImageKeyFile", "original_key", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    // No mask bit is cleared here because captureTime has no default; its presence
                    // is checked after the loop instead.
                    captureTime = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "captureTime", "capture_time", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when bits 0 to 5 are all cleared, meaning every
        // defaulted key was read. For example, an object with only objectId, size and capture_time
        // leaves mask 0xfffffffa, so the reflective branch runs and tag, fileName and both key
        // files take their defaults.
        return if (mask == 0xffffffc0.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            MediasResponse.Media(
                    objectId as String,
                    tag as String,
                    fileSizeInBytes,
                    fileName as String,
                    thumbnailImageKeyFile as MediasResponse.Media.KeyFile,
                    originalImageKeyFile as MediasResponse.Media.KeyFile,
                    captureTime ?: throw Util.missingProperty("captureTime", "capture_time", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MediasResponse.Media> = this.constructorRef
                    ?: MediasResponse.Media::class.java.getDeclaredConstructor(String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, MediasResponse.Media.KeyFile::class.java, MediasResponse.Media.KeyFile::class.java, MediasResponse.Media.Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bit 6 stays set for captureTime, but the synthetic constructor only checks the bits
            // of parameters that have defaults, so the Date passed here is kept; the final null
            // fills the marker parameter.
            localConstructor.newInstance(
                    objectId,
                    tag,
                    fileSizeInBytes,
                    fileName,
                    thumbnailImageKeyFile,
                    originalImageKeyFile,
                    captureTime ?: throw Util.missingProperty("captureTime", "capture_time", reader),
                    mask,
                    null
            )
        }
    }

    /**
     * Writes all seven keys even when their values equal the defaults, so parsing this output with
     * fromJson takes the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value: MediasResponse.Media?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)
        writer.name("size")
        longAdapter.toJson(writer, value.fileSizeInBytes)
        writer.name("media_name")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("key")
        keyFileAdapter.toJson(writer, value.thumbnailImageKeyFile)
        writer.name("original_key")
        keyFileAdapter.toJson(writer, value.originalImageKeyFile)
        writer.name("capture_time")
        dateAdapter.toJson(writer, value.captureTime)
        writer.endObject()
    }
}
