/*
 * Shows the sensors of one camera, read from the fragment arguments, and reports a tapped sensor
 * together with the camera uid to the host. The host activity must implement
 * OnSensorSelectedListener, which onAttach checks. onCreate fills sensorList and cameraUid.
 * onViewCreated binds the adapter over that same list and sets the click handler. Clicks then
 * index sensorList by row position, so rows and reported sensors match.
 */
package app.sensor.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.communication.SensorInfo

class SensorSetupSensorListFragment : Fragment() {

    @JvmField
    var listener: OnSensorSelectedListener? = null
    @JvmField
    var cameraUid: String? = null
    @JvmField
    val sensorList = mutableListOf<SensorInfo>()
    private var sensorAdapter: SensorAdapter? = null
    private val cache = mutableMapOf<Any, Any?>()

    interface OnSensorSelectedListener {
        fun onSensorSelected(cameraUid: String, sensorInfo: SensorInfo)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the callback throws, which stops the
        // fragment from being added.
        listener = if (context is OnSensorSelectedListener) {
            context
        } else {
            throw RuntimeException(
                "$context must implement SensorSetupSensorListFragment.OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, the check is skipped and the list stays empty.
        arguments?.apply {
            // Either key alone passes the check. A missing uid leaves cameraUid null, and clicks
            // then report nothing.
            if (containsKey("EXTRA_CAMERA_UID") || containsKey("EXTRA_SENSOR_LIST")) {
                getParcelableArrayList<SensorInfo>("EXTRA_SENSOR_LIST")?.let {
                    // The sensors are appended to the existing list and do not replace it.
                    sensorList.addAll(it)
                }
                getString("EXTRA_CAMERA_UID")?.let {
                    cameraUid = it
                }
            } else {
                throw RuntimeException(
                    "$context must pass camera uid and sensor list"
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.sensor_setup_sensor_list_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter wraps sensorList itself, so adapter positions are sensorList indices.
        sensorAdapter = SensorAdapter(sensorList)

        view.findViewById<ListView>(R.id.sensorSetupList)?.apply {
            adapter = sensorAdapter
            setOnItemClickListener(SensorItemClickListener())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied each time the view is destroyed.
        cache.clear()
    }

    inner class SensorItemClickListener : AdapterView.OnItemClickListener {

        /**
         * position comes from the ListView backed by sensorList, so it indexes that list directly.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            listener?.apply {
                // No callback is made while cameraUid is null.
                cameraUid?.let {
                    onSensorSelected(it, sensorList[position])
                }
            }
        }
    }

    inner class SensorAdapter(private val sensors: List<SensorInfo>) : BaseAdapter() {
        /**
         * New rows are inflated once and get a holder. Recycled rows reuse the holder stored in
         * their tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var itemView = convertView
            var viewHolder: ViewHolder? = null
            if (itemView == null) {
                // With attachToRoot false, the row is returned unattached so the ListView can add
                // it itself.
                itemView = LayoutInflater.from(activity).inflate(
                    R.layout.sensor_setup_sensor_list_item, parent, false
                )
                viewHolder = ViewHolder()
                viewHolder.nameView = itemView.findViewById(R.id.sensorName)
                // Keep the holder on the row so recycled rows can reuse it
                itemView.tag = viewHolder
            } else {
                // If the tag is not a ViewHolder, the cast gives null and the row keeps its old
                // text.
                viewHolder = itemView.tag as? ViewHolder
            }

            val sensorInfo = sensors[position]
            viewHolder?.nameView?.text = sensorInfo.name

            return itemView
        }

        override fun getItem(position: Int): Any = sensors[position]

        /**
         * Row ids are just positions, so they are not stable when the list changes.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = sensors.size

        inner class ViewHolder {
            var nameView: TextView? = null
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
