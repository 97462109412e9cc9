/*
 * Shows a paged set of plan feature screens, driven by a product ID and a camera ID from the
 * launching intent. onCreate first checks the third dot-separated segment of the product ID. If a
 * camera ID is present, it then attaches a FeaturePagerAdapter to the ViewPager2 and links the
 * worm dots indicator to it. The page-change callback and the next button listener both receive
 * this activity, and the button listener also gets the camera ID.
 */
package com.teltavio.lollipop.purchase

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import app.camerasettings.plans.FeaturePagerAdapter
import app.camerasettings.plans.NextPageClickListener
import app.camerasettings.plans.PlanFeaturePageChangeListener

class PlanFeatureActivity : AppCompatActivity(R.layout.activity_purchase_plan_feature) {

    /**
     * Back moves to the previous page. On the first page back closes this screen as usual.
     */
    override fun onBackPressed() {
        val viewPager2 = findViewById<ViewPager2>(R.id.viewpager)
        // FEATURE_PAGE_1 is 0, so from page 2 back lands on page 1.
        if (viewPager2.currentItem != FEATURE_PAGE_1) {
            viewPager2.currentItem = viewPager2.currentItem - 1
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val FEATURE_PAGE_1 = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without product_id the method returns here, and the pager never gets an adapter.
        val productId = intent.getStringExtra("product_id") ?: return

        // For example, "x.y.l3" splits into three parts and yields "l3" at index 2.
        val splitId = productId.split(".")
        if (splitId.size < 3) {
            // The toast does not stop setup; execution falls through to the camera ID check.
            Toast.makeText(this, "Invalid product ID", Toast.LENGTH_SHORT).show()
        } else {
            val planName = splitId[2]
            when (planName) {
                "l2" -> {
                }

                "l3" -> {
                }

                "ultra_care" -> {

                }

                else -> {
                    // Any unrecognised plan name only shows this toast, and setup still continues
                    // below.
                    Toast.makeText(this, "Invalid product ID", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // A missing CAMERA_ID returns before the pager, indicator and listeners are wired.
        val cameraId = intent.getStringExtra("CAMERA_ID") ?: return
        val viewPager2 = findViewById<ViewPager2>(R.id.viewpager)
        val adapter = FeaturePagerAdapter(this)
        viewPager2.adapter = adapter
        val dotsIndicator = findViewById<WormDotsIndicator>(R.id.indicator)
        dotsIndicator.setViewPager2(viewPager2)

        viewPager2.registerOnPageChangeCallback(PlanFeaturePageChangeListener(this))
        findViewById<Button>(R.id.next_page_button).setOnClickListener(
            NextPageClickListener(
                this,
                cameraId
            )
        )
    }
}
