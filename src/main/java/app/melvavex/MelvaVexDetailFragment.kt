/*
 * A full-screen dialog pages through gallery entries in a ViewPager and acts on the selected entry
 * through a popup menu (share, save, delete). Its state lives in the activity-scoped
 * MelvaVexViewModel. Observers on selectedBaby, selectedGallery and babyGalleries are registered
 * against the view lifecycle. Page swipes post the chosen entry back to selectedGallery, and
 * dismissing the dialog clears it. onEditModeChanged fades the action bar, mask and timestamp
 * views together. Orientation changes switch immersive mode and the timestamp views. Saving first
 * goes through a storage permission request when the view model reports the permission missing.
 */
package app.melvavex

import android.Manifest
import android.animation.Animator
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.media.EdgeToEdgeWindow
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.MelvaVex
import com.teltavio.lollipop.widget.FixedViewPager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dialog.MsgDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class MelvaVexDetailFragment : DialogFragment(), BaseMelvaVexDetailFragment.MelvaVexDetailListener,
    PopupMenu.OnMenuItemClickListener, MsgDialogFragment.MsgListener {
    companion object {
    }

    val viewModel: MelvaVexViewModel by activityViewModel()

    @JvmField var pagerAdapter: GalleryPagerAdapter? = null
    /**
     * Read by the page listener, the menu and the delete confirmation as the entry to act on.
     * galleries maps a pager index back to its entry.
     */
    @JvmField var selectedGallery: MelvaVex? = null
    @JvmField val galleries = arrayListOf<MelvaVex>()

    /**
     * getItemPosition returns a fragment's current index in items, or POSITION_NONE if it is gone.
     * After items changes and notifyDataSetChanged runs, removed pages are destroyed and kept
     * pages move to their new index. Fragment equality is identity, so the loop finds the same
     * instance.
     */
    inner class GalleryPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        @JvmField val items = arrayListOf<Fragment>()

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Fragment {
            return items[position]
        }

        override fun getItemPosition(pager: Any): Int {
            for ((idx, item) in items.withIndex()) {
                if (item == pager) {
                    return idx
                }
            }
            return POSITION_NONE
        }
    }

    /**
     * Registered in a field initializer so it exists before the fragment starts, as
     * registerForActivityResult requires. A grant runs saveSelectedGallery. A denial shows a
     * toast, but only while the fragment still has a context.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(RequestPermission()) { grantResult ->
            if (grantResult) {
                saveSelectedGallery()
            } else {
                if (context != null) {
                    Toast.makeText(context, getString(R.string.storage_permission_needed), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

    /**
     * Downloads the view model's selectedGallery, not this class's field, as a one-item list. A
     * null value there throws at the !! call, which the catch reports to Crashlytics and turns
     * into a general error toast. Each toast checks context so a detached fragment shows nothing.
     */
    fun saveSelectedGallery() {
        try {
            if (context != null) {
                Toast.makeText(context, getString(R.string.main_toast_download_start), Toast.LENGTH_SHORT)
                    .show()
            }

            viewModel.saveMediaFileFromHttpLink(currentSelectedList = arrayListOf(viewModel.selectedGallery.value!!)) {
                if (context != null) {
                    Toast.makeText(context, getString(R.string.main_toast_download_finish), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            if (context != null) {
                Toast.makeText(context, getString(R.string.general_error_text), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_gallery_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.decorView?.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))

        with(viewModel) {
            // The observers are tied to viewLifecycleOwner, so they stop delivering once the
            // dialog's view is destroyed. Each observer receives this fragment, the view model and
            // 0.
            selectedBaby.observe(viewLifecycleOwner, ViewStateObserver2(this@MelvaVexDetailFragment, this, 0))
            selectedGallery.observe(viewLifecycleOwner, ViewStateObserver(this@MelvaVexDetailFragment, this, 0))
            babyGalleries.observe(viewLifecycleOwner, ScreenStateObserver(this@MelvaVexDetailFragment, this, 0))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Unset the selected gallery when this dialog is dismissed
        viewModel.selectedGallery.value = null

        super.onDismiss(dialog)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape hides the system bars and the three timestamp views. Portrait resets the flags
        // to LAYOUT_STABLE alone, which brings the bars back, and shows the views again. Other
        // orientation values change nothing.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                hideSystemUi()

                // Hide timestamp
                requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_age).isVisible = false
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_vertical_time_line).isVisible = false
                requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_photo_time).isVisible = false
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                dialog?.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                // Show timestamp
                requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_age).isVisible = true
                requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_vertical_time_line).isVisible = true
                requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_photo_time).isVisible = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // let runs even when window is null, hence the inner safe calls. The black bar colours and
        // edge-to-edge are applied only when a window exists.
        dialog?.window.let { window ->
            window?.statusBarColor = Color.BLACK
            window?.navigationBarColor = Color.BLACK
            window?.let { EdgeToEdgeWindow.enable(window) }
        }

        // Action buttons
        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_close).setOnClickListener(
            ClickDispatcher(this, 2))

        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_more).setOnClickListener(
            ClickDispatcher2(this, 3))

        // ViewPager
        requireView().findViewById<FixedViewPager>(R.id.viewpager_baby_gallery_detail).apply {
            // childFragmentManager makes the page fragments children of this dialog. The adapter
            // is kept in pagerAdapter so its items list can be filled later.
            pagerAdapter = GalleryPagerAdapter(childFragmentManager)
            adapter = pagerAdapter
        }

        requireView().findViewById<FixedViewPager>(R.id.viewpager_baby_gallery_detail)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}

                // A value is posted only when an entry is already selected and the new page is not
                // that entry's index. This stops a selection that came from selectedGallery from
                // echoing back. For example, with galleries [A,B,C] and B selected, swiping to
                // page 2 posts C, while landing on page 1 posts nothing.
                override fun onPageSelected(position: Int) {
                    val gallery = selectedGallery
                    if (gallery != null && galleries.indexOf(gallery) != position) {
                        viewModel.selectedGallery.postValue(galleries[position])
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run before the dialog is created, which is why it is called in onCreate
        // and not later.
        setStyle(STYLE_NO_TITLE, R.style.Lollipop_Theme_NoActionBar_Transparent_BlackStatusBar)
    }

    /**
     * Immersive mode
     */
    fun findCachedView(viewId: Int): View? = view?.findViewById(viewId)

    /**
     * IMMERSIVE keeps the bars hidden until the user swipes from an edge. The LAYOUT_* flags lay
     * content out behind the bars, so the content does not shift when they hide or show.
     */
    fun hideSystemUi() {
        val fullScreenVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN

        dialog?.window?.decorView?.systemUiVisibility = fullScreenVisibility
    }

    override fun onDetailDismissed() {
        // A fully opaque bar means the chrome is showing and should fade out. Any other alpha,
        // including a value in mid-fade, fades it back in. For example, alpha 1f gives isOpaque
        // true, which gives targetAlpha 0f.
        val isOpaque = requireView().findViewById<ConstraintLayout>(R.id.layout_baby_gallery_detail_action_bar).alpha == 1f
        onEditModeChanged(isOpaque)
    }

    override fun onEditModeChanged(isOpaque: Boolean) {
        // Fragment.isVisible is false when the fragment is not added, is hidden, or its view is
        // not shown, so no animation starts then.
        if (!isVisible) return

        // Both action buttons stop taking clicks at the start of every toggle. They are re-enabled
        // only on a fade-in, from the bar's onAnimationStart, so they stay dead while the bar is
        // hidden.
        val targetAlpha = if (isOpaque) 0f else 1f

        // Menu and close button
        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_close).isClickable = false
        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_more).isClickable = false

        // Mask
        requireView().findViewById<View>(R.id.view_gallery_top_mask).apply {
            // The mask, the bar and the timestamp views all animate to the same alpha with no
            // delay, so they fade as one.
            animate().apply {
                alpha(targetAlpha)
                startDelay = 0
            }.start()
        }

        // Top bar
        requireView().findViewById<ConstraintLayout>(R.id.layout_baby_gallery_detail_action_bar).apply {
            animate().apply {
                alpha(targetAlpha)
                startDelay = 0
                setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Re-enable the action buttons shortly after the bar starts to appear
                        if (targetAlpha == 1f) {
                            // The 50 ms delay keeps taps from landing on buttons that are still
                            // nearly transparent. The view lookups use safe calls because the
                            // fragment's view may be gone when the runnable fires.
                            view?.findViewById<ConstraintLayout>(R.id.layout_baby_gallery_detail_action_bar)?.postDelayed(
                                {
                                    view?.findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_close)?.isClickable = true
                                    view?.findViewById<ImageView>(R.id.imageview_baby_gallery_detail_action_bar_more)?.isClickable = true
                                },
                                50
                            )
                        }
                    }
                })
            }.start()
        }

        requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_age).animate().apply {
            alpha(targetAlpha)
            startDelay = 0
        }.start()
        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_vertical_time_line).animate().apply {
            alpha(targetAlpha)
            startDelay = 0
        }.start()
        requireView().findViewById<TextView>(R.id.textview_baby_gallery_baby_photo_time).animate().apply {
            alpha(targetAlpha)
            startDelay = 0
        }.start()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item gives a null id and falls to the else branch, which returns false.
        return when (item?.itemId) {
            R.id.menu_share_to_cellphone_detail -> {
                // The !! throws if no entry is selected. Sharing runs in viewModelScope, which
                // belongs to the activity-scoped view model, so it is not cancelled when this
                // dialog closes.
                val gallery = this.selectedGallery!!
                val activity = requireActivity()
                with(viewModel) {
                    viewModelScope.launch {
                        shareGallery(activity, gallery)
                    }
                }
                true
            }
            R.id.menu_save_to_cellphone_detail -> {
                // Without permission, the request's result callback performs the save, so the save
                // happens either here or after a grant.
                if (viewModel.hasStoragePermission()) {
                    saveSelectedGallery()
                } else {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                true
            }
            R.id.menu_baby_gallery_detail_delete -> {
                // Delete only opens a confirmation. onMsgConfirmed matches the same tag string.
                // Nothing happens when no entry is selected.
                selectedGallery?.let {
                    val msgDialogFragment = MsgDialogFragment.newInstance(
                        tag = "dialog_tag_delete",
                        msg = if (!TextUtils.isEmpty(it.video)) {
                            // A non-empty video field chooses the video wording, and anything else
                            // gets the photo wording.
                            getString(R.string.manage_baby_gallery_delete_video_text)
                        } else {
                            getString(R.string.manage_baby_gallery_delete_photo_text)
                        },
                        negativeText = getString(R.string.general_cancel_button_text),
                        positiveText = getString(R.string.dialog_ok)
                    )
                    msgDialogFragment.show(childFragmentManager, "dialog_tag_delete")
                }
                true
            }
            else -> false
        }
    }

    /**
     * Tags other than the delete tag are ignored. For a video entry, its objectId is posted to
     * toastMessage before the deletion is launched in viewModelScope.
     */
    override fun onMsgConfirmed(tag: String) {
        when (tag) {
            "dialog_tag_delete" -> {
                selectedGallery?.let {
                    if (!TextUtils.isEmpty(it.video)) {
                        viewModel.toastMessage.postValue(it.objectId)
                    }

                    viewModel.viewModelScope.launch { viewModel.deleteGallery(it) }
                }
            }
            else -> {
            }
        }
    }
}
