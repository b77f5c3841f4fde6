/*
 * Shows one page of the scores the server returns for the "last" list type. onCreateView builds
 * the list view and an empty user list, hands that same list to the inner DataAdapter, then starts
 * a background request for the page the hosting activity reports. When the request returns, the
 * users are appended to the shared list and the adapter is told to redraw, so rows appear only
 * after the server answers. Rows look like high score rows but never show a cup.
 */
package com.ellalor.game.carracing_plus.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalor.game.R;
import com.ellalor.game.carracing_plus.common.Log;
import com.ellalor.game.carracing_plus.data.GetRequest;
import com.ellalor.game.carracing_plus.data.SCREEN;
import com.ellalor.game.carracing_plus.data.User;

import java.util.ArrayList;
import java.util.List;

public class LastVistFragment extends BaseFragment {
	DataAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The screen id is set on attach, before onCreateView runs.
		mIdScreen = 1;
	}

	private View mScreen;
	private ListView list_user_view;
	private List<User> listuser;
	/**
	 * Page index from the hosting activity, read once per onCreateView and used for both the
	 * request and the rank numbers.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScreen = inflater.inflate(R.layout.list_data, container, false);

		list_user_view = (ListView) mScreen.findViewById(R.id.listuser);

		// Starts empty; the adapter keeps this same list object, so users appended later by the
		// task reach it.
		listuser = new ArrayList<User>();

		// The header and ranking screens still ask the server on this thread, and permitAll stops
		// StrictMode from rejecting network access on API 10 and newer.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Read before the task starts, since the request parameter and getView's rank numbers both
		// depend on it.
		page = mActivity.getPageIndex();

		// cấu hình adapter
		adapter = new DataAdapter(inflater, listuser);

		// setting adapter
		list_user_view.setAdapter(adapter);

		// The server is asked off the UI thread, one request at a time; the rows show when it answers.
		new AsyncTask<Void, Void, List<User>>() {
			@Override
			protected List<User> doInBackground(Void... none) {
				// connect server and get data score
				GetRequest
						.connect("https://scoreserver.example/post25scoreeasy", page + "", "last", "Authorization", GetRequest.ReadPhoneID(mActivity));
				// Runs on the background thread right after connect; the returned list is passed
				// to onPostExecute on the UI thread.
				return GetRequest.parseJSONScore();
			}

			@Override
			protected void onPostExecute(List<User> users) {
				// Appending to the list the adapter holds and then calling notifyDataSetChanged
				// makes the ListView show the new rows.
				listuser.addAll(users);
				for (int i = 0; i < listuser.size(); i++) {
					Log.i("High Score", "shaman: " + listuser.get(i).getUser_name());
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
		return mScreen;
	}

	/**
	 * Turns each User into one row, reading the shared list directly so getCount tracks what the
	 * task appended.
	 */
	public class DataAdapter extends BaseAdapter {
		private List<User> listUser;
		private LayoutInflater inflater;

		public DataAdapter(LayoutInflater inflater, List<User> listUser) {
			this.inflater = inflater;
			this.listUser = listUser;
		}

		@Override
		public int getCount() {
			return listUser.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so an orange background set for one user
			// never carries over to another.
			View view = inflater.inflate(R.layout.list_data_item_title, parent,
					false);

			AbsListView.LayoutParams rParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, SCREEN.HEIGHT / 8);
			// Each row is an eighth of the screen height, e.g. 120 px on a 960 px high screen.
			view.setLayoutParams(rParams);
			// get các thành phần trong giao diện
			LinearLayout layout_no = (LinearLayout) view
					.findViewById(R.id.layoutno);
			TextView rank = (TextView) layout_no.findViewById(R.id.no);
			ImageView cup = (ImageView) layout_no.findViewById(R.id.cup);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView score = (TextView) view.findViewById(R.id.score);
			RelativeLayout layout_nation = (RelativeLayout) view
					.findViewById(R.id.layout_national);
			ImageView flag = (ImageView) layout_nation.findViewById(R.id.flag);
			TextView date = (TextView) view.findViewById(R.id.date);

			// chỉnh độ rộng theo màn hình
			LinearLayout.LayoutParams cupParams = new LinearLayout.LayoutParams(
					SCREEN.WIDTH / 8, SCREEN.WIDTH * 54 / 600);
			cup.setLayoutParams(cupParams);

			// The cup is hidden on every row here, whatever the page or position.
			cup.setVisibility(View.GONE);
			User user = listUser.get(position);
			// Pages hold 25 users and ranks start at 1, so page 2, position 4 gives (2 - 1) * 25 +
			// 4 + 1 = 30.
			int index = (page - 1) * 25 + position + 1;
			rank.setText(index + "");
			name.setText(user.getUser_name());
			score.setText(user.getUser_score());
			date.setText(user.getUser_update());
			String isOwner = user.getIsOwner();
			// A user whose isOwner value is "1" gets an orange row.
			if (isOwner.equals("1")) {
				view.setBackgroundColor(getResources().getColor(R.color.orange));
			}
			String tmp = user.getUser_national().toLowerCase();
			Log.d("High Score", "tmp national: " + tmp);
			// The flag box is a 24th of the screen tall and 3/2 of that wide, e.g. 60 wide by 40
			// tall on a 960 px high screen.
			int flagHeight = SCREEN.HEIGHT / 24;
			RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
					(flagHeight * 3 / 2), flagHeight);
			flag.setLayoutParams(r);

			// gán hình anh nha nước
			int id = getResources().getIdentifier(
					user.getUser_national().toLowerCase(), "drawable",
					mActivity.getPackageName());
			// The lower-cased national code is used as a drawable name in the app package;
			// getIdentifier gives 0 when no drawable has that name.
			flag.setBackgroundResource(id);
			return view;
		}
	}

}
