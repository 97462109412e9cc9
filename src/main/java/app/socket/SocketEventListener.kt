/*
 * Handles socket.io events for one camera client. The event type given at construction picks the
 * branch. In type 0, a JSON reply cancels a pending handler message and measures the round trip
 * from the sent time echoed in "id". The reply's status then either reports a live-watch result or
 * an error tagged "watchLive". The other types have no effect beyond reading values.
 */
package app.socket

import io.socket.emitter.Emitter
import org.json.JSONObject

internal class SocketEventListener(private val client: CameraSocketClient,
                                   private val eventType: Int) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        when (eventType) {
            0 -> {
                val response = args[0] as JSONObject

                // Drops any queued message with code 4 now that the reply has arrived.
                client.handler.removeMessages(4)

                val sentTime = response.optInt("id")
                val currentTime = System.currentTimeMillis().toInt()
                // Both times are truncated to Int, so the subtraction wraps and still gives the
                // right gap. For example, sent -5 and now 995 give 1000 ms.
                val duration = currentTime - sentTime

                response.toString()

                val result = response.optJSONObject("result")
                if (result != null) {
                    val status = result.optInt("status")
                    // Runs for every status before the branch, including failures.
                    client.checkCameraNotFound(status)
                    // A missing status reads as 0 and is treated as an error.
                    if (status == 1) {
                        val trace = client.reportTrace
                        trace?.stop()
                        client.callback.onWatchLiveResult(client.camera.mUid, result)
                    } else {
                        val message = result.optString("message")
                        client.callback.onCommandError(client.camera.mUid, "watchLive", status, message, duration.toLong())
                    }
                }
            }
            1 -> System.currentTimeMillis()
            else -> client.camera.mUid
        }
    }
}
