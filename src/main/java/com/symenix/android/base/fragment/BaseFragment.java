/*
 * Base fragment that can load a typed configuration object once, in onCreate, when a subclass
 * enables it. To enable it, a subclass overrides supportConfig to return true and supplies a JSON
 * resource id and a config class.
 */
package com.symenix.android.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.ConfigLoader;

public class BaseFragment extends Fragment {

    protected BaseConfig mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The null check means the config is loaded only once per instance, and only if it has not
        // already been set.
        if ( mConfig == null && supportConfig() ) {

            mConfig = (BaseConfig) ConfigLoader.getConfigObject( getActivity(), this.getConfigJsonResId(), this.getConfigClass() );

        }

        // The config is loaded before super.onCreate runs, so it is already available to subclass
        // code that runs after calling super.
        super.onCreate(savedInstanceState);
    }

    public void onActivityNewIntent( Intent intent ) {

    }

    protected boolean supportConfig() {
        return false;
    }

    protected int getConfigJsonResId(){
        return 0;
    }

    protected Class getConfigClass() {
        return BaseConfig.class;
    }

}
