/*
 * Reads and writes CreateTagResponse.Result, mapping JSON "tasks" to taskIdList and "status" to
 * status through adapters taken from the Moshi instance. fromJson tracks in a two-bit mask which
 * of the two fields appeared. With both present it calls the primary constructor; otherwise the
 * cached default-arguments constructor fills the gaps with an empty list or status -1. A JSON null
 * for either field throws instead of falling back to a default, and toJson always writes both
 * fields.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateTagResponse_ResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<CreateTagResponse.Result>() {

    private val options: JsonReader.Options = JsonReader.Options.of("tasks", "status")

    private val taskIdListAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "taskIdList")

    private val statusAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<CreateTagResponse.Result>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CreateTagResponse.Result").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateTagResponse.Result {
        var mask0 = -1
        var taskIdList: List<String>? = null
        // Starts at 0 rather than null because the reflective constructor's status parameter is a
        // primitive int and cannot receive null. When "status" is absent, its mask bit stays set
        // and the default -1 replaces this 0.
        var status: Int? = 0

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    taskIdList = taskIdListAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("taskIdList", "tasks", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    status = statusAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("status", "status", reader)
                    // Bit 1 marks status as read. With both fields present the mask becomes -1 &
                    // ~1 & ~2 = -4.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"tasks":["a"]} leaves mask0 at -2, so this branch is skipped and status comes
        // out as -1.
        return if (mask0 == -4) {
            CreateTagResponse.Result(
                taskIdList = taskIdList as List<String>,
                status = status!!
            )
        } else {
            // The parameter types follow the class: the List, the Int status, then the Int mask
            // and the marker. A null taskIdList is ignored while its bit is set.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    CreateTagResponse.Result::class.java.getDeclaredConstructor(
                        List::class.java,
                        Integer.TYPE,
                        Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            localConstructor.newInstance(
                taskIdList,
                status,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreateTagResponse.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tasks")
        taskIdListAdapter.toJson(writer, value.taskIdList)
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
