/*
 * Handles socket events for one CameraSocketClient, with kind choosing what happens. Kind 0
 * forwards every argument as a raw event. Kind 1 forwards the message's "result" object as a
 * record report, and skips messages that lack one. Kind 2 does nothing. Other kinds set a Cookie
 * header.
 */
package app.socket

import io.socket.emitter.Emitter
import org.json.JSONObject

class CameraSocketListener2(val camera: CameraSocketClient, val kind: Int) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        when (this.kind) {
            0 -> {
                for (obj in args) {
                    (obj as JSONObject).toString()
                    this.camera.callback.onRawEvent(obj)
                }
            }

            1 -> {
                val message = args[0] as JSONObject
                message.toString()
                val result = message.optJSONObject("result")
                if (result != null) {
                    this.camera.callback.onRecordReport(this.camera.camera.mUid, result)
                }
            }

            2 -> {
                this.camera.camera.mUid
            }

            else -> (args[0] as MutableMap<String, List<String>>)["Cookie"] = listOf("X-SocketIO=" + this.camera.host)
        }
    }
}
