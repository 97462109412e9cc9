/*
 * Handles socket events for a LiveQueryClient, with kind picking the branch: kind 0 calls logTag,
 * and any other kind reads the first argument as a JSON reply.
 */
package app.socket

import io.socket.emitter.Emitter
import java.util.Objects
import org.json.JSONObject

class AppLoginListener(
    val owner: LiveQueryClient,
    val kind: Int
) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        when (kind) {
            0 -> owner.logTag()
            else -> {
                (args[0] as JSONObject).let { json ->
                    owner.logTag()
                    Objects.toString(json)
                    val method = json.optString("method")
                    json.optJSONObject("result")?.let { result ->
                        val status = result.optInt("status")
                        // Only a reply whose method is appLogin and whose result status is 1
                        // cancels the owner's pending handler message 0, so it will not fire
                        // later.
                        if (method == "appLogin" && status == 1) {
                            owner.handler.removeMessages(0)
                            owner.logTag()
                        }
                    }
                }
            }
        }.let { }
    }
}
