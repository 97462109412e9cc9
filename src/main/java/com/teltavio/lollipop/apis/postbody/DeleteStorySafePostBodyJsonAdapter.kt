/*
 * Converts DeleteStorySafePostBody to and from JSON objects with the keys "albumId" and "batch".
 * fromJson scans the keys, keeps the non-null values in locals and clears one mask bit per key
 * read. If both keys arrived, it calls the constructor directly. Otherwise it calls a cached
 * reflective constructor that fills in the defaults for the missing fields. toJson always writes
 * both keys.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * `DeleteStorySafePostBody` 資料類別的 JSON 轉換器
 *
 * @see DeleteStorySafePostBody
 */
class DeleteStorySafePostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteStorySafePostBody>() {

    /**
     * 資料序列化對應的參數
     */
    private val options: JsonReader.Options = JsonReader.Options.of("albumId", "batch")

    /**
     * 字串值的介面卡
     */
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "albumId")

    /**
     * 字串列表的介面卡
     */
    private val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "storyIdList")

    @Volatile
    private var constructorRef: Constructor<DeleteStorySafePostBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(DeleteStorySafePostBody)"
    }

    /**
     * 從 JSON 字串產生 `DeleteStorySafePostBody` 物件
     */
    override fun fromJson(reader: JsonReader): DeleteStorySafePostBody {
        reader.beginObject()
        var albumId: String? = null
        var storyIdList: List<String>? = null
        // Bit 0 tracks "albumId" and bit 1 tracks "batch". Reading both clears them: -1 and
        // 1.inv() and 2.inv() = -4.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null throws unexpectedNull rather than falling back to "".
                    albumId = nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "albumId", "albumId", reader
                    )
                    mask0 = (mask0 and (1.inv()))
                }

                1 -> {
                    // A null list throws in the same way. Elements are decoded by the List<String>
                    // adapter built with Types.newParameterizedType.
                    storyIdList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "storyIdList", "batch", reader
                    )
                    mask0 = (mask0 and (2.inv()))
                }
            }
        }
        reader.endObject()
        // 所有欄位皆有值時直接建構，否則透過合成建構子套用預設值
        return if (mask0 == -4) {
            // Example: {"albumId":"a","batch":["s1"]} gives -4. The !! cannot fail because a bit
            // is cleared only after a non-null assignment.
            DeleteStorySafePostBody(
                albumId = albumId!!,
                storyIdList = storyIdList!!
            )
        } else {
            // Example: only "batch" gives mask0 -1 and 2.inv() = -3. Bit 0 is still set, so
            // albumId becomes "".
            val localConstructor =
                constructorRef
                    ?: DeleteStorySafePostBody::class.java.getDeclaredConstructor(
                        String::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // Absent keys arrive as null locals, and their set bits make the constructor
            // substitute "" or emptyList(). The trailing null fills the last parameter declared
            // with Util.DEFAULT_CONSTRUCTOR_MARKER.
            localConstructor.newInstance(
                albumId,
                storyIdList,
                mask0,
                null
            )
        }
    }

    /**
     * 將 `DeleteStorySafePostBody` 物件轉換成 JSON 字串
     */
    override fun toJson(writer: JsonWriter, value_: DeleteStorySafePostBody?) {
        // A null value is rejected; callers wrap the adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("albumId")
        nullableStringAdapter.toJson(writer, value_.albumId)
        // storyIdList is written under "batch", matching options index 1.
        writer.name("batch")
        listOfStringAdapter.toJson(writer, value_.storyIdList)
        writer.endObject()
    }
}
