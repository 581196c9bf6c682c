/*
 * Lists the players as buttons when the server is not an Android one and the activity connects.
 * onCreateView starts a background request for the ewatch list and parses it into the same
 * BaseReturn. Back on the main thread, showEwatchList builds one button per Ewatch. A tap stores
 * that Ewatch on the activity and its id as the application's player id, then starts play.
 * ewatchSize is set only after a successful load.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.http.XMLDataGetter;

/**
 * MovieActivity's player choice: loads the players (ewatch list) of a non-Android player, tells
 * the activity how many there are, and plays on the one the user taps.
 */
public class EwatchSelectFragment extends Fragment {

	private MovieActivity mActivity;
	LinearLayout layoutEwatchList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a MovieActivity; any other host throws
		// ClassCastException.
		mActivity = (MovieActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ewatch_select, container, false);
		layoutEwatchList = (LinearLayout) v.findViewById(R.id.layoutEwatchList);
		// When either test fails no request is made, and the activity's ewatchSize keeps the value
		// it had.
		if (!MyApplication.isAndroidServer && mActivity.connectServer()) {
			new AsyncTask<Void, Void, BaseReturn>() {
				@Override
				protected BaseReturn doInBackground(Void... params) {
					BaseReturn baseReturn = XMLDataGetter.doGetHttpRequest(MyApplication.getInstance().guide.getEwatchListUrl());
					if (baseReturn.getCode() == BaseReturn.SUCCESS) {
						// The parser stores the list as the BaseReturn's other object, which
						// onPostExecute reads back.
						MyApplication.getInstance().xmlParser.parserEwatchList(baseReturn);
					}
					return baseReturn;
				}

				@Override
				protected void onPostExecute(BaseReturn baseReturn) {
					if (baseReturn.getCode() == BaseReturn.SUCCESS) {
						showEwatchList((List<Ewatch>) baseReturn.getOtherObject());
					}
				}
			}.execute();
		}
		return v;
	}

	private void showEwatchList(List<Ewatch> ewatches) {
		// Cleared first, so a second load replaces the buttons instead of adding to them.
		layoutEwatchList.removeAllViews();
		for (final Ewatch ewatch : ewatches) {
			Button button = new Button(mActivity);
			button.setText(ewatch.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.ewatch = ewatch;
					MyApplication.getInstance().playerId = ewatch.getId();
					PlayPositionFragment.startPlay(mActivity);
				}
			});
			layoutEwatchList.addView(button);
		}
		// MovieDetailFragment reads this count: above 1, Play asks for a player choice first.
		mActivity.ewatchSize = ewatches.size();
	}
}
