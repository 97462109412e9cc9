/*
 * Shows one gallery photo chosen by an index argument and reloads it whenever the activity-shared
 * view model emits a new gallery list. Views are looked up once and cached by id. The cache is
 * cleared when the view is destroyed, so later lookups never return views from an old layout.
 */
package app.melvavex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.camera.dialog.AppRequestManager
import callbacks.ListenerDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.MelvaVex
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import uk.co.senab.photoview.PhotoView

class PhotoFragment : BaseMelvaVexDetailFragment() {
    private val viewModel: MelvaVexViewModel by activityViewModel()
    private val viewCache = mutableMapOf<Int, View>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.babyGalleries.observe(viewLifecycleOwner) { this(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.photoview_baby_gallery_photo) as PhotoView)
            .setOnViewTapListener(ListenerDispatcher(this, 3))
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * Returns null when the fragment has no view or the id is not found; only views that are found
     * get cached.
     */
    fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: this.view?.run { findViewById<View>(viewId)?.also { viewCache[viewId] = it } }

    companion object {
        private const val defaultCode = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_photo, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    operator fun invoke(galleries: List<MelvaVex>) {
        // An empty list is skipped; Bundle.getInt gives 0 when the key is missing, and 0 is also
        // used when there are no arguments, so the index must lie within the list.
        galleries.takeUnless { it.isEmpty() }?.let { list ->
            Glide.with(this)
                .load(list[arguments?.getInt("arg_baby_gallery_index") ?: 0].photo)
                .into(findCachedView(R.id.photoview_baby_gallery_photo) as PhotoView)
        }
    }
}
