/*
 * Converts between DeleteMediasPostBody and JSON objects with the keys "albumId" and "batch".
 * fromJson reads the object once, storing values in locals and in a bit mask that records which
 * defaultable field arrived. It then builds the result either directly or through a reflective
 * constructor chosen by that mask. The constructor is looked up once and cached in constructorRef.
 * toJson writes the same two keys back, using the string and JSONObject adapters taken from the
 * Moshi instance passed in.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.json.JSONObject

/**
 * `DeleteMediasPostBody` 資料類別的 JSON 轉換器
 *
 * @see DeleteMediasPostBody
 */
class DeleteMediasPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteMediasPostBody>() {

    /**
     * 資料序列化對應的參數
     */
    private val options: JsonReader.Options = JsonReader.Options.of("albumId", "batch")

    /**
     * 字串值的介面卡
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "albumId")

    /**
     * [JSONObject] 值的介面卡
     */
    private val objectAdapter = moshi.adapter<JSONObject>(JSONObject::class.java, emptySet(), "batchObject")

    @Volatile
    private var constructorRef: Constructor<DeleteMediasPostBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(DeleteMediasPostBody)"
    }

    /**
     * 從 JSON 字串產生 `DeleteMediasPostBody` 物件
     */
    override fun fromJson(reader: JsonReader): DeleteMediasPostBody {
        reader.beginObject()
        var albumId: String? = null
        var batchObject: JSONObject? = null
        // Bit 0 starts set and is cleared when "albumId" is read. "batch" clears no bit, so a read
        // albumId gives -1 and 1.inv() = -2.
        var mask0 = -1
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null for albumId throws instead of being treated as absent.
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "albumId", "albumId", reader
                    )
                    mask0 = (mask0 and (1.inv()))
                }

                // A null "batch" throws here, but a missing "batch" is only caught after the loop,
                // by missingProperty in both branches.
                1 -> batchObject = objectAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "batchObject", "batch", reader
                )
            }
        }
        reader.endObject()
        // 所有欄位皆有值時直接建構，否則透過合成建構子套用預設值
        return if (mask0 == -2) {
            // Example: {"albumId":"a","batch":{}} gives mask0 -2. albumId!! cannot fail here
            // because bit 0 is cleared only after a non-null value is stored.
            DeleteMediasPostBody(
                albumId = albumId!!,
                batchObject = batchObject ?: throw Util.missingProperty("batchObject", "batch", reader)
            )
        } else {
            // Without "albumId", mask0 stays -1, so the set bit 0 asks the synthetic constructor
            // to use the parameter's default instead of the null local.
            val localConstructor =
                constructorRef
                    ?: DeleteMediasPostBody::class.java.getDeclaredConstructor(
                        String::class.java,
                        JSONObject::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // The trailing null fills the parameter declared with Util.DEFAULT_CONSTRUCTOR_MARKER.
            localConstructor.newInstance(
                albumId,
                batchObject ?: throw Util.missingProperty("batchObject", "batch", reader),
                mask0,
                null
            )
        }
    }

    /**
     * 將 `DeleteMediasPostBody` 物件轉換成 JSON 字串
     */
    override fun toJson(writer: JsonWriter, value_: DeleteMediasPostBody?) {
        // A null value is rejected here; nullable values need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The keys are written in the same order and under the same JSON names as options, so
        // "batch" carries batchObject.
        writer.name("albumId")
        stringAdapter.toJson(writer, value_.albumId)
        writer.name("batch")
        objectAdapter.toJson(writer, value_.batchObject)
        writer.endObject()
    }
}
