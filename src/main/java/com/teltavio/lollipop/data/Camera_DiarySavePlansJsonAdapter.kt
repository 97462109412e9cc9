/*
 * Converts a diary save plan JSON object to and from Camera.DiarySavePlans with Moshi, using seven
 * keys that match the property names one to one. fromJson records every key it reads by clearing a
 * bit in a mask. It builds the object directly when all seven were seen, and otherwise fills the
 * gaps through a cached default-argument constructor. toJson writes all seven keys back.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_DiarySavePlansJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.DiarySavePlans>() {

    /**
     * Key order must stay in step with the when branches below, since selectName returns the
     * position in this list and each branch clears the bit for that position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "contractId",
        "platform",
        "planNo",
        "productId",
        "status",
        "aiDiary",
        "expiredAt"
    )

    /**
     * Serves six of the seven properties, every one but aiDiary, including status and expiredAt,
     * which are read as plain strings here.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "contractId")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "aiDiary")

    /**
     * Filled on the first read that lacks a key and reused afterwards; concurrent first reads only
     * repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Camera.DiarySavePlans>? = null

    override fun fromJson(reader: JsonReader): Camera.DiarySavePlans {
        var contractId: String? = null
        var platform: String? = null
        var planNo: String? = null
        var productId: String? = null
        var status: String? = null
        // aiDiary starts at 0 rather than null because its constructor slot is a primitive int
        // that reflection must unbox even when the key is missing.
        var aiDiary: Int? = 0
        var expiredAt: String? = null
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws, naming the property and key; a missing key
                    // does not throw.
                    contractId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contractId", "contractId", reader
                    )
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "platform", "platform", reader
                    )
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    planNo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "planNo", "planNo", reader
                    )
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "productId", "productId", reader
                    )
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "status", "status", reader
                    )
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    aiDiary = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "aiDiary", "aiDiary", reader
                    )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    expiredAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expiredAt", "expiredAt", reader
                    )
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unrecognized keys are discarded along with their whole value, so extra
                    // fields in the JSON do not break the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seven cleared bits leave -1 and not 0x7F, that is -128. If only expiredAt were missing,
        // bit 0x40 would stay set and the mask would be -64.
        if (mask0 == -128) {
            // Every property was read, so the primary constructor can be called directly.
            return Camera.DiarySavePlans(
                contractId = contractId as String,
                platform = platform as String,
                planNo = planNo as String,
                productId = productId as String,
                status = status as String,
                aiDiary = aiDiary as Int,
                expiredAt = expiredAt as String
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor.
        val localConstructor: Constructor<Camera.DiarySavePlans> = this.constructorRef
            ?: Camera.DiarySavePlans::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set bits in the mask make the constructor substitute declared defaults for those
        // parameters, ignoring the null or zero placeholders passed in their slots.
        return localConstructor.newInstance(
            contractId, platform, planNo, productId, status, aiDiary, expiredAt, mask0, null
        )
    }

    /**
     * Throws on a null value rather than emitting JSON null, then writes every property under its
     * key, in options order.
     */
    override fun toJson(writer: JsonWriter, value_: Camera.DiarySavePlans?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contractId")
        stringAdapter.toJson(writer, value_.contractId)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("planNo")
        stringAdapter.toJson(writer, value_.planNo)
        writer.name("productId")
        stringAdapter.toJson(writer, value_.productId)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("aiDiary")
        intAdapter.toJson(writer, value_.aiDiary)
        writer.name("expiredAt")
        stringAdapter.toJson(writer, value_.expiredAt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Camera.DiarySavePlans)"
}
