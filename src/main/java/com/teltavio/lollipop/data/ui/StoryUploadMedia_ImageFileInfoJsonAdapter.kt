/*
 * Converts StoryUploadMedia.ImageFileInfo objects to and from JSON objects with seven keys.
 * fromJson matches each key against the options table, decodes its value with a shared String or
 * long delegate, and clears that key's bit in a mask. When all seven keys were read it calls the
 * primary constructor; otherwise it invokes the cached Kotlin synthetic defaults constructor so
 * absent properties take their declared defaults. toJson writes all seven keys in options order.
 */
package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryUploadMedia_ImageFileInfoJsonAdapter(moshi: Moshi) : JsonAdapter<StoryUploadMedia.ImageFileInfo>() {

    @Volatile
    private var constructorRef: Constructor<StoryUploadMedia.ImageFileInfo>? = null

    /**
     * A key's position in this list is both the index selectName returns and the mask bit it
     * clears; for example, imageKey is 4 and clears bit 4. Reordering the list breaks the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "imageFileName",
            "imageFilePath",
            "imageFileContentType",
            "imageFileSizeInBytes",
            "imageKey",
            "imageUploadUrl",
            "imagePreviewUrl"
    )
    /**
     * Every String key shares this delegate; the name passed is used only in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "imageFileName")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "imageFileSizeInBytes")

    override fun fromJson(reader: JsonReader): StoryUploadMedia.ImageFileInfo {
        var imageFileName: String? = null
        var imageFilePath: String? = null
        var imageFileContentType: String? = null
        // 0L is only a placeholder for a missing size, because bit 3 then stays set and the
        // defaults constructor substitutes the declared default.
        var imageFileSizeInBytes = 0L
        var imageKey: String? = null
        var imageUploadUrl: String? = null
        var imagePreviewUrl: String? = null
        // A parameter clears its bit once read; the bits still set pick the defaults
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Every known key here clears a mask bit and none goes through missingProperty, so
            // this adapter never reports an absent key itself; what an absent key becomes is left
            // to the defaults constructor. A JSON null still throws through unexpectedNull.
            when (reader.selectName(options)) {
                0 -> {
                    imageFileName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageFileName", "imageFileName", reader)
                    mask = mask and (1 shl 0).inv()
                }
                1 -> {
                    imageFilePath = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageFilePath", "imageFilePath", reader)
                    mask = mask and (1 shl 1).inv()
                }
                2 -> {
                    imageFileContentType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageFileContentType", "imageFileContentType", reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    imageFileSizeInBytes = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageFileSizeInBytes", "imageFileSizeInBytes", reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    imageKey = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageKey", "imageKey", reader)
                    mask = mask and (1 shl 4).inv()
                }
                5 -> {
                    imageUploadUrl = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imageUploadUrl", "imageUploadUrl", reader)
                    mask = mask and (1 shl 5).inv()
                }
                6 -> {
                    imagePreviewUrl = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("imagePreviewUrl", "imagePreviewUrl", reader)
                    mask = mask and (1 shl 6).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the unmatched key together with its whole value, so unknown keys do
                    // not stop decoding.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -128 is -1 with the low seven bits cleared (1 + 2 + ... + 64 = 127, and -1 - 127 =
        // -128); it holds only when every key was read, so each cast below sees a non-null value.
        if (mask == -128) {
            // Every parameter was read, so the primary constructor is enough
            return StoryUploadMedia.ImageFileInfo(
                    imageFileName = imageFileName as String,
                    imageFilePath = imageFilePath as String,
                    imageFileContentType = imageFileContentType as String,
                    imageFileSizeInBytes = imageFileSizeInBytes,
                    imageKey = imageKey as String,
                    imageUploadUrl = imageUploadUrl as String,
                    imagePreviewUrl = imagePreviewUrl as String
            )
        }

        // Some defaults are needed: go through the synthetic defaults constructor
        val localConstructor: Constructor<StoryUploadMedia.ImageFileInfo> = this.constructorRef
                ?: StoryUploadMedia.ImageFileInfo::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // The mask follows the seven values, and null fills the marker parameter. For example, a
        // payload missing only imagePreviewUrl passes null for it with mask -64, since bits 0 to 5
        // are cleared and bit 6 is set; the constructor then applies that property's default.
        return localConstructor.newInstance(
                imageFileName,
                imageFilePath,
                imageFileContentType,
                imageFileSizeInBytes,
                imageKey,
                imageUploadUrl,
                imagePreviewUrl,
                mask,
                null
        )
    }

    /**
     * Throws on a null value instead of writing JSON null; otherwise it writes all seven keys in
     * options order, including ones that hold default values.
     */
    override fun toJson(writer: JsonWriter, info: StoryUploadMedia.ImageFileInfo?) {
        if (info == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("imageFileName")
        stringAdapter.toJson(writer, info.imageFileName)

        writer.name("imageFilePath")
        stringAdapter.toJson(writer, info.imageFilePath)

        writer.name("imageFileContentType")
        stringAdapter.toJson(writer, info.imageFileContentType)

        writer.name("imageFileSizeInBytes")
        longAdapter.toJson(writer, info.imageFileSizeInBytes)

        writer.name("imageKey")
        stringAdapter.toJson(writer, info.imageKey)

        writer.name("imageUploadUrl")
        stringAdapter.toJson(writer, info.imageUploadUrl)

        writer.name("imagePreviewUrl")
        stringAdapter.toJson(writer, info.imagePreviewUrl)

        writer.endObject()
    }

    /**
     * Gives the adapter a readable name when it is printed, for example in logs or while
     * debugging.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(StoryUploadMedia.ImageFileInfo)"
    }
}
