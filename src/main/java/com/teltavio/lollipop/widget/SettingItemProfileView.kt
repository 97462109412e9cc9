/*
 * Builds a profile row for settings screens by inflating a fixed layout into a vertical
 * LinearLayout and binding its title, subtitle, photo and trailing icon views. Styled attributes
 * are applied once, at construction. Title and subtitle hide themselves for null or empty text, so
 * callers can pass optional values as they are. The photo comes either from a Uri, which Glide
 * loads asynchronously with a circle crop and a shared placeholder, or from a Drawable that is set
 * at once. The Uri path remembers the last Uri so that binding the same picture again does not
 * restart a load.
 */
package com.teltavio.lollipop.widget

import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.bumptech.glide.Glide

class SettingItemProfileView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    LinearLayout(context, attrs, defStyle) {
    private val titleView: TextView
    private val subTitleView: TextView
    private val photoView: ImageView
    /**
     * One drawable is reused as the Glide placeholder, error and fallback image for every Uri
     * load.
     */
    private val placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.icon_baby_default)
    /**
     * Holds the last Uri handed to Glide; only the Uri overload of setProfilePhoto writes it.
     */
    private var photoUri: Uri? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.setting_item_profile_view, this)
        val container = findViewById<ConstraintLayout>(R.id.constraintlayout_setting_container)
        titleView = findViewById(R.id.tv_camera_name)
        subTitleView = findViewById(R.id.textview_setting_subtitle)
        photoView = findViewById(R.id.imageview_setting_profilephoto)
        val nextIconView = findViewById<ImageView>(R.id.imageview_setting_nexticon)
        // A row built in code has no attributes, so its views keep whatever the inflated layout
        // gives them until the setters are called.
        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemProfileView
            ) // TypedArray
            val title = a.getText(4)?.toString()
            setTitle(title)
            val subTitle = a.getText(3)?.toString()
            setSubTitle(subTitle)
            val b = a.getBoolean(2, false)
            nextIconView.visibility = if (b) View.VISIBLE else View.GONE
            photoView.setImageResource(a.getResourceId(1, R.drawable.icon_baby_default))
            container.setBackgroundColor(a.getColor(0, Color.TRANSPARENT))
            a.recycle()
        }
    }

    fun setProfilePhoto(photoUrl: Uri) {
        // The equality check means that binding the same Uri twice starts only one Glide request.
        if (photoUrl != photoUri) {
            photoUri = photoUrl
            Glide.with(photoView)
                .load(photoUrl)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .fallback(placeholderDrawable)
                .into(photoView)
        }
    }

    fun setSubTitle(subTitle: String?) {
        val visibility = if (TextUtils.isEmpty(subTitle)) View.GONE else View.VISIBLE
        subTitleView.visibility = visibility
        subTitleView.text = subTitle
    }

    fun setTitle(title: String?) {
        val visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        titleView.visibility = visibility
        titleView.text = title
    }

    fun setProfilePhoto(drawable: Drawable) {
        photoView.setImageDrawable(drawable)
    }
}
