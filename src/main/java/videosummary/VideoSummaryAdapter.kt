/*
 * Binds each summary in a diff-driven list to a row. A click on the row opens that summary's page.
 * The start time shows as a short local date with a day or night icon. The time left until expiry
 * shows as a day count, with a color that marks near expiry. A preview image loads through a URL
 * cache key, and the more button hands the item to a dispatcher.
 */
package videosummary

import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.videosummary.VideoSummaryActivity
import com.bumptech.glide.Glide
import com.google.android.material.color.MaterialColors
import com.teltavio.lollipop.databinding.VideoSummaryItemBinding
import app.melvavex.ClickDispatcher
import app.camera.dialog.UrlCacheKey
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * ListAdapter works out list changes with VideoSummary.DIFF_CALLBACK, and onItemClick is passed on
 * to every holder rather than called here.
 */
internal class VideoSummaryAdapter(val onItemClick: (Int, VideoSummary) -> Unit) : ListAdapter<VideoSummary, VideoSummaryViewHolder>(VideoSummary.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSummaryViewHolder {
        return VideoSummaryViewHolder(
            VideoSummaryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onItemClick)
    }

    override fun onBindViewHolder(holder: VideoSummaryViewHolder, position: Int) = with (holder) {
        val item = (getItem(position))
        // Each bind sets a new listener, so a recycled row opens the item it shows now and not the
        // one it showed before.
        binding.container.setOnClickListener {
            // The summary opens in its player page, reached through VideoSummaryActivity's summary_id.
            it.context.startActivity(VideoSummaryActivity.createIntent(it.context, item.cameraId).putExtra("summary_id", item.objectId))
        }
        binding.timeFrom.apply {
            // This asks for the best month-and-day pattern for the device locale, so field order
            // and separators follow local conventions.
            val datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd")
            // startTimestamp is in seconds and is multiplied by 1000 to get milliseconds, so
            // 1700000000 becomes 1700000000000.
            text = SimpleDateFormat(datePattern, Locale.getDefault()).format(item.startTimestamp * 1000)
            // Sun icon for daytime hours (08:00-19:59), moon otherwise
            setCompoundDrawablesWithIntrinsicBounds(0, 0, with(Calendar.getInstance(Locale.getDefault())) {
                // Calendar.getInstance uses the default time zone, so the hour checked is the
                // device's local hour.
                timeInMillis = item.startTimestamp * 1000
                get(Calendar.HOUR_OF_DAY)
            }.let {
                if (it in 8..19) R.drawable.ic_sun_18 else R.drawable.ic_moon_18 }, 0)
        }

        binding.timeTo.apply {
            // expiredAt.epoch is subtracted from current milliseconds, so it is treated as
            // milliseconds, and a past expiry gives a negative diff.
            val diff = item.expiredAt.epoch - System.currentTimeMillis()
            // convert truncates toward zero. With 47 hours left it gives 1, and anything from just
            // under a day ahead to just under a day past expiry gives 0.
            val dday = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
            // A count of minus one or lower, meaning a day or more past expiry, leaves the text
            // empty.
            text = when {
                (dday > 1) -> context.getString(R.string.summary_to_x_ddays, dday.toString())
                (dday == 1L) -> context.getString(R.string.summary_to_1_dday, dday.toString())
                (dday == 0L) -> context.getString(R.string.summary_to_0_dday)
                else -> ""
            }

            // Two days or fewer, including negative counts, use colorPrimary. Later expiries use
            // the transparency attribute.
            MaterialColors.getColor(this, if (dday <= 2) R.attr.colorPrimary else R.attr.colorPrimaryWithTransparency38).run {
                setTextColor(this)
            }
        }

        val url = item.previewFile?.url
        // An empty or null URL gives a null model; otherwise the URL is wrapped in UrlCacheKey
        // before it is loaded.
        val key = if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!)
        Glide.with(holder.itemView.context)
                .load(key)
                .listener(DeleteClickListener(holder.binding))
                .into(binding.thumbnail)

        // The options menu hands the chosen option's id with the item to onActionClick.
        binding.moreButton.setOnClickListener(ClickDispatcher(holder, item, 18))
    }
}
