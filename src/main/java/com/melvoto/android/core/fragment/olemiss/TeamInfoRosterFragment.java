package com.melvoto.android.core.fragment.olemiss;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;

/**
 * Roster tab of the team info; opens an athlete's profile.
 */
public class TeamInfoRosterFragment extends Fragment {

    /**
     * Opens the athlete detail screen for one athlete, passed as TalentPojo JSON.
     */
    public static void startProfileDetailActivity(String talentJson, Context context) {
        Intent intent = new Intent(context, AtheleteDetailActivity.class);
        intent.putExtra(AtheleteDetailActivity.KEY_EXTRA_DATA, talentJson);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
