package messaging

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.mqtt.MqttClient
import app.socket.CameraSocketClient

internal suspend fun MessagingManager.loadCameraCoroutine() {
    // Load from database
    val cachedCameras = appComponent.getCamerasFromDb()
    // Cached cameras are read first, but nothing is connected or torn down unless the app is at
    // least started.
    if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        return
    }

    // Toggle camera connections
    val currentUids = cameraRegistry.clients.keys
    // This is a copy, so removing keys does not touch the live client map. Whatever is left
    // afterwards gets disconnected.
    val toBeDisconnected = HashSet<String>(currentUids)
    for (camera in cachedCameras) {
        // Cameras without a signaling host are skipped, so they stay in the disconnect set.
        if (TextUtils.isEmpty(camera.signalingHost)) {
            continue
        }
        toBeDisconnected.remove(camera.mUID)
        if (cameraRegistry.clients.containsKey(camera.mUID)) {
            if (!TextUtils.equals(cameraRegistry.clients[camera.mUID]?.signalingHost, camera.signalingHost)) {
                // Disconnect existing connection
                cameraRegistry.disconnect(camera.mUID)
            }
        }
        if (!cameraRegistry.clients.containsKey(camera.mUID)) {
            // Create a new connection
            cameraRegistry.clients[camera.mUID] =
                CameraSocketClient(camera, cameraRegistry.installationId, cameraRegistry)
        }
    }

    for (uid in toBeDisconnected) {
        cameraRegistry.disconnect(uid)
    }

    // MQTT connections
    if (!connectionManager.repositoryLazy.value.isLocalNetworkEnabled) {
        // With the local network off, every MQTT client is dropped, whatever the cached cameras
        // are.
        connectionManager.connections.forEach {
            it.value.disconnectQuietly()
        }
        connectionManager.connections.clear()
    } else {
        val currentMqttUids = connectionManager.connections.keys
        val toBeDisconnectedUids = HashSet(currentMqttUids)
        for (camera in cachedCameras) {
            if (TextUtils.isEmpty(camera.internalLiveUrl)) {
                continue
            }
            toBeDisconnectedUids.remove(camera.mUID)
            val serverUri = "ssl://" + Uri.parse(camera.internalLiveUrl).host + ":1883"
            if (connectionManager.connections[camera.mUID]?.serverUri != serverUri) {
                // Disconnect existing connection
                connectionManager.connections.remove(camera.mUID)?.disconnectQuietly()
            }
            if (!connectionManager.connections.containsKey(camera.mUID)) {
                // Create a new connection
                connectionManager.connections[camera.mUID] =
                    MqttClient(connectionManager.context, camera.mUID, serverUri, connectionManager)
            }
        }

        for (uid in toBeDisconnectedUids) {
            connectionManager.connections.remove(uid)?.disconnectQuietly()
        }
    }
}
