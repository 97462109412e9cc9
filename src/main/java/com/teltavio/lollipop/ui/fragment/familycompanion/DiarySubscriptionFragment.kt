package com.teltavio.lollipop.ui.fragment.familycompanion

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.FragmentDiarySubscriptionBinding
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import app.diary.DiaryPagerAdapter
import app.diary.DiarySubscriptionLoadingHandler
import app.diary.DiarySubscriptionMessageHandler
import app.diary.DiarySubscriptionPricesUpdater
import app.diary.BillingStatusHandler
import app.diary.EulaLinkSpan
import app.diary.FeaturePageChangeCallback
import app.diary.MultiClickListener
import app.diary.PurchaseResultHandler
import app.diary.SubscriptionBackCallback
import app.diary.subscription.DiarySubscriptionViewModel
import app.settings.list.DialogButtonListener
import app.manager.ParsePrimaryUserManager
import app.media.ServiceLocator
import app.util2.argument
import app.util2.findOnBackPressedDispatcher
import com.android.billingclient.api.ProductDetails
import kotlinx.android.synthetic.main.fragment_diary_subscription.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.HashMap

class DiarySubscriptionFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private val cameraId: String by argument(this, "camera_id", "")
    private val viewModel: DiarySubscriptionViewModel by viewModel { parametersOf(cameraId) }
    private val billingClientLifecycle: BillingClientLifecycle by lazy {
        viewModel.getBillingLifecycle()
    }
    private val tracker: ParsePrimaryUserManager =
        ServiceLocator.get(ParsePrimaryUserManager::class.java, null, null)
    private var pendingRunnable: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentDiarySubscriptionBinding.inflate(inflater, container, false).root
    }

    override fun onDestroyView() {
        // Cancels the 2000 ms timer before the view goes away, so hideProgress never runs against
        // a destroyed view.
        clearPendingRunnable()
        super.onDestroyView()
    }

    private fun findProductDetails(
        detailsMap: HashMap<String, ProductDetails>,
        isAnnualPlan: Boolean
    ): ProductDetails? {
        // Looks up the gp1 id first and falls back to the gp2 id; true picks the l3 quarter ids,
        // false the l1 month ids. Returns null when neither key is in the map.
        val planId = if (isAnnualPlan) "diary_gp1.v1.l3.quarter" else "diary_gp1.v1.l1.month"
        var details = detailsMap.getOrDefault(planId, null)
        if (details == null) {
            details = detailsMap.getOrDefault(
                if (isAnnualPlan) "diary_gp2.v1.l3.quarter" else "diary_gp2.v1.l1.month",
                null
            )
        }
        return details
    }

    private fun formatBillingPeriod(priceBase: ProductDetails.PricingPhase): String {
        // billingPeriod is an ISO 8601 duration; any period other than one or three months yields
        // an empty label.
        val result = when (priceBase.billingPeriod) {
            "P1M" -> "1 Month"
            "P3M" -> "3 Months"
            else -> ""
        }
        return result
    }

    /**
     * The dialog cannot be cancelled, and lambda runs only when the positive button is pressed.
     */
    fun showConfirmDialog(msgRes: Int, lambda: () -> Unit) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val dialog: AlertDialog =
            builder.setTitle(msgRes)
                .setPositiveButton(R.string.s_sure) { _, _ -> lambda() }
                .setCancelable(false)
                .create()
        dialog.show()
    }

    private fun showMessageDialog(message: String, needLog: Boolean) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setMessage(message)
        builder.setPositiveButton(
            R.string.s_ok,
            DialogButtonListener.DIARY_SUBSCRIPTION_DISMISS
        ).setCancelable(false).create().show()
        // The message is logged right after the dialog is shown, whether or not the user has
        // dismissed it yet.
        if (needLog) {
            viewModel.logMessage(cameraId, message)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = DiaryPagerAdapter(this)
        feature_pager.adapter = adapter
        feature_indicator.setViewPager2(feature_pager)
        feature_pager.registerOnPageChangeCallback(
            FeaturePageChangeCallback(
                this
            )
        )
        // The policy string takes the store name twice.
        val messageText = String.format(
            getString(R.string.subscription_product_policy_description),
            "Google Play", "Google Play"
        )
        val ssb = SpannableStringBuilder()
            .append(messageText)
        val greyColor = Color.parseColor("#4B4B4B")
        val greySpan = ForegroundColorSpan(greyColor)
        // Only the appended EULA link is tinted grey
        val eulaStart = ssb.length
        val eulaSpan = EulaLinkSpan(this)
        val eulaText = " " + getString(R.string.eula)
        val spannableString = SpannableString(eulaText)
        // The link starts at 1, so the leading space stays outside the clickable range.
        spannableString.setSpan(eulaSpan, 1, eulaText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.append(spannableString)
        // The grey span covers the whole appended " EULA" text, including the leading space, and
        // no earlier text.
        ssb.setSpan(
            greySpan,
            eulaStart, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        privacy_text.text = ssb
        // Without LinkMovementMethod the EULA span would not receive clicks.
        privacy_text.movementMethod = LinkMovementMethod.getInstance()
        tv_cancel_any_time.text =
            String.format(getString(R.string.ai_diary_subscription_commend), "Google Play")
        ib_back.setOnClickListener(MultiClickListener(this, 4))
        val dispatcher = findOnBackPressedDispatcher(this)
        // Tied to viewLifecycleOwner, so the callback is removed with the view. If no dispatcher
        // is found, back presses are not intercepted.
        dispatcher?.addCallback(
            viewLifecycleOwner,
            onBackPressed = SubscriptionBackCallback(this)
        )
        // Clears any earlier timer so a recreated view never has two pending hides. The spinner is
        // hidden after 2000 ms even if no product reply arrives.
        clearPendingRunnable()
        pendingRunnable = Runnable { hideProgress() }
        handler.postDelayed(pendingRunnable!!, 2000L)
        viewModel.getProductsLiveData().observe(
            viewLifecycleOwner,
            DiarySubscriptionPricesUpdater(this)
        )
        viewModel.getPurchaseResultLiveData().observe(
            viewLifecycleOwner,
            PurchaseResultHandler(this)
        )
        billingClientLifecycle.getBillingStatus().observe(
            viewLifecycleOwner,
            BillingStatusHandler(this)
        )
        viewModel.getErrorMessage().observe(
            viewLifecycleOwner,
            DiarySubscriptionMessageHandler(this)
        )
        viewModel.getBillingConnected().observe(
            viewLifecycleOwner,
            DiarySubscriptionLoadingHandler(this)
        )
        // The spinner is shown before the product request, so it stays up until a handler or the
        // timer hides it.
        fl_progressing.visibility = View.VISIBLE
        viewModel.getProducts(cameraId)
    }

    private fun hideProgress() {
        fl_progressing.visibility = View.GONE
    }

    /**
     * remove the pending runnable from the handler
     */
    private fun clearPendingRunnable() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }

    companion object
}
