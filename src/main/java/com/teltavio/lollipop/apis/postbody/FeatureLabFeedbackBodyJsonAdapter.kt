/*
 * Maps FeatureLabFeedbackBody to and from a JSON object with five keys, renamed by @Json. fromJson
 * reads each known key into a local and clears the matching bit in mask0. If all five keys
 * arrived, it calls the primary constructor. Otherwise it calls a cached synthetic constructor
 * that applies the defaults for the keys that did not arrive. The three value adapters are shared:
 * stringAdapter serves the id, the name and the content.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeatureLabFeedbackBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeatureLabFeedbackBody>() {

    /**
     * Index order here must match the when branches and mask bits in fromJson: 0 labFeatureOid, 1
     * feature, 2 version, 3 content, 4 cancel.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("labFeatureOid", "feature", "version", "content", "cancel")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "featureLabDataObjectId")

    /**
     * The adapter uses the primitive int type, so a JSON null yields null and triggers
     * unexpectedNull below.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "featureVersion")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isCancelled")

    @Volatile
    private var constructorRef: Constructor<FeatureLabFeedbackBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(FeatureLabFeedbackBody)"
    }

    override fun fromJson(reader: JsonReader): FeatureLabFeedbackBody {
        reader.beginObject()
        var featureLabDataObjectId: String? = null
        var featureName: String? = null
        // The primitive locals start at 0 and false, not null, because the synthetic constructor
        // takes int and boolean. When a bit is still set, the class default replaces that
        // placeholder.
        var featureVersion: Int? = 0
        var content: String? = null
        var isCancelled: Boolean? = false
        // Five bits, one per key. All read gives -1 and not(1+2+4+8+16) = -32.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null in any field throws with the Kotlin and JSON names
                    // instead of using the default.
                    featureLabDataObjectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureLabDataObjectId", "labFeatureOid", reader)
                    mask0 = (mask0 and (1.inv()))
                }

                1 -> {
                    featureName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureName", "feature", reader)
                    mask0 = (mask0 and (2.inv()))
                }

                2 -> {
                    featureVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureVersion", "version", reader)
                    mask0 = (mask0 and (4.inv()))
                }

                3 -> {
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                    mask0 = (mask0 and (8.inv()))
                }

                4 -> {
                    isCancelled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCancelled", "cancel", reader)
                    mask0 = (mask0 and (16.inv()))
                }
            }
        }
        reader.endObject()
        // 所有欄位皆有值時直接建構，否則透過合成建構子套用預設值
        return if (mask0 == -32) {
            // Example: an object with all five keys gives -32. Each !! is safe because its bit was
            // cleared right after a non-null value was stored.
            FeatureLabFeedbackBody(
                // @formatter:off
                featureLabDataObjectId = featureLabDataObjectId!!,
                featureName            = featureName!!,
                featureVersion         = featureVersion!!,
                content                = content!!,
                isCancelled            = isCancelled!!
                // @formatter:on
            )
        } else {
            // Example: only "feature" and "cancel" present gives -1 and not(2|16) = -19. Bits 0, 2
            // and 3 stay set, so the id, the version and the content take their defaults.
            val localConstructor =
                constructorRef
                    ?: FeatureLabFeedbackBody::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // The arguments follow the constructor signature order: five fields, then mask0, then
            // null for the marker parameter.
            localConstructor.newInstance(
                featureLabDataObjectId,
                featureName,
                featureVersion,
                content,
                isCancelled,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FeatureLabFeedbackBody?) {
        // A null value is rejected; nullSafe() is needed to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every field is always written, defaults included, under the same JSON names that
        // fromJson accepts.
        writer.name("labFeatureOid")
        stringAdapter.toJson(writer, value_.featureLabDataObjectId)
        writer.name("feature")
        stringAdapter.toJson(writer, value_.featureName)
        writer.name("version")
        intAdapter.toJson(writer, value_.featureVersion)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("cancel")
        booleanAdapter.toJson(writer, value_.isCancelled)
        writer.endObject()
    }
}
