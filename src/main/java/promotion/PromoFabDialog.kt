/*
 * Shows a promotion bottom sheet filled from PromoFabData: an image loaded by Glide, a title, some
 * text, and up to two action buttons whose labels and colours come from the data. The main action
 * switches between a remind style and a go style by comparing the current time with validSince.
 * The second button appears only when sharing is enabled. The close icon and every button just
 * dismiss the sheet. logEvent sends a named analytics event that carries the promo data as a
 * bundle.
 */
package promotion

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.repository.CameraPreferences
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.promotion.PromoFabData
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The given context is wrapped with the UpdateDialog style, so the sheet's views inflate with that
 * theme.
 */
class PromoFabDialog(context: Context, val promoData: PromoFabData) : BottomSheetDialog(ContextThemeWrapper(context, R.style.UpdateDialog)) {

    /**
     * The preferences are looked up from the application on first read, not when the dialog is
     * built.
     */
    private val repositoryLazy = lazy { LollipopApplication.get(context).cameraPreferences }
    val repository: CameraPreferences
        get() = repositoryLazy.value

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views below can only be found after the content view is set. Each lookup is
        // null-safe, so a layout without one of these ids just skips that part.
        setContentView(R.layout.popup_fab_promotion)

        findViewById<ImageView>(R.id.ivFabPromotion)?.let {
            Glide.with(context).load(promoData.contentImageURL).into(it)
        }
        findViewById<TextView>(R.id.tvFabPromotionTitle)?.let {
            it.text = promoData.contentTitle
        }
        findViewById<TextView>(R.id.tvFabPromotionContent)?.let {
            it.text = promoData.contentText
        }
        findViewById<View>(R.id.ivFabPromotionClose)?.let {
            it.setOnClickListener {
                dismiss()
            }
        }
        findViewById<View>(R.id.btnFabPromotionClose)?.let {
            it.setOnClickListener {
                dismiss()
            }
        }
        // validSince, the end of the remind period, is in seconds and is scaled to milliseconds, so
        // 1,000 s becomes 1,000,000 ms. The remind style shows while the clock is below that.
        findViewById<Button>(R.id.btnFabPromotionAction)?.let { btn ->
            // the remind button is shown until validSince (in seconds) has passed
            if (System.currentTimeMillis() < promoData.validSince * 1000) {
                btn.text = promoData.actionRemindText
                // parseColor accepts forms such as #RRGGBB and throws on a string it cannot parse,
                // so every colour field read here must hold a valid colour.
                btn.setBackgroundColor(Color.parseColor(promoData.actionRemindBgColor))
                btn.setTextColor(Color.parseColor(promoData.actionRemindTextColor))
                btn.setOnClickListener {
                    dismiss()
                }
            } else {
                btn.text = promoData.actionGoText
                btn.setBackgroundColor(Color.parseColor(promoData.actionGoBgColor))
                btn.setTextColor(Color.parseColor(promoData.actionGoTextColor))
                btn.setOnClickListener {
                    dismiss()
                }
            }
        }

        findViewById<Button>(R.id.btnFabPromotionAction1)?.let { btn ->

            if (promoData.actionShareEnable) {
                btn.visibility = View.VISIBLE
                btn.text = promoData.actionShareText
                btn.setBackgroundColor(Color.parseColor(promoData.actionShareBgColor))
                btn.setTextColor(Color.parseColor(promoData.actionShareTextColor))
                btn.setOnClickListener {
                    dismiss()
                }
            } else {
                btn.visibility = View.GONE
            }
        }
    }

    /**
     * The event name is passed through unchanged, and the promo data travels as the event's
     * parameters.
     */
    fun logEvent(eventName: String) {
        FirebaseAnalytics.getInstance(context).logEvent(
            eventName,
            promoData.toBundle()
        )
    }
}
