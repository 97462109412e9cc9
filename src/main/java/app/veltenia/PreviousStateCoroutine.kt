package app.veltenia

import com.teltavio.lollipop.R

/**
 * Seeks to the previous event, or shows an error when there is none.
 */
suspend fun SleepVideoViewModel.previousStateCoroutine() {
  try {
    val prevEventTime = prevEventTime()
    seekTo(prevEventTime)
  } catch (e: NoSuchElementException) {
    errorMessage.value = R.string.player_previous_state_to_start
  }
}
