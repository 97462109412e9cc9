/*
 * Shows a dialog list of cameras that the user reorders by dragging a handle, then stores the new
 * order. onViewCreated fills the adapter's two parallel lists (ids and display names) from the
 * fragment arguments and attaches the drag helper. DragCallback swaps both lists together on each
 * move, and when a drag ends it saves the id list as text. The adapter and helper are created once
 * with the fragment and reused if the view is recreated. TouchPressHandler starts a drag only from
 * a row's handle.
 */
package app.cameralist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.AppUtils
import com.teltavio.lollipop.R
import java.util.Collections

class CameraOrderFragment : DialogFragment() {
    companion object {
        const val INITIAL_FLAG = 0
    }

    /**
     * Holds the ids and names for the lifetime of the fragment, so onViewCreated must refill it
     * rather than create a new one.
     */
    val orderAdapter: CameraOrderAdapter
    val dragHelper: ItemTouchHelper

    init {
        orderAdapter = CameraOrderAdapter(ArrayList<String>(), ArrayList<String>())
        dragHelper = ItemTouchHelper(DragCallback())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_DialogWhenLarge)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
                .findViewById<ImageView>(R.id.button_back)
                .setOnClickListener { dismiss() }

        val cameraRecyclerView: RecyclerView = requireView().findViewById(R.id.recyclerview_camera_list)
        cameraRecyclerView.setHasFixedSize(true)

        // Initialize items
        orderAdapter.cameraIds.clear()
        orderAdapter.cameraNames.clear()
        // Missing arguments, or a missing list under either key, leave that list empty, which
        // gives an empty screen rather than an error.
        val args = arguments
        if (args != null) {
            val ids = args.getStringArrayList("arg_camera_id_list")
            if (ids != null) {
                orderAdapter.cameraIds.addAll(ids)
            }
            val names = args.getStringArrayList("arg_camera_name_list")
            if (names != null) {
                orderAdapter.cameraNames.addAll(names)
            }
        }

        orderAdapter.notifyDataSetChanged()
        cameraRecyclerView.adapter = orderAdapter

        val context = view.context
        // The cast requires the layout XML to give this RecyclerView a LinearLayoutManager; the
        // divider then follows its orientation.
        val layoutManager = cameraRecyclerView.layoutManager as LinearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        cameraRecyclerView.addItemDecoration(dividerItemDecoration)

        // Attached after the adapter is set so the helper drives the same rows that are bound.
        dragHelper.attachToRecyclerView(requireView().findViewById(R.id.recyclerview_camera_list))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Supports vertical reordering only; swipe flags are zero, so onSwiped is never reached.
     */
    inner class DragCallback : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMoved(recyclerView: RecyclerView,
                             viewHolder: RecyclerView.ViewHolder,
                             fromPos: Int,
                             target: RecyclerView.ViewHolder,
                             toPos: Int,
                             x: Int,
                             y: Int) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // Both lists are swapped at the same indexes so each id stays paired with its name.
            Collections.swap(orderAdapter.cameraIds, fromPos, toPos)
            Collections.swap(orderAdapter.cameraNames, fromPos, toPos)
            orderAdapter.notifyItemMoved(fromPos, toPos)
        }

        /**
         * Long-press dragging is off; drags begin only through TouchPressHandler on the row's
         * handle.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onMove(recyclerView: RecyclerView,
                            viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {
            // Accepting every target lets ItemTouchHelper go on to call onMoved for each position
            // change.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Runs when the drag interaction ends, so the order is saved once per drag rather than on
         * each step.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val context = context
            if (context != null) {
                // The ArrayList text form is stored, for example ids a and b are saved as "[a,
                // b]". The fragment context is null once it is detached, and then nothing is
                // saved.
                AppUtils.saveString(context, "camera_order", orderAdapter.cameraIds.toString())
            }
        }
    }

    /**
     * Starts the drag as soon as the handle is pressed. It returns false so the touch event is not
     * consumed.
     */
    private class TouchPressHandler(private val owner: CameraOrderFragment, private val viewHolder: CameraOrderAdapter.CameraOrderViewHolder) : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                owner.dragHelper.startDrag(viewHolder)
            }
            return false
        }
    }

    /**
     * Count comes from cameraIds while binding reads cameraNames, so names must have at least as
     * many entries as ids.
     */
    inner class CameraOrderAdapter(val cameraIds: ArrayList<String>, val cameraNames: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.row_camera_order, parent, false)
            return CameraOrderViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = cameraNames[position]
            val nameView: TextView = holder.itemView.findViewById(R.id.text_camera_name)
            nameView.text = item
        }

        override fun getItemCount(): Int = cameraIds.size

        inner class CameraOrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            init {
                // Each row's handle gets its own listener that is bound to this holder, so
                // startDrag moves the row that was touched.
                val dragButton: ImageView = view.findViewById(R.id.image_drag)
                dragButton.setOnTouchListener(TouchPressHandler(this@CameraOrderFragment, this))
            }
        }

    }
}
