/*
 * Handles socket events for one CameraSocketClient, with kind choosing what happens. Kind 1 stops
 * the client's connect trace and, if the process is at least STARTED and a current user exists,
 * emits an appLogin request built from the user's object id, session token, installation id and
 * device model. Kind 1 reports a camera error instead when there is no user or the app is not
 * started. Kinds 0 and others only read the message or the camera uid.
 */
package app.socket

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.perf.FirebasePerformance
import io.socket.emitter.Emitter
import org.json.JSONObject

class AppLoginListener2(val camera: CameraSocketClient, val kind: Int) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        when (this.kind) {
            0 -> {
                val message = args[0] as JSONObject
                val oid = this.camera.camera.mUid
                message.toString()
            }

            1 -> {
                System.currentTimeMillis()
                val oid = this.camera.camera.mUid
                this.camera.connectTrace?.stop()
                val state = ProcessLifecycleOwner.get().lifecycle.currentState
                // STARTED or RESUMED passes. Otherwise control falls to the error below, so no
                // login goes out from the background.
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    if (this.camera.manager.currentUser == null) {
                        this.camera.callback.onCameraError(oid, "ParsePrimaryUser is null")
                        return
                    }
                    this.camera.manager.currentUser?.sessionToken
                    val request = JSONObject()
                    request.put("method", "appLogin")
                    val params = JSONObject()
                    params.put("userObjectId", this.camera.manager.currentUser?.objectId)
                    params.put("sessionToken", this.camera.manager.currentUser?.sessionToken)
                    params.put("installationId", this.camera.parseInstallationId)
                    params.put("userModel", Build.MODEL)
                    request.put("params", params)
                    // Converting millis to Int keeps only the low 32 bits, so the id is a
                    // per-request tag rather than a usable time.
                    request.put("id", System.currentTimeMillis().toInt())
                    val trace = FirebasePerformance.getInstance().newTrace("appLogin")
                    trace.start()
                    // The trace is kept on the client after this call returns, so it can be
                    // stopped later.
                    this.camera.loginTrace = trace
                    this.camera.socket.emit("appLogin", request)
                    return
                }
                this.camera.callback.onCameraError(oid, "Current lifecycle is not at least started: $state")
            }

            else -> {
                this.camera.camera.mUid
            }
        }
    }
}
