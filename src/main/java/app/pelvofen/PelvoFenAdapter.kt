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
import com.google.android.play.core.appupdate.d_2
import app.telrenia.ConstraintItemViewHolder
import app.telrenia.ImageViewTarget
import app.telrenia.ListItemViewHolder
import app.telrenia.MonthItemViewHolder
import app.telrenia.PhotoTarget
import app.telrenia.SquareImageTarget
import app.telrenia.StoryItemViewHolder
import app.databinding.ConstraintItemBinding
import app.databinding.EmptyBinding
import app.databinding.MonthItemBinding
import app.databinding.Photo1Binding
import java.util.Date

class PelvoFenAdapter(val listener: OnItemInteractionListener) :
    ListAdapter<PelvoFenData, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * Each viewTypeNumber equals the photo count it is chosen for. That lets the number returned
     * by getItemViewType go back through fromPhotoCount in onCreateViewHolder and
     * onBindViewHolder. Renumbering an entry breaks that round trip and the holder casts that
     * depend on it.
     */
    enum class StoryViewType(val viewTypeNumber: Int) {
        Empty(0),
        Photo1(1),
        Photo2(2),
        Photo3(3);

        companion object {
            /**
             * Counts above three, and negative counts, fall back to Photo3. A story with five
             * media therefore uses the three-photo layout and shows only its first three items.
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
     * onMediaExpired can fire on each bind of the same expired story, not just once.
     */
    interface OnItemInteractionListener {
        fun onItemClick(data: PelvoFenData)
        fun onMediaExpired(data: PelvoFenData)
    }

    override fun getItemViewType(position: Int): Int {
        return StoryViewType.fromPhotoCount(getItem(position).mediaList.size).viewTypeNumber
    }


    // Each layout is inflated and its views looked up by id; the first missing view fails with its resource name.
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // type is a viewTypeNumber, not a raw count. It is passed through fromPhotoCount again,
        // which works only because each number maps back to its own entry.
        return when (StoryViewType.fromPhotoCount(type)) {

            StoryViewType.Empty -> {
                val view = android.support.v4.media.d_2.d(parent, 2131558684, parent, false)
                // missingId is updated before each lookup. When a lookup yields null and leaves
                // run, the exception below names the first view that was absent, checked in this
                // fixed order.
                var missingId = 2131362211
                run {
                    val storyLayout = d_2.B<ConstraintLayout>(view, 2131362211) ?: return@run
                    missingId = 2131362318
                    val cardView = d_2.B<CardView>(view, 2131362318) ?: return@run
                    missingId = 2131362942
                    // The result is unused, but the view must still be present or holder creation
                    // fails.
                    d_2.B<ImageView>(view, 2131362942) ?: return@run
                    missingId = 2131362983
                    val imageView = d_2.B<ImageView>(view, 2131362983) ?: return@run
                    missingId = 2131364063
                    val beforeBirthView = d_2.B<TextView>(view, 2131364063) ?: return@run
                    missingId = 2131364064
                    val dateView = d_2.B<TextView>(view, 2131364064) ?: return@run
                    missingId = 2131364154
                    d_2.B<View>(view, 2131364154) ?: return@run
                    // This return leaves onCreateViewHolder itself, not just run, so only a failed
                    // lookup falls through to the throw. The root must be a ConstraintLayout, or
                    // the cast throws ClassCastException instead of the NullPointerException
                    // below.
                    return ListItemViewHolder(
                        EmptyBinding(
                            view as ConstraintLayout,
                            storyLayout,
                            cardView,
                            imageView,
                            beforeBirthView,
                            dateView
                        ), listener
                    )
                }
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
            }

            StoryViewType.Photo1 -> {
                val view = android.support.v4.media.d_2.d(parent, 2131558681, parent, false)
                var missingId = 2131362211
                run {
                    d_2.B<ConstraintLayout>(view, 2131362211) ?: return@run
                    missingId = 2131362318
                    d_2.B<CardView>(view, 2131362318) ?: return@run
                    missingId = 2131362942
                    d_2.B<ImageView>(view, 2131362942) ?: return@run
                    missingId = 2131362980
                    val photoView = d_2.B<ImageView>(view, 2131362980) ?: return@run
                    missingId = 2131362998
                    val stackedSquaresView = d_2.B<ImageView>(view, 2131362998) ?: return@run
                    missingId = 2131364046
                    val tagView = d_2.B<TextView>(view, 2131364046) ?: return@run
                    missingId = 2131364063
                    val beforeBirthView = d_2.B<TextView>(view, 2131364063) ?: return@run
                    missingId = 2131364064
                    val dateView = d_2.B<TextView>(view, 2131364064) ?: return@run
                    missingId = 2131364068
                    val tagCountView = d_2.B<TextView>(view, 2131364068) ?: return@run
                    return StoryItemViewHolder(
                        Photo1Binding(
                            view as ConstraintLayout,
                            photoView,
                            stackedSquaresView,
                            tagView,
                            beforeBirthView,
                            dateView,
                            tagCountView
                        ),
                        listener
                    )
                }
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
            }

            StoryViewType.Photo2 -> {
                val view = android.support.v4.media.d_2.d(parent, 2131558682, parent, false)
                var missingId = 2131362211
                run {
                    d_2.B<ConstraintLayout>(view, 2131362211) ?: return@run
                    missingId = 2131362318
                    d_2.B<CardView>(view, 2131362318) ?: return@run
                    missingId = 2131362676
                    // The guideline is not passed to the binding, yet its absence still fails
                    // creation.
                    d_2.B<Guideline>(view, 2131362676) ?: return@run
                    missingId = 2131362942
                    d_2.B<ImageView>(view, 2131362942) ?: return@run
                    missingId = 2131362980
                    val photoView1 = d_2.B<ImageView>(view, 2131362980) ?: return@run
                    missingId = 2131362981
                    val photoView2 = d_2.B<ImageView>(view, 2131362981) ?: return@run
                    missingId = 2131362998
                    val stackedSquaresView1 = d_2.B<ImageView>(view, 2131362998) ?: return@run
                    missingId = 2131362999
                    val stackedSquaresView2 = d_2.B<ImageView>(view, 2131362999) ?: return@run
                    missingId = 2131364046
                    val tagView1 = d_2.B<TextView>(view, 2131364046) ?: return@run
                    missingId = 2131364047
                    val tagView2 = d_2.B<TextView>(view, 2131364047) ?: return@run
                    missingId = 2131364063
                    val beforeBirthView = d_2.B<TextView>(view, 2131364063) ?: return@run
                    missingId = 2131364064
                    val dateView = d_2.B<TextView>(view, 2131364064) ?: return@run
                    missingId = 2131364068
                    val tagCountView1 = d_2.B<TextView>(view, 2131364068) ?: return@run
                    missingId = 2131364069
                    val tagCountView2 = d_2.B<TextView>(view, 2131364069) ?: return@run
                    return MonthItemViewHolder(
                        MonthItemBinding(
                            view as ConstraintLayout,
                            photoView1,
                            photoView2,
                            stackedSquaresView1,
                            stackedSquaresView2,
                            tagView1,
                            tagView2,
                            beforeBirthView,
                            dateView,
                            tagCountView1,
                            tagCountView2
                        ),
                        listener
                    )
                }
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
            }

            StoryViewType.Photo3 -> {
                val view = android.support.v4.media.d_2.d(parent, 2131558683, parent, false)
                var missingId = 2131362211
                run {
                    // Unlike the other layouts, this binding receives every looked-up view,
                    // including both guidelines and the icon.
                    val storyLayout = d_2.B<ConstraintLayout>(view, 2131362211) ?: return@run
                    missingId = 2131362318
                    val cardView = d_2.B<CardView>(view, 2131362318) ?: return@run
                    missingId = 2131362675
                    val guideline1 = d_2.B<Guideline>(view, 2131362675) ?: return@run
                    missingId = 2131362676
                    val guideline2 = d_2.B<Guideline>(view, 2131362676) ?: return@run
                    missingId = 2131362942
                    val iconView = d_2.B<ImageView>(view, 2131362942) ?: return@run
                    missingId = 2131362980
                    val photoView1 = d_2.B<ImageView>(view, 2131362980) ?: return@run
                    missingId = 2131362981
                    val photoView2 = d_2.B<ImageView>(view, 2131362981) ?: return@run
                    missingId = 2131362982
                    val photoView3 = d_2.B<ImageView>(view, 2131362982) ?: return@run
                    missingId = 2131362998
                    val stackedSquaresView1 = d_2.B<ImageView>(view, 2131362998) ?: return@run
                    missingId = 2131362999
                    val stackedSquaresView2 = d_2.B<ImageView>(view, 2131362999) ?: return@run
                    missingId = 2131363000
                    val stackedSquaresView3 = d_2.B<ImageView>(view, 2131363000) ?: return@run
                    missingId = 2131364046
                    val tagView1 = d_2.B<TextView>(view, 2131364046) ?: return@run
                    missingId = 2131364047
                    val tagView2 = d_2.B<TextView>(view, 2131364047) ?: return@run
                    missingId = 2131364048
                    val tagView3 = d_2.B<TextView>(view, 2131364048) ?: return@run
                    missingId = 2131364063
                    val beforeBirthView = d_2.B<TextView>(view, 2131364063) ?: return@run
                    missingId = 2131364064
                    val dateView = d_2.B<TextView>(view, 2131364064) ?: return@run
                    missingId = 2131364068
                    val tagCountView1 = d_2.B<TextView>(view, 2131364068) ?: return@run
                    missingId = 2131364069
                    val tagCountView2 = d_2.B<TextView>(view, 2131364069) ?: return@run
                    missingId = 2131364070
                    val tagCountView3 = d_2.B<TextView>(view, 2131364070) ?: return@run
                    return ConstraintItemViewHolder(
                        ConstraintItemBinding(
                            view as ConstraintLayout,
                            storyLayout,
                            cardView,
                            guideline1,
                            guideline2,
                            iconView,
                            photoView1,
                            photoView2,
                            photoView3,
                            stackedSquaresView1,
                            stackedSquaresView2,
                            stackedSquaresView3,
                            tagView1,
                            tagView2,
                            tagView3,
                            beforeBirthView,
                            dateView,
                            tagCountView1,
                            tagCountView2,
                            tagCountView3
                        ),
                        listener
                    )
                }
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The view type is recomputed from the item now at this position. The casts below assume
        // the holder was created for the same count.
        when (StoryViewType.fromPhotoCount(getItemViewType(position))) {
            StoryViewType.Empty -> {
                (holder as ListItemViewHolder).let {
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    // Every visible field is set on each bind because holders are reused across
                    // different stories.
                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )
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

                    // Index 0 exists because this branch is chosen only when mediaList has exactly
                    // one element.
                    story.mediaList[0].also { storyMedia ->
                        val hasTag = storyMedia.tagCount > 0
                        binding.numberOfTagIcon.isVisible = hasTag
                        binding.numberOfTagsTextView.isVisible = hasTag

                        // Counts above 100 display as "100+", while exactly 100 shows "100". With
                        // no tags the icon and count are hidden and the text is cleared, so a
                        // reused row keeps no old count.
                        binding.numberOfTagsTextView.text =
                            if (hasTag) if (storyMedia.tagCount > 100) "100+" else storyMedia.tagCount.toString() else ""

                        Glide.with(binding.root.context)
                            .load(storyMedia.imageUrl)
                            .v(
                                ColorDrawable(
                                    ContextCompat.getColor(
                                        binding.root.context,
                                        R.color.color_d7d6d6
                                    )
                                )
                            )
                            .P(PhotoTarget(binding.imageView1))
                            .into(binding.imageView1)

                        // The tag value "default" is shown as an empty label.
                        binding.nameTextView1.text = if (storyMedia.tag == "default") "" else storyMedia.tag

                        // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                        if (!story.isTemporaryData) {

                            // Only the first media item's URL is checked; later items are never
                            // tested for expiry in any layout.
                            val urlString = storyMedia.imageUrl
                            val uri = Uri.parse(urlString)

                            // A URL without an Expires parameter is never reported.
                            if (uri.queryParameterNames.contains("Expires")) {

                                // runCatching swallows every failure inside this block and nothing
                                // is reported in those cases. That includes a value that is not a
                                // number or lies beyond Int range, where toInt throws. It also
                                // covers exceptions thrown from onExpired or from the listener.
                                runCatching {
                                    // Expires is compared in seconds and the test is strictly
                                    // less-than. At 2,000,500 ms the current time is 2,000 s, so
                                    // Expires=1999 counts as expired and Expires=2000 does not.
                                    uri.getQueryParameter("Expires")?.let { expires ->
                                        val isExpired: Boolean =
                                            expires.toInt() < System.currentTimeMillis() / 1000

                                        if (isExpired) {
                                            // The holder's onExpired runs before the listener is
                                            // told. Both run again on every bind while the URL
                                            // stays expired.
                                            it.onExpired()
                                            it.listener.onMediaExpired(story)
                                        }
                                    }
                                }

                            }
                        }
                    }


                    // The click listener is replaced on every bind and captures this story, so a
                    // reused row reports its current item.
                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }
                }
            }

            StoryViewType.Photo2 -> {
                (holder as MonthItemViewHolder).let{
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )

                    // Photo2 is chosen only for exactly two items, so indices 0 and 1 exist.
                    story.mediaList[0].also { storyMedia ->
                        story.mediaList[1].also { storyMedia2 ->
                            val hasTag = storyMedia.tagCount > 0
                            binding.numberOfTagIcon.isVisible = hasTag
                            binding.numberOfTagsTextView1.isVisible = hasTag



                            binding.numberOfTagsTextView1.text =
                                if (hasTag) if (storyMedia.tagCount > 100) "100+" else storyMedia.tagCount.toString() else ""

                            val hasTag2 = storyMedia2.tagCount > 0
                            binding.numberOfTagIcon2.isVisible = hasTag2
                            binding.numberOfTagsTextView2.isVisible = hasTag2

                            binding.numberOfTagsTextView2.text =
                                if (hasTag2) if (storyMedia2.tagCount > 100) "100+" else storyMedia2.tagCount.toString() else ""

                            // The one-, two- and three-photo layouts use PhotoTarget,
                            // ImageViewTarget and SquareImageTarget respectively.
                            Glide.with(binding.root.context)
                                .load(storyMedia.imageUrl)
                                .v(
                                    ColorDrawable(
                                        ContextCompat.getColor(
                                            binding.root.context,
                                            R.color.color_d7d6d6
                                        )
                                    )
                                )
                                .P(ImageViewTarget(binding.imageView1))
                                .into(binding.imageView1)

                            Glide.with(binding.root.context)
                                .load(storyMedia2.imageUrl)
                                .v(
                                    ColorDrawable(
                                        ContextCompat.getColor(
                                            binding.root.context,
                                            R.color.color_d7d6d6
                                        )
                                    )
                                )
                                .P(ImageViewTarget(binding.imageView2))
                                .into(binding.imageView2)

                            binding.nameTextView1.text =  if (storyMedia.tag == "default") "" else storyMedia.tag
                            binding.nameTextView2.text =   if (storyMedia2.tag == "default") "" else storyMedia2.tag

                            // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                            if (!story.isTemporaryData) {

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

            StoryViewType.Photo3 -> {
                (holder as ConstraintItemViewHolder).let {
                    val story = getItem(position)
                    val binding = it.binding
                    val dateFormat = it.dateFormat

                    binding.isBeforeBirthday.isVisible = story.isBeforeBirthday
                    binding.monthTextView.text = dateFormat.format(
                        Date(story.storyDateInMillis)
                    )

                    // Photo3 covers three or more items, so index 2 exists. Items past the third
                    // are ignored.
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


                                Glide.with(binding.root.context)
                                    .load(storyMedia.imageUrl)
                                    .v(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .P(SquareImageTarget(binding.imageView1))
                                    .into(binding.imageView1)

                                Glide.with(binding.root.context)
                                    .load(storyMedia2.imageUrl)
                                    .v(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .P(SquareImageTarget(binding.imageView2))
                                    .into(binding.imageView2)

                                Glide.with(binding.root.context)
                                    .load(storyMedia3.imageUrl)
                                    .v(
                                        ColorDrawable(
                                            ContextCompat.getColor(
                                                binding.root.context,
                                                R.color.color_d7d6d6
                                            )
                                        )
                                    )
                                    .P(SquareImageTarget(binding.imageView3))
                                    .into(binding.imageView3)


                                binding.nameTextView1.text = if (storyMedia.tag == "default") "" else storyMedia.tag
                                binding.nameTextView2.text =  if (storyMedia2.tag == "default") "" else storyMedia2.tag
                                binding.nameTextView3.text =  if (storyMedia3.tag == "default") "" else storyMedia3.tag

                                // A signed image URL carries its expiry time in seconds; report the story once it has passed.
                                if (!story.isTemporaryData) {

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

                    binding.root.setOnClickListener { _ ->
                        it.listener.onItemClick(story)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * A single shared callback instance is used. It lives in the companion because the
         * superclass constructor argument cannot refer to the adapter being built.
         */
        val diffCallback = PelvoFenDiffCallback()
    }

    class PelvoFenDiffCallback : DiffUtil.ItemCallback<PelvoFenData>() {

        override fun areItemsTheSame(oldItem: PelvoFenData, newItem: PelvoFenData): Boolean {
            // Rows are matched by objectId. A story whose media change keeps its identity and is
            // rebound rather than removed and reinserted. If its media count changes, the view
            // type changes too and RecyclerView binds it in a holder of the new type.
            return oldItem.objectId == newItem.objectId
        }

        override fun areContentsTheSame(oldItem: PelvoFenData, newItem: PelvoFenData): Boolean {
            // Contents are compared with PelvoFenData equality. Whenever that reports a
            // difference, the row is rebound and the expiry check runs again.
            return oldItem == newItem
        }
    }
}
