package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.Movie;

/**
 * MovieActivity's start-position choice: play the movie from the start or from where its last
 * play task stopped.
 */
public class PlayPositionFragment extends Fragment {

	private MovieActivity mActivity;

	ImageView ivPlayPoster;
	TextView tvPlayName;
	Button btnPlayFromStart;
	Button btnPlayFromLast;

	/**
	 * Plays the activity's movie: asks for the start position when its last play task stopped
	 * inside it, else plays it from the start.
	 */
	public static void startPlay(MovieActivity activity) {
		if (lastPosition(activity) > 0) {
			activity.showPlayPosition();
		} else {
			play(activity, 0);
		}
	}

	private static int lastPosition(MovieActivity activity) {
		if (activity.movieLastPlayTask == null || activity.movieLastPlayTask.getPlayPosition() == null) {
			return 0;
		}
		return activity.movieLastPlayTask.getPlayPosition();
	}

	private static void play(MovieActivity activity, int position) {
		activity.playPosition = position;
		activity.showLayoutWaitLoading();
		activity.playMovie();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MovieActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_play_position, container, false);
		ivPlayPoster = (ImageView) v.findViewById(R.id.ivPlayPoster);
		tvPlayName = (TextView) v.findViewById(R.id.tvPlayName);
		btnPlayFromStart = (Button) v.findViewById(R.id.btnPlayFromStart);
		btnPlayFromLast = (Button) v.findViewById(R.id.btnPlayFromLast);
		btnPlayFromStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play(mActivity, 0);
			}
		});
		btnPlayFromLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play(mActivity, lastPosition(mActivity));
			}
		});
		return v;
	}

	/** Shows the movie about to play and the last play task's position, in h:mm:ss. */
	public void updateView(Bitmap poster, Movie movie) {
		ivPlayPoster.setImageBitmap(poster);
		tvPlayName.setText(movie.getName());
		int seconds = lastPosition(mActivity);
		btnPlayFromLast.setText(String.format("从上次位置继续播放 (%d:%02d:%02d)", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
