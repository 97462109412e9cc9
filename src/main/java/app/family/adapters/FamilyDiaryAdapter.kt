package app.family.adapters

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.d_2
import app.diary.DiaryPagerPresenter
import app.imageloading.CacheStrategy
import com.teltavio.lollipop.data.FamilyDiary
import com.bumptech.glide.f_2
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView

/**
 * Shows diary images and marks the item at DiaryPagerPresenter.currentIndex as selected; every
 * other item is drawn unselected.
 */
class FamilyDiaryAdapter(private val listener: DiaryItemListener) :
    ListAdapter<FamilyDiary, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {

    /**
     * Maps each adapter position to the last holder bound there. The same map is handed to every
     * DiaryViewHolder as its observers.
     */
    private val holders = mutableMapOf<Int, DiaryViewHolder>()

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FamilyDiary>() {
            override fun areItemsTheSame(
                oldItem: FamilyDiary,
                newItem: FamilyDiary
            ): Boolean {
                // Identity is objectId alone, so an edited diary with the same objectId is updated
                // in place rather than removed and reinserted.
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(
                oldItem: FamilyDiary,
                newItem: FamilyDiary
            ): Boolean {
                // Relies on FamilyDiary's equals to decide whether a matched item needs rebinding.
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val diaryHolder = holder as DiaryViewHolder
        val diary = getItem(position)
        diaryHolder.diary = diary
        f_2.x1(diaryHolder.itemView.context).q(diary.image.url).Y(0.5f).h(CacheStrategy.DEFAULT)
            .O(diaryHolder.binding.p as ShapeableImageView)
        // Each bind runs exactly one of show or hide, so a recycled holder never keeps the
        // previous item's selection. A change to currentIndex appears only once the affected
        // positions are rebound.
        if (position == DiaryPagerPresenter.currentIndex) {
            diaryHolder.showSelection()
        } else {
            diaryHolder.hideSelection()
        }

        // Overwritten on each bind, so the entry always points at the most recent holder for that
        // position.
        holders[position] = diaryHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = android.support.v4.media.d_2.d(parent, 2131558719, parent, false)
        // missingId is set to each ID before its lookup, so the exception names the first view
        // that came back null.
        var missingId = 2131362951
        val imageView =
            com.google.android.play.core.appupdate.d_2.B(view, 2131362951) as ShapeableImageView?
        if (imageView != null) {
            missingId = 2131363509
            val cardView =
                com.google.android.play.core.appupdate.d_2.B(view, 2131363509) as MaterialCardView?
            if (cardView != null) {
                val layout = view as ConstraintLayout
                val binding = d_2(layout, imageView, cardView, 5)
                return DiaryViewHolder(binding, listener, holders)
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    interface DiaryItemListener {
        fun onItemClicked(diary: FamilyDiary, position: Int)
    }
}
