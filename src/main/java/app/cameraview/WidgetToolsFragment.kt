/*
 * A dialog where the user reorders a camera's widgets by dragging them, and disables a widget by
 * moving it below a divider row; the result is saved per camera in preferences. onViewCreated
 * builds an empty adapter and attaches the drag helper. onActivityCreated, which runs later, fills
 * the list from the saved order, then the divider, then any supported widget not yet placed. While
 * a row is dragged, entries in the adapter's list are swapped. When the drag ends, the rows above
 * the divider are saved as the order and the remaining supported widgets as the disabled list.
 */
package app.cameraview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ViewClickHandler
import app.media.AppUtils
import com.teltavio.lollipop.R
import java.util.Collections
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class WidgetToolsFragment : DialogFragment() {

    // The live view's camera model, found again when the system re-creates this fragment.
    private val host: CameraViewModel by activityViewModel()

    /**
     * Created with an empty list in onViewCreated and filled in onActivityCreated, so it is
     * initialized before it is used.
     */
    private lateinit var adapter: WidgetAdapter

    /**
     * Set in onViewCreated once the list view exists; null before that.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Read from the arguments under "arg_camera_id"; the three preference keys below are built
     * from it.
     */
    private lateinit var cameraId: String

    /**
     * Same key format that WidgetToolsUpdater reads and writes for the widget order.
     */
    private lateinit var widgetToolTag: String

    /**
     * Auto-display flags that clearView switches off once moment or sensor_history ends up above
     * the divider.
     */
    private lateinit var widgetToolMomentTag: String

    private lateinit var widgetToolSensorTag: String

    // Widgets this camera supports
    private val enabledWidgets = ArrayList<String>()

    /**
     * Runs after onViewCreated, so the adapter already exists when its items are replaced here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no selected camera, enabledWidgets stays empty and the list holds only the saved
        // order and the divider.
        host.selectedCamera.value
            ?.run {
                mapOf(
                    "breathing" to hasBreathingMonitor(),
                    "sleep_analysis" to hasVelteNia(),
                    "snap_cute" to hasSnapcute()
                ).run {
                    // a to b to c nests as ((a, b), c), so first.first is breathing, first.second
                    // is sleep_analysis and second is snap_cute.
                    getOrDefault("breathing", false) to
                            getOrDefault("sleep_analysis", false) to
                            getOrDefault("snap_cute", false)
                }.run {
                    // Example: a camera with a breathing monitor and Snapcute but no VelteNia
                    // gives ((true, false), true), so breathing and video_summary are added and
                    // sleep_log is not. The other six are always offered.
                    enabledWidgets.apply {
                        add("purchase")
                        if (first.first) add("breathing")
                        if (second) add("video_summary")
                        if (first.second) add("sleep_log")
                        add("noise")
                        add("event")
                        add("moment")
                        add("sensor_history")
                        add("music")
                    }
                }
            }
        arguments!!.run {
            // Both !! calls throw if the fragment is shown without arguments or without a camera
            // id.
            cameraId = getString("arg_camera_id")!!
        }.also {
            widgetToolTag = "WIDGET_TOOLS_ORDER_" + cameraId

            widgetToolMomentTag = "widget_tools_auto_display_moment_" + cameraId
            widgetToolSensorTag = "widget_tools_auto_display_sensor_" + cameraId

            AppUtils.getStringPref(requireContext(), widgetToolTag)
                .run {
                    JSONArray(this)
                }.run {
                    // The saved order goes above the divider and each missing supported widget
                    // goes below it. Example: saved [noise, event] with enabled [purchase, noise,
                    // event, music] gives [noise, event, divider, purchase, music].
                    adapter.items.clear()
                    for (i in 0 until length()) {
                        adapter.items.add(getString(i))
                    }
                    adapter.items.add(DISABLED_GROUP_HEADER)
                    enabledWidgets.forEach {
                        if (!adapter.items.contains(it)) adapter.items.add(it)
                    }
                }.also {
                    // A full refresh is used because the whole list was replaced.
                    adapter.notifyDataSetChanged()
                }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_NoTitle_WidgetToolsFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_tools_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.imageview_widget_action_back)
            .setOnClickListener(ViewClickHandler(this, 21))
        view.findViewById<RecyclerView>(R.id.recyclerview_widget)!!
            .apply {
                setHasFixedSize(true)
                // Starts empty; the field assignment makes binding and the drag callback share
                // this one adapter.
                adapter = this@WidgetToolsFragment.WidgetAdapter(arrayListOf())
                    .also { this@WidgetToolsFragment.adapter = it }
                // The cast needs the layout to give this RecyclerView a LinearLayoutManager, or it
                // throws here.
                addItemDecoration(
                    DividerItemDecoration(
                        requireContext(),
                        (layoutManager as LinearLayoutManager).orientation
                    )
                )
                // This looks up the same RecyclerView; attaching it activates WidgetDragCallback
                // on its rows.
                itemTouchHelper = ItemTouchHelper(WidgetDragCallback()).apply {
                    attachToRecyclerView(requireView().findViewById(R.id.recyclerview_widget))
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Allows vertical drags and no swipes. It edits the list as a row passes other rows and saves
     * the list when the drag ends.
     */
    private inner class WidgetDragCallback : ItemTouchHelper.Callback() {

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Accepting every move makes ItemTouchHelper call onMoved, which holds the guard for
            // locked widgets.
            return true
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // The divider row itself can never be dragged.
            val dragFlags =
                if (viewHolder is WidgetAdapter.DisabledGroupViewHolder
                ) 0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN

            val swipeFlags = 0

            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        /**
         * The first apply block returns from onMoved, skipping both the swap and the notify, when
         * a locked widget would land at or below the divider. Otherwise the second block swaps the
         * two entries before notifyItemMoved reports the move. Example: in [purchase, noise,
         * divider, music], dragging noise (1) onto the divider (2) gives 2 >= 2 with noise locked,
         * so nothing changes.
         */
        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            (adapter).apply {
                notifyItemMoved(
                    viewHolder.adapterPosition.apply {
                        if (target.adapterPosition >= items.indexOf(DISABLED_GROUP_HEADER) &&
                            items[viewHolder.adapterPosition] in lockedWidgets
                        ) return
                    },
                    target.adapterPosition.apply {
                        Collections.swap(items, target.adapterPosition, viewHolder.adapterPosition)
                    }
                )
            }
        }

        /**
         * Long press never starts a drag. The handle image in DragHandleViewHolder is given a
         * DragStartTouchListener instead.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /**
         * Runs when a drag ends. The rows above the divider become the saved order, and
         * enabledWidgets minus those rows becomes the disabled list. Example: [noise, event,
         * divider, purchase] with enabled [purchase, noise, event] saves [noise, event] and
         * disabled [purchase].
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            JSONArray().apply {
                enabledWidgets.toMutableList().let {

                    run loop@{
                        // return@loop leaves the whole forEach at the divider, so no row below it
                        // is saved as enabled.
                        adapter.items.forEachIndexed { _, widget ->
                            if (DISABLED_GROUP_HEADER == widget) return@loop
                            put(widget)
                            it.remove(widget)

                            // Once moment is enabled, its auto-display flag, which defaults to
                            // true, is turned off; sensor_history below works the same way.
                            if ("moment" == widget) {
                                if (AppUtils.getBooleanPrefOrDefault(
                                        requireContext(), widgetToolMomentTag, true
                                    )
                                ) {
                                    AppUtils.saveBoolean(requireContext(), widgetToolMomentTag, false)

                                }
                            }

                            if ("sensor_history" == widget) {
                                if (AppUtils.getBooleanPrefOrDefault(
                                        requireContext(), widgetToolSensorTag, true
                                    )
                                ) {
                                    AppUtils.saveBoolean(requireContext(), widgetToolSensorTag, false)

                                }
                            }
                        }
                    }

                    // With no context, for example after the fragment is detached, neither list is
                    // saved.
                    context?.run {
                        AppUtils.saveString(this, widgetToolTag, this@apply.toString())
                        AppUtils.saveString(
                            this,
                            "WIDGET_TOOLS_DISABLED_WIDGETS_$cameraId",
                            JSONArray(it).toString()
                        )
                    }

                    return
                }
            }
        }
    }

    /**
     * items is the one list that is both shown and edited by drags: widget keys plus a single
     * divider entry.
     */
    inner class WidgetAdapter(
        val items: ArrayList<String>
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                DISABLED_GROUP -> DisabledGroupViewHolder(parent)
                else -> DragHandleViewHolder(parent)
            }
        }

        @Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only handle rows get a label; the divider row keeps its layout as inflated. A key
            // without a label throws, so every stored key must be one of these nine.
            if (holder is DragHandleViewHolder) {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.textview_widget)
                        .text = when (items[position]) {
                        "breathing" -> getString(R.string.widget_tools_fragment_text)
                        "sleep_log" -> getString(R.string.widget_tools_fragment_text_3)
                        "video_summary" -> getString(R.string.widget_tools_fragment_text_4)
                        "purchase" -> getString(R.string.widget_tools_fragment_text_2)
                        "noise" -> getString(R.string.widget_tools_fragment_text_8)
                        "event" -> getString(R.string.widget_tools_fragment_text_5)
                        "moment" -> getString(R.string.widget_tools_fragment_text_6)
                        "music" -> getString(R.string.widget_tools_fragment_text_7)
                        "sensor_history" -> getString(R.string.widget_tools_fragment_text_9)
                        else -> throw RuntimeException("illegal widgetType.")
                    }
                }
            }
        }

        /**
         * Rows are typed by key alone; only the divider key maps to DISABLED_GROUP.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                items[position] == DISABLED_GROUP_HEADER -> DISABLED_GROUP
                else -> DRAG_HANDLE
            }
        }

        override fun getItemCount(): Int = items.size

        inner class DragHandleViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.widget_tools_fragment_3, parent, false)
        ) {
            /**
             * The touch listener goes on the handle image only, not on the whole row.
             */
            init {
                itemView.findViewById<ImageView>(R.id.imageView_widget_drag)
                    .setOnTouchListener(DragStartTouchListener(this@WidgetToolsFragment, this))
            }
        }

        inner class DisabledGroupViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.widget_tools_fragment_2, parent, false)
        )

    }

    /**
     * DRAG_HANDLE and DISABLED_GROUP are the view types from getItemViewType. The header string
     * marks the divider in items and is never saved as a widget.
     */
    companion object {
        const val DRAG_HANDLE = 1
        const val DISABLED_GROUP = 2
        const val DISABLED_GROUP_HEADER = "widget_disable_group"

        // Widgets that may not be moved into the disabled group
        private val lockedWidgets = listOf("noise")
    }

}
