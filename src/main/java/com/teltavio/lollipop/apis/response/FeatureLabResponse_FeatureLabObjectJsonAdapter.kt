/*
 * Reads and writes FeatureLabObject, mapping "objectId", "user_id" and "features" to its three
 * properties. The two string fields share one String adapter. features needs a JSONObject adapter,
 * and the given Moshi instance must be able to provide it, because the lookup runs as this adapter
 * is built. fromJson records the fields it sees in a three-bit mask. It calls the primary
 * constructor when all three are present, or else the cached default-arguments constructor, so
 * missing fields get their defaults. A JSON null for any field throws instead of defaulting.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.json.JSONObject

class FeatureLabResponse_FeatureLabObjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeatureLabResponse.FeatureLabObject>() {

    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "user_id",
        "features")

    /**
     * Shared by objectId and userObjectId, which are both non-null Strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "objectId")

    /**
     * Looked up at construction time, so building this adapter depends on the Moshi instance
     * knowing JSONObject.
     */
    private val featureObjectAdapter: JsonAdapter<JSONObject> =
        moshi.adapter<JSONObject>(JSONObject::class.java, emptySet(), "featureObject")

    @Volatile
    private var constructorRef: Constructor<FeatureLabResponse.FeatureLabObject>? = null

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("FeatureLabResponse.FeatureLabObject")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): FeatureLabResponse.FeatureLabObject {
        // Bits 0, 1 and 2 stand for objectId, userObjectId and featureObject. A set bit means that
        // parameter still needs its default.
        var mask0 = -1
        var objectId: String? = null
        var userObjectId: String? = null
        var featureObject: JSONObject? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("objectId", "objectId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userObjectId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userObjectId", "user_id", reader)
                    // Clearing bit 1 marks "user_id" as read.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    featureObject = featureObjectAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("featureObject", "features", reader)
                    // Clearing bit 2 marks "features" as read. Once all three bits are cleared the
                    // mask is -1 & ~7 = -8.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"objectId":"x","features":{}} clears bits 0 and 2, giving -6. The else branch
        // then supplies userObjectId's default.
        return if (mask0 == -8) {
            FeatureLabResponse.FeatureLabObject(
                objectId = objectId as String,
                userObjectId = userObjectId as String,
                featureObject = featureObject as JSONObject
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            FeatureLabResponse.FeatureLabObject::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                JSONObject::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Null arguments for absent fields are ignored, because their mask bits are still set.
            localConstructor.newInstance(
                objectId,
                userObjectId,
                featureObject,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all three names every time, using the same JSON names that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value: FeatureLabResponse.FeatureLabObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userObjectId)
        writer.name("features")
        featureObjectAdapter.toJson(writer, value.featureObject)
        writer.endObject()
    }
}
