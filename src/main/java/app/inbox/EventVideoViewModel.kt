/*
 * Exposes one event, looked up by id, as LiveData and derives the baby and camera for that event's
 * cameraId from it. Both derived streams use switchMap, so each new event emission drops the
 * previous lookup and starts one for the new cameraId. Construction also launches a baby refresh
 * in viewModelScope.
 */
package app.inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.provider.LollipopContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.repository.BabyRepository
import app.repository.CameraRepository

class EventVideoViewModel(
  eventId: String,
  application: LollipopApplication,
  private val babyRepository: BabyRepository
) : ViewModel() {

  val eventLiveData: LiveData<Event>

  val babyLiveData: LiveData<Baby>

  private val cameraRepository: CameraRepository

  val cameraLiveData: LiveData<LollipopContent.BabyCamera?>

  init {
    val sensorRepository = LollipopApplication.getInstance(application).sensorRepository
    cameraRepository = LollipopApplication.getInstance(application).recordingRepository
    eventLiveData = sensorRepository.eventDao.getEventFlow(eventId).asLiveData()
    babyLiveData = eventLiveData.switchMap {
      babyRepository.observeBabyByCamera(it.cameraId).asLiveData()
    }
    cameraLiveData = eventLiveData.switchMap {
      // The camera lookup runs on the IO dispatcher within viewModelScope, so it stops when the
      // ViewModel is cleared; it may emit null.
      liveData<LollipopContent.BabyCamera?>(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(cameraRepository.getCurrentUser(it.cameraId))
      }
    }

    // Runs in parallel with the observers above; refreshed data reaches babyLiveData through the
    // observed flow.
    viewModelScope.launch {
      babyRepository.refresh()
    }
  }
}
