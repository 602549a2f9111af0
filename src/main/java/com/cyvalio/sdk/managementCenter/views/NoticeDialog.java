/*
 * Shows a web page in a dialog that only its back button closes, since touching outside and the
 * system back key are both disabled. The views are built in onCreate, so webView and backButton
 * stay null until the dialog is first shown. A layout listener keeps the content within a share of
 * the display that depends on orientation, and a WebViewClient keeps navigation in the dialog
 * except for links with a custom scheme that some installed app can open. The URL given to the
 * constructor is loaded once the WebView is configured.
 */
package com.cyvalio.sdk.managementCenter.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.common.utils.ActivityTask;
import com.cyvalio.sdk.core.f0.Payload;
import com.cyvalio.sdk.core.g0.DialogHelper;

import java.util.List;

public class NoticeDialog extends Dialog {

    private Activity activity;
    private String url;
    private View contentView;
    public WebView webView;
    public ImageView backButton;
    private DialogHelper helper;
    public ActivityTask<Payload> callback = null;

    public NoticeDialog(Activity activity, String url) {
        super(activity, ResUtil.getStyleId(activity, "mqaw_notice_dialog"));

        this.activity = activity;
        this.url = url;
        this.helper = new DialogHelper(activity.getBaseContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(activity, "mqaw_bbs_view"), null);

        // 注册返回按钮
        backButton = contentView.findViewById(ResUtil.getId(activity, "mqaw_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The content view is set before resizeOnLayout so the listener watches the root that the
        // dialog actually lays out.
        setContentView(contentView);

        // 显示适配
        resizeOnLayout(contentView);

        // 设置点击空白不关闭弹窗
        setCanceledOnTouchOutside(false);
        // 设置点击返回按钮不关闭弹窗
        setCancelable(false);

        webView = contentView.findViewById(ResUtil.getId(activity, "mqaw_bbs_webview"));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // This overrides the earlier false, so DOM storage ends up enabled.
        webView.getSettings().setDomStorageEnabled(true);
        // HTTPS pages may not load HTTP sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        //设置浏览器不跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") also covers "https", so any http, https or ftp link is loaded
                // in the WebView without the intent check.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String scheme = uri.getScheme();
                    if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(scheme)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // MATCH_DEFAULT_ONLY limits the match to activities that accept the
                            // default category, which is what startActivity with an implicit
                            // intent needs.
                            List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (!apps.isEmpty()) {
                                // Called for <host>://start url, invoke Intent.Action_VIEW
                                activity.startActivity(intent);
                                // Returning true here stops the WebView from also trying to load
                                // the custom scheme.
                                return true;
                            }

                        } catch (Exception e) {
                            // A failing query or start falls through and the link is loaded in the
                            // WebView instead.
                            e.printStackTrace();
                        }
                    }
                }

                view.loadUrl(url);
                // Returning true after loadUrl keeps every other navigation inside this WebView
                // rather than handing it to a browser.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void resizeOnLayout(View rootView) {
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Orientation is read on every layout, so the caps follow rotation.
                boolean portrait = contentView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                int ch = v.getHeight();
                int cw = v.getWidth();

                final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // Landscape caps are 50% of display width and 80% of height; portrait uses 70% and
                // 60%, so a 1080x2400 portrait display gives at most 756x1440.
                int maxWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.5);
                int maxHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.8);

                if (portrait) {
                    maxWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
                    maxHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.6);
                }

                // setLayoutParams triggers another layout, and this check ends that cycle once the
                // width equals the cap and the height fits.
                if (cw == maxWidth && ch <= maxHeight) {
                    return;
                }

                // A view narrower than the cap is widened to it; a wider one is clamped to it. A
                // view taller than the cap is clamped to it; a shorter one wraps.
                int nw = maxWidth;
                int nh = ch < maxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;

                // FrameLayout params are used for the new size; the layout pass they trigger comes
                // back through this listener.
                rootView.setLayoutParams(new FrameLayout.LayoutParams(nw, nh));
            }

        });
    }
}
