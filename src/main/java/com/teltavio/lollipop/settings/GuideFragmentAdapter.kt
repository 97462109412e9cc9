/*
 * Feeds a ViewPager with one slide fragment per entry of a resource array chosen by guide type.
 * The init block resolves the array and loads GuideSlide objects into slides. After that,
 * getCount, getItem and getSlideTitle all index into that list.
 */
package com.teltavio.lollipop.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.teltavio.lollipop.R

/**
 * guideType 1 to 5 picks a slide list; any other value loads no slides, so getItem is never asked.
 */
class GuideFragmentAdapter(
        private val context: Context,
        fm: FragmentManager,
        private val guideType: Int) : FragmentPagerAdapter(fm) {

    /**
     * Must stay declared above the init block, because Kotlin runs initializers in source order
     * and loadSlides uses this list and highlightIndex.
     */
    private val slides = ArrayList<GuideSlide>()
    private val highlightIndex = 1

    /**
     * The outer array holds the ids of inner arrays, and ids not above zero are skipped. An inner
     * array of length zero is recycled inside the filter and dropped. The rest are wrapped by
     * GuideSlide, which recycles them.
     */
    private fun loadSlides(resId: Int) {
        if (resId > -1) {
            slides.clear()
            val ta = context.resources.obtainTypedArray(resId)
            val n = ta.length()
            val resIds = (0 until n).map { ta.getResourceId(it, -1) }.toIntArray()

            resIds.filter { it > 0 }
                    .map { context.resources.obtainTypedArray(it) }
                    .filter { it.length() > 0 || run { it.recycle(); false } }
                    .forEach { slides.add(GuideSlide(it)) }

            ta.recycle()
        }

        // Guide type 3 marks the second slide as selected, so its array must yield at least two
        // slides.
        if (guideType == 3) {
            slides[highlightIndex].selected = true
        }
    }

    fun getSlideTitle(position: Int): String? {
        return slides[position].title
    }

    override fun getItem(position: Int): Fragment {
        return when (guideType) {
            1, 2, 3, 4, 5 -> {
                AssemblySlideShowFragment.newInstance(R.layout.fragment_assembly_slide_show,
                        slides[position])
            }
            else -> {
                throw IllegalStateException("No slides for guide type $guideType")
            }
        }
    }

    override fun getCount(): Int {
        return slides.size
    }

    @SuppressLint("ResourceType")
    class GuideSlide(ta: TypedArray) {
        var title: String? = null
            private set
        var resourceId = 0
            private set
        var subtitle: String? = null
            private set
        var selected = false

        /**
         * Fields are read by position: title, then resource id, then subtitle. A two-entry array
         * leaves subtitle null, and a one-entry array also leaves resourceId at 0.
         */
        init {
            if (ta.length() >= 1) {
                title = ta.getString(0)
            }
            if (ta.length() >= 2) {
                resourceId = ta.getResourceId(1, 0)
            }
            if (ta.length() >= 3) {
                subtitle = ta.getString(2)
            }
            ta.recycle()
        }
    }

    init {
        var resId = -1

        when (guideType) {
            1 -> resId = R.array.assembly_guide_slide_show_bound_list
            2 -> resId = R.array.assembly_guide_slide_show_wall_mount_list
            3 -> resId = R.array.assembly_guide_slide_show_wall_mount_with_screw_list
            4 -> resId = R.array.assembly_guide_slide_show_thicker_crib_list
            5 -> resId = R.array.assembly_guide_safety_instruction_list
        }
        loadSlides(resId)
    }
}
