package app.veltenia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Seeks after 500 ms, unless the scope was cancelled meanwhile.
 */
suspend fun SleepVideoViewModel.scrollIdleCoroutine(timestamp: Long, scope: CoroutineScope) {
  delay(500)
  if (scope.isActive) {
    seekTo(timestamp)
  }
}
