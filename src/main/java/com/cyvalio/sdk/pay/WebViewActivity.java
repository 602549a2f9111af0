/*
 * Opens a URL in a JavaScript-enabled WebView, by POST when form data is given, and waits for the
 * page to call the bridge or for the user to leave. start keeps the listener in a static field and
 * then launches the activity. Every exit path goes through deliver, which clears that field before
 * calling the listener.
 */
package com.cyvalio.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.cert.CertResult;
import com.cyvalio.sdk.core.log.Logger;
import com.cyvalio.sdk.core.web.WebResultListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A web page (cashier, captcha) that answers through the JavaScript bridge "mqawBridge";
 * the listener hears exactly once: the page's CertResult, or null on back/close.
 */
public class WebViewActivity extends Activity {
    /**
     * The field is static because start must hand it to an activity instance that does not exist
     * yet. A second start before an answer replaces the earlier listener.
     */
    private static WebResultListener listener;

    public static void start(Activity activity, WebResultListener resultListener, String url, String postData,
                             String title, int requestCode, Bundle extras) {
        listener = resultListener;
        Intent intent = new Intent(activity, WebViewActivity.class)
                .putExtra("url", url).putExtra("postData", postData).putExtra("title", title);
        if (extras != null) {
            // Extras are merged after url, postData and title, so an extra under one of those keys
            // overrides it.
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "mqaw_web_view_activity"));
        ((TextView) findViewById(ResUtil.getId(this, "mqaw_web_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(ResUtil.getId(this, "mqaw_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(null);
            }
        });
        WebView webView = findViewById(ResUtil.getId(this, "mqaw_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "mqawBridge");
        String url = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("postData");
        if (postData != null) {
            // postUrl sends the data as the request body in UTF-8; without postData the page is
            // loaded with GET.
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        deliver(null);
    }

    private void deliver(CertResult result) {
        WebResultListener current = listener;
        // Clearing the field before the call means a second exit path, such as a close click after
        // a bridge answer, finds null and does nothing.
        listener = null;
        finish();
        if (current != null) {
            current.onResult(result);
        }
    }

    /** The page calls mqawBridge.onResult('{"code":..,"token":..,"message":..}'). */
    public class Bridge {
        @JavascriptInterface
        public void onResult(final String json) {
            // Bridge calls arrive on a WebView background thread, so the work moves to the UI
            // thread before the activity is finished.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CertResult result = null;
                    try {
                        JSONObject answer = new JSONObject(json);
                        // optString gives an empty string for a missing key. JSON that cannot be
                        // parsed leaves result null, so the listener sees the same null as for a
                        // close.
                        result = new CertResult(answer.optString("code"), answer.optString("token"),
                                answer.optString("message"));
                    } catch (Exception e) {
                        Logger.error("bridge answer unreadable: " + json);
                    }
                    deliver(result);
                }
            });
        }
    }
}
