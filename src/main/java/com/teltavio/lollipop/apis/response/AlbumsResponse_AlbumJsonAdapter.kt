/*
 * Converts an Album to and from a JSON object, mapping snake_case keys such as user_id and
 * story_months onto the properties. fromJson reads keys in any order and records in a bit mask
 * which ones arrived. If all six came, it calls the primary constructor; otherwise it calls a
 * reflected default-argument constructor that fills in the rest from the declared defaults. toJson
 * always writes all six keys. The string, long and list adapters are fetched from Moshi once, at
 * construction, and reused on every call.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.apis.response.AlbumsResponse.Album
import com.teltavio.lollipop.apis.response.AlbumsResponse.Album.StoryMonth
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AlbumsResponse_AlbumJsonAdapter(moshi: Moshi) : JsonAdapter<Album>() {

    /**
     * The order of these keys fixes the indexes that selectName returns below, and each index owns
     * one bit of the mask, so adding a key means extending both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "objectId",
            "user_id",
            "baby_id",
            "story_months",
            "size",
            "utc_hour_offset"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "objectId")

    private val storyMonthsAdapter: JsonAdapter<List<StoryMonth>>

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "currentStorageUsedSize")

    /**
     * Caches the default-argument constructor; it is volatile so that a lookup made on one thread
     * is seen by others, and two racing threads only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Album>? = null

    init {
        val type = Types.newParameterizedType(List::class.java, StoryMonth::class.java)
        storyMonthsAdapter = moshi.adapter(type, emptySet(), "storyMonths")
    }

    override fun toString() = "GeneratedJsonAdapter(AlbumsResponse.Album)"

    override fun fromJson(reader: JsonReader): Album {
        reader.beginObject()
        var objectId: String? = null
        var userObjectId: String? = null
        var babyObjectId: String? = null
        var storyMonths: List<StoryMonth>? = null
        var currentStorageUsedSize = 0L
        var utcHourOffset = 0L
        // All 32 bits start set, and each key read clears its own bit, so the bits left set mark
        // properties that must take their defaults.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    userObjectId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userObjectId", "user_id", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    babyObjectId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("babyObjectId", "baby_id", reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    storyMonths = storyMonthsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("storyMonths", "story_months", reader)
                    mask0 = mask0 and -9
                }
                4 -> {
                    currentStorageUsedSize = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("currentStorageUsedSize", "size", reader)
                    mask0 = mask0 and -17
                }
                5 -> {
                    utcHourOffset = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("utcHourOffset", "utc_hour_offset", reader)
                    mask0 = mask0 and -33
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, meaning every key appeared; the casts hold
        // because a bit is cleared only after a non-null value was stored.
        return if (mask0 == -64) {
            Album(
                objectId = objectId as String,
                userObjectId = userObjectId as String,
                babyObjectId = babyObjectId as String,
                storyMonths = storyMonths as List<StoryMonth>,
                currentStorageUsedSize = currentStorageUsedSize,
                utcHourOffset = utcHourOffset
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            // Reflect only if the optimal state isn't present.
            if (localConstructor == null) {
                // Matches the Kotlin default-argument constructor: the six properties, then the
                // int mask, then the marker parameter.
                localConstructor = Album::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    List::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            // Absent properties are passed as null or 0 and replaced by their defaults. For
            // example, if only objectId and size are present, the mask is -18, so user_id,
            // baby_id, story_months and utc_hour_offset fall back to their declared defaults.
            localConstructor.newInstance(
                objectId, userObjectId, babyObjectId,
                storyMonths, currentStorageUsedSize, utcHourOffset, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: Album?) {
        // A null album cannot be written as JSON null; callers that need that must wrap the
        // adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userObjectId)
        writer.name("baby_id")
        stringAdapter.toJson(writer, value.babyObjectId)
        writer.name("story_months")
        storyMonthsAdapter.toJson(writer, value.storyMonths)
        writer.name("size")
        longAdapter.toJson(writer, value.currentStorageUsedSize)
        writer.name("utc_hour_offset")
        longAdapter.toJson(writer, value.utcHourOffset)
        writer.endObject()
    }
}
