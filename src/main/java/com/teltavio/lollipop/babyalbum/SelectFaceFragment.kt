/*
 * Shows a three-column grid of detected faces to pick from, with a loading animation, and can show
 * a blocking message dialog. faceViewModel is shared with the host activity, and its faceList is
 * handed through Koin to the fragment-scoped albumViewModel. albumViewModel's faces, loading and
 * error LiveData drive the UI through listener objects that receive this fragment or its binding.
 * Until real faces arrive, three blank entries fill the grid. showAlertDialog only works after
 * onViewCreated has assigned alertDialog.
 */
package com.teltavio.lollipop.babyalbum

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.LoadingBinding
import com.teltavio.lollipop.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.listeners.ClickDispatcher2
import app.listeners.DetectedFace
import app.listeners.FaceDetectObserver
import app.listeners.FaceItemClickListener
import app.listeners.FaceListUpdater
import app.listeners.FaceSelectedHandler
import app.listeners.GridSpacingDecoration
import app.listeners.LoadingStateObserver2
import app.listeners.SelectFaceViewModel
import app.listeners.SelectFaceViewModel2
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SelectFaceFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every binding?. call after the view is
     * gone does nothing.
     */
    private var binding: LoadingBinding? = null
    var adapter: FaceAdapter? = null
    /**
     * lateinit, so showAlertDialog throws if it is called before onViewCreated assigns this.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Activity-scoped, so its state outlives this fragment. That is why onDestroy clears
     * embedding.
     */
    val faceViewModel: SelectFaceViewModel by activityViewModels()
    /**
     * Built lazily, so faceViewModel.faceList is read on first access, which is the observe call
     * in onViewCreated.
     */
    val albumViewModel: SelectFaceViewModel2 by viewModel<SelectFaceViewModel2>{ parametersOf(faceViewModel.faceList) }
    var selectedPosition = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        return LoadingBinding.inflate(inflater, container, false).apply { binding = this }.root
    }

    override fun onDestroyView() {
        // Dropped with the view; onViewCreated builds a fresh adapter for the next view.
        adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Runs in onDestroy, not onDestroyView, so embedding survives view recreation but not the
        // fragment.
        faceViewModel.embedding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // This handler is the onClick passed to every FaceViewHolder.
            adapter = FaceAdapter(
                FaceSelectedHandler(
                    this@SelectFaceFragment,
                    this
                )
            )
            recyclerView.apply {
                addItemDecoration(GridSpacingDecoration())
                layoutManager = GridLayoutManager(requireContext(), 3)
                // Qualified because inside recyclerView.apply a bare adapter means
                // RecyclerView.adapter.
                adapter = this@SelectFaceFragment.adapter
            }
            btnDone.text = getString(R.string.done)
            // Confirms the face picked on the grid (albumViewModel.selectedFace); with none picked
            // nothing happens.
            btnDone.setOnClickListener(ClickDispatcher2(this@SelectFaceFragment, 2))
            // An empty dialog that is never shown, so isShowing in showAlertDialog is safe to
            // read.
            alertDialog = AlertDialog.Builder(requireContext()).create()

            // Observers are bound to viewLifecycleOwner, so they detach with the view and
            // re-register on a new one.
            albumViewModel.faces.observe(viewLifecycleOwner, FaceListUpdater(this@SelectFaceFragment)::invoke)
            // Unlike the other two observers, this one receives the binding rather than the
            // fragment.
            albumViewModel.loading.observe(viewLifecycleOwner, LoadingStateObserver2(this)::invoke)
            albumViewModel.error.observe(viewLifecycleOwner, FaceDetectObserver(this@SelectFaceFragment)::invoke)

            (requireActivity() as AiMagicActivity).showTitle("")

            // Three empty placeholder items
            val blankFaces = mutableListOf<DetectedFace>()
            blankFaces.add(DetectedFace(-1L, "", -1L, null, FloatArray(0), FloatArray(0), ""))
            blankFaces.add(DetectedFace(-1L, "", -1L, null, FloatArray(0), FloatArray(0), ""))
            blankFaces.add(DetectedFace(-1L, "", -1L, null, FloatArray(0), FloatArray(0), ""))
            adapter?.submitList(blankFaces)

            // Loading animation that plays in gifView.
            Glide.with(this@SelectFaceFragment).load(R.drawable.select_photo_loading).into(gifView)
        }
    }

    inner class FaceAdapter(private val onClick: (DetectedFace?) -> Unit) :
        ListAdapter<DetectedFace, RecyclerView.ViewHolder>(DetectedFace.DIFF_CALLBACK) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return FaceViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_detected_face, parent, false), onClick
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FaceViewHolder).bind(getItem(position))
        }

        inner class FaceViewHolder(
            val root: View, onClick: (DetectedFace?) -> Unit
        ) :
            RecyclerView.ViewHolder(root) {
            val image: ImageView = root.findViewById(R.id.image)
            val selectIcon: ImageView = root.findViewById(R.id.iv_select_icon)

            /**
             * The listener is attached once per holder rather than per bind; recycled holders keep
             * it.
             */
            init {
                image.setOnClickListener(
                    FaceItemClickListener(this, this@SelectFaceFragment, this@FaceAdapter, onClick)
                )
            }

            fun bind(face: DetectedFace) {
                // Holders are recycled, so each bind overwrites the tag with the current face.
                root.tag = face
                // Memory and disk caching are both off, so every bind reloads the image. A
                // 15%-size thumbnail shows first, and the grey placeholder covers loading and a
                // null croppedFace.
                val requestBuilder = Glide.with(image)
                    .load(face.croppedFace)
                    .skipMemoryCache(true)
                    .thumbnail(0.15f)
                    .placeholder(ColorDrawable(Color.parseColor("#CCCCCC")))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                requestBuilder.into(image)

                // Rows without a cropped image, such as the blank placeholders, hide the icon.
                selectIcon.isVisible = face.croppedFace != null
                // A null isSelected counts as not selected.
                selectIcon.isSelected = face.isSelected == true
                // A selected face enables the done button
                if (face.isSelected == true) {
                    // bind only ever enables the button and never disables it.
                    binding?.btnDone?.isEnabled = true
                }
            }
        }
    }

    companion object {
        const val defaultIndex = 0

        /**
         * Extension on SelectFaceFragment. Any dialog still showing is dismissed first, so at most
         * one is up. Because it is non-cancelable, only the OK button closes it; the dialog's own
         * button handling does that, since the local function is empty.
         */
        fun SelectFaceFragment.showAlertDialog(title: String, message: String) {
            fun dissMissDialog() {}

            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }

            alertDialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    dissMissDialog()
                }
                .setCancelable(false)
                .create().apply {
                    // The shown dialog is stored, so the next call can dismiss it.
                    show()
                }
        }
    }
}
