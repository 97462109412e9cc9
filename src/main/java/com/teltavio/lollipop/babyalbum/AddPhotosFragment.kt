/*
 * Lets the user pick up to 100 photos from the device after getting read access to images, and
 * keeps the action bar title, the upload button and the per-date headers in step with the picks.
 * onViewCreated checks the read permission suited to the Android version and either builds the
 * list at once or asks for it through permissionLauncher; a full refusal leads to a dialog that
 * opens the app's settings. Picks are counted in the fragment-scoped imageViewModel, while the
 * picked copies go into the activity-scoped selectionViewModel that the host
 * ManualAddPhotosActivity shares. setupViews must run before clicks arrive, since it creates the
 * adapter and the LiveData observer.
 */
package com.teltavio.lollipop.babyalbum

import app.listeners.AddPhotosViewModel
import app.listeners.AddPhotosViewModel2
import app.listeners.AlbumImagesObserver
import app.listeners.BabyPhotoAdapter
import app.listeners.FunctionObserver
import app.listeners.MultiClickListener
import app.listeners.NoOpAction
import app.listeners.PositiveButtonListener
import app.listeners.SelectAlbumPhotosAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.teltavio.lollipop.databinding.FragmentAddPhotosBinding

class AddPhotosFragment : Fragment(), SelectAlbumPhotosAdapter.OnPhotoClickListener {

    /**
     * Scoped to this fragment; it holds the running selectedCount and the per-date counts.
     */
    val imageViewModel: AddPhotosViewModel by viewModels()
    /**
     * Scoped to the host activity, so photoItems is the same list ManualAddPhotosActivity's model
     * instance holds.
     */
    val selectionViewModel: AddPhotosViewModel2 by activityViewModels()
    /**
     * Assigned in onViewCreated and replaced by every showAlertDialog call, so onDestroyView
     * dismisses whichever dialog was shown last.
     */
    private lateinit var alertDialog: AlertDialog
    var adapter: BabyPhotoAdapter? = null
    private val resultsCache = mutableMapOf<Any, Any>()
    var binding: FragmentAddPhotosBinding? = null
    /**
     * Registered when the fragment is constructed, since launchers must exist before the fragment
     * starts. Any one requested permission coming back granted is enough; if all are denied the
     * settings dialog is shown instead of the photo list.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (it.any { entry -> entry.value }) {
            setupViews()
        } else {
            showAlertDialog(
                "Permission Required",
                "Allow baby product to access photos from this device in Settings",
                OpenAppSettingsAction(this)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val viewBinding = FragmentAddPhotosBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    /**
     * The adapter and binding are dropped here because the fragment can outlive its view; later
     * binding?. calls then do nothing.
     */
    override fun onDestroyView() {
        alertDialog.dismiss()
        adapter = null
        binding = null
        super.onDestroyView()
        resultsCache.clear()
    }

    /**
     * The image model is refreshed on every resume, including a return from the system settings
     * screen.
     */
    override fun onResume() {
        super.onResume()
        imageViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alertDialog = AlertDialog.Builder(requireContext()).create()

        // Checks run from newest to oldest API: full image access on 33+, then partial
        // user-selected access on 34+, then legacy storage read; any one grant is enough.
        val permissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        ) {    // Android 13
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
        ) {    // Android 14
            true
        } else if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            false
        }

        if (!permissionGranted) {
            // On 34+ both media permissions are requested, so the user may grant only a partial
            // selection; the launcher callback accepts that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                )
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
            } else {
                permissionLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
        } else {
            setupViews()
        }
    }

    /**
     * Observing with viewLifecycleOwner ties the observer to the view, so it is removed when the
     * view is destroyed.
     */
    fun setupViews() {
        binding?.apply {
            adapter = BabyPhotoAdapter(this@AddPhotosFragment)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = adapter

            button.setOnClickListener(MultiClickListener(this@AddPhotosFragment, this, 0))

            val liveData = imageViewModel.imagesLiveData
            val owner = viewLifecycleOwner
            val observer = AlbumImagesObserver(this, this@AddPhotosFragment)
            liveData.observe(owner, FunctionObserver(observer, 0))

            // updateSelectionUi sets the count title and button state, then the generic title set
            // next replaces that title until the next selection change.
            updateSelectionUi()
            setActionBarTitle(getString(R.string.select_photos))
            flProgressing.visibility = View.VISIBLE
        }
    }

    /**
     * Assumes the host is ManualAddPhotosActivity; any other host throws on the cast.
     */
    private fun setActionBarTitle(title: String) {
        val activity = requireActivity() as ManualAddPhotosActivity
        val controller = activity.actionBarController
        controller.setTitle(title)
    }

    /**
     * Any dialog still showing is dismissed first, so only one is on screen; setCancelable(false)
     * leaves OK as the only way to close it.
     */
    fun showAlertDialog(title: String, message: String, onPressedPositiveButton: () -> Unit) {
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        val builder = MaterialAlertDialogBuilder(requireContext())
        val createdDialog = builder
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, PositiveButtonListener(onPressedPositiveButton, 0))
            .setCancelable(false)
            .create()
        alertDialog = createdDialog
        createdDialog.show()
    }

    /**
     * Reads the shared photoItems, not selectedCount: with 3 picks the title reads "3 (3 <selected
     * text>)" and the button is enabled, while with 0 it is disabled.
     */
    fun updateSelectionUi() {
        val count = selectionViewModel.photoItems.size
        val title = "$count (${count} ${getString(R.string.selected)})"
        setActionBarTitle(title)
        binding?.button?.isEnabled = count > 0
    }

    /**
     * Toggles one photo: the flag on the image and its view, the shared copy list, and the count
     * for its date all change together.
     */
    override fun onPhotoClick(image: MediaStoreImage, view: ImageView, item: SelectAlbumPhotosAdapter.ListItem) {
        if (image.isSelected) {
            imageViewModel.selectedCount--
            image.isSelected = false
            view.isSelected = false
            val paths = selectionViewModel.photoItems.map { it.path }
            // The path check keeps removal to copies actually present in photoItems.
            if (paths.toMutableList().contains(image.path)) {
                selectionViewModel.photoItems.remove(MediaStoreImage.copySelected(image))
            }
            imageViewModel.adjustDateCount(item.date, false)
        } else {
            // The limit test comes before the increment: at 99 the 100th pick goes through, and at
            // 100 a dialog is shown and the method returns with nothing changed.
            if (imageViewModel.selectedCount < 100) {
                imageViewModel.selectedCount++
                image.isSelected = true
                view.isSelected = true
                val paths = selectionViewModel.photoItems.map { it.path }
                // Paths are compared so the same photo is never added to photoItems twice.
                if (!paths.toMutableList().contains(image.path)) {
                    selectionViewModel.photoItems.add(MediaStoreImage.copySelected(image))
                }
                imageViewModel.adjustDateCount(item.date, true)
            } else {
                showAlertDialog("Upload limit reached", "Up to 100 photos can be uploaded at once", NoOpAction)
                return
            }
        }
        updateSelectionUi()
        // refresh the date entry (view type 2) of the changed photo
        val targetDate = item.date
        // A linear scan of the adapter's current list refreshes only the first date header whose
        // date matches; if none matches, nothing is redrawn.
        adapter?.apply {
            val items = currentList
            var index = 0
            while (index < items.size) {
                val entry = items[index]
                if (entry.viewType == SelectAlbumPhotosAdapter.ViewType.DATE_HEADER && entry.date == targetDate) {
                    refreshItem(index)
                    break
                }
                index++
            }
        }
    }

    companion object {
        const val INITIAL_COUNT = 0
    }

    /**
     * Used as the positive-button action of the permission dialog; it opens this app's details
     * page in system settings through a package: URI built from the context's package name.
     */
    class OpenAppSettingsAction(val fragment: AddPhotosFragment) : () -> Unit {
        override fun invoke() {
            val context = fragment.requireContext()
            val action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val intent = Intent(action)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            fragment.startActivity(intent)
        }
    }
}
