package app.sensor.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import messaging.CameraStatus

/**
 * Step 1 of the sensor setup: shows the sensor bound to the camera (from the camera status) and
 * lets the user scan for sensors or unbind the bound one. The host activity sends the requests.
 */
class SensorSetupFragment : Fragment() {

    interface Listener {
        fun requestSensorScan(instanceId: String)
        fun requestSensorUnbind(instanceId: String)
    }

    lateinit var noSensorLayout: View
    lateinit var actionButton: View
    lateinit var sensorName: TextView
    lateinit var cameraOfflineIcon: View
    private lateinit var scanButton: Button
    private lateinit var listener: Listener
    private var cameraUid = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sensor_setup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraUid = arguments?.getString("EXTRA_CAMERA_UID") ?: ""
        noSensorLayout = view.findViewById(R.id.constraintlayout_sensorsetup_no_sensor)
        actionButton = view.findViewById(R.id.button_sensorsetup_unbind)
        sensorName = view.findViewById(R.id.textview_sensorsetup_sensor_name)
        cameraOfflineIcon = view.findViewById(R.id.imageview_sensorsetup_background)
        scanButton = view.findViewById(R.id.button_sensor_setup)
        // The scan button stays disabled until the host reports the scan result.
        scanButton.setOnClickListener {
            it.isEnabled = false
            listener.requestSensorScan(cameraUid)
        }
        actionButton.setOnClickListener { listener.requestSensorUnbind(cameraUid) }
    }

    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Shows the bound sensor of this status; may be called from any thread. */
    fun updateStatus(status: CameraStatus) {
        activity?.runOnUiThread { showBindStatus(status) }
    }

    /**
     * bindStatus drives the screen. -1 shows the offline icon and help and hides the no-sensor
     * layout and button. 1 shows the no-sensor layout, makes the button INVISIBLE (keeps its space)
     * and clears the name. 2 shows the name and button and hides error and help. 3 is like 2 but
     * shows the error icon and help. 0 and any other value change nothing.
     */
    private fun showBindStatus(status: CameraStatus) {
        val errorIcon = findCachedView(R.id.imageview_sensorsetup_state_error) as ImageView?
        val help = findCachedView(R.id.layout_sensorsetup_help)
        when (status.mBindStatus) {
            -1 -> {
                noSensorLayout.visibility = View.GONE
                actionButton.visibility = View.GONE
                cameraOfflineIcon.visibility = View.VISIBLE
                errorIcon?.visibility = View.GONE
                help?.visibility = View.VISIBLE
            }
            1 -> {
                noSensorLayout.visibility = View.VISIBLE
                actionButton.visibility = View.INVISIBLE
                sensorName.text = null
                cameraOfflineIcon.visibility = View.GONE
                errorIcon?.visibility = View.GONE
                help?.visibility = View.GONE
            }
            2, 3 -> {
                noSensorLayout.visibility = View.GONE
                sensorName.text = status.mBindSensorName
                actionButton.visibility = View.VISIBLE
                cameraOfflineIcon.visibility = View.GONE
                val shown = if (status.mBindStatus == 3) View.VISIBLE else View.GONE
                errorIcon?.visibility = shown
                help?.visibility = shown
            }
        }
    }

    /** Lets the user scan again once a scan has ended; may be called from any thread. */
    fun resetScanButton() {
        activity?.runOnUiThread {
            if (view != null) scanButton.isEnabled = true
        }
    }

    companion object {
        const val SENSOR_SETUP_CODE = 0
    }
}
