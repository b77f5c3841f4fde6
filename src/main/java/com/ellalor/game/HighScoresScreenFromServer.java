/*
 * Shows an online high-score list in a WebView and, when not reached from the menu's Ranking
 * button, first asks for a player name and sends it with the game's score. onCreate reads the
 * from_menu_high_score preference to pick the path: otherwise it shows the name dialog if a WiFi
 * or mobile network is connected, else a failure dialog whose OK closes the screen, while from the
 * menu only the offline case gets that dialog. onResume loads the list each time the screen comes
 * to the front, and after a submission the background task's completion loads it again with the
 * name in the query.
 */
package com.ellalor.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.common.Const;
import com.ellalor.game.common.Utils;
import com.ellalor.game.carracing_plus.connect.ConnectPointServer;
import com.ellalor.game.carracing_plus.data.Player;

import java.io.InputStream;

public class HighScoresScreenFromServer extends Activity {
	/** 接続先URL */
	private String strUrl = "";
	/**
	 * Empty until the dialog accepts a name; once set, every later list load adds it to the query.
	 */
	private String playerName = "";
	private InputStream inputStream;
	private WebView webView;
	/** ゲーム終了時のスコア */
	private int score = 0;
	/** DBへアクセスオブジェクト */
	private ConnectPointServer connectServer;

	/**
	 * Runs after onCreate as well, so the list starts loading on first display even while the name
	 * dialog is still open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadHighScoreList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_score_from_server);
		webView = (WebView) findViewById(R.id.web_view_high_score);

		// Get Preference
		SharedPreferences sharePrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Get value to Check if this screen is load from menu screen
		boolean isFromMenu = sharePrefs.getBoolean("from_menu_high_score",
				false);
		// The menu's Ranking button stores true here and its Start button stores false.
		if (!isFromMenu) {
			if (checkInternetConnection())
				dialog();
			else
				internetConnectionFailDialog();
		} else {
			// Check Internet Connection
			if (!checkInternetConnection()) {
				internetConnectionFailDialog();
			}
		}
	}

	/**
	 * Load website on the web view
	 */
	private void loadHighScoreList() {
		// The URL is rebuilt from scratch on each call by appending the Const fragments in order,
		// so an earlier value of strUrl, such as the score-sending URL, never carries over.
		strUrl = "http://scores.example/game/car-racing";
		strUrl += Const.TOP_HIGH_SCORE;
		strUrl += Const.ALL_PLAYER;
		strUrl += Const.TRUE;

		// Uri.encode escapes the name for the query string, so for example "a b" is appended as
		// "a%20b".
		if (!Utils.checkNullOrEmpty(playerName)) {
			Log.e("load High Score", "check player Name" + playerName);
			strUrl += Const.AND;
			strUrl += Const.USER_NAME;
			strUrl += "=";
			strUrl += Uri.encode(playerName);
		}
		// 表示する画面(中で対応しているHTMLを表示できるようにしておく)
		// for automatically calculates the scaling factor for the page.
		// Website must have the "viewport" META tag set.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Whether to start with zoomed-out viewport
		webView.getSettings().setLoadWithOverviewMode(true);

		Log.d("test", strUrl);

		webView.loadUrl(strUrl);
	}

	/**
	 * プレイヤー名入力ダイアログを表示し、スコアを送信する。
	 */
	public void dialog() {
		// ダイアログ呼び出し
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.player_name_input);

		// 表示
		dialog.show();
		final EditText editTextPlayerName = (EditText) dialog
				.findViewById(R.id.edittext_playername);
		final Button buttonOK = (Button) dialog.findViewById(R.id.button_ok);

		buttonOK.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty name keeps the dialog open and shows a toast instead of sending
				// anything.
				playerName = editTextPlayerName.getText().toString();

				if (!Utils.checkNullOrEmpty(playerName)) {
					// Dismiss the dialog
					dialog.dismiss();
					// player info
					Player player = new Player();
					player.setName(playerName);

					Intent intent = getIntent();
					// The score comes from the "score" extra of the Intent that started this
					// screen, and is 0 when that extra is absent.
					score = intent.getIntExtra("score", 0);
					player.setScore(score);

					strUrl = "http://scores.example/game/car-racing";
					strUrl += Const.RECEIVE_SCORE;

					// The send happens in doInBackground, and once it returns, onPostExecute
					// requests the list again, now with the entered name appended.
					new Utils.LoadData() {
						@Override
						protected Void doInBackground(String... params) {
							// Get Column name
							String[] cols = { Const.USER_NAME,
									Const.HIGH_SCORE };

							connectServer = new ConnectPointServer();

							if (Utils.checkNullOrEmpty(playerName)) {
								playerName = playerName.replace("\n", "%0A");
								playerName = playerName.replace(" ", "%20");
							}

							// The name and the score, as a string, are passed together with the
							// column names USER_NAME then HIGH_SCORE.
							connectServer.connectServer(strUrl, cols,
									playerName, "" + score);

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// The web view is used on the main thread only.
							loadHighScoreList();
						}
					}.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please input player name", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 接続失敗時のダイアログ表示を行う。
	 */
	private void internetConnectionFailDialog() {
		// ダイアログ呼び出し
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.internet_connection_fail);

		// 表示
		dialog.show();
		final Button buttonOK = (Button) dialog.findViewById(R.id.button_ok);

		buttonOK.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * check internet Connection
	 * 
	 * @return true if a WIFI or MOBILE network is connected
	 */
	private boolean checkInternetConnection() {

		// ConnectivityManager를 얻어옵니다.
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		// Only networks of type WIFI or MOBILE are checked, and any one of them being connected is
		// enough; other types are ignored.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}

		return haveConnectedWifi || haveConnectedMobile;
	}
}
