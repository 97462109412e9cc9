/*
 * Landing page with login and sign-up buttons, each asking the host LoginListener to switch to a
 * page built by StartPageActivity, and a fixed version label. The listener is captured in onAttach
 * only when the host implements LoginListener.
 */
package com.teltavio.lollipop.login

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltavio.lollipop.R

class StartPageFragment : Fragment(), View.OnClickListener {

    private lateinit var mListener: LoginListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_start_page, container, false)

        v.findViewById<View>(R.id.start_login_btn).setOnClickListener(this)
        v.findViewById<View>(R.id.start_signup_btn).setOnClickListener(this)

        // Display software version
        v.findViewById<TextView>(R.id.version_text_view)?.text = "2.79.5"

        return v
    }

    /**
     * The safe cast leaves mListener unset for a host that does not implement LoginListener.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        (ctx as? LoginListener)?.let { mListener = ctx }
    }

    override fun onClick(v: View) {
        // Each button maps to the matching page from StartPageActivity; any other id is ignored.
        when (v.id) {
            R.id.start_login_btn -> mListener.switchPage(StartPageActivity.loginPage())
            R.id.start_signup_btn -> mListener.switchPage(StartPageActivity.signupPage())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object StartPageFragmentFactory {
        val logTag = "StartPageFragment"

        /**
         * Attaches an empty arguments bundle to each new fragment.
         */
        fun newInstance(): StartPageFragment {
            val fragment = StartPageFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
