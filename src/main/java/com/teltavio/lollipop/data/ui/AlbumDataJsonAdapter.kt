/*
 * Moshi JSON adapter for AlbumData that reads the six fields by name and writes them back in a
 * fixed order. While reading, fromJson records in a bit mask which fields appeared. If all six
 * were read, it calls the primary constructor. Otherwise it passes the mask to Kotlin's synthetic
 * defaults constructor, so missing fields take their declared defaults. That constructor is found
 * once by reflection and cached, and String, Long and list values go to adapters taken from the
 * given Moshi.
 */
package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AlbumDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AlbumData>() {
    /**
     * The index of each name is what selectName returns, so this order must match the when
     * branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "userObjectId", "babyObjectId",
            "storyMonths", "currentStorageUsedSize", "utcHourOffset")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

    private val listOfStoryMonthDataAdapter: JsonAdapter<List<AlbumData.StoryMonthData>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            AlbumData.StoryMonthData::class.java), emptySet(), "storyMonths")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "currentStorageUsedSize")

    /**
     * The defaults constructor is cached here. Volatile makes a stored value visible to other
     * threads, and a concurrent first lookup only repeats the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<AlbumData>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "AlbumData" + ")"
    }

    override fun fromJson(reader: JsonReader): AlbumData {
        reader.beginObject()
        // All bits start set, and each field read clears its own bit (objectId is bit 0 through
        // utcHourOffset at bit 5). A bit still set means the field was absent.
        var mask = -1
        var objectId: String? = null
        var userObjectId: String? = null
        var babyObjectId: String? = null
        var storyMonths: List<AlbumData.StoryMonthData>? = null
        // Long fields start at 0 rather than null because the defaults constructor takes primitive
        // longs. The mask still makes Kotlin apply the declared default.
        var currentStorageUsedSize: Long? = 0L
        var utcHourOffset: Long? = 0L
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra JSON fields
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with an exception rather than replaced by
                    // the default.
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "objectId", "objectId", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    userObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userObjectId", "userObjectId", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    babyObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "babyObjectId", "babyObjectId", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    storyMonths = listOfStoryMonthDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "storyMonths", "storyMonths", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    currentStorageUsedSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "currentStorageUsedSize", "currentStorageUsedSize", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    utcHourOffset = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "utcHourOffset", "utcHourOffset", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // This is true only when the low six bits are all cleared, meaning every field was
        // present. For example, JSON with only objectId and storyMonths leaves 0xfffffff6, so this
        // branch is skipped.
        if (mask == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return AlbumData(
                    objectId = objectId as String,
                    userObjectId = userObjectId as String,
                    babyObjectId = babyObjectId as String,
                    storyMonths = storyMonths as List<AlbumData.StoryMonthData>,
                    currentStorageUsedSize = currentStorageUsedSize!!,
                    utcHourOffset = utcHourOffset!!
            )
        }
        // Reflectively invoke the synthetic defaults constructor, since one or more parameters has a default value
        val localConstructor: Constructor<AlbumData> = this.constructorRef ?:
            AlbumData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, List::class.java, Long::class.javaPrimitiveType!!,
                    Long::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask's set bits tell the constructor which arguments to replace with defaults, so
        // the null placeholders for absent fields are not used. The trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
                objectId,
                userObjectId,
                babyObjectId,
                storyMonths,
                currentStorageUsedSize,
                utcHourOffset,
                mask,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: AlbumData?) {
        if (value_ == null) {
            // Null values are refused here, so callers that need null output must use the nullSafe
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("userObjectId")
        stringAdapter.toJson(writer, value_.userObjectId)
        writer.name("babyObjectId")
        stringAdapter.toJson(writer, value_.babyObjectId)
        writer.name("storyMonths")
        listOfStoryMonthDataAdapter.toJson(writer, value_.storyMonths)
        writer.name("currentStorageUsedSize")
        longAdapter.toJson(writer, value_.currentStorageUsedSize)
        writer.name("utcHourOffset")
        longAdapter.toJson(writer, value_.utcHourOffset)
        writer.endObject()
    }
}
