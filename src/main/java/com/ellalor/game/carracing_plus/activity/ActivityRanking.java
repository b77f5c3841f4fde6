package com.ellalor.game.carracing_plus.activity;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Utils;
import com.ellalor.game.carracing_plus.data.GetRequest;
import com.ellalor.game.carracing_plus.fragment.HighScoreFragment;
import com.ellalor.game.carracing_plus.fragment.LastVistFragment;

/**
 * The ranking: HeaderScreen's tabs above a list of 25 players a page from the game server,
 * with buttons to the previous page, home and the next page. Pages count from 1.
 */
public class ActivityRanking extends FragmentActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 25;

	private int pageIndex = 1;
	private int tab = 0;
	private boolean hasNext;
	private Button buttonPrevious, buttonNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The server is asked on this thread, as the fragments do.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_ranking);
		buttonPrevious = (Button) findViewById(R.id.button_previous);
		buttonNext = (Button) findViewById(R.id.button_next);
		buttonPrevious.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		findViewById(R.id.button_home).setOnClickListener(this);
		// Opens on the page that holds the player.
		GetRequest.positiononPage("https://pages.example/inpage", "high",
				"Authorization", GetRequest.ReadPhoneID(this));
		setPageIndex(Utils.toInt(GetRequest.parseJSONPosition(), 1));
		pushFragments(0);
		setBackgroundPrevious(pageIndex);
		setBackgroundNext(pageIndex);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = Math.max(pageIndex, 1);
	}

	/** Shows the high score list (0) or the last visit list (1) for the current page. */
	public void pushFragments(int tab) {
		this.tab = tab;
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_ranking_body,
				tab == 0 ? new HighScoreFragment() : new LastVistFragment()).commit();
	}

	/** The previous button is greyed on the first page. */
	public void setBackgroundPrevious(int page) {
		buttonPrevious.setBackgroundResource(page <= 1 ? R.drawable.previous_gray : R.drawable.previous);
	}

	/** The next button is greyed on the last page, which the server's player count gives. */
	public void setBackgroundNext(int page) {
		GetRequest.countPlayer("https://pages.example/countplayer", "Authorization",
				GetRequest.ReadPhoneID(this));
		int players = Utils.toInt(GetRequest.parseJSONCountPlayer(), 0);
		hasNext = page * PAGE_SIZE < players;
		buttonNext.setBackgroundResource(hasNext ? R.drawable.next : R.drawable.next_gray);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_previous:
			if (pageIndex > 1) {
				setPageIndex(pageIndex - 1);
				pushFragments(tab);
			}
			break;
		case R.id.button_next:
			if (hasNext) {
				setPageIndex(pageIndex + 1);
				pushFragments(tab);
			}
			break;
		case R.id.button_home:
			finish();
			return;
		}
		setBackgroundPrevious(pageIndex);
		setBackgroundNext(pageIndex);
	}
}
