/*
 * While the content field has focus, keeps the parent from intercepting touches so the field gets
 * them, and consumes scroll actions; otherwise returns false so default handling runs.
 */
package app.diary

import android.view.MotionEvent
import android.view.View
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding

class TouchFocusListener(private val binding: AiDiaryCreationBinding) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(binding.etContent.hasFocus())
        // The mask drops the pointer index bits before comparing the action.
        if (binding.etContent.hasFocus() && event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_SCROLL) {
            return true
        }
        return false
    }
}
