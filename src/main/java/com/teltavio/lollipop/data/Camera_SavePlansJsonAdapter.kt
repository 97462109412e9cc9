/*
 * Turns a JSON object into Camera.SavePlans and back with Moshi, reading thirteen known keys,
 * skipping any others and rejecting explicit nulls. fromJson fills one local per key through
 * shared String, Boolean and Int adapters, and clears a bit in a mask as each key arrives. When
 * every bit is clear it calls the constructor directly; otherwise it passes the mask to the Kotlin
 * default-argument constructor, which it finds by reflection once and then caches. toJson writes
 * all thirteen keys in a fixed order under the same JSON names, so its output reads back through
 * the direct path.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_SavePlansJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.SavePlans>() {
    /**
     * selectName returns a position in this list, so the order here fixes both the when branch and
     * the mask bit for each key. Several JSON names differ from the property they fill, such as
     * videoRecorded for hasVideoRecordedFeature and breathing for hasBreathingFeature.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "contractId", "platform", "videoRecorded", "isTrial", "planNo", "productId", "status",
        "events", "playbacks", "snapshots", "breathing", "expiredAt", "identifier"
    )
    /**
     * One adapter per value type is reused for every field of that type, in both fromJson and
     * toJson.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "contractId")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "hasVideoRecordedFeature")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "events")

    @Volatile
    private var constructorRef: Constructor<Camera.SavePlans>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Camera.SavePlans)"

    override fun fromJson(reader: JsonReader): Camera.SavePlans {
        // One bit per property; a bit is cleared once that property has been read
        var m = -1
        reader.beginObject()
        var state: String? = null
        var state2: String? = null
        var hasVideoRecordedFeature: Boolean? = false
        var isTrial: Boolean? = false
        var planNo: String? = null
        var chatTypeID: String? = null
        var status: String? = null
        var events: Int? = 0
        var playbacks: Int? = 0
        var snapshots: Int? = 0
        var hasBreathingFeature: Boolean? = false
        var hasEvent: String? = null
        var identifier: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is dropped together with its whole value, so extra
                    // fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    state = stringAdapter.fromJson(reader)
                    // An explicit JSON null throws a JsonDataException naming both the property
                    // and the key, rather than falling back to a default; the same check guards
                    // every branch.
                    if (state == null) {
                        throw Util.unexpectedNull("contractId", "contractId", reader)
                    }
                    // Bit 0 matches options index 0, and each later branch clears the bit of its
                    // own index. A repeated key overwrites the value while its bit stays cleared.
                    m = m and 0xfffffffe.toInt()
                }
                1 -> {
                    state2 = stringAdapter.fromJson(reader)
                    if (state2 == null) {
                        throw Util.unexpectedNull("platform", "platform", reader)
                    }
                    m = m and 0xfffffffd.toInt()
                }
                2 -> {
                    hasVideoRecordedFeature = booleanAdapter.fromJson(reader)
                    if (hasVideoRecordedFeature == null) {
                        throw Util.unexpectedNull("hasVideoRecordedFeature", "videoRecorded", reader)
                    }
                    m = m and 0xfffffffb.toInt()
                }
                3 -> {
                    isTrial = booleanAdapter.fromJson(reader)
                    if (isTrial == null) {
                        throw Util.unexpectedNull("isTrial", "isTrial", reader)
                    }
                    m = m and 0xfffffff7.toInt()
                }
                4 -> {
                    planNo = stringAdapter.fromJson(reader)
                    if (planNo == null) {
                        throw Util.unexpectedNull("planNo", "planNo", reader)
                    }
                    m = m and 0xffffffef.toInt()
                }
                5 -> {
                    // chatTypeID carries the productId key and hasEvent below carries expiredAt;
                    // both are passed on as productId and expiredAt.
                    chatTypeID = stringAdapter.fromJson(reader)
                    if (chatTypeID == null) {
                        throw Util.unexpectedNull("productId", "productId", reader)
                    }
                    m = m and 0xffffffdf.toInt()
                }
                6 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                    m = m and 0xffffffbf.toInt()
                }
                7 -> {
                    events = intAdapter.fromJson(reader)
                    if (events == null) {
                        throw Util.unexpectedNull("events", "events", reader)
                    }
                    m = m and 0xffffff7f.toInt()
                }

                8 -> {
                    playbacks = intAdapter.fromJson(reader)
                    if (playbacks == null) {
                        throw Util.unexpectedNull("playbacks", "playbacks", reader)
                    }
                    m = m and 0xfffffeff.toInt()
                }

                9 -> {
                    snapshots = intAdapter.fromJson(reader)
                    if (snapshots == null) {
                        throw Util.unexpectedNull("snapshots", "snapshots", reader)
                    }
                    m = m and 0xfffffdff.toInt()
                }
                10 -> {
                    hasBreathingFeature = booleanAdapter.fromJson(reader)
                    if (hasBreathingFeature == null) {
                        throw Util.unexpectedNull("hasBreathingFeature", "breathing", reader)
                    }
                    m = m and 0xfffffbff.toInt()
                }
                11 -> {
                    hasEvent = stringAdapter.fromJson(reader)
                    if (hasEvent == null) {
                        throw Util.unexpectedNull("expiredAt", "expiredAt", reader)
                    }
                    m = m and 0xfffff7ff.toInt()
                }
                12 -> {
                    identifier = stringAdapter.fromJson(reader)
                    if (identifier == null) {
                        throw Util.unexpectedNull("identifier", "identifier", reader)
                    }
                    m = m and 0xffffefff.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Thirteen cleared low bits turn -1 into -8192 (bits 0 to 12 off), so this branch runs
        // only when every key was present. Each cast and !! then holds, because a bit is cleared
        // only after its value passed the null check.
        if (m == -8192) {
            return Camera.SavePlans(
                contractId = state as String,
                platform = state2 as String,
                hasVideoRecordedFeature = hasVideoRecordedFeature!!,
                isTrial = isTrial!!,
                planNo = planNo as String,
                productId = chatTypeID as String,
                status = status as String,
                events = events!!,
                playbacks = playbacks!!,
                snapshots = snapshots!!,
                hasBreathingFeature = hasBreathingFeature!!,
                expiredAt = hasEvent as String,
                identifier = identifier as String
            )
        }
        // Reaching here means some key was missing. For example, without expiredAt bit 11 (0x800)
        // stays set, so m is -8192 | 0x800 = -6144 and the reflective path runs.
        var constructor: Constructor<Camera.SavePlans>? = this.constructorRef
        if (constructor == null) {
            // The Kotlin synthetic constructor takes the thirteen values in declaration order,
            // then the Int mask, then a marker. This parameter list must match the class's primary
            // constructor exactly, or getDeclaredConstructor throws NoSuchMethodException.
            constructor = Camera.SavePlans::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
        }
        // Parameters whose bits are still set in m take their declared defaults, so the initial
        // false and 0 locals of absent keys are ignored; the trailing null fills the marker slot.
        return constructor.newInstance(
            state,
            state2,
            hasVideoRecordedFeature,
            isTrial,
            planNo,
            chatTypeID,
            status,
            events,
            playbacks,
            snapshots,
            hasBreathingFeature,
            hasEvent,
            identifier,
            m,
            null
        )
    }

    override fun toJson(writer: JsonWriter, plans: Camera.SavePlans?) {
        // Writing a null object is refused; a caller that needs null output must use nullSafe() on
        // this adapter.
        if (plans == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order under the names fromJson expects, and every property
        // is written, so a written object reads back through the direct constructor path.
        writer.beginObject()
        writer.name("contractId")
        stringAdapter.toJson(writer, plans.contractId)
        writer.name("platform")
        stringAdapter.toJson(writer, plans.platform)
        writer.name("videoRecorded")
        booleanAdapter.toJson(writer, plans.hasVideoRecordedFeature)
        writer.name("isTrial")
        booleanAdapter.toJson(writer, plans.isTrial)
        writer.name("planNo")
        stringAdapter.toJson(writer, plans.planNo)
        writer.name("productId")
        stringAdapter.toJson(writer, plans.productId)
        writer.name("status")
        stringAdapter.toJson(writer, plans.status)
        writer.name("events")
        intAdapter.toJson(writer, plans.events)
        writer.name("playbacks")
        intAdapter.toJson(writer, plans.playbacks)
        writer.name("snapshots")
        intAdapter.toJson(writer, plans.snapshots)
        writer.name("breathing")
        booleanAdapter.toJson(writer, plans.hasBreathingFeature)
        writer.name("expiredAt")
        stringAdapter.toJson(writer, plans.expiredAt)
        writer.name("identifier")
        stringAdapter.toJson(writer, plans.identifier)
        writer.endObject()
    }
}
