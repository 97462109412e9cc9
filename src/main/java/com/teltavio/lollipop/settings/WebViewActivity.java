/*
 * Shows a web page in a WebView, taking its URL, title and an optional account from the launching
 * intent's extras. Links whose host equals the lollipop_host string resource load in place, and
 * others go to an external ACTION_VIEW activity. Back and the close button share one path:
 * from_activity values 0 to 2 close normally, while 3 reopens MainActivity.
 */
package com.teltavio.lollipop.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private ActionBarHelper actionBar;

    private int fromActivity = 0;

    private String hostName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        View view = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, view);
        actionBar.setRightActionDrawable(R.drawable.btn_action_bar_close_bg);
        actionBar.setRightActionClickListener(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("webview_url");
        String title = intent.getStringExtra("webview_title");
        String account = intent.getStringExtra("webview_account");
        // The email is joined with an ampersand, so the URL is expected to carry a query already;
        // Uri.encode escapes characters such as @ and + in the address.
        if (!TextUtils.isEmpty(account)) url += "&email=" + Uri.encode(account);
        fromActivity = intent.getIntExtra("from_activity", 0);

        actionBar.setTitle(title);

        hostName = getResources().getString(R.string.lollipop_host);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());
        webView.loadUrl(url);

        Analytics.getInstance().track("about_setting");
    }

    /**
     * Keeps links to the app's own host inside the WebView and opens all others externally.
     */
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(hostName)) return true;
            Uri uri = Uri.parse(url);
            // Returning false lets the WebView load the link itself; the host comparison is exact,
            // so a subdomain of the configured host counts as external.
            if (hostName.equals(uri.getHost())) return false;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (fromActivity == 0 || fromActivity == 2 || fromActivity == 1) super.onBackPressed();
        else if (fromActivity == 3) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("MainActivity.intent_type", 0);
            intent.putExtra("MainActivity.go_fragment", 0);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the activities
            // above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button goes through the same back logic, so its result also depends on
        // from_activity.
        if (v.getId() == R.id.right_action) onBackPressed();
    }
}
