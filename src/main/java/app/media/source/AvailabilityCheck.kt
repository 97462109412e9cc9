package app.media.source

import android.net.Uri
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Blocking check that the source's camera still answers on its local RTSP port (554), as
 * RtspSource probes it. Run it off the main thread.
 */
fun AvailabilityCheck(source: MediaSource): Boolean {
    val localUrl = source.sourceUrl
    if (localUrl.isNullOrEmpty()) return false
    val host = Uri.parse("rtsp://${localUrl.split("@").first()}").host ?: return false
    return try {
        Socket().use { it.connect(InetSocketAddress(host, 554), 3000) }
        true
    } catch (e: IOException) {
        false
    }
}
