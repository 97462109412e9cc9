/*
 * Provides a gallery item view that inflates view_gallery into itself and exposes its image and
 * video-type ImageViews. Setting checked swaps the checkbox icon. A click on the whole view is
 * only forwarded to checkedChangeListener; the view never changes checked itself, so the listener
 * decides. Child lookups for the checkbox go through a small id cache.
 */
package com.teltavio.lollipop.melvavex

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import java.util.LinkedHashMap

class GalleryView : ConstraintLayout {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(v: GalleryView)
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Filled lazily by findCachedView, keyed by view id.
     */
    private val viewCache: LinkedHashMap<Int, View?> = LinkedHashMap()

    /**
     * A listener that is notified when this view is clicked.
     */
    var checkedChangeListener: OnCheckedChangeListener? = null

    /**
     * A `View` displaying the image of the item.
     */
    val imageView: ImageView

    /**
     * The initial false is stored directly without running the setter, so the layout's icon stays
     * until checked is first assigned; true shows the selected icon and false the enabled one.
     */
    var checked = false
        set(value) {
            field = value
            val imageId =
                if (value) R.drawable.ic_bab_01_icon_selected else R.drawable.ic_bab_01_icon_enabled
            (findCachedView(R.id.checkbox_gallery) as ImageView).setImageDrawable(
                ContextCompat.getDrawable(context, imageId)
            )
        }

    val videoTypeView: ImageView

    /**
     * Both shorter constructors pass INITIAL_VALUE as defStyleAttr to the three-argument one.
     */
    constructor(context: Context) : this(context, null, INITIAL_VALUE)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(
        context,
        attrs,
        INITIAL_VALUE
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs after the super constructor; inflating must come first, or the findViewById calls below
     * would find nothing.
     */
    init {
        inflate(context, R.layout.view_gallery, this)

        // Forwards the click without touching checked; with no listener set, clicks do nothing.
        setOnClickListener {
            checkedChangeListener?.onCheckedChanged(it as GalleryView)
        }

        imageView = findViewById(R.id.imageview_gallery)
        videoTypeView = findViewById(R.id.imageview_type_video)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        checkedChangeListener = listener
    }

    /**
     * A found view is cached, but a null result is not, so a missing id is searched again on every
     * call.
     */
    fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }

}
