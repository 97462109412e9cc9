/*
 * Page holder that shows one month's highlights in a vertical list with pull-to-refresh.
 * bindPelvoFenPage launches onBind on the main thread, which stores the month, wires the list and
 * refresh gesture, then calls refreshData. refreshData loads highlights through the
 * HighlightLoader on the IO dispatcher and submits them. An item reporting expired media also
 * triggers refreshData.
 */
package app.telrenia

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decoration2.LineItemDecoration
import app.manager.CoroutineManager
import app.pelvofen.PelvoFenAdapter
import app.pelvofen.StoryMonthAdapter
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.teltavio.lollipop.databinding.StoryHighlightPageBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PelvoFenPageViewHolder(
    val binding: StoryHighlightPageBinding,
    val listener: StoryMonthAdapter.HighlightClickListener,
    val callback: StoryMonthAdapter.HighlightLoader
) : RecyclerView.ViewHolder(binding.root) {

    var bindJob: Job? = null

    /**
     * The running load; refreshData starts a new one only when this is null or no longer active.
     */
    var job: Job? = null

    val scope: CoroutineScope = CoroutineManager.scopeFor(this)

    /**
     * Must be set by onBind before refreshData runs, or reading it throws.
     */
    lateinit var currentStoryMonthData: AlbumData.StoryMonthData

    val adapter = PelvoFenAdapter(
        object : PelvoFenAdapter.OnItemInteractionListener {
            override fun onItemClick(data: PelvoFenData) {
                listener.onHighlightClick(data)
            }

            override fun onMediaExpired(data: PelvoFenData) {
                refreshData()
            }
        }
    )

    val layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.VERTICAL, false)

    val storyHighlights = arrayListOf<PelvoFenData>()

    fun refreshData() {
        if (job == null || !job!!.isActive) {
            job = scope.launch(Dispatchers.Main) {
                binding.swipeRefresh.isRefreshing = true
                // Empties the list first so rows from the previous load are not shown while
                // loading.
                adapter.submitList(emptyList())

                val newList = withContext(Dispatchers.IO) {
                    return@withContext callback.loadHighlights(currentStoryMonthData)
                }
                // storyHighlights mirrors the list last submitted to the adapter.
                storyHighlights.clear()
                storyHighlights.addAll(newList)
                adapter.submitList(newList)

                binding.swipeRefresh.isRefreshing = false

            }
        }
    }

    suspend fun onBind(storyMonthData: AlbumData.StoryMonthData) {
        this.currentStoryMonthData = storyMonthData
        // Cancels a load for the previous month so its result does not reach this page;
        // refreshData then sees the job inactive and starts fresh.
        job?.cancel()

        binding.swipeRefresh.setOnRefreshListener {
            scope.launch {
                refreshData()
                binding.swipeRefresh.isRefreshing = false
            }
        }

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // Holders are rebound, so the divider is added only on the first bind.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(
                LineItemDecoration(
                    binding.root.context.getColor(R.color.divider_dark_gray)
                )
            )
        }

        refreshData()
    }

    companion object {
        /** Binds the month page; the previous bind of this holder is cancelled first. */
        fun bindPelvoFenPage(holder: PelvoFenPageViewHolder, data: AlbumData.StoryMonthData) {
            // Cancels any earlier bind so two binds do not run at once on the same holder.
            holder.bindJob?.cancel()
            holder.bindJob = holder.scope.launch(Dispatchers.Main) { holder.onBind(data) }
        }
    }
}
