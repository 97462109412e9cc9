/*
 * Turns a service binding into a coroutine result by resuming the stored continuation with the
 * StreamingService taken from the binder. The continuation is resumed only when getService returns
 * non-null; otherwise the caller stays suspended. Disconnection does nothing.
 */
package app.breathing

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.teltavio.lollipop.media.StreamingService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StreamingServiceConnection(private val continuation: Continuation<StreamingService?>) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val streamingService = (service as StreamingService.ServiceBinder).getService()
        if (streamingService != null) {
            continuation.resume(streamingService)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
    }
}
