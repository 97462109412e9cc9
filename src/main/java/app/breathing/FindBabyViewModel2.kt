/*
 * Classifies one camera frame into four class scores and manages the streaming service that
 * supplies frames. runInference scales the bitmap and runs a TensorFlow Lite model on it, then
 * posts to detectedLiveData whether the top class is one of the last two. waitForService polls the
 * session player until it plays or 30 seconds pass; on timeout it posts "time out" and
 * disconnects. onCleared stops the timer and the inference job.
 */
package app.breathing

import android.graphics.Bitmap
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import camera.session.CameraSession
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.media.StreamingService
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.tensorflow.lite.Interpreter

@Suppress("DEPRECATION")
class FindBabyViewModel2: ViewModel() {

    var serviceConnection: StreamingServiceConnection? = null
    @JvmField
    var inferenceJob: Job? = null

    /**
     * Stops the session stored under the activity's cameraId, if the service holds one, then
     * unbinds when a connection is stored.
     */
    fun disconnectService(service: StreamingService, activity: CameraAngleActivity){
        val session = activity.cameraId
        val currentSession = service.sessions[session]
        currentSession?.stopSession()
        if (serviceConnection != null)
            activity.unbindService(serviceConnection!!)
    }
    var timer: Timer? = null

    var cancelled: Boolean = false

    val detectedLiveData = MutableLiveData<Boolean>()
    val statusLiveData = MutableLiveData<String>()
    /**
     * Shared buffer: each runInference call overwrites row 0 in place before reading it.
     */
    val outputScores = arrayOf(FloatArray(4))  // one row of four output class scores

    val serviceLiveData = MutableLiveData<Pair<Boolean, StreamingService?>>()
    val progressLiveData = MutableLiveData<Int>()


    suspend fun runInference(s: Bitmap, context: CameraAngleActivity) {

        val tempBitmap = Bitmap.createScaledBitmap(s, 256, 148, true)

        val byteBuffer = withContext(Dispatchers.IO) {
            convertBitmapToByteBuffer(
                tempBitmap
            )
        }

        val tfliteModel = withContext(Dispatchers.IO) {
            loadModelFile(
                context
            )
        }

        if(tfliteModel != null){
            // A fresh Interpreter each call, closed in finally even if run throws.
            val interpreter = Interpreter(tfliteModel)

            // Run inference
            try {
                interpreter.run(byteBuffer, outputScores)
            } finally {
                interpreter.close()
            }

            val bb1 = outputScores[0][0]
            val bb2 = outputScores[0][1]
            val bb3 = outputScores[0][2]
            val bb4 = outputScores[0][3]

            // Find the first class with the highest score.
            val maxScore: Float? = outputScores[0].maxOrNull()

            // Takes the first maximum: scores [0.1, 0.4, 0.4, 0.1] give a max of 0.4 and index 1,
            // so false is posted.
            val max_index = outputScores[0].indexOfFirst { fl -> maxScore != null && fl == maxScore }

            // Classes 0 and 1 post false, and 2 and 3 post true; an index of -1 posts nothing.
            if(max_index == 0 || max_index == 1)
                detectedLiveData.postValue(false)
            else if(max_index == 2 || max_index == 3)
                detectedLiveData.postValue(true)
        }else{

            Toast.makeText(context, R.string.bpm_err_model_missing, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Return true - if service is ready and playing.
     * Return false - if timeout
     */

    suspend fun waitForService(session: CameraSession, service: StreamingService, activity: CameraAngleActivity): Boolean {

        // 30,000 ms. With a check every 2 s, the player is tested about 16 times before the
        // timeout branch returns false.
        val timeout: Long = 1000 * 30

        val startTime = System.currentTimeMillis()

        while (true) {
            val isPlaying = session.player.isPlaying()

            if (isPlaying) {
                return true
            }

            val timeout2 = System.currentTimeMillis() - startTime
            if (timeout2 >= timeout) {
                statusLiveData.postValue("time out")
                disconnectService(service, activity)
                return false
            }

            delay(2000)
        }
    }

    /**
     * The flag lets the timer be cancelled only once; inferenceJob is cancelled on every clear.
     */
    override fun onCleared(){
        if(!cancelled) {
            timer?.cancel()
            cancelled = true
        }

        inferenceJob?.cancel(null)
    }

}
