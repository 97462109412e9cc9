/*
 * Routes socket events for a CameraSocketClient, with kind chosen at registration. Kind 0 hooks
 * new transports, 1 handles music reports, 2 handles disconnects, and any other kind handles
 * messageReply payloads by their "method". Most command replies follow one pattern: cancel the
 * command's handler timeout, work out the elapsed time from the request id, call
 * checkCameraNotFound, then call the success callback on status 1 or onCommandError otherwise. The
 * connection flow runs in order: a successful appLogin reply emits findCamera, and the findCamera
 * reply sets cameraFound, calls onCameraFound and cancels the connection timeout.
 */
package app.socket

import android.text.TextUtils
import com.google.firebase.perf.FirebasePerformance
import io.socket.emitter.Emitter
import io.socket.engineio.client.Transport
import org.json.JSONArray
import org.json.JSONObject

class CameraSocketListener(
    val owner: CameraSocketClient,
    val kind: Int
) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        when (kind) {
            // Each new engine.io transport is a new emitter, so the requestHeaders listener must
            // be attached again every time the manager creates one.
            0 -> (args[0] as Transport).on("requestHeaders", CameraSocketListener2(owner, 3))
            1 -> owner.handleMusicStatus(args[0] as JSONObject)
            // Disconnect only reads the camera uid; the connected flag is not touched here.
            2 -> {
                owner.camera.mUid
            }
            else -> {
                (args[0] as JSONObject).let { json ->
                    json.toString()
                    // A reply with no method gives an empty string and falls through to the else
                    // branch, which only converts the JSON to text.
                    when (json.optString("method")) {
                        "camSetting" -> {
                            // Removing message 1 first stops the handler from also reporting a
                            // timeout for a camSetting reply that has already arrived.
                            owner.handler.removeMessages(1)
                            val requestId = json.optInt("id")
                            // This is the elapsed time when the request id was the millisecond
                            // clock cut down to Int, as the findCamera request below uses. For
                            // example, id 1000 and a current value of 1350 give 350. Both sides
                            // are cut down the same way, so Int wraparound still gives the
                            // difference.
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            // With no result object, neither callback runs, and the timeout is
                            // already cancelled, so the caller hears nothing.
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                // A missing status reads as 0, so it takes the error path with
                                // status 0 and an empty message if there is none.
                                if (status == 1) {
                                    owner.callback.onCamSettingResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "camSetting", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "scanSensor" -> {
                            // scanSensor repeats the camSetting pattern with timeout id 6.
                            owner.handler.removeMessages(6)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    owner.callback.onScanSensorResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "scanSensor", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "updateFirmware" -> {
                            // updateFirmware repeats the camSetting pattern with timeout id 9.
                            owner.handler.removeMessages(9)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    owner.callback.onUpdateFirmwareResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "updateFirmware", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "controlMusic" -> {
                            // controlMusic repeats the camSetting pattern with timeout id 3.
                            owner.handler.removeMessages(3)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    // controlMusic alone writes the elapsed time into the received
                                    // result object before passing it to the success callback.
                                    it.put("duration", duration)
                                    owner.callback.onControlMusicResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "controlMusic", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "unbindSensor" -> {
                            // unbindSensor repeats the camSetting pattern with timeout id 8.
                            owner.handler.removeMessages(8)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    owner.callback.onUnbindSensorResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "unbindSensor", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "musicStatus" -> owner.handleMusicStatus(json)
                        "pingServer" -> {
                            // pingServer repeats the camSetting pattern with timeout id 10.
                            owner.handler.removeMessages(10)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    owner.callback.onPingServerResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "pingServer", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "findCamera" -> {
                            // The connection timeout set in init is removed whether or not the
                            // camera turns out to be listed.
                            owner.handler.removeMessages(11)
                            val requestId = json.optInt("id")
                            val uid = owner.camera.mUid
                            val now = System.currentTimeMillis()
                            var found = false
                            val result = json.optJSONObject("result")
                            if (result != null) {
                                if (result.optInt("status") == 1) {
                                    // The loop looks for the first entry whose objectId equals
                                    // this camera's uid and whose sessionId is non-empty. An
                                    // element that is not a JSONObject makes the cast throw.
                                    val sessionIds = result.optJSONArray("cameraSessionId")
                                    if (sessionIds != null) {
                                        for (i in 0 until sessionIds.length()) {
                                            val json2 = sessionIds.get(i) as JSONObject
                                            val cUid = json2.optString("objectId")
                                            val session = json2.optString("sessionId")
                                            if (cUid == owner.camera.mUid && !TextUtils.isEmpty(session)) {
                                                found = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                            // Not found covers every case: no result, a status other than 1, no
                            // cameraSessionId array, or no matching entry. All of them report
                            // onCameraError.
                            if (found) {
                                owner.findCameraTrace?.stop()
                                owner.cameraFound = true
                                owner.callback.onCameraFound(uid)
                            } else {
                                owner.callback.onCameraError(uid, "Can not find camera on server!")
                            }
                        }
                        "bindSensor" -> {
                            // bindSensor repeats the camSetting pattern with timeout id 7.
                            owner.handler.removeMessages(7)
                            val requestId = json.optInt("id")
                            val duration = System.currentTimeMillis().toInt() - requestId
                            json.toString()
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                owner.checkCameraNotFound(status)
                                if (status == 1) {
                                    owner.callback.onBindSensorResult(owner.camera.mUid, it)
                                } else {
                                    val errorMessage = it.optString("message")
                                    owner.callback.onCommandError(owner.camera.mUid, "bindSensor", status, errorMessage, duration.toLong())
                                }
                            }
                        }
                        "switchBreathDetection" -> {
                            // No status check here: the whole reply, not its result object, goes
                            // to onBreathDetectionResult once timeout 12 is cancelled.
                            owner.handler.removeMessages(12)
                            owner.callback.onBreathDetectionResult(owner.camera.mUid, json)
                        }
                        "appLogin" -> {
                            val now = System.currentTimeMillis()
                            val id = json.optInt("id")
                            val uid = owner.camera.mUid
                            json.optJSONObject("result")?.let {
                                val status = it.optInt("status")
                                // Only status 1 moves on to findCamera. Any other status reports
                                // "Login error: <status>", for example "Login error: 0", and sends
                                // no findCamera, so the connection timeout from init still fires
                                // later.
                                if (status == 1) {
                                    owner.loginTrace?.stop()
                                    // Logged in: ask the server where the camera session is
                                    val request = JSONObject().put("method", "findCamera")
                                    val params = JSONObject()
                                    val cameraObjectId = JSONArray()
                                    // The findCamera reply branch above compares each returned
                                    // objectId with this same uid.
                                    cameraObjectId.put(owner.camera.mUid)
                                    params.put("cameraObjectId", cameraObjectId)
                                    request.put("params", params)
                                    request.put("id", System.currentTimeMillis().toInt())
                                    // The reply is handled by the findCamera branch above when it
                                    // comes back as a messageReply.
                                    owner.socket.emit("findCamera", request)
                                    // Tagged with the camera model; the findCamera branch stops it
                                    // only when the camera is found.
                                    owner.findCameraTrace = FirebasePerformance.getInstance().newTrace("findCamera").apply {
                                        putAttribute("Model", owner.camera.mModel)
                                        start()
                                    }
                                } else {
                                    owner.callback.onCameraError(uid, "Login error: $status")
                                }
                            }
                        }
                        "cameraStatus" -> {
                            // cameraStatus cancels timeout 0 and forwards the result without a
                            // status check or a checkCameraNotFound call.
                            owner.handler.removeMessages(0)
                            val now  = System.currentTimeMillis()
                            val requestId = json.optInt("id")
                            json.toString()
                            json.optJSONObject("result")?.let { owner.callback.onCameraStatusResult(owner.camera.mUid, it) }
                        }
                        else -> json.toString()
                    }
                    Unit
                }
            }
        }
    }
}
