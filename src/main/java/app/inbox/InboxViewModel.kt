/*
 * Holds the state of the inbox screen: repositories taken from the application object, plus
 * LiveData flags for loading, refreshing and errors. refreshEvents reloads cameras from the
 * database, refreshes events for every admin camera in parallel, and then calls applyFilters.
 * applyFilters builds a pair of camera ids and an event-type bitmask. A changed pair makes the
 * switchMap query a new paged event list. Inbox refresh, event deletion and the database accessor
 * run independently of that path.
 */
package app.inbox

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.toLiveData
import app.media.AppUtils
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InboxViewModel(application: Application) : AndroidViewModel(application) {

    val cameraRepository = LollipopApplication.from(application).recordingRepository

    val eventRepository = LollipopApplication.from(application).sensorRepository

    val inboxRepository = LollipopApplication.from(application).deviceRepository

    /**
     * Lazy, so networkStore is not fetched until database is first read.
     */
    private val databaseHolder by lazy {
        LollipopApplication.from(getApplication<Application>()).networkStore
    }

    val loading = MutableLiveData<Boolean>()

    val refreshing = MutableLiveData<Boolean>(false)

    val errorMessage = MutableLiveData<String?>()

    val statusText = MutableLiveData<String>()

    /**
     * Written only by applyFilters; each distinct value drives a new query in events.
     */
    private val filterState = MutableLiveData<Pair<List<String>, Int>>()

    /**
     * Null until refreshEvents loads it, so getEnabledCameras returns an empty list before then.
     */
    var cameras: Set<LollipopContent.BabyCamera>? = null

    /**
     * Each new filterState value replaces the paged source. Pages hold 50 items, the first load
     * asks for 150, and the next page loads when the list is within 50 items of its end. With
     * placeholders on, unloaded rows are null.
     */
    val events = filterState.switchMap {
        eventRepository.getEvents(it.first, it.second)
            .toLiveData(
                Config(
                    pageSize = 50,
                    enablePlaceholders = true,
                    initialLoadSizeHint = 150,
                    prefetchDistance = 50
                )
            )
    }

    val deleteInProgress = MutableLiveData(false)

    val inbox = inboxRepository.getInbox().asLiveData()

    /**
     * Copies only the admin cameras, so callers may change the result without touching cameras.
     */
    fun getEnabledCameras(): ArrayList<LollipopContent.BabyCamera> {
        val cameraList = arrayListOf<LollipopContent.BabyCamera>()
        cameras?.let {
            cameraList.addAll(it.filter { it.isAdmin })
        }
        return cameraList
    }

    fun refreshEvents() {
        launchEventLoad {
            cameras = cameraRepository.getCamerasFromDb()
            // coroutineScope waits for every async refresh before applyFilters runs. If one
            // refresh throws, the others are cancelled and the error reaches launchEventLoad's
            // catch.
            coroutineScope {
                cameras?.filter { it.isAdmin }?.map {
                    async {
                        eventRepository.refresh(it.mUid)
                    }
                }?.awaitAll()
            }
            applyFilters()
        }
    }

    fun refreshInbox() {
        launchInboxLoad {
            inboxRepository.refreshInbox()
        }
    }

    fun applyFilters() {
        val enabledItems = mutableListOf<String>()

        // A saved whitelist takes precedence, so the admin-camera fallback is used only when the
        // preference is absent.
        if (AppUtils.hasPreference(getApplication<Application>(), "INBOX_EVENT_CAMERA_WHITE_LIST")) {
            val whiteList = getApplication<Application>()
                .getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
                .getStringSet(
                    "INBOX_EVENT_CAMERA_WHITE_LIST",
                    null
                )
            enabledItems.addAll(whiteList)
        } else {
            getEnabledCameras().forEach {
                enabledItems.add(it.mUid)
            }
        }

        // Each enabled event type sets its own bit in the filter mask
        var filterValue = 0
        // Every type defaults to true, so with no saved preferences the mask is 0b0111_1111 = 127.
        // For example, crying plus noise alone gives 1 or 4 = 5.
        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_CRYING",
                true
            )
        ) 0b0000_0001 else 0b0000_0000

        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_CROSSING",
                true
            )
        ) 0b0000_0010 else 0b0000_0000

        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_NOISE",
                true
            )
        ) 0b0000_0100 else 0b0000_0000

        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_TEMPERATURE",
                true
            )
        ) 0b0000_1000 else 0b0000_0000

        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_AIR_QUALITY",
                true
            )
        ) 0b0001_0000 else 0b0000_0000

        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_HUMIDITY",
                true
            )
        ) 0b0010_0000 else 0b0000_0000

        // 1 shl 6 is 0b0100_0000 = 64, the seventh bit.
        filterValue = filterValue or if (AppUtils.getBooleanPrefOrDefault(
                getApplication(),
                "EVENT_FILTER_BREATHING",
                true
            )
        ) 1 shl 6 else 0b0000_0000

        // Pair equality compares the lists element by element, so an unchanged filter does not
        // trigger a re-query.
        Pair(enabledItems, filterValue).let {
            if (it != filterState.value) {
                filterState.value = it
            }
        }
    }

    fun getSelectedEvents(): List<Event> {
        // Reads only items already loaded in the current page list; null placeholders fail the
        // check and are dropped.
        return events.value?.filter { it?.isSelected == true }.orEmpty()
    }


    /**
     * Keeps loading true while function runs. A cancellation is rethrown so the coroutine ends
     * normally. Any other error posts its message, or toString when the message is blank, and is
     * recorded to Crashlytics.
     */
    private fun launchEventLoad(function: suspend () -> Unit) {
        viewModelScope.launch {
            loading.postValue(true)

            try {
                function()
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (e: Throwable) {
                errorMessage.postValue(if (!e.message.isNullOrEmpty()) e.message else e.toString())
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                loading.postValue(false)
            }
        }
    }

    /**
     * Catches nothing, so an error from function still goes to viewModelScope, but finally always
     * resets refreshing first.
     */
    private fun launchInboxLoad(function: suspend () -> Unit) {
        viewModelScope.launch {
            refreshing.postValue(true)

            try {
                function()
            } finally {
                refreshing.postValue(false)
            }
        }
    }

    override fun onCleared() {

    }

    /**
     * Shows a short toast for a failure in deleteEvents.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.toString()
        Toast.makeText(getApplication(), R.string.inbox_un_expected_error, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * deleteInProgress is reset to false only after the repository call returns without throwing.
     */
    fun deleteEvents(events: List<Event>) {
        viewModelScope.launch(exceptionHandler) {
            eventRepository.deleteEvents(events)

            when (deleteInProgress.value) {
                true -> deleteInProgress.value = false
                else -> {}
            }

        }
    }

    val database get() = databaseHolder

    /**
     * Runs the lookup on the IO dispatcher and suspends the caller until it returns.
     */
    suspend fun getEventCamera(cameraId: String) = withContext(Dispatchers.IO) {
        cameraRepository.getCurrentUser(cameraId)
    }

}
