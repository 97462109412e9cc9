package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.teltavio.lollipop.usersettings.AssemblyGuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings tab's safety instructions: the guide pages through its slides, each titled, and the back arrow closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class AssemblyGuideTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun safetyInstructionsPageThroughTheirSlides() {
        signUpParent("guide")
        val guide = tapToOpen<AssemblyGuideActivity>(openSettingsTab(), R.id.setting_item_safety_instructions)
        val res = guide.resources
        val slides = res.obtainTypedArray(R.array.assembly_guide_safety_instruction_list)
        val title = { i: Int -> res.obtainTypedArray(slides.getResourceId(i, 0)).getString(0) }
        val shown = guide.findViewById<TextView>(R.id.baseActionBarTitle)
        val pager = guide.findViewById<ViewPager>(R.id.pager)
        assertEquals(slides.length(), pager.adapter!!.count)
        assertEquals(title(0), shown.text.toString())
        pager.currentItem = 1 // a swipe to the next slide
        idleUntil { shown.text.toString() == title(1) }
        assertTrue(pager.findViewById<View>(R.id.slide_show_image) != null) // the slides' pictures are up
        idleUntil { pager.findViewById<android.widget.ImageView>(R.id.slide_show_image).drawable != null } // Glide puts the slide's picture up
        drawScreen(guide, "assembly-guide")
        assertOnScreen(shown, guide.findViewById(R.id.action_bar_left_item))
        guide.findViewById<View>(R.id.action_bar_left_item).performClick()
        assertTrue(guide.isFinishing)
    }
}
