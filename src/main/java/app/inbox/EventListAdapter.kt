/*
 * Binds paged Event rows into list items: the adapter asks EventViewHolder for a new holder, then
 * on each bind fills its cached views from the Event at that position and from the shared
 * InboxViewModel (camera list, delete mode). Holders are recycled, so every bind resets each view
 * it may change (listeners, icons, status, thumbnail, selection) before setting it. Clicks go to
 * the holder's EventItemListener, and DIFF_CALLBACK tells the pager which rows are the same item
 * and whether their content changed.
 */
package app.inbox

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.text.DateFormat
import org.json.JSONObject

class EventListAdapter(
    private val viewModel: InboxViewModel,
    private val listener: EventViewHolder.EventItemListener
) : PagedListAdapter<Event, EventViewHolder>(DIFF_CALLBACK) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
    return EventViewHolder(parent, viewModel, listener)
  }

  override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
    // PagedListAdapter returns null for a placeholder row the pager has not loaded yet, so every
    // use of event below guards against null.
    val event = getItem(position)
    // Listeners are replaced on every bind so they capture this position's event; for a null event
    // clicks do nothing and the long click returns false, leaving it unconsumed.
    holder.itemView.setOnClickListener { event?.let { holder.listener.onEventClick(it) } }
    holder.actionView.setOnClickListener { view -> event?.let { holder.listener.onMoreClick(view, it) } }
    holder.itemView.setOnLongClickListener { event?.let { holder.listener.onEventLongClick(it) } ?: false }

    // Show unread indicator
    holder.unreadDot.visibility = if (event?.isUserRead() == false) View.VISIBLE else View.GONE

    // Show camera name
    val cameraList = holder.viewModel.cameras
    // Picks the camera whose mUid equals the event's cameraId; with no camera list or no match the
    // text is set to null and shows empty.
    holder.cameraNameText.text = cameraList?.firstOrNull {
      it.mUid == event?.cameraId
    }?.mName

    holder.titleText.text = event?.generateTitle(holder.itemView.context)

    // Show relative time
    holder.timeText.text = event?.eventTime?.let { timeInMills ->
      DateUtils.getRelativeTimeSpanString(timeInMills, System.currentTimeMillis(), 60000,
          DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL
      ).toString() + ", " +
          // Show time text after relative time text
          DateFormat.getTimeInstance(DateFormat.SHORT).format(timeInMills)
    }

    val iconView = holder.itemView

    // Every type icon and arrow is hidden first so a recycled row never keeps icons from the event
    // it showed before; the loop below turns on only those the current event lists.
    iconView.findViewById<ImageView>(R.id.imageview_event_type_crying)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_cross)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_noise)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_temperature)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_temperature_arrow_down)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_temperature_arrow_up)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_humidity)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_humidity_arrow_down)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_humidity_arrow_up)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_air_quality)!!
        .visibility = View.GONE
    iconView.findViewById<ImageView>(R.id.imageview_event_type_breathing)!!
        .visibility = View.GONE

    event?.eventParams?.let { eventParams ->

      val eventParamArray = eventParams
      val length = eventParamArray.length()

      // An event can carry several params, so several type icons can be visible at once; an
      // event_type with no branch shows nothing.
      for (i in 0 until length) {
        val eventParam = eventParamArray.get(i) as JSONObject
        val eventType = eventParam.optInt("event_type")
        when (eventType) {
          1 -> {
            iconView.findViewById<ImageView>(R.id.imageview_event_type_crying)!!
                .visibility = View.VISIBLE
          }
          2 -> {
            iconView.findViewById<ImageView>(R.id.imageview_event_type_cross)!!
                .visibility = View.VISIBLE
          }
          3 -> {
            iconView.findViewById<ImageView>(R.id.imageview_event_type_noise)!!
                .visibility = View.VISIBLE
          }
          4 -> {
            // optDouble gives NaN for a missing key and NaN < x is false, so a missing value or
            // threshold shows the up arrow. Example: val 15 with thresholdLow 18 shows the down
            // arrow; val equal to thresholdLow shows the up arrow.
            val valueNum = eventParam.optDouble("val").toFloat()
            val thresholdLow = eventParam.optDouble("thresholdLow")
                .toFloat()
            iconView.findViewById<ImageView>(R.id.imageview_event_type_temperature)!!
                .visibility = View.VISIBLE
            if (valueNum < thresholdLow) {
              iconView.findViewById<ImageView>(R.id.imageview_temperature_arrow_down)!!
                  .visibility = View.VISIBLE
            } else {
              iconView.findViewById<ImageView>(R.id.imageview_temperature_arrow_up)!!
                  .visibility = View.VISIBLE
            }
          }
          5 -> {
            iconView.findViewById<ImageView>(R.id.imageview_event_type_air_quality)!!
                .visibility = View.VISIBLE
          }

          6 -> {
            // Same comparison as type 4, applied to the humidity icons.
            val valueNum = eventParam.optDouble("val").toFloat()
            val thresholdLow = eventParam.optDouble("thresholdLow")
                .toFloat()
            iconView.findViewById<ImageView>(R.id.imageview_event_type_humidity)!!
                .visibility = View.VISIBLE
            if (valueNum < thresholdLow) {
              iconView.findViewById<ImageView>(R.id.imageview_humidity_arrow_down)!!
                  .visibility = View.VISIBLE
            } else {
              iconView.findViewById<ImageView>(R.id.imageview_humidity_arrow_up)!!
                  .visibility = View.VISIBLE
            }
          }
          7 -> {
            iconView.findViewById<ImageView>(R.id.imageview_event_type_breathing)!!
                .visibility = View.VISIBLE
          }
        }
      }
    }

    // Clearing first cancels a load still running for the previous event, so a late image cannot
    // land in this recycled row.
    Glide.with(holder.itemView).clear(holder.thumbnailView)
    if  (event != null) {
      if (!event.imageUrl.isNullOrEmpty()) {
        holder.statusView.visibility = View.GONE
        // Radius is 4 dp in pixels, e.g. density 2.0 gives 8 px.
        val cornerRadius = (holder.itemView.resources.displayMetrics.density * 4).toInt()
        val cornerTransformation = RoundedCorners(cornerRadius)
        // sizeMultiplier(0.2f) decodes at a fifth of the view's size; one placeholder stands in
        // while loading, on error and for a null model.
        Glide.with(holder.itemView).load(event.imageUrl)
            .sizeMultiplier(0.2f).transform(cornerTransformation)
            .placeholder(R.drawable.lollipop_ic_placeholder).error(R.drawable.lollipop_ic_placeholder)
            .fallback(R.drawable.lollipop_ic_placeholder).into(holder.thumbnailView)
      } else {
        // With no image the status icon takes its place: uploading when uploadFlag differs from
        // DEFAULT_VALUE, otherwise chosen by the event's age.
        holder.statusView.visibility = View.VISIBLE
        // Add uploading icon
        if (event.uploadFlag != EventViewHolder.DEFAULT_VALUE) {
          holder.statusView.setImageResource(R.drawable.lollipop_ic_uploading)
        } else {
          val currentTimeInMillis = System.currentTimeMillis()
          // Age in ms is compared with 600000 ms: an event 300000 ms old shows pending, one 900000
          // ms old shows the warning icon.
          val timeElapsed = currentTimeInMillis - event.eventTime
          // 10 minutes in milliseconds
          val timeoutSeconds = 600000L
          if (timeElapsed < timeoutSeconds) {
            holder.statusView.setImageResource(R.drawable.lollipop_ic_pending)
          } else {
            holder.statusView.setImageResource(R.drawable.lollipop_ic_status_warning)
          }
        }
      }
    } else {
      holder.statusView.visibility = View.GONE
    }

    // Show selected status while in delete mode
    val deleteInProgress = holder.viewModel.deleteInProgress.value
    // In delete mode the more-action button is hidden and each row shows a checked or empty circle
    // and the overlay from event.isSelected; outside it all three revert.
    if (event != null && deleteInProgress == true) {
      holder.selectedIcon.setImageResource(
          if (event.isSelected) {
            R.drawable.ic_check_circle_white_24dp
          } else {
            R.drawable.ic_circle_grey600_24dp
          })
      holder.selectedIcon.visibility = View.VISIBLE
      holder.selectionOverlay.visibility = if (event.isSelected) View.VISIBLE else View.GONE
      holder.actionView.visibility = View.GONE
    } else {
      holder.selectedIcon.visibility = View.GONE
      holder.selectionOverlay.visibility = View.GONE
      holder.actionView.visibility = View.VISIBLE
    }
  }

  companion object {

    /**
     * [DiffUtil] callback for [Event]
     */
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Event>() {

      // Matching by objectId lets a changed event update in place instead of being removed and
      // reinserted; areContentsTheSame then uses Event's equals to decide whether to rebind.
      override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean {
        return oldItem.objectId == newItem.objectId
      }

      override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean {
        return oldItem == newItem
      }
    }
  }
}
