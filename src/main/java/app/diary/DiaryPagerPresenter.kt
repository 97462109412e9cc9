/*
 * Drives the diary pager screen: it holds the selected diary and its index, binds title, content,
 * date and image into the DiaryListBinding, and answers the action sheet (view, edit, delete) and
 * adapter item clicks. loadDiaries fetches the list from the fragment and sends null to the error
 * dialog, an empty list to FamilyDiaryListAdapter and anything else to bindList. bindList clamps
 * the index to the new list, picks the diary, sets up the RecyclerView on a fresh load, then binds
 * image and text. The index is mirrored in the companion's currentIndex, which refreshQuota reads
 * back, and prev/next stay detached from the start of each image load until ImageLoadListener
 * re-attaches them.
 */
package app.diary

import android.view.View
import com.teltavio.lollipop.R
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.databinding.DiaryListBinding
import app.family.adapters.FamilyDiaryAdapter
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.data.FamilyDiary
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DiaryPagerPresenter(
    fragment: DiaryFragment
) : DiaryListState(fragment), CameraActionSheet.CameraActionListener, FamilyDiaryAdapter.DiaryItemListener {

    /**
     * Read once at construction and nullable, so when it is null every binding?.let block below
     * does nothing.
     */
    private val binding = fragment.binding
    /**
     * Created on first use in bindList and reused for every later submitList, so the RecyclerView
     * keeps one adapter.
     */
    private val adapter by lazy { FamilyDiaryAdapter(this) }
    var diaries: List<FamilyDiary> = mutableListOf()
    /**
     * The selected entry; while it is null, the view, edit and image paths show the error dialog
     * instead.
     */
    var diary: FamilyDiary? = null
    var position = 0

    override fun onFirstAction(cameraId: String) {
        // requireContext would throw on a detached fragment, so the dialog is skipped rather than
        // shown.
        if (!fragment.isAdded) return
        diary?.let {
            val parsedDate = parseCreatedAt(it)
            DiaryEntryDialog(
                fragment.requireContext(),
                it.image.url,
                it.title,
                parsedDate,
                it.content,
                DownloadDiaryAction(this, it)
            ).show()
        } ?: showErrorDialog()
    }

    override fun onSecondAction(cameraId: String) {
        diary?.let {
            // Opens the creation screen in Editing state with the selected diary's id, image URL,
            // title and content as its arguments.
            val arguments = bundleOf(
                "ui_state" to AiDiaryCreationFragment.CreationState.Editing,
                "diary_object_id" to it.objectId,
                "image_path" to it.image.url,
                "diary_title" to it.title,
                "diary_content" to it.content
            )
            fragment.findNavController().navigate(R.id.aiDiaryCreationFragment, arguments)
        } ?: showErrorDialog()
    }

    override fun onObjectAction(objectId: String) {
        // Runs in the view's lifecycle scope, so the delete is cancelled if the view is destroyed
        // before deleteDiary returns.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            deleteDiary(objectId)
        }
    }

    override fun onItemClicked(diary: FamilyDiary, position: Int) {
        this.diary = diary
        this.position = position
        // Also written to the shared companion value so a later refreshQuota restores this
        // selection.
        currentIndex = position
        binding?.let {
            it.titleText.text = this.diary?.title
            it.contentText.text = this.diary?.content
            bindDate(it)
            // Clears the prev/next listeners until the new image is ready.
            bindImage(it)
        }
    }

    override fun refreshQuota(list: List<FamilyDiary>?) {
        super.refreshQuota(list)
        binding?.let {
            it.layoutNoValue.visibility = View.GONE
            it.layoutWithValues.visibility = View.VISIBLE
            // Makes the card's outline shape clip the image inside it.
            it.imageCard.clipToOutline = true
            it.addButton.setOnClickListener(
                MultiClickListener(this, 12)
            )
            list?.let { value ->
                position = currentIndex
                bindList(it, value)
            }
        }
    }

    fun parseCreatedAt(diary: FamilyDiary): Date {
        // 'Z' is quoted as a literal, so the formatter's time zone is set to UTC explicitly.
        // Text that does not match throws ParseException here. bindDate catches that case instead.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        // If parse yields null, the dialog shows the current time instead.
        return formatter.parse(diary.createdAt) ?: Calendar.getInstance().time
    }

    /**
     * Shows createdAt as a short month name and day of month, in the default locale and time zone.
     * Because the Calendar uses the device zone, a late-evening UTC time can show as the next day
     * east of UTC. On null or malformed text the date field is cleared.
     */
    private fun bindDate(binding: DiaryListBinding) {
        var formattedDate = ""
        diary?.createdAt?.run {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            try {
                val date = formatter.parse(this)
                val calendar = Calendar.getInstance().apply {
                    // When parse yields null the calendar keeps the current time.
                    if (date != null) timeInMillis = date.time
                }
                val monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                formattedDate = "$monthName $dayOfMonth"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding.dateText.text = formattedDate
    }

    private fun bindImage(binding: DiaryListBinding?) {
        // Only records whether a diary was selected; it stays null only when diary is null, which
        // triggers the error dialog.
        var diaryRef: DiaryPagerPresenter? = null
        diary?.let { diary ->
            diaryRef = this
            binding?.let { binding ->
                binding.prevButton.setOnClickListener(null)
                binding.nextButton.setOnClickListener(null)
                // A half-size thumbnail is shown first, and AUTOMATIC lets Glide choose the disk
                // cache mode per source.
                Glide.with(fragment.requireContext())
                    .load(diary.image.url)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(ImageLoadListener(this, binding))
                    .into(binding.imageView)
            }
        }
        if (diaryRef == null) {
            showErrorDialog()
        }
    }

    private fun bindList(binding: DiaryListBinding, list: List<FamilyDiary>, dataFromCache: Boolean = false) {
        // On a cache reload with the last item selected, steps back one: with 5 diaries at
        // position 4, position becomes 3.
        if (dataFromCache && position == diaries.size - 1) {
            position = diaries.size - 2
            currentIndex = position
        }
        diaries = list
        // Clamps to the new list: with 3 diaries and position 7, position becomes 2.
        position = position.coerceIn(0, (diaries.size - 1).coerceAtLeast(0))
        currentIndex = position
        // position is kept within the new list, so the lookup holds for any non-empty list.
        diary = diaries[position]
        if (!dataFromCache) {
            binding.recyclerView.run {
                // Horizontal with reverseLayout true, so item 0 is laid out from the end edge.
                layoutManager = LinearLayoutManager(
                    fragment.requireContext(),
                    LinearLayoutManager.HORIZONTAL,
                    true
                )
                adapter = this@DiaryPagerPresenter.adapter
                // A pending refresh moves back to the first diary and rebinds it, then clears the
                // flag so this runs once.
                if (fragment.pendingRefresh) {
                    scrollToPosition(0)
                    onItemClicked(diaries.first(), 0)
                    fragment.pendingRefresh = false
                }
            }
            adapter.submitList(list)
        } else
            adapter.submitList(diaries)

        bindImage(binding)
        binding.run {
            titleText.text = diary?.title
            bindDate(binding)
            contentText.text = diary?.content
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every presenter instance and outlives any one
         * of them.
         */
        var currentIndex: Int = 0
    }

    suspend fun loadDiaries(binding: DiaryListBinding, fromCache: Boolean) {
        // A null result shows the error dialog; an empty list goes to
        // FamilyDiaryListAdapter.refreshQuota, and only a non-empty list reaches bindList.
        fragment.getDiaryList().also {
            if (it == null)
                showErrorDialog()
            else if (it.isEmpty())
                FamilyDiaryListAdapter(fragment).refreshQuota(it)
            else
                bindList(binding, it, dataFromCache = fromCache)
        }
    }
}
