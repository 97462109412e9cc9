/*
 * Builds a general settings row with an icon, a title and an optional summary line, inside a
 * container whose background can be replaced. The summary is hidden from the start and appears
 * only after setSummary receives non-empty text. XML attributes choose the icon, whether it shows,
 * the title and whether it is tinted. Afterwards, setTextValidColor switches the title and summary
 * between enabled and disabled colors.
 */
package com.teltavio.lollipop.widget

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R
import androidx.core.content.ContextCompat

class SettingItemNormalView @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), android.view.View.OnClickListener {

    private var icon: ImageView
    private var titleView: TextView
    private var summaryView: TextView
    private var container: View

    init {
        orientation = VERTICAL
        inflate(context, R.layout.setting_item_normal_view, this)

        icon = findViewById(R.id.imageview_setting_icon)
        titleView = findViewById(R.id.tv_camera_name)
        // title alert icon, looked up but not used further
        val titleAlertIcon: ImageView = findViewById(R.id.imageview_setting_title_alert_icon)
        summaryView = findViewById(R.id.textview_setting_summary)
        // summary alert icon, looked up but not used further
        val summaryAlertIcon: View = findViewById(R.id.imageview_setting_summary_alert_icon)
        container = findViewById(R.id.layout_setting_container)
        // Hides the summary line until a caller supplies text.
        setSummary(null)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemNormalView)
            val iconRes = a.getResourceId(1, 0)
            if (iconRes != 0) setIcon(iconRes)
            // This flag runs after setIcon and overrides it: false hides the icon even when a
            // resource was given.
            if (a.getBoolean(5, true)) {
                icon.visibility = VISIBLE
            } else {
                icon.visibility = GONE
            }
            setTitle(a.getText(4)?.toString() ?: "")
            // The icon is tinted unless the attribute is false.
            if (a.getBoolean(6, true)) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.setting_item_normal_view_2))
            }
            a.recycle()
        }
    }

    fun setIcon(icon: Int) {
        if (icon > 0) {
            this.icon.setImageResource(icon)
            this.icon.visibility = VISIBLE
        } else {
            this.icon.visibility = GONE
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Both null and "" hide the line; any other text shows it.
     */
    fun setSummary(summary: String?) {
        summaryView.text = summary
        summaryView.visibility =
                if (!TextUtils.isEmpty(summary))
                    View.VISIBLE
                else
                    View.GONE
    }

    /**
     * In the disabled state the title and summary share one color; in the enabled state each gets
     * its own.
     */
    fun setTextValidColor(isEnabled: Boolean) {
        this.context?.let {
            val titleColor = if (isEnabled) {
                ContextCompat.getColor(it, R.color.setting_item_normal_view)
            } else {
                ContextCompat.getColor(it, R.color.setting_item_normal_view_3)
            }
            titleView.setTextColor(titleColor)
            val summaryColor = if (isEnabled) {
                ContextCompat.getColor(it, R.color.data_history_activity)
            } else {
                ContextCompat.getColor(it, R.color.setting_item_normal_view_3)
            }
            summaryView.setTextColor(summaryColor)
        }
    }

    /**
     * Reads back what the summary view currently shows rather than a separately stored value.
     */
    fun getSummary(): String? {
        return summaryView.text?.toString()
    }

    override fun onClick(view: View?) {
    }

    /**
     * Passing null removes the container's background.
     */
    fun setContainerBackground(drawable: Drawable?) {
        container.background = drawable
    }

}
