/*
 * Bottom sheet with three checkboxes for the awake, asleep and away sleep-video filters. Each box
 * starts from the application's camera preferences and then gets a listener that receives this
 * fragment and the box. The binding exists only between onCreateView and onDestroyView.
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.teltavio.lollipop.databinding.RichInfoBinding
import app.veltenia.AsleepFilterCheckListener
import app.veltenia.AwayFilterCheckListener
import app.veltenia.CheckedChangeDispatcher

class SleepVideoFilterDialogFragment : BottomSheetDialogFragment() {

    /**
     * Lazy, so the application context is first read in onViewCreated, once the fragment is
     * attached.
     */
    private val settings by lazy { (requireContext().applicationContext as LollipopApplication).cameraPreferences }

    /**
     * Gives the listener classes, which receive this fragment, public access to the same
     * preferences object.
     */
    val filterSettings get() = settings

    val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.rich_info, container, false)
        binding = RichInfoBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after the view is destroyed keeps the fragment from holding the old
        // view tree.
        binding = null
        viewCache.clear()
    }

    private var binding: RichInfoBinding? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion relies on onCreateView, which sets the binding, always running
        // before onViewCreated.
        val binding = this.binding!!
        binding.awake.run {
            // The stored state is applied before the listener is attached, so setting the initial
            // value triggers no listener call.
            isChecked = settings.isSleepVideoFilterAwake
            setOnCheckedChangeListener(CheckedChangeDispatcher(this@SleepVideoFilterDialogFragment, this, 0))
        }
        binding.asleep.run {
            isChecked = settings.isSleepVideoFilterAsleep
            setOnCheckedChangeListener(AsleepFilterCheckListener(this@SleepVideoFilterDialogFragment, this))
        }
        binding.away.run {
            isChecked = settings.isSleepVideoFilterAway
            setOnCheckedChangeListener(AwayFilterCheckListener(this@SleepVideoFilterDialogFragment, this))
        }
    }
}
