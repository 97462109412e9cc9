/*
 * Waits the given delay in the calling coroutine, then starts AlarmService as a foreground service
 * from the main thread, using the streaming service's application context.
 */
package camera.session

import android.content.Intent
import com.teltavio.lollipop.media.AlarmService
import com.teltavio.lollipop.media.StreamingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.core.content.ContextCompat

internal class AlarmStarter(private val delayTimeMillis: Long, private val service: StreamingService) {
    suspend fun start() {
        // delay suspends without blocking, so cancelling the calling coroutine during the wait
        // means the service is never started.
        delay(delayTimeMillis)
        withContext(Dispatchers.Main) {
            service.applicationContext.also { context ->
                ContextCompat.startForegroundService(context, Intent(context, AlarmService::class.java))
            }
        }
    }
}
