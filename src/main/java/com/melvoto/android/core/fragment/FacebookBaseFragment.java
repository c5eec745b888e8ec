package com.melvoto.android.core.fragment;

import com.melvoto.android.core.bll.SocialManager;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.Logger;

/**
 * Base of fragments that run Facebook steps for their rows: the step asked for now (e.g. Login)
 * and the one to run once it is done (e.g. Like).
 */
public abstract class FacebookBaseFragment extends BaseFragment {

    protected SocialManager.FacebookOperation mFacebookOperation;
    protected SocialManager.FacebookOperation mFacebookPendingOperation;

    public void setFacebookOperation(SocialManager.FacebookOperation operation) {
        Logger.d("FacebookBaseFragment", "Facebook operation: " + operation);
        mFacebookOperation = operation;
    }

    public void setFacebookPendingOperation(SocialManager.FacebookOperation operation) {
        mFacebookPendingOperation = operation;
    }
}
