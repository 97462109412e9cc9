/*
 * Converts CreateTaggingTaskPostBody to and from JSON under the keys albumId, installationId,
 * priority, lang and batch. fromJson reads the keys in any order and clears one mask bit per key
 * it finds. If all five were present it calls the primary constructor; otherwise a cached defaults
 * constructor fills in the missing ones. toJson writes every property in a fixed order, handing
 * the batch list to a parameterized list adapter.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTaggingTaskPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTaggingTaskPostBody>() {

    /**
     * selectName returns the position in this list, and the when branches in fromJson depend on
     * that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "albumId",
            "installationId",
            "priority",
            "lang",
            "batch")

    /**
     * Shared by albumId, installationId and lang.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "albumId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "priority")

    /**
     * Converts the batch list one element at a time through the adapter Moshi supplies for
     * BatchObject; an empty array is accepted, a JSON null is not.
     */
    private val batchObjectListAdapter: JsonAdapter<List<CreateTaggingTaskPostBody.BatchObject>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            CreateTaggingTaskPostBody.BatchObject::class.java), emptySet(), "batchObjectList")

    @Volatile
    private var constructorRef: Constructor<CreateTaggingTaskPostBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CreateTaggingTaskPostBody" + ")"
    }

    override fun fromJson(reader: JsonReader): CreateTaggingTaskPostBody {
        var albumId: String? = null
        var installationId: String? = null
        // This 0, like the nulls, is only a placeholder. A missing priority takes the class
        // default of 1 through the mask, never this value.
        var priority: Int? = 0
        var language: String? = null
        var batchObjectList: List<CreateTaggingTaskPostBody.BatchObject>? = null
        // Bit n stays set while the key at options index n has not been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skips both the name and the value of any key not listed in options.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId", "albumId",
                            reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    installationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installationId",
                            "installationId", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    priority = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority", "priority",
                            reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // A JSON null for any key throws instead of using the default.
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "lang",
                    reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    batchObjectList = batchObjectListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "batchObjectList", "batch", reader)
                    mask0 = mask0 and 16.inv()
                }
            }
        }
        reader.endObject()
        // Example: {"albumId":"a","batch":[]} clears bits 0 and 4, giving 0xffffffee. The defaults
        // constructor then fills installationId with "", priority with 1 and language with "en".
        return if (mask0 == 0xffffffe0.toInt()) {
            CreateTaggingTaskPostBody(albumId as String, installationId as String, priority!!, language as String,
                    batchObjectList as List<CreateTaggingTaskPostBody.BatchObject>)
        } else {
            // The parameter types must mirror the data class's constructor order, followed by the
            // Int mask and the marker; any mismatch makes getDeclaredConstructor throw.
            val localConstructor: Constructor<CreateTaggingTaskPostBody> =
                    this.constructorRef ?: CreateTaggingTaskPostBody::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            String::class.java, List::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Placeholder nulls and the 0 are passed along with the mask, which makes the
            // constructor replace them.
            localConstructor.newInstance( albumId, installationId, priority, language,
                    batchObjectList, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateTaggingTaskPostBody?) {
        // Null input is rejected; wrap the adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("albumId")
        stringAdapter.toJson(writer, value.albumId)
        writer.name("installationId")
        stringAdapter.toJson(writer, value.installationId)
        writer.name("priority")
        intAdapter.toJson(writer, value.priority)
        writer.name("lang")
        stringAdapter.toJson(writer, value.language)
        writer.name("batch")
        batchObjectListAdapter.toJson(writer, value.batchObjectList)
        writer.endObject()
    }
}
