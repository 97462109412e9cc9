/*
 * Binds the list returned by getBabyList to a new BabyListAdapter on the given RecyclerView, then
 * hides the progress overlay once loading finishes.
 */
package app.melvavex

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.MideNixSelectActivity

suspend fun MideNixSelectActivity.bindBabyList(list: RecyclerView) {
    val babyList = getBabyList()
    adapter = BabyListAdapter(babyList)
    list.adapter = adapter
    findViewById<FrameLayout>(R.id.layout_progressing).visibility = View.GONE
}
