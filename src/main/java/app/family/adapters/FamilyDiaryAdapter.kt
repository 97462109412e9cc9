/*
 * Shows a list of family diary images through ListAdapter, which diffs new lists by objectId and
 * then by full equality. Each bind loads the image with Glide, highlights the row whose position
 * equals DiaryPagerPresenter.currentIndex, and records the holder in a position-keyed map. That
 * same map is handed to every DiaryViewHolder as observers, so all holders see one shared table of
 * the latest holder bound at each position. The item count comes from ListAdapter, since
 * getItemCount is not overridden.
 */
package app.family.adapters

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.FamilyDiaryAdapterBinding
import app.diary.DiaryPagerPresenter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.teltavio.lollipop.data.FamilyDiary
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import android.view.LayoutInflater
import com.bumptech.glide.Glide
import com.teltavio.lollipop.R

class FamilyDiaryAdapter(private val listener: DiaryItemListener) :
    ListAdapter<FamilyDiary, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {

    /**
     * Written only in onBindViewHolder, where a later bind at the same position overwrites the
     * entry.
     */
    private val holders = mutableMapOf<Int, DiaryViewHolder>()

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FamilyDiary>() {
            override fun areItemsTheSame(
                oldItem: FamilyDiary,
                newItem: FamilyDiary
            ): Boolean {
                return oldItem.objectId == newItem.objectId
            }

            override fun areContentsTheSame(
                oldItem: FamilyDiary,
                newItem: FamilyDiary
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val diaryHolder = holder as DiaryViewHolder
        val diary = getItem(position)
        diaryHolder.diary = diary
        // sizeMultiplier(0.5f) makes Glide load at half the target view size; for example, a 200
        // px view gets a 100 px image.
        Glide.with(diaryHolder.itemView.context).load(diary.image.url).sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(diaryHolder.binding.ivDiaryItem as ShapeableImageView)
        // currentIndex is read only at bind time, so the highlight changes only when the affected
        // positions are rebound.
        if (position == DiaryPagerPresenter.currentIndex) {
            diaryHolder.showSelection()
        } else {
            diaryHolder.hideSelection()
        }

        // Keyed by adapter position, not by objectId, so the entry describes whichever diary was
        // last bound there.
        holders[position] = diaryHolder
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.family_diary_adapter, parent, false)
        // missingId is updated before each lookup, so the thrown message names the first required
        // view that is absent.
        var missingId = R.id.iv_diary_item
        val imageView =
            view.findViewById<ShapeableImageView>(R.id.iv_diary_item)
        if (imageView != null) {
            missingId = R.id.selected_outer_frame
            val cardView =
                view.findViewById<MaterialCardView>(R.id.selected_outer_frame)
            if (cardView != null) {
                val layout = view as ConstraintLayout
                val binding = FamilyDiaryAdapterBinding.bind(layout)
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
