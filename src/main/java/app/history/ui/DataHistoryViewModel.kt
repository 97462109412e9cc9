/*
 * Exposes the events for the currently selected camera and lets the screen trigger a refresh from
 * the repository. selectCamera writes a (camera id, 1) pair into selectedCamera, and switchMap
 * swaps the events source to repository.getEvents for that pair. refreshEvent runs
 * repository.refresh inside viewModelScope.
 */
package app.history.ui

import android.app.Application
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.repository.EventRepository
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class DataHistoryViewModel(application: Application) :
    AndroidViewModel(application) {

    private val repository: EventRepository =
        (application as LollipopApplication).sensorRepository
    /**
     * android.util.Pair of camera id and zone; its equals compares both elements, which
     * selectCamera relies on.
     */
    val selectedCamera = MutableLiveData<Pair<String, Int>>()

    /**
     * Get events when the selected camera changed.
     */
    val events: LiveData<List<Event>> = selectedCamera.switchMap { pair ->
        repository.getEvents(pair.first, pair.second)
    }

    fun selectCamera(cameraId: String) {
        val cameraAndZone = Pair(cameraId, 1)
        // Skipping an equal pair avoids a new emission, which would make switchMap call getEvents
        // again; e.g. selecting "a" twice triggers one lookup.
        if (cameraAndZone != selectedCamera.value) {
            selectedCamera.value = cameraAndZone
        }
    }

    fun refreshEvent(cameraId: String) {
        // Any failure other than cancellation is caught and shows a short toast instead of propagating; the job ends with
        // the ViewModel.
        viewModelScope.launch {
            try {
                repository.refresh(cameraId)
            } catch (e: Throwable) {
                // Rethrowing cancellation lets the coroutine stop normally when viewModelScope is
                // cleared.
                if (e is CancellationException) throw e
                e.toString()
                Toast.makeText(
                    getApplication(),
                    R.string.can_not_connect_and_try_again,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
