/*
 * Runs the diary subscription screen for one camera. It inflates a view binding and sets up a
 * feature pager with its indicator. It builds policy text that ends in a clickable EULA link.
 * Updates from the view model's LiveData and from the billing lifecycle go to separate observer
 * classes, each given this fragment. A two-second runnable on the main-thread handler hides the
 * loading overlay shown in onViewCreated, and clearPendingRunnable drops it before any repost and
 * when the view is destroyed. The binding is non-null only between onCreateView and onDestroyView.
 */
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
import org.koin.java.KoinJavaComponent
import app.util2.argument
import app.util.MiscUtils
import com.android.billingclient.api.ProductDetails
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.HashMap

class DiarySubscriptionFragment : Fragment() {
    val handler = Handler(Looper.getMainLooper())
    /**
     * Read from the fragment arguments and passed to the view model, to getProducts and to message
     * logging.
     */
    val cameraId: String by argument(this, "camera_id", "")
    /**
     * The view model is built on first access with cameraId as its parameter, so the argument must
     * be set before then.
     */
    val viewModel: DiarySubscriptionViewModel by viewModel { parametersOf(cameraId) }
    /**
     * Lazy, so the billing lifecycle is taken from the view model the first time onViewCreated
     * asks for it.
     */
    private val billingClientLifecycle: BillingClientLifecycle by lazy {
        viewModel.billingLifecycle
    }
    val tracker: ParsePrimaryUserManager =
        KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)
    /**
     * Holds the one posted delayed callback so it can be removed from the handler before it runs.
     */
    var pendingRunnable: Runnable? = null
    private var binding: FragmentDiarySubscriptionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false because the fragment manager attaches the root view itself.
        return FragmentDiarySubscriptionBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        // Removes the pending hide callback before the binding is released.
        clearPendingRunnable()
        binding = null
        super.onDestroyView()
    }

    fun findProductDetails(
        detailsMap: HashMap<String, ProductDetails>,
        isAnnualPlan: Boolean
    ): ProductDetails? {
        // For example, isAnnualPlan true looks up the ".quarter" id first, and false looks up the
        // ".month" id.
        val planId = if (isAnnualPlan) "diary_gp1.v1.l3.quarter" else "diary_gp1.v1.l1.month"
        var details = detailsMap.getOrDefault(planId, null)
        // If the first id is missing from the map, the matching gp2 id is tried, and null comes
        // back when neither is present.
        if (details == null) {
            details = detailsMap.getOrDefault(
                if (isAnnualPlan) "diary_gp2.v1.l3.quarter" else "diary_gp2.v1.l1.month",
                null
            )
        }
        return details
    }

    fun formatBillingPeriod(priceBase: ProductDetails.PricingPhase): String {
        // The billing period is an ISO 8601 duration, so "P3M" gives "3 Months" and any other
        // period, such as "P1Y", gives an empty string.
        val result = when (priceBase.billingPeriod) {
            "P1M" -> "1 Month"
            "P3M" -> "3 Months"
            else -> ""
        }
        return result
    }

    fun showConfirmDialog(msgRes: Int, lambda: () -> Unit) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        // The dialog cannot be cancelled, so the user can only close it with the single button,
        // which runs the lambda.
        val dialog: AlertDialog =
            builder.setTitle(msgRes)
                .setPositiveButton(R.string.s_sure) { _, _ -> lambda() }
                .setCancelable(false)
                .create()
        dialog.show()
    }

    fun showMessageDialog(message: String, needLog: Boolean) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setMessage(message)
        builder.setPositiveButton(
            R.string.s_ok,
            DialogButtonListener.DIARY_SUBSCRIPTION_DISMISS
        ).setCancelable(false).create().show()
        // The message is logged with cameraId only after the dialog has been shown.
        if (needLog) {
            viewModel.logMessage(cameraId, message)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = DiaryPagerAdapter(this)
        val binding = binding!!
        binding.featurePager.adapter = adapter
        // Ties the indicator to the pager so it follows the current page.
        binding.featureIndicator.setViewPager2(binding.featurePager)
        binding.featurePager.registerOnPageChangeCallback(
            FeaturePageChangeCallback(
                this
            )
        )
        // The store name fills both placeholders of the policy string.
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
        // The link span starts at index 1, which leaves the leading space unclickable.
        spannableString.setSpan(eulaSpan, 1, eulaText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.append(spannableString)
        ssb.setSpan(
            greySpan,
            eulaStart, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.privacyText.text = ssb
        // Without LinkMovementMethod, taps on the clickable span would not reach it.
        binding.privacyText.movementMethod = LinkMovementMethod.getInstance()
        binding.tvCancelAnyTime.text =
            String.format(getString(R.string.ai_diary_subscription_commend), "Google Play")
        binding.ibBack.setOnClickListener(MultiClickListener(this, 4))
        val dispatcher = MiscUtils.findDispatcher(this)
        // The dispatcher may be null, and then no back callback is added; the callback is bound to
        // viewLifecycleOwner, so it goes away with the view.
        dispatcher?.addCallback(
            viewLifecycleOwner,
            onBackPressed = SubscriptionBackCallback(this)
        )
        // Any earlier runnable is removed first, so only one hide is pending.
        clearPendingRunnable()
        pendingRunnable = Runnable { hideProgress() }
        handler.postDelayed(pendingRunnable!!, 2000L)
        // Every observer is bound to viewLifecycleOwner and stops receiving updates after
        // onDestroyView.
        viewModel.productsLiveData.observe(
            viewLifecycleOwner,
            DiarySubscriptionPricesUpdater(this)
        )
        viewModel.purchaseResultLiveData.observe(
            viewLifecycleOwner,
            PurchaseResultHandler(this)
        )
        billingClientLifecycle.getBillingStatus().observe(
            viewLifecycleOwner,
            BillingStatusHandler(this)
        )
        viewModel.errorMessage.observe(
            viewLifecycleOwner,
            DiarySubscriptionMessageHandler(this)
        )
        viewModel.billingConnected.observe(
            viewLifecycleOwner,
            DiarySubscriptionLoadingHandler(this)
        )
        // The overlay is shown before products are requested and is hidden two seconds later by
        // the posted runnable.
        binding.flProgressing.visibility = View.VISIBLE
        viewModel.getProducts(cameraId)
    }

    fun hideProgress() {
        // Does nothing once the binding has been cleared.
        binding?.flProgressing?.visibility = View.GONE
    }

    /** The view with this id in this screen's layout, or null once the view is gone. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /** Moves the feature pager to its next page, from the last page back to the first. */
    fun animatePager() {
        binding?.featurePager?.let { pager ->
            val count = pager.adapter?.itemCount ?: 0
            // With 3 pages and page 2 showing, (2 + 1) % 3 moves the pager to page 0. An empty or
            // missing adapter leaves the pager as it is.
            if (count > 0) pager.currentItem = (pager.currentItem + 1) % count
        }
    }

    /**
     * remove the pending runnable from the handler
     */
    fun clearPendingRunnable() {
        pendingRunnable?.let { handler.removeCallbacks(it) }
        pendingRunnable = null
    }

    companion object
}
