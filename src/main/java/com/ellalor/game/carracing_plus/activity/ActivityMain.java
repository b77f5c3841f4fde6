package com.ellalor.game.carracing_plus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Const;
import com.ellalor.game.carracing_plus.data.SCREEN;
import com.ellalor.game.carracing_plus.fragment.FragmentFoot;
import com.ellalor.game.carracing_plus.fragment.FragmentMenu;

/**
 * The start screen: the body shows FragmentMenu and the screens it opens, the footer is
 * FragmentFoot. state tells FragmentFoot where Back leads: 0 menu, 10 stages, 11 vending,
 * 40 tune-up, 50 showroom.
 */
public class ActivityMain extends FragmentActivity {
	public static int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		SCREEN.WIDTH = metrics.widthPixels;
		SCREEN.HEIGHT = metrics.heightPixels;
		SCREEN.BANNER = (int) (Const.BANNER_HEIGHT * metrics.density);
		SCREEN.FONT_S = SCREEN.WIDTH * 4 / 100;
		SCREEN.FONT_M = SCREEN.WIDTH * 6 / 100;
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			state = 0;
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frag_body, new FragmentMenu()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		((FragmentFoot) getSupportFragmentManager().findFragmentById(R.id.frag_foot)).onBackPressed();
	}
}
