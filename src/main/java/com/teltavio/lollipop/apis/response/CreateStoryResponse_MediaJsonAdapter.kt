/*
 * Reads and writes one media entry of a story response: six string fields mapped from the keys
 * "objectId", "name", "oriKey", "oriUrl", "key" and "url". fromJson matches each key to an index
 * through options, parses the value with one shared String adapter and clears that field's bit in
 * a mask. When all six keys were seen, it calls the constructor directly. Otherwise it calls the
 * reflective default-argument constructor with the mask, so missing fields take their empty-string
 * defaults. toJson writes all six keys in the same fixed order.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateStoryResponse_MediaJsonAdapter(moshi: Moshi) : JsonAdapter<CreateStoryResponse.Media>() {

    /**
     * Order matters: the index selectName returns is both the case number in fromJson and the
     * position of the field's bit, so index 2 ("oriKey") owns bit 0x4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "name",
            "oriKey", "oriUrl", "key", "url")

    /**
     * One adapter serves all six fields, since each is a non-null String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "objectId")

    /**
     * Cached after the first entry that is missing any key, so the reflective lookup runs once per
     * adapter. It is volatile so the reference reaches other threads.
     */
    @Volatile
    private var cachedConstructor: Constructor<CreateStoryResponse.Media>? = null

    override fun fromJson(reader: JsonReader): CreateStoryResponse.Media {
        var objectId: String? = null
        var fileName: String? = null
        var originalImageKey: String? = null
        var originalImageUploadUrl: String? = null
        var thumbnailImageKey: String? = null
        var thumbnailImageUploadUrl: String? = null
        // Starts with all bits set; reading the key at index i clears bit 1 shl i.
        var mask0 = -1
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key not in options is skipped together with its value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                            "objectId", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
                            "name", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    originalImageKey = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("originalImageKey", "oriKey", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    originalImageUploadUrl = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("originalImageUploadUrl", "oriUrl", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    thumbnailImageKey = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("thumbnailImageKey", "key", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    thumbnailImageUploadUrl = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("thumbnailImageUploadUrl", "url", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, meaning all six keys appeared. For
        // example, JSON with only "objectId" and "name" leaves 0xfffffffc. Bits 0x4 to 0x20 are
        // then still set, so the else branch builds the entry with those four keys and URLs left
        // at "".
        return if (mask0 == 0xffffffc0.toInt()) {
            CreateStoryResponse.Media(
                    objectId = objectId!!,
                    fileName = fileName!!,
                    originalImageKey = originalImageKey!!,
                    originalImageUploadUrl = originalImageUploadUrl!!,
                    thumbnailImageKey = thumbnailImageKey!!,
                    thumbnailImageUploadUrl = thumbnailImageUploadUrl!!
            )
        } else {
            val localConstructor: Constructor<CreateStoryResponse.Media> = cachedConstructor ?:
            CreateStoryResponse.Media::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                cachedConstructor = it
            }
            // Absent fields are passed as null, and their set mask bits tell the constructor to
            // use the defaults instead. The trailing null fills the marker parameter.
            localConstructor.newInstance(
                    objectId,
                    fileName,
                    originalImageKey,
                    originalImageUploadUrl,
                    thumbnailImageKey,
                    thumbnailImageUploadUrl,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateStoryResponse.Media?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("name")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("oriKey")
        stringAdapter.toJson(writer, value.originalImageKey)
        writer.name("oriUrl")
        stringAdapter.toJson(writer, value.originalImageUploadUrl)
        writer.name("key")
        stringAdapter.toJson(writer, value.thumbnailImageKey)
        writer.name("url")
        stringAdapter.toJson(writer, value.thumbnailImageUploadUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("CreateStoryResponse.Media").append(')')
    }
}
