/*
 * Static helpers shared by the screen tests. Each one acts on a view or dialog and then advances
 * the main looper by one simulated second, so delayed and repeated handlers posted by the tap run
 * before the test reads the result.
 */
package com.ellalor.game.carracing_plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.data.PREFS;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a player does on the screens: taps, and the time that passes while buttons blink. */
public class Screens {
	public static PREFS prefs() {
		return PREFS.getInstance(RuntimeEnvironment.getApplication());
	}

	public static void idle() {
		// Runs every main-looper task due within the next second of Robolectric's clock, not wall
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void tapRow(Activity activity, int gridId, int position) {
		((GridView) activity.findViewById(gridId)).performItemClick(null, position, position);
		idle();
	}

	public static String coins(Activity activity) {
		return ((TextView) activity.findViewById(R.id.view_coin)).getText().toString();
	}

	/** Taps the view that shows this text, for screens whose buttons have no ids. */
	public static void tapText(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/**
	 * Searches depth-first and returns the first TextView, buttons included, whose text matches
	 * exactly, or null when none does.
	 */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Dialog dialog() {
		// The dialog shown most recently, so dialogTitle and tapDialog act on whatever the last
		// screen step opened.
		return ShadowDialog.getLatestDialog();
	}

	public static String dialogTitle() {
		return ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString();
	}

	public static void tapDialog(int id) {
		dialog().findViewById(id).performClick();
		idle();
	}
}
