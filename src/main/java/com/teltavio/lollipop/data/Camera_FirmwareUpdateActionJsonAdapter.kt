/*
 * Reads and writes a firmware update action as a JSON object whose snake_case keys user_action,
 * update_version and action_timestamp map to userAction, updateVersion and actionTimestamp. A
 * three-bit mask tracks which keys fromJson saw. All three present lead to the primary
 * constructor; fewer lead to a cached default-argument constructor.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_FirmwareUpdateActionJsonAdapter(moshi: Moshi) :
    JsonAdapter<Camera.FirmwareUpdateAction>() {
    /**
     * selectName returns the index in this list, and branch n clears bit 1 shl n, so the order
     * here, the branches and the constructor parameters must agree.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "user_action", "update_version", "action_timestamp"
    )
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "userAction")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "updateVersion")
    /**
     * actionTimestamp is read as a Double, so a fractional number in action_timestamp keeps its
     * fraction.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "actionTimestamp")

    @Volatile
    private var constructorRef: Constructor<Camera.FirmwareUpdateAction>? = null

    override fun fromJson(reader: JsonReader): Camera.FirmwareUpdateAction? {
        // userAction and actionTimestamp start at zero so the primitive int and double slots can
        // be unboxed if their keys are absent.
        var userAction: Int? = 0
        var updateVersion: String? = null
        var actionTimestamp: Double? = 0.0
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userAction = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userAction", "user_action", reader
                    )
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    updateVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "updateVersion", "update_version", reader
                    )
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    actionTimestamp = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionTimestamp", "action_timestamp", reader
                    )
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    // Any key outside the three is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared; a payload without update_version leaves bit
        // 0x2 set, giving -6 and the reflective path.
        if (mask0 == -8) {
            // Every property was read, so the primary constructor can be called directly.
            return Camera.FirmwareUpdateAction(
                userAction = userAction as Int,
                updateVersion = updateVersion as String,
                actionTimestamp = actionTimestamp as Double
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor.
        val localConstructor: Constructor<Camera.FirmwareUpdateAction> = this.constructorRef
            ?: Camera.FirmwareUpdateAction::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask tells the constructor which parameters get their declared defaults; the final
        // null fills the marker parameter.
        return localConstructor.newInstance(userAction, updateVersion, actionTimestamp, mask0, null)
    }

    /**
     * Always writes all three keys; a null action throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, action: Camera.FirmwareUpdateAction?) {
        if (action == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_action")
        intAdapter.toJson(writer, action.userAction)
        writer.name("update_version")
        stringAdapter.toJson(writer, action.updateVersion)
        writer.name("action_timestamp")
        doubleAdapter.toJson(writer, action.actionTimestamp)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Camera.FirmwareUpdateAction)"
}
