/*
 * Shows a web page in a WebView under a title, with both the title and the address read from the
 * starting intent's EXTRA_TITLE and EXTRA_URL extras. ButterKnife binds the title view and the
 * back button. The back button first steps back through the WebView's history and finishes the
 * activity only when no history is left.
 */
package com.jaltatec.blesports.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;

public class WebviewActivity extends Activity {
    @BindView(R.id.title)
    TextView titleTv;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    private WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);

        setContentView(R.layout.web_view);
        // Must run before init, because init writes the title into titleTv.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        init();
    }

    @OnClick({R.id.btn_back})
    public void onBack() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    private void init() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        titleTv.setText(title);
        url = intent.getStringExtra(EXTRA_URL);
        initWebview();
    }

    private void initWebview() {
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Returning true after loadUrl keeps every followed link inside this WebView rather than
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
