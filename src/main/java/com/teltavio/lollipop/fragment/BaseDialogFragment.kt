package com.teltavio.lollipop.fragment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog fragment that shows itself with commitAllowingStateLoss() of [FragmentManager] transactions.
 */

open class BaseDialogFragment : DialogFragment() {

    /**
     * Adds with commitAllowingStateLoss, so showing after state is saved does not throw, though
     * the dialog may be lost on restore.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager?.beginTransaction()?.add(this, tag)?.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
