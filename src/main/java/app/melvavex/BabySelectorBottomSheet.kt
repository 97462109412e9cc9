/*
 * Shows a bottom sheet that lists babies and marks the one currently selected. Its view model is
 * resolved lazily through Koin from the hosting activity's ViewModelStore, so the sheet shares
 * that instance with anything else scoped to the same activity. The adapter reads the babies field
 * directly on every count and bind. Each row stores its Baby in the item view's tag and sends
 * clicks to ClickRouter. The view model's babies LiveData is observed from onViewCreated with
 * BabySelectorObserver.
 */
package app.melvavex

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import app.camera.dialog.UrlCacheKey
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.jvm.internal.Lambda
import com.bumptech.glide.Glide
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BabySelectorBottomSheet : BottomSheetDialogFragment() {

    /**
     * LazyThreadSafetyMode.NONE skips locking; this is fine only because the view model is first
     * read from lifecycle and binding callbacks on the main thread.
     */
    val viewModel: MelvaVexViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelProducer(this, null, ActivityProvider(this), null, null)
    )

    /**
     * Null until onViewCreated creates and attaches the adapter.
     */
    var adapter: BabyListAdapter? = null
    /**
     * The adapter reads this list on every getItemCount and bind, so its contents must change
     * together with an adapter notification, or the rows go stale.
     */
    val babies = ArrayList<Baby>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = this.requireView().findViewById<RecyclerView>(R.id.recyclerview_baby_selector)
        recyclerView.setHasFixedSize(true)
        val newAdapter = BabyListAdapter()
        adapter = newAdapter
        recyclerView.adapter = newAdapter

        // Observing with viewLifecycleOwner ends the observation when the sheet's view is
        // destroyed, not when the fragment is.
        viewModel.babies.observe(viewLifecycleOwner, BabySelectorObserver(this, 1))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.baby_selector_bottom_sheet, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_SELECTION = 0
    }

    /**
     * Supplies the hosting activity as the ViewModelStoreOwner; requireActivity throws if the
     * fragment is not attached when the view model is first read.
     */
    class ActivityProvider(val fragment: Fragment) :
        Lambda<FragmentActivity>(0), () -> FragmentActivity {
        override fun invoke(): FragmentActivity {
            val activity = fragment.requireActivity()
            return activity
        }
    }

    /** Resolves the view model from the store of the owner given by [ownerProducer]. */
    class ViewModelProducer(
        val fragment: Fragment,
        val qualifier: Qualifier?,
        val ownerProducer: () -> ViewModelStoreOwner,
        val extrasProducer: (() -> CreationExtras)?,
        val parameters: ParametersDefinition?
    ) : Lambda<MelvaVexViewModel>(0), () -> MelvaVexViewModel {
        @OptIn(KoinInternalApi::class)
        override fun invoke(): MelvaVexViewModel {
            // The owner is asked for only here, and the lazy delegate makes this run once per
            // sheet instance.
            val viewModelStore = ownerProducer.invoke().viewModelStore
            // No extras producer is passed by this sheet, so the fragment's default creation
            // extras are always used.
            val creationExtras = extrasProducer?.invoke()
                ?: fragment.defaultViewModelCreationExtras
            val scope = fragment.getKoinScope()
            // Koin returns the MelvaVexViewModel already held in the activity's store, or creates
            // one there.
            val viewModel = resolveViewModel(
                MelvaVexViewModel::class,
                viewModelStore,
                null,
                creationExtras,
                qualifier,
                scope,
                parameters
            )
            return viewModel
        }
    }

    inner class BabyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.imageview_baby_icon)
        val nameView: TextView = view.findViewById(R.id.textview_baby_name)
        val ageView: TextView = view.findViewById(R.id.textview_baby_old)
        val selectorView: ImageView = view.findViewById(R.id.imageview_baby_selector)
    }

    inner class BabyListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return this@BabySelectorBottomSheet.babies.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as BabyViewHolder
            val baby = this@BabySelectorBottomSheet.babies[position]

            viewHolder.nameView.text = baby.babyName
            // The birthday is shown when it is non-empty, and the due day otherwise; both appear
            // exactly as stored, with no formatting.
            if (baby.babyBirthday.length > 0) {
                viewHolder.ageView.text = baby.babyBirthday
            } else {
                viewHolder.ageView.text = baby.babyDueDay
            }

            // A missing or empty picture URL loads null, so only the placeholder shows; otherwise
            // the URL is wrapped in UrlCacheKey before loading.
            Glide.with(viewHolder.itemView)
                .load(baby.babyPictureFile?.url.let { url ->
                    if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!)
                })
                .placeholder(R.drawable.icon_baby_default)
                .circleCrop()
                .into(viewHolder.iconView)

            // Selection is compared against the view model on each bind, so the check mark updates
            // only when the row is rebound.
            val isSelected = baby.objectId == viewModel.getCurrentBabyUid()
            // 0 is View.VISIBLE and 8 is View.GONE, so the selector appears on the selected row
            // only.
            viewHolder.selectorView.visibility = if (isSelected) 0 else 8

            // The tag carries the bound Baby to the view's click listener, which itself holds only
            // the sheet and a code.
            holder.itemView.tag = baby
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.baby_selector_bottom_sheet_2, parent, false)
            // One router is created per inflated row view and reused across rebinds, which is why
            // the baby travels in the tag, not in the listener.
            view.setOnClickListener(
                ClickRouter(
                    this@BabySelectorBottomSheet,
                    1
                )
            )
            return BabyViewHolder(view)
        }
    }
}
