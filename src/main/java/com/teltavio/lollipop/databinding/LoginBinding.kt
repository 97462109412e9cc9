package com.teltavio.lollipop.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.teltavio.lollipop.R

/**
 * View binding of layout sign_init_layout, built by LoginFragment from the views it looks up. The
 * check icons and labels of the two fields are found in the same layout when first read.
 */
class LoginBinding(
    private val rootView: ConstraintLayout,
    @JvmField val header: HeaderBinding,
    @JvmField val flProgressing: FrameLayout,
    @JvmField val ivClearPwd: ImageView,
    @JvmField val ivClearUserId: ImageView,
    @JvmField val ivTogglePwd: ImageView,
    @JvmField val btnLogin: MaterialButton,
    @JvmField val etEmail: TextInputEditText,
    @JvmField val etPassword: TextInputEditText,
    @JvmField val tvAccountWarningMsg: TextView,
    @JvmField val tvForgetPassword: TextView,
    @JvmField val tvPwdWarningMsg: TextView
) {
    val root: ConstraintLayout
        get() = rootView

    val ivEmailCheck: ImageView by lazy { rootView.findViewById(R.id.ivEmailCheck) }
    val tvEmailLabel: TextView by lazy { rootView.findViewById(R.id.tvEmailLabel) }
    val ivPasswordCheck: ImageView by lazy { rootView.findViewById(R.id.ivPasswordCheck) }
    val tvPasswordLabel: TextView by lazy { rootView.findViewById(R.id.tvPasswordLabel) }
}
