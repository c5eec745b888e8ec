package com.melvoto.android.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvoto.android.core.R;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

/**
 * In-app browser: shows the page at extra WEBLINK, or the html of extra WEBDATA, titled with extra
 * TITLE. Launched by a deep link, it shows the privacy policy (config 27), the terms of service
 * (config 26) or, for "browser", the page in the link's "url" parameter. Up returns to the
 * activity named by extra "parentactivity" when given.
 */
public class WebViewActivity extends BaseActivity {

    private static final String mLogTag = "WebViewActivity";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_web_view);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        String html = intent.getStringExtra("WEBDATA");
        String url = intent.hasExtra("WEBLINK") ? intent.getStringExtra("WEBLINK") : getUrlFromUri(intent.getData());
        if (!TextUtils.isEmpty(html)) {
            webView.loadData(html, "text/html", "utf-8");
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            Logger.e(mLogTag, "Error - no page to show.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = getIntent().getStringExtra("parentactivity");
        if (item.getItemId() == android.R.id.home && !TextUtils.isEmpty(parent)) {
            Intent up = new Intent();
            up.setClassName(this, parent);
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String getUrlFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String link = uri.toString();
        if (link.contains("privacypolicy")) {
            return Config.Instance.getConfigStrVal(27);
        } else if (link.contains("termsofservice")) {
            return Config.Instance.getConfigStrVal(26);
        }
        return uri.getQueryParameter("url");
    }
}
