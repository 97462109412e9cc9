/*
 * Recycler view holder for a titled text input; it forwards every text change to an optional edit
 * listener.
 */
package app.settings.list

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), TextWatcher {

    @JvmField
    val titleView: TextView = itemView.findViewById(R.id.text1)
    @JvmField
    val inputView: EditText = itemView.findViewById(R.id.input)

    @JvmField
    var editListener: SettingsAdapter.EditListener? = null

    //TextWatcher

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Fires only once this holder has been added as a watcher on the input view. It forwards on
     * each keystroke with the whole current text, and does nothing while no listener is set.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        editListener?.afterEditChanged(s)
    }

}
