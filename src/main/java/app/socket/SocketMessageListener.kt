/*
 * Handles socket.io messages for one camera client, and the event type set at construction chooses
 * the branch. Type 0 forwards every raw JSON argument to the callback. Type 1 handles a command
 * reply: the pending timeout is cancelled and the elapsed time since the client's last event is
 * measured. Negative ids are passed on as push-to-talk results, and other ids are routed by
 * status. Types above 2 log each argument to the playback reporter and then forward it to the
 * callback.
 */
package app.socket

import io.socket.emitter.Emitter
import java.util.Objects
import org.json.JSONObject
import telemetry.PlaybackEventReporter

internal class SocketMessageListener(private val client: CameraSocketClient,
                                     private val eventType: Int) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        when (eventType) {
            0 -> for (arg in args) {
                val response = arg as JSONObject
                response.toString()
                client.callback.onRawMessage(response)
            }
            1 -> {
                val response = args[0] as JSONObject

                // Cancel the timeout event.
                client.handler.removeMessages(5)
                val sentTime = client.lastEventTime
                // Elapsed milliseconds since the client recorded lastEventTime; this is attached
                // to the success result and passed with errors.
                val duration = System.currentTimeMillis() - sentTime

                Objects.toString(response)

                // Replies with a negative id skip the status check and the camera-not-found check
                // and go to onPush2TalkResult.
                if (response.optInt("id") < 0) {
                    val result = response.optJSONObject("result")
                    if (result != null) client.callback.onPush2TalkResult(client.camera.mUid, result)
                } else {
                    val result = response.optJSONObject("result")
                    if (result != null) {
                        val status = result.optInt("status")
                        client.checkCameraNotFound(status)
                        if (status == 1) {
                            // The duration is written into the result object itself before it is
                            // handed to onAppLoginResult.
                            result.put("duration", duration)
                            client.callback.onAppLoginResult(client.camera.mUid, result)
                        } else {
                            val message = result.optString("message")
                            // Failed replies are reported with the command name "push2talk", the
                            // reply's status and message, and the measured duration.
                            client.callback.onCommandError(client.camera.mUid, "push2talk", status, message, duration)
                        }
                    }
                }
            }
            2 -> client.camera.mUid
            else -> {
                // One report marks the event's arrival, and the loop then adds one report for each
                // payload.
                PlaybackEventReporter.reporter.reportBreathingSocketEvent(client.camera.mUid, "[SocketIoClient2] on(MessageConstants.Messaging.EVENT_BREATH_REPORT)")
                for (arg in args) {
                    val response = arg as JSONObject
                    response.toString()
                    PlaybackEventReporter.reporter.reportBreathingSocketEvent(client.camera.mUid, "[SocketIoClient2] onBreathReport() $response")

                    // Each payload is forwarded separately, in argument order.
                    client.callback.onMusicStatusReport(response)
                }
            }
        }
    }
}
