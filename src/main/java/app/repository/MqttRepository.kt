/*
 * Asks the server for a camera's MQTT certificate and key and converts a success into a CertFile;
 * an error or loading result yields null.
 */
package app.repository

import apiresult.ApiResult
import app.api.ServerApi

class MqttRepository(private val api: ServerApi) {

    suspend fun getMqttKey(cameraId: String): CertFile? {
        // The version parameter is always sent as "0".
        val version = "0"
        return when (val result = api.getCameraMqttKey(mapOf("cameraId" to cameraId, "version" to version))) {
            is ApiResult.Success -> {
                result.data.result.run {
                    CertFile(certificateUrl, keyUrl, certificateChecksum, keyChecksum)
                }.also { it.toString() }
            }
            is ApiResult.Error -> null.also { result.exception.toString() }
            is ApiResult.Loading -> null
        }
    }

    data class CertFile(
        val certPath: String,
        val keyPath: String,
        val certChecksum: String,
        val keyChecksum: String
    )
}
