package com.symenix.android.base.customviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenix.android.base.R;

/**
 * A progress spinner with a status line that takes the place of a form (the host view) while an
 * operation runs. The spinner view is added next to the host, in the host's parent.
 */
public class ProgressWidget {
    private View mHost;
    private View mProgressView;
    private TextView mStatusView;

    public void loadWidget(Activity activity, View host) {
        mHost = host;
        ViewGroup parent = (ViewGroup) host.getParent();
        mProgressView = activity.getLayoutInflater().inflate(R.layout.widget_progress, parent, false);
        mStatusView = (TextView) mProgressView.findViewById(R.id.progress_status);
        mProgressView.setVisibility(View.GONE);
        parent.addView(mProgressView);
    }

    public void setStatus(int strRes) {
        mStatusView.setText(strRes);
    }

    public void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mHost.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
