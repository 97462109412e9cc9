/*
 * Shows a list of PelvoFenData stories in a RecyclerView and picks one of four row layouts from
 * how many media items each story holds. getItemViewType turns the media count into a view type,
 * and onCreateViewHolder inflates the matching binding and holder for it. onBindViewHolder fills
 * in the date, tag counts, names and Glide images, then checks whether the first image URL's
 * Expires parameter has passed. Taps and expired media go to the OnItemInteractionListener given
 * to the constructor, which every holder also receives. List updates go through ListAdapter, which
 * compares old and new lists with PelvoFenDiffCallback.
 */
package app.pelvofen

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.bumptech.glide.Glide
import app.telrenia.ConstraintItemViewHolder
import app.telrenia.ImageViewTarget
import app.telrenia.ListItemViewHolder
import app.telrenia.MonthItemViewHolder
import app.telrenia.PhotoTarget
import app.telrenia.SquareImageTarget
import app.telrenia.StoryItemViewHolder
import com.teltavio.lollipop.databinding.ConstraintItemBinding
import com.teltavio.lollipop.databinding.EmptyBinding
import com.teltavio.lollipop.databinding.MonthItemBinding
import com.teltavio.lollipop.databinding.Photo1Binding
import java.util.Date
import android.view.LayoutInflater

/**
 * The listener is public and is also handed to each view holder, so bind code calls it through
 * either the holder or the adapter. The rows come from the list submitted to ListAdapter, and
 * getItem(position) reads from that list.
 */
class PelvoFenAdapter(val listener: OnItemInteractionListener) :
    ListAdapter<PelvoFenData, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * viewTypeNumber equals the photo count it stands for, from 0 to 3. onCreateViewHolder relies
     * on this when it passes the view type int back into fromPhotoCount.
     */
    enum class StoryViewType(val viewTypeNumber: Int) {
        Empty(0),
        Photo1(1),
        Photo2(2),
        Photo3(3);

        companion object {
            /**
             * Maps a media count to a layout. Counts above 3 fall into Photo3, so a story with 5
             * media items shows only its first three. A negative count also gives Photo3.
             */
            fun fromPhotoCount(photoCount: Int): StoryViewType {
                return when (photoCount) {
                    0 -> Empty
                    1 -> Photo1
                    2 -> Photo2
                    3 -> Photo3
                    else -> Photo3
                }
            }
        }
    }


    /**
     * Callbacks for the host. onItemClick fires on a tap anywhere on a row. onMediaExpired fires
     * from onBindViewHolder when the first media URL's expiry time has passed.
     */
    interface OnItemInteractionListener {
        fun onItemClick(data: PelvoFenData)
        fun onMediaExpired(data: PelvoFenData)
    }

    /**
     * The row type depends only on mediaList.size. For example, 2 media items give Photo2, whose
     * number is 2, and 7 items give Photo3, whose number is 3.
     */
    override fun getItemViewType(position: Int): Int {
        return StoryViewType.fromPhotoCount(getItem(position).mediaList.size).viewTypeNumber
    }


    // Each layout is inflated through its generated binding, which fails on the first missing view.
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // The incoming type is a viewTypeNumber, and because it equals its photo count,
        // fromPhotoCount turns it back into the same enum value. Each branch pairs one binding
        // with one holder class, and onBindViewHolder casts to that class.
        return when (StoryViewType.fromPhotoCount(type)) {

            // Stories with no media get the plain row that shows only the date and the
            // before-birthday marker.
            StoryViewType.Empty -> {
                ListItemViewHolder(EmptyBinding.inflate(LayoutInflater.from(parent.context), parent, false), listener)
            }

            StoryViewType.Photo1 -> {
                StoryItemViewHolder(Photo1Binding.inflate(LayoutInflater.from(parent.context), parent, false), listener)
            }

            // The two-photo layout uses MonthItemBinding and MonthItemViewHolder, and the Photo2
            // bind branch casts to that holder.
            StoryViewType.Photo2 -> {
                MonthItemViewHolder(MonthItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), listener)
            }

            // Three or more photos all use the constraint layout with three image slots.
            StoryViewType.Photo3 -> {
                ConstraintItemViewHolder(ConstraintItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), listener)
            }
        }
    }

    /**
     * Every view is set again on each bind, including the visibility, text, image and click
     * listener. This matters because RecyclerView reuses holders, so any value left unset would
     * still show the previous story's data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The type is worked out from the item again instead of from the holder. Each cast below
        // holds because RecyclerView only binds a holder to positions of the view type it was
        // created for.
        when (StoryViewType.fromPhotoCount(getItemViewType(position))) {
            StoryViewType.Empty -> {
                (holder as ListItemViewHolder).let {
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    // Visibility is set both ways on every bind, so a reused row drops the marker
                    // when the new story is not before the birthday.
                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    // storyDateInMillis is epoch milliseconds, and the holder's own dateFormat
                    // turns it into the month label.
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )
                    // The lambda captures this bind's story. Setting it again on each bind keeps a
                    // reused row from reporting the item it showed earlier.
                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }

                }
            }

            StoryViewType.Photo1 -> {
                (holder as StoryItemViewHolder).let {
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )

                    // Photo1 is chosen only when mediaList.size is 1, so index 0 always exists
                    // here.
                    story.mediaList[0].also { storyMedia ->
                        val hasTag = storyMedia.tagCount > 0
                        // A tag count of 0 hides both the icon and the number.
                        binding.numberOfTagIcon.isVisible = hasTag
                        binding.numberOfTagsTextView.isVisible = hasTag

                        // The count is capped in the label: 150 shows as "100+", while exactly 100
                        // shows as "100". With no tags the text is cleared so a reused view keeps
                        // no stale number.
                        binding.numberOfTagsTextView.text =
                            if (hasTag) if (storyMedia.tagCount > 100) "100+" else storyMedia.tagCount.toString() else ""

                        // Glide shows a flat gray placeholder until the image loads. Loading into
                        // an ImageView also replaces any earlier request on that reused view. Each
                        // layout attaches its own listener type: PhotoTarget here, ImageViewTarget
                        // for two photos and SquareImageTarget for three.
                        Glide.with(binding.root.context)
                            .load(storyMedia.imageUrl)
                            .placeholder(
                                ColorDrawable(
                                    ContextCompat.getColor(
                                        binding.root.context,
                                        R.color.color_d7d6d6
                                    )
                                )
                            )
                            .listener(PhotoTarget(binding.imageView1))
                            .into(binding.imageView1)

                        // A tag equal to "default" shows as a blank name. Any other tag is shown
                        // as it is.
                        binding.nameTextView1.text = if (storyMedia.tag == "default") "" else storyMedia.tag

                        // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                        if (!story.isTemporaryData) {

                            // Only the first media item's URL is read for the expiry check.
                            val urlString = storyMedia.imageUrl
                            val uri = Uri.parse(urlString)

                            // URLs with no Expires parameter are never reported, whatever their
                            // age.
                            if (uri.queryParameterNames.contains("Expires")) {

                                // runCatching swallows any exception thrown inside the block. A
                                // non-numeric value, or one too large for toInt, therefore gives
                                // no report. A throw from onExpired or onMediaExpired is swallowed
                                // too.
                                runCatching {
                                    // Example: with Expires=500 and a clock of 600,000 ms, 600,000
                                    // / 1000 = 600 seconds. Since 500 < 600, the story counts as
                                    // expired. Expires=600 would not, because the test is strictly
                                    // less-than.
                                    uri.getQueryParameter("Expires")?.let { expires ->
                                        val isExpired: Boolean =
                                            expires.toInt() < System.currentTimeMillis() / 1000

                                        if (isExpired) {
                                            // The holder's own expiry handling runs first, and the
                                            // host is told afterwards. The check runs on every
                                            // bind, so scrolling an expired row back into view
                                            // reports it again.
                                            it.onExpired()
                                            it.listener.onMediaExpired(story)
                                        }
                                    }
                                }

                            }
                        }
                    }


                    // This is done after the media setup, so the row is clickable even when the
                    // expiry check has reported it.
                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }
                }
            }

            // This branch mirrors Photo1 but fills two image slots, with a separate tag count and
            // name for each.
            StoryViewType.Photo2 -> {
                (holder as MonthItemViewHolder).let{
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )

                    // Photo2 means exactly two media items, so indexes 0 and 1 both exist.
                    story.mediaList[0].also { storyMedia ->
                        story.mediaList[1].also { storyMedia2 ->
                            val hasTag = storyMedia.tagCount > 0
                            binding.numberOfTagIcon.isVisible = hasTag
                            binding.numberOfTagsTextView1.isVisible = hasTag



                            // This applies the same 100+ cap as the single-photo row, here for the
                            // first slot only.
                            binding.numberOfTagsTextView1.text =
                                if (hasTag) if (storyMedia.tagCount > 100) "100+" else storyMedia.tagCount.toString() else ""

                            // The second slot's tag visibility and count come only from the second
                            // media item.
                            val hasTag2 = storyMedia2.tagCount > 0
                            binding.numberOfTagIcon2.isVisible = hasTag2
                            binding.numberOfTagsTextView2.isVisible = hasTag2

                            binding.numberOfTagsTextView2.text =
                                if (hasTag2) if (storyMedia2.tagCount > 100) "100+" else storyMedia2.tagCount.toString() else ""

                            // The two-photo row attaches ImageViewTarget listeners, not
                            // PhotoTarget.
                            Glide.with(binding.root.context)
                                .load(storyMedia.imageUrl)
                                .placeholder(
                                    ColorDrawable(
                                        ContextCompat.getColor(
                                            binding.root.context,
                                            R.color.color_d7d6d6
                                        )
                                    )
                                )
                                .listener(ImageViewTarget(binding.imageView1))
                                .into(binding.imageView1)

                            Glide.with(binding.root.context)
                                .load(storyMedia2.imageUrl)
                                .placeholder(
                                    ColorDrawable(
                                        ContextCompat.getColor(
                                            binding.root.context,
                                            R.color.color_d7d6d6
                                        )
                                    )
                                )
                                .listener(ImageViewTarget(binding.imageView2))
                                .into(binding.imageView2)

                            // Both names get the "default"-to-blank rule separately.
                            binding.nameTextView1.text =  if (storyMedia.tag == "default") "" else storyMedia.tag
                            binding.nameTextView2.text =   if (storyMedia2.tag == "default") "" else storyMedia2.tag

                            // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                            if (!story.isTemporaryData) {

                                // Only mediaList[0] is checked, even though this row shows two
                                // images.
                                val urlString = storyMedia.imageUrl
                                val uri = Uri.parse(urlString)

                                if (uri.queryParameterNames.contains("Expires")) {

                                    runCatching {
                                        uri.getQueryParameter("Expires")?.let { expires ->
                                            val isExpired: Boolean =
                                                expires.toInt() < System.currentTimeMillis() / 1000

                                            if (isExpired) {
                                                it.onExpired()
                                                it.listener.onMediaExpired(story)
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }


                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }
                }
            }

            // This branch is reached for three or more media items, and only indexes 0 to 2 are
            // read.
            StoryViewType.Photo3 -> {
                (holder as ConstraintItemViewHolder).let {
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )

                    // The nested also blocks just name the first three items. Items past index 2
                    // are never shown.
                    story.mediaList[0].also { storyMedia ->
                        story.mediaList[1].also { storyMedia2 ->
                            story.mediaList[2].also { storyMedia3 ->
                                val hasTag = storyMedia.tagCount > 0
                                binding.numberOfTagIcon1.isVisible = hasTag
                                binding.numberOfTagsTextView1.isVisible = hasTag



                                binding.numberOfTagsTextView1.text =
                                    if (hasTag) if (storyMedia.tagCount > 100) "100+" else storyMedia.tagCount.toString() else ""

                                val hasTag2 = storyMedia2.tagCount > 0
                                binding.numberOfTagIcon2.isVisible = hasTag2
                                binding.numberOfTagsTextView2.isVisible = hasTag2

                                binding.numberOfTagsTextView2.text =
                                    if (hasTag2) if (storyMedia2.tagCount > 100) "100+" else storyMedia2.tagCount.toString() else ""

                                val hasTag3 = storyMedia3.tagCount > 0
                                binding.numberOfTagIcon3.isVisible = hasTag3
                                binding.numberOfTagsTextView3.isVisible = hasTag3

                                binding.numberOfTagsTextView3.text =
                                    if (hasTag3) if (storyMedia3.tagCount > 100) "100+" else storyMedia3.tagCount.toString() else ""


                                // All three slots use SquareImageTarget as their Glide listener.
                                Glide.with(binding.root.context)
                                    .load(storyMedia.imageUrl)
                                    .placeholder(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .listener(SquareImageTarget(binding.imageView1))
                                    .into(binding.imageView1)

                                Glide.with(binding.root.context)
                                    .load(storyMedia2.imageUrl)
                                    .placeholder(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .listener(SquareImageTarget(binding.imageView2))
                                    .into(binding.imageView2)

                                Glide.with(binding.root.context)
                                    .load(storyMedia3.imageUrl)
                                    .placeholder(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .listener(SquareImageTarget(binding.imageView3))
                                    .into(binding.imageView3)


                                // Each of the three names follows the same "default" rule on its
                                // own.
                                binding.nameTextView1.text = if (storyMedia.tag == "default") "" else storyMedia.tag
                                binding.nameTextView2.text =  if (storyMedia2.tag == "default") "" else storyMedia2.tag
                                binding.nameTextView3.text =  if (storyMedia3.tag == "default") "" else storyMedia3.tag

                                // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                                if (!story.isTemporaryData) {

                                    // As in the other layouts, only the first image URL decides
                                    // expiry.
                                    val urlString = storyMedia.imageUrl
                                    val uri = Uri.parse(urlString)

                                    if (uri.queryParameterNames.contains("Expires")) {

                                        runCatching {
                                            uri.getQueryParameter("Expires")?.let { expires ->
                                                val isExpired: Boolean =
                                                    expires.toInt() < System.currentTimeMillis() / 1000

                                                if (isExpired) {
                                                    it.onExpired()
                                                    it.listener.onMediaExpired(story)
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // Every layout sets the row click the same way, with the story from this bind.
                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * A single shared callback instance is passed to the ListAdapter constructor.
         */
        val diffCallback = PelvoFenDiffCallback()
    }

    /**
     * ListAdapter uses these two checks when a new list is submitted. The first matches rows by
     * identity, and the second decides whether a matched row must be rebound.
     */
    class PelvoFenDiffCallback : DiffUtil.ItemCallback<PelvoFenData>() {

        /**
         * Two items with the same objectId are treated as the same row even if their media
         * changed. Those changes then go to areContentsTheSame.
         */
        override fun areItemsTheSame(oldItem: PelvoFenData, newItem: PelvoFenData): Boolean {
            return oldItem.objectId == newItem.objectId
        }

        /**
         * When contents are equal, no rebind happens, so the expiry check does not run again for
         * that row on this update.
         */
        override fun areContentsTheSame(oldItem: PelvoFenData, newItem: PelvoFenData): Boolean {
            // Contents are compared with PelvoFenData equality. Whenever that reports a
            // difference, the row is rebound and the expiry check runs again.
            return oldItem == newItem
        }
    }
}
