/*
 * Shows a reCAPTCHA page in a web view inside a dialog and passes its outcome to a callback. The
 * page reaches the bridge registered under the name android. Each bridge method hands success,
 * expiry or error to the callback and then closes the dialog. The callback is either the one given
 * to the constructor or one rebuilt from the dialog's arguments.
 */
package app.camerasettings.plans

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import camerasettings.SubscriptionTokenCallback
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity

class RecaptchaDialogFragment(
    private val onResult: RecaptchaCallback? = null
) : DialogFragment() {

    /**
     * A dialog the system re-creates (rotation, process restore) has no callback; it then sends the
     * form kept in its arguments from its contact-us page, as the one caller's callback does.
     */
    private val callback: RecaptchaCallback
        get() = onResult ?: requireArguments().run {
            // This path needs a SubscriptionContactUsActivity as host and arguments holding all
            // four keys. A missing key fails at the non-null assertion.
            SubscriptionTokenCallback(requireActivity() as SubscriptionContactUsActivity, getString("arg_camera_id")!!,
                getString("arg_name")!!, getString("arg_email")!!, getString("arg_feedback")!!)
        }

    interface RecaptchaCallback {
        fun onSuccess(token: String)
        fun onError(error: String)
        fun onExpired(res: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme_NoTitle_WidgetToolsFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view comes from onCreateView, so the web view exists by this point. JavaScript has
        // to be on before loading, or the page cannot call the bridge.
        val webView = requireView().findViewById<WebView>(R.id.webview_content)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = DefaultWebViewClient()
        // The page's script uses the name android to call the methods of RecaptchaJsBridge.
        webView.addJavascriptInterface(RecaptchaJsBridge(), "android")
        webView.loadUrl(com.teltavio.lollipop.config.AppConfig.url("https://www.vendor.example/recaptcha-v2-android.html"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog adds the view to its window itself.
        return inflater.inflate(R.layout.recaptcha_dialog_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds nothing to the default client; setting a client keeps the page's navigation inside this
     * web view.
     */
    class DefaultWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    // Called from the page's JavaScript on the web view's own thread; each result is handed to the
    // main thread, where its alert can be shown, and closes the dialog
    inner class RecaptchaJsBridge {
        @JavascriptInterface
        fun onSuccessCallback(token: String) = requireActivity().runOnUiThread {
            callback.onSuccess(token)
            dismiss()
        }

        @JavascriptInterface
        fun onExpiredCallback(res: String) = requireActivity().runOnUiThread {
            callback.onExpired(res)
            dismiss()
        }

        @JavascriptInterface
        fun onErrorCallback(error: String) = requireActivity().runOnUiThread {
            callback.onError(error)
            dismiss()
        }
    }
}
