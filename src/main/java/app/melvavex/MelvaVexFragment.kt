/*
 * Shows a scrollable screen with a header for the selected baby, date-grouped rows of one to three
 * gallery thumbnails, and a trailing placeholder row, all chained in one ConcatAdapter. The
 * fragment keeps the row list in `items`, and GalleryAdapter reads that same list. Selection state
 * lives in two places that must stay in step: each MelvaVexItem.selected flag and the list in
 * viewModel.galleries. enterSelectionMode opens a contextual action bar whose share, download and
 * delete actions read that list. Closing the bar clears both. UI updates come from LiveData
 * observers and a flow collector bound to the view lifecycle, and live-query connection changes
 * trigger refreshBaby only between onStart and onStop.
 */
package app.melvavex

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickHandler
import app.camera.dialog.ObserverDispatcher
import app.camera.dialog.UrlCacheKey
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding
import app.socket.LiveQueryClient
import app.util.formatBabyAge
import app.util.MiscUtils.createDateFormat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.GalleryView
import com.teltavio.lollipop.data.MelvaVex
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dialog.MsgDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import java.util.ArrayList

class MelvaVexFragment : Fragment(), MsgDialogFragment.MsgListener, LiveQueryClient.ConnectionListener {

    companion object

    /**
     * Koin scopes this view model to the hosting activity, so its LiveData, including the current
     * selection, outlives this fragment's view.
     */
    val viewModel: MelvaVexViewModel by activityViewModel()

    // State variable to hold binding to this view's layout
    private var _binding: FragmentMelvaVexBinding? = null

    // CAB (Contextual Action Bar)
    var actionMode: ActionMode? = null

    /**
     * These are lazy because galleryAdapter captures `items`, which is declared further down. A
     * plain initializer would run before that property is set and pass null.
     */
    val headerAdapter by lazy { HeaderAdapter(viewModel) }
    val galleryAdapter by lazy { GalleryAdapter(items) }
    val placeholderAdapter by lazy { PlaceholderAdapter() }

    /**
     * Order sets row positions: the header's single row comes first, then every gallery row, then
     * zero or one placeholder row.
     */
    private val concatAdapter: ConcatAdapter by lazy {
        ConcatAdapter(headerAdapter, galleryAdapter, placeholderAdapter)
    }

    /**
     * Pattern gives a short month name followed by a four-digit year.
     */
    val DATE_FORMAT = createDateFormat("MMM yyyy")

    private val actionModeCallback = object : ActionMode.Callback {

        // Returning true lets the action mode start with the inflated menu.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater?.inflate(R.menu.melva_vex_fragment, menu)
            return true
        }

        // False tells the framework the menu was not changed on each prepare.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        // Every branch falls through to return false, including the handled ones.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem?): Boolean {
            when (item?.itemId) {
                // hand the selected galleries to the view model together with the hosting activity
                R.id.action_share -> {
                    // lifecycleScope runs on the immediate main dispatcher, so this block starts
                    // before finish(). finish() then runs onDestroyActionMode, which sets
                    // viewModel.galleries to null.
                    lifecycleScope.launch { ShareGalleriesCoroutine(viewModel, requireActivity()) }
                    actionMode?.finish()
                }
                // save to the device, asking for the storage permission first if needed
                R.id.action_download -> {
                    // The action mode is left open here, so the selection stays in
                    // viewModel.galleries for saveGalleries, which reads it with !!.
                    if (viewModel.hasStoragePermission()) {
                        saveGalleries()
                    } else {
                        permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                    }
                }
                // delete after confirmation
                R.id.action_delete -> {
                    // The selection count fills the message, falling back to 0 when nothing is
                    // selected; with three galleries picked the string is formatted with 3.
                    val message = getString(R.string.melva_vex_fragment_text, viewModel.galleries.value?.size ?: 0)
                    val title = getString(R.string.snooze_dialog_fragment_negative)
                    val ok = getString(R.string.dialog_ok)
                    // onMsgConfirmed compares against this same literal, so the dialog tag and the
                    // check there must stay identical.
                    MsgDialogFragment.newInstance("dialog_tag_delete", message, title, ok)
                        .show(childFragmentManager, "dialog_tag_delete")
                }
            }
            return false
        }

        // Runs on the close button, back, or any finish() call. It undoes selection on both sides:
        // every item flag, the view model list and the adapter mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            for (item in items) {
                if (item is GalleryRowItem) {
                    for (gallery in item.galleries) {
                        gallery.selected = false
                    }
                }
            }
            viewModel.galleries.value = null
            galleryAdapter.selectionMode = false
            // A full rebind is needed because every visible slot must hide its checkbox and drop
            // its checked look.
            galleryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * activity-result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        BabyListRefreshListener(this)
    )

    /**
     * GalleryAdapter holds this same list instance, so any change to it must be followed by an
     * adapter notify call.
     */
    @JvmField val items = ArrayList<ListItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = FragmentMelvaVexBinding.inflate(inflater, container, false)
        _binding = binding
        return binding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view may not exist when this is called, hence the null check on the binding.
        _binding?.let { updateHorizontalPadding(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ending the action mode here resets the selection through onDestroyActionMode, so a stale
        // selection is not left in the activity-scoped view model.
        actionMode?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Consider not storing the binding instance in a field.
        // if you do you must clear it in onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Adding here and removing in onStop limits onConnectionChanged to the started period, and
        // each start also refreshes the baby data.
        LiveQueryClient.getInstance().connectionListeners.add(this)
        viewModel.refreshBaby()
    }

    override fun onStop() {
        super.onStop()
        LiveQueryClient.getInstance().connectionListeners.remove(this)
    }

    override fun onConnectionChanged() {
        viewModel.refreshBaby()
    }

    override fun onMsgConfirmed(tag: String) {
        // The delete dialog is the only one this fragment matches; other tags are ignored.
        if ("dialog_tag_delete" == tag) {
            // As with share, the block starts before finish() nulls viewModel.galleries, so
            // deleteGalleries sees the selection only if it reads it before first suspending.
            lifecycleScope.launch { viewModel.deleteGalleries() }
            actionMode?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup Adapter and others UI
        _binding?.apply {
            updateHorizontalPadding(this)

            recycler.addOnScrollListener(GlideScrollListener(this@MelvaVexFragment))
            // The lazy adapters are first created here, after `items` exists.
            recycler.adapter = concatAdapter
            generateAiAlbum.setOnClickListener(ClickDispatcher2(
                this@MelvaVexFragment,  5
            ))
            // Starts unclickable until the selectedBaby collector below decides from the AI album
            // time.
            generateAiAlbum.isClickable = false

            babyName.setOnClickListener(ViewClickHandler(
                this@MelvaVexFragment,  3
            ))
            swipeRefresh.setOnRefreshListener(BabyListRefreshListener(this@MelvaVexFragment))

            // Ai album visibility
            viewLifecycleOwner.lifecycleScope.launch { AiAlbumVisibilityCoroutine(this@apply, this@MelvaVexFragment)() }
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection runs only while the view is at least STARTED and restarts on each
                // start; LiveData.asFlow emits the current value first.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.selectedBaby.asFlow().collect {
                        aiAlbumTime.visibility = if (it?.aiAlbumCreationTime.isNullOrEmpty()) View.GONE else View.VISIBLE
                        // Clickable when there is no creation time: a baby with a null time gives
                        // null through the safe calls, and `?: true` makes it true. A non-empty
                        // time gives false.
                        generateAiAlbum.isClickable = it?.aiAlbumCreationTime?.isNullOrEmpty() ?: true

                        // The text is set even while hidden, and a null baby passes null as the
                        // format argument.
                        aiAlbumTime.text = "${getString(R.string.ai_album_created, it?.aiAlbumCreationTime)}"
                    }
                }
            }
        }

        _binding?.apply {

            // Every observer is tied to viewLifecycleOwner, so it detaches in onDestroyView while
            // the activity-scoped view model lives on.
            with(viewModel) {

                // Loading
                loading.observe(viewLifecycleOwner, RefreshingObserver(this@apply))

                // Babies
                babies.observe(viewLifecycleOwner, BabyListObserver(this@apply, this@MelvaVexFragment, this))

                // Baby name
                selectedBaby.observe(viewLifecycleOwner, BabyNameObserver(this@apply, this@MelvaVexFragment))

                // Gallery list fragmented by day
                babyGalleries.observe(viewLifecycleOwner, GalleryListObserver(this@MelvaVexFragment, this))

                // Screen state
                selectedGallery.observe(viewLifecycleOwner, ScreenStateObserver(this@MelvaVexFragment, this@apply, 1))

                galleries.observe(viewLifecycleOwner, ObserverDispatcher(this@MelvaVexFragment, 1))

            }

        }
    }

    fun hideProgressView(binding: FragmentMelvaVexBinding) {
        binding.apply {
            // Only hides the progress overlay; nothing here shows it again.
            flProgressing.visibility = View.GONE
        }
    }

    fun saveGalleries() {
        try {
            context?.let { Toast.makeText(it, getString(R.string.saving), Toast.LENGTH_SHORT).show() }
            // A null selection throws NullPointerException at !!, which the catch turns into the
            // failure toast and a Crashlytics record. The completion toast checks context again
            // because the fragment may have detached by then.
            viewModel.saveMediaFileFromHttpLink(viewModel.galleries.value!!) {
                this.context?.let { Toast.makeText(it, getString(R.string.save_finished), Toast.LENGTH_SHORT).show() }
            }
        } catch (e: Exception) {
            context?.let { Toast.makeText(it, getString(R.string.save_failed), Toast.LENGTH_SHORT).show() }
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun enterSelectionMode() {
        // The guard stops a second action mode starting while one is already open.
        if (galleryAdapter.selectionMode) {
            return
        }
        // When the activity is not an AppCompatActivity this stays null, yet selection mode is
        // still switched on below.
        actionMode = (activity as? AppCompatActivity)?.delegate?.startSupportActionMode(actionModeCallback)
        galleryAdapter.selectionMode = true
        galleryAdapter.notifyDataSetChanged()
    }

    fun setActionMenuVisible(visible: Boolean) {
        // Does nothing when no action mode is open or its menu is empty; otherwise sets the same
        // visibility on every item.
        if ((actionMode?.menu?.size() ?: 0) > 0) {
            val menu = actionMode?.menu!!
            for (i in 0 until menu.size()) {
                actionMode?.menu?.getItem(i)?.isVisible = visible
            }
        }
    }

    // Keeps the list centered on wide landscape screens
    private fun updateHorizontalPadding(binding: FragmentMelvaVexBinding) {
        // In landscape each side gets half of the width beyond the smallest width. For example,
        // 800dp wide with 400dp smallest and density 2.0 gives (800-400)/2 = 200dp, so 400px per
        // side. The integer division happens before scaling, so 801dp also gives 200dp.
        val padding = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val configuration = resources.configuration
            ((configuration.screenWidthDp - configuration.smallestScreenWidthDp) / 2 * resources.displayMetrics.density).toInt()
        } else {
            0
        }
        binding.recycler.setPaddingRelative(padding, 0, padding, 0)
    }

    /**
     * viewType is what GalleryAdapter.getItemViewType returns: 1 for date headers and 2, 3 or 4
     * for rows using the single, double or triple layout.
     */
    open class ListItem(var viewType: Int)

    // view type 1: date header
    class DateItem(val date: String) : ListItem(1)

    /**
     * Holds at most the three galleries a row layout can show. getGallery returns null past the
     * end: a row with two galleries gives null for index 2, and bindGallery hides that slot.
     */
    class GalleryRowItem(viewType: Int) : ListItem(viewType) {

        @JvmField val galleries = ArrayList<MelvaVexItem>()

        fun getGallery(index: Int) = if (galleries.size > index) galleries[index] else null
    }

    /**
     * `selected` mirrors whether `gallery` is in viewModel.galleries; both toggle paths and
     * onDestroyActionMode update it.
     */
    class MelvaVexItem(@JvmField val gallery: MelvaVex) {
        var selected = false
    }

    /**
     * Always one row. It reads selectedBaby's current value at bind time and does not observe it,
     * so it shows new data only after a rebind.
     */
    class HeaderAdapter(val viewModel: MelvaVexViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return HeaderViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val h = holder as HeaderViewHolder
            viewModel.selectedBaby.value.toString()
            val baby = viewModel.selectedBaby.value

            // With no selected baby nothing is bound, and the views keep whatever they held
            // before.
            baby?.let { bb ->
                Glide.with(h.itemView)
                        .load(
                            bb.babyPictureFile?.let { if(it.url.isNullOrEmpty()) null else UrlCacheKey(it.url!!) }
                        )
                        .placeholder(R.drawable.placeholder_baby)
                        .centerCrop()
                        .into(h.image)

                h.name.text = bb.babyName
                // Age is measured against the clock at bind time.
                h.birthday.text = formatBabyAge(bb.babyBirthday, System.currentTimeMillis())
            }

        }

        inner class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_baby_photo, parent, false)) {
            val image: ImageView = itemView.findViewById(R.id.photo)
            val name: TextView = itemView.findViewById(R.id.name)
            val birthday: TextView = itemView.findViewById(R.id.wavebirthday)

            init {
                image.setOnClickListener(ActionClickListener(0, this@HeaderAdapter, this))
            }
        }
    }

    /**
     * Inner so it can use the fragment for Glide requests, the listeners and viewModel; `items` is
     * the fragment's own list.
     */
    inner class GalleryAdapter(private val items: ArrayList<ListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Only read during bind, so changing it needs a rebind to show or hide checkboxes.
         */
        var selectionMode = false

        /**
         * One instance of each listener serves every slot of every holder. GalleryCheckedListener
         * finds its item through the view tag that bindGallery sets.
         */
        private val clickListener = ClickDispatcher(this, this@MelvaVexFragment,  0)

        private val longClickListener = GalleryItemLongClickListener(this, this@MelvaVexFragment)

        private val checkedListener = GalleryCheckedListener(this@MelvaVexFragment)

        override fun getItemViewType(position: Int) = items[position].viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each row layout must contain gallery_1, gallery_2 and gallery_3. The holder assigns
            // all three to non-null properties, so a missing id throws when the holder is created.
            return when (viewType) {
                // date header
                1 -> DateViewHolder(parent)
                // gallery rows
                2 -> {
                    val vh = GalleryRowViewHolder(parent, R.layout.view_gallery_single)
                    vh.setOnClickListener(clickListener)
                    vh.setOnLongClickListener(longClickListener)
                    vh.setOnCheckedChangeListener(checkedListener)
                    vh
                }
                3 -> {
                    val vh = GalleryRowViewHolder(parent, R.layout.view_gallery_double)
                    vh.setOnClickListener(clickListener)
                    vh.setOnLongClickListener(longClickListener)
                    vh.setOnCheckedChangeListener(checkedListener)
                    vh
                }
                4 -> {
                    val vh = GalleryRowViewHolder(parent, R.layout.view_gallery_triple)
                    vh.setOnClickListener(clickListener)
                    vh.setOnLongClickListener(longClickListener)
                    vh.setOnCheckedChangeListener(checkedListener)
                    vh
                }
                else -> throw RuntimeException("viewType $viewType is illegal")
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is DateViewHolder -> {
                    // The cast means view type 1 may only be used by DateItem.
                    holder.dateView.text = (items[position] as DateItem).date
                }
                is GalleryRowViewHolder -> {
                    val item = items[position] as GalleryRowItem
                    val h = holder
                    bindGallery(h.firstGallery, item.getGallery(0))
                    bindGallery(h.secondGallery, item.getGallery(1))
                    bindGallery(h.thirdGallery, item.getGallery(2))
                }
            }
        }

        /**
         * Every branch sets visibility, the video badge and the tag, so a recycled view never
         * keeps another item's state.
         */
        private fun bindGallery(galleryView: GalleryView, item: MelvaVexItem?) {
            if (item == null) {
                galleryView.visibility = View.GONE
                galleryView.videoTypeView.visibility = View.GONE
                // Clearing the tag matches the hidden state; the checked listener casts this tag
                // and must not fire for hidden slots.
                galleryView.tag = null
            } else {
                val gallery = item.gallery

                galleryView.visibility = View.VISIBLE
                // The video badge shows only when the gallery has a non-empty video value.
                galleryView.videoTypeView.visibility = if (TextUtils.isEmpty(gallery.video)) View.GONE else View.VISIBLE

                Glide.with(this@MelvaVexFragment)
                        .load(gallery.photo_url ?: gallery.preview_url)
                        .placeholder(R.drawable.ic_default_baby)
                        .error(R.drawable.ic_default_baby)
                        .into(galleryView.imageView)

                galleryView.tag = item

                galleryView.checked = item.selected

                val selectionMode = this.selectionMode
                galleryView.findViewById<ImageView>(R.id.checkbox_gallery).visibility = if(selectionMode) View.VISIBLE else View.GONE
            }
        }

        inner class DateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_gallery_date, parent, false)) {
            val dateView: TextView = itemView.findViewById(R.id.textview_gallery_date)
        }

        inner class GalleryRowViewHolder(parent: ViewGroup, @LayoutRes rowLayout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(rowLayout, parent, false)) {
            val firstGallery: GalleryView = itemView.findViewById(R.id.gallery_1)
            val secondGallery: GalleryView = itemView.findViewById(R.id.gallery_2)
            val thirdGallery: GalleryView = itemView.findViewById(R.id.gallery_3)

            fun setOnClickListener(listener: View.OnClickListener) {
                firstGallery.setOnClickListener(listener)
                secondGallery.setOnClickListener(listener)
                thirdGallery.setOnClickListener(listener)
            }

            fun setOnLongClickListener(listener: View.OnLongClickListener) {
                firstGallery.setOnLongClickListener(listener)
                secondGallery.setOnLongClickListener(listener)
                thirdGallery.setOnLongClickListener(listener)
            }

            fun setOnCheckedChangeListener(listener: GalleryView.OnCheckedChangeListener) {
                firstGallery.setOnCheckedChangeListener(listener)
                secondGallery.setOnCheckedChangeListener(listener)
                thirdGallery.setOnCheckedChangeListener(listener)
            }
        }

        fun toggleSelection(item: MelvaVexItem) {
            // The existing list is changed in place and then assigned again, so observers of
            // viewModel.galleries run even though the list object is the same. Membership uses
            // MelvaVex equality: picking an item already in the list removes it and clears its
            // flag.
            val selectStatus = viewModel.galleries.value ?: ArrayList()
            if(!selectStatus.contains(item.gallery)) {
                selectStatus.add(item.gallery)
                item.selected = true
            }else{
                selectStatus.remove(item.gallery)
                item.selected = false
            }
            viewModel.galleries.value = selectStatus
        }
    }

    /**
     * Like toggleSelection, this changes list membership and keeps item.selected in step with it.
     * The tag must hold a MelvaVexItem, which bindGallery sets on visible slots.
     */
    private inner class GalleryCheckedListener(private val outer: MelvaVexFragment) : GalleryView.OnCheckedChangeListener {
        override fun onCheckedChanged(galleryView: GalleryView) {
            // Works on the item taken from the view tag, so only slots bound with an item may
            // report a change.
            val item = galleryView.tag as MelvaVexItem
            val selectStatus = viewModel.galleries.value ?: ArrayList()
            if(!selectStatus.contains(item.gallery)) {
                selectStatus.add(item.gallery)
                item.selected = true
            }else{
                selectStatus.remove(item.gallery)
                item.selected = false
            }
            outer.viewModel.galleries.value = selectStatus
        }
    }


    ////////////////////////////////////////// PLACEHOLDER VIEWHOLDER ////////////////////////////////////////

    class PlaceholderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter only shows one row or none; whoever changes this must notify the adapter for
         * the list to update.
         */
        var showPlaceholder = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The placeholder row reuses the melva_vex_fragment layout and binds no data.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.melva_vex_fragment, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = if (showPlaceholder) 1 else 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
