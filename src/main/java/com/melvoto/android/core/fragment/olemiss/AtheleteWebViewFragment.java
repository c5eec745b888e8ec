/*
 * Shows one web page inside a scrollable tab of the athlete detail screen, loading the address
 * passed in the fragment arguments once the activity exists. The WebView sits in a
 * NotifyingScrollView whose scroll events are forwarded, tagged with this tab's position, to the
 * inherited scroll holder, and adjustScroll moves this tab when told to by the host. Web links
 * either stay in the view or go to a browser screen reached through the app's own scheme, while
 * other schemes are handed to external apps. The WebView is paused, resumed and stopped in step
 * with the fragment's lifecycle.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.profilecardview.NotifyingScrollView;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.app.CoreApplication;

public class AtheleteWebViewFragment extends ScrollTabHolderFragment implements NotifyingScrollView.OnScrollChangedListener
{
    /**
     * Tag for the Logger messages written while links are handled.
     */
    private final String mLogTag = "WEB_VIEW";

    /**
     * Argument keys: onCreate reads the position and onActivityCreated reads the url, so
     * getArguments() must be non-null when the fragment is created.
     */
    public static final String ARG_POSITION = "position";
    public static final String WEB_URL = "url";

    private NotifyingScrollView mScrollView;
    private WebView mWebView;

    /**
     * Tab index, attached to every scroll event so the holder can tell which tab moved; a missing
     * argument gives 0.
     */
    private int mPosition;

    /**
     * Starts false and nothing in this class changes it, so shouldOverrideUrlLoading keeps http,
     * https and www links in this WebView.
     */
    private boolean mForkNew = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_profile_webview, null);
        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
        mWebView = (WebView) v.findViewById(R.id.webview);
        // Registers this fragment so each scroll of the page container reaches onScrollChanged.
        mScrollView.setOnScrollChangedListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no url the WebView stays blank but is still configured and the header height is
        // still set.
        String url = getArguments().getString(WEB_URL);
        if (url != null)
        {
            if (url.startsWith("www"))
                url = "http://" + url;

            // PDFs are shown through the Google Docs viewer; the address is encoded as its parameter
            if (url.indexOf(".pdf") > 0)
                url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);

            // The load is requested before configureWebView installs the settings and the
            // link-handling client.
            mWebView.loadUrl(url);
        }

        configureWebView();

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        setHeaderHeight(getView());
    }

    @Override
    public void adjustScroll(final int scrollHeight, int headerTranslationY)
    {
        if(mScrollView != null)
        {
            // The target y is headerTranslationY minus scrollHeight; for example, 150 and 400 give
            // y = -250.
            mScrollView.scrollTo(0, headerTranslationY - scrollHeight);
            if(mScrollTabHolder != null)
            {
                // After the programmatic move, a zero-delta scroll is reported, tagged with this
                // tab's position.
                mScrollTabHolder.onScroll(mScrollView, 0, 0, 0, 0, mPosition);
            }
        }
    }

    @Override
    public void onScrollChanged(ScrollView view, int l, int t, int oldl,
            int oldt) {
        if(mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, l, t, oldl, oldt, mPosition);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView()
    {
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // When the config flag is set, the page's own viewport and scale are used; otherwise a
        // wide viewport with overview mode is used, and an initial scale of 1 asks for the
        // smallest scale so the page starts zoomed out.
        if (Config.Instance.getConfigBoolVal(ConfigValue.UseViewPortFromHTMLScale))
        {
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);
        }
        else
        {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.setInitialScale(1);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the activity's indeterminate progress spinner, then casts the host to
                // AtheleteDetailActivity, so any other host activity would throw
                // ClassCastException here.
                Activity act = getActivity();

                if( act != null)
                    act.setProgressBarIndeterminateVisibility(true);

                if(getActivity() != null)
                {
                    ((AtheleteDetailActivity)getActivity()).resetCurrentPage();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The scroll container height is recomputed after an error as well as after a
                // finished page, and only while both the scroll view and the fragment view still
                // exist.
                if (AtheleteWebViewFragment.this.mScrollView != null && AtheleteWebViewFragment.this.getView() != null)
                    AtheleteWebViewFragment.this.setScrollViewHeight(AtheleteWebViewFragment.this.mScrollView, AtheleteWebViewFragment.this.getView());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Activity act = getActivity();

                if( act != null)
                    act.setProgressBarIndeterminateVisibility(false);

                if (AtheleteWebViewFragment.this.mScrollView != null && AtheleteWebViewFragment.this.getView() != null)
                    AtheleteWebViewFragment.this.setScrollViewHeight(AtheleteWebViewFragment.this.mScrollView, AtheleteWebViewFragment.this.getView());

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The scheme checks use a lower-cased copy; the original url is what gets logged
                // and opened.
                final String lowerCaseUrl = url == null? null : url.toLowerCase();
                if (lowerCaseUrl != null) {

                    if(lowerCaseUrl.startsWith("http:") ||
                            lowerCaseUrl.startsWith("https:") ||
                            lowerCaseUrl.startsWith("www.")) {
                        if(mForkNew) {

                            Logger.d(mLogTag, String.format("Forking a new browser to load Url %s", url));

                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse(String.format("%s://browser", CoreApplication.getInstance().getAppScheme())));
                            webIntent.putExtra("WEBLINK", url);

                            getActivity().startActivity(webIntent);
                            return true;
                        }
                        else {
                            Logger.d(mLogTag, String.format("Loading Url %s", url));
                            // Returning false lets the WebView load the link itself.
                            return false;
                        } }
                    else if(isAdded()) {
                        // Non-web schemes are handed to whatever app can open them
                        try {
                            // This branch is reached only for non-web schemes while the fragment
                            // is attached; a detached fragment falls through to return false.
                            Logger.d(mLogTag, String.format("Launching activity with intent Url %s", url));
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        catch(ActivityNotFoundException anfEx) {
                            // No app for it: the page stays, as the WebView cannot load it either
                            Logger.e(mLogTag, String.format("Error loading URL %s", url));
                            return true;
                        }
                    } }
                // This is also the result for a null url.
                return false;
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

        if(mWebView != null)
            mWebView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if(mWebView != null)
        {
            mWebView.onResume();
            // Resuming also re-runs setScrollViewHeight with the view kept since onCreateView.
            setScrollViewHeight(mScrollView, getView());
        }

    }

    @Override
    public void onStop() {
        // Any in-flight page load is halted when the fragment stops, and again when it detaches.
        if(mWebView != null)
            mWebView.stopLoading();
        super.onStop();
    }

    @Override
    public void onDetach() {
        if(mWebView != null)
            mWebView.stopLoading();
        super.onDetach();
    }

}
