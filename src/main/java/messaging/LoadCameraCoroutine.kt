/*
 * Reconciles live camera connections with the cameras stored in the database in two passes:
 * signaling sockets in cameraRegistry, then MQTT clients in connectionManager. Each pass first
 * marks every current uid for removal. It then unmarks cameras that have the needed address,
 * replaces a client whose address changed and creates missing ones. Finally it disconnects
 * whatever is still marked. Nothing changes unless the process is at least STARTED.
 */
package messaging

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.mqtt.MqttClient
import app.socket.CameraSocketClient

internal suspend fun MessagingManager.loadCameraCoroutine() {
    // Load from database
    val cachedCameras = cameraRepository.getCamerasFromDb()
    // Checked after the database read, so a process that went to the background meanwhile keeps
    // its existing connections as they are.
    if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        return
    }

    // Toggle camera connections
    val currentUids = cameraRegistry.cameras.keys
    // A copy of the keys, so later changes to the map do not alter this set.
    val toBeDisconnected = HashSet<String>(currentUids)
    for (camera in cachedCameras) {
        // A camera without a signaling host stays marked, so any existing socket for it is
        // disconnected below.
        if (TextUtils.isEmpty(camera.mSignalingHost)) {
            continue
        }
        toBeDisconnected.remove(camera.mUid)
        if (cameraRegistry.cameras.containsKey(camera.mUid)) {
            if (!TextUtils.equals(cameraRegistry.cameras[camera.mUid]?.host, camera.mSignalingHost)) {
                // Disconnect existing connection
                cameraRegistry.disconnect(camera.mUid)
            }
        }
        // Checked again instead of using else: if disconnect removed the entry, a client for the
        // new host is created here.
        if (!cameraRegistry.cameras.containsKey(camera.mUid)) {
            // Create a new connection
            cameraRegistry.cameras[camera.mUid] =
                CameraSocketClient(camera, cameraRegistry.installationId, cameraRegistry)
        }
    }

    for (uid in toBeDisconnected) {
        cameraRegistry.disconnect(uid)
    }

    // MQTT connections
    if (!connectionManager.repositoryLazy.value.isLocalNetworkEnabled) {
        // With the local network off, every MQTT client is disconnected and the map emptied,
        // whatever the database holds.
        connectionManager.connections.forEach {
            it.value.disconnectQuietly()
        }
        connectionManager.connections.clear()
    } else {
        val currentMqttUids = connectionManager.connections.keys
        val toBeDisconnectedUids = HashSet(currentMqttUids)
        for (camera in cachedCameras) {
            if (TextUtils.isEmpty(camera.mInternalLiveUrl)) {
                continue
            }
            toBeDisconnectedUids.remove(camera.mUid)
            val serverUri = com.teltavio.lollipop.config.AppConfig.url("ssl://" + Uri.parse(camera.mInternalLiveUrl).host + ":1883")
            // Also true when no client exists, since null differs from serverUri; the remove then
            // does nothing.
            if (connectionManager.connections[camera.mUid]?.client?.serverURI != serverUri) {
                // Disconnect existing connection
                connectionManager.connections.remove(camera.mUid)?.disconnectQuietly()
            }
            if (!connectionManager.connections.containsKey(camera.mUid)) {
                // Create a new connection
                connectionManager.connections[camera.mUid] =
                    MqttClient(connectionManager.context, camera.mUid, serverUri, connectionManager)
            }
        }

        for (uid in toBeDisconnectedUids) {
            connectionManager.connections.remove(uid)?.disconnectQuietly()
        }
    }
}
