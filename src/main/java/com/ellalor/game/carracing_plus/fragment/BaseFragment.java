package com.ellalor.game.carracing_plus.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ellalor.game.carracing_plus.activity.ActivityRanking;

/**
 * A fragment of the ranking screen: mActivity is the ActivityRanking it is attached to and
 * mIdScreen tells which list it shows (0 high score, 1 last visit).
 */
public class BaseFragment extends Fragment {
	protected ActivityRanking mActivity;
	protected int mIdScreen;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActivityRanking) activity;
	}
}
