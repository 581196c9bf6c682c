/*
 * Binds MovieActivity's state to the detail layout and sends each button's action back to that
 * activity. onCreateView looks up the views and wires Play, favourite and delete.
 * displayMovieDetail, called by the host once the movie is loaded, copies the movie's fields and
 * poster into the views. displayMovieFavorite relabels the favourite button. Every favourite or
 * delete action asks for confirmation first, through the activity's mobile or normal confirm
 * dialog as chosen by isMobile.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.app.Fragment;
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
 * MovieActivity's detail pane: the poster and fields of the activity's movie, and its Play,
 * favourite and delete buttons, which run the activity's requests.
 */
public class MovieDetailFragment extends Fragment {

	private MovieActivity mActivity;

	ImageView ivPoster;
	TextView tvName;
	TextView tvTimes;
	TextView tvArea;
	TextView tvLang;
	TextView tvTimeLong;
	TextView tvCategory;
	TextView tvDirectors;
	TextView tvActors;
	TextView tvMovieDesc;
	public Button btnPlay;
	public Button btnFavorite;
	public Button btnDelete;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a MovieActivity; any other host throws
		// ClassCastException.
		mActivity = (MovieActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_movie_detail, container, false);
		ivPoster = (ImageView) v.findViewById(R.id.ivPoster);
		tvName = (TextView) v.findViewById(R.id.tvName);
		tvTimes = (TextView) v.findViewById(R.id.tvTimes);
		tvArea = (TextView) v.findViewById(R.id.tvArea);
		tvLang = (TextView) v.findViewById(R.id.tvLang);
		tvTimeLong = (TextView) v.findViewById(R.id.tvTimeLong);
		tvCategory = (TextView) v.findViewById(R.id.tvCategory);
		tvDirectors = (TextView) v.findViewById(R.id.tvDirectors);
		tvActors = (TextView) v.findViewById(R.id.tvActors);
		tvMovieDesc = (TextView) v.findViewById(R.id.tvMovieDesc);
		btnPlay = (Button) v.findViewById(R.id.btnPlay);
		btnFavorite = (Button) v.findViewById(R.id.btnFavorite);
		btnDelete = (Button) v.findViewById(R.id.btnDelete);

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With several players the user picks one first; then the start position.
				if (mActivity.ewatchSize > 1) {
					mActivity.selectEwatch();
				} else {
					// With zero or one player, startPlay goes on at once; it asks for a start
					// position only when the last play task stopped past 0.
					PlayPositionFragment.startPlay(mActivity);
				}
			}
		});
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity dismisses the confirm dialog when the request has finished.
				if (isFavorite(mActivity.movie)) {
					confirm("确实要将影片[" + mActivity.movie.getName() + "]从收藏夹中移除吗？", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mActivity.deleteMovieFavorite();
						}
					});
				} else {
					confirm("您确认要收藏该电影吗？", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mActivity.addMovieFavorite();
						}
					});
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirm("您确认要删除影片[" + mActivity.movie.getName() + "]吗？", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The activity closes once the movie is deleted, so the dialog goes first.
						if (mActivity.confirmDialog != null) { mActivity.confirmDialog.dismiss(); }
						// Both dialog fields are checked, since which one was shown depends on
						// isMobile.
						if (mActivity.m_confirmDialog != null) { mActivity.m_confirmDialog.dismiss(); }
						mActivity.deleteMovie();
					}
				});
			}
		});
		return v;
	}

	/**
	 * Picks the dialog by device type; both dialogs take the same message and OK listener.
	 */
	private void confirm(String message, View.OnClickListener onOk) {
		if (mActivity.isMobile()) {
			mActivity.m_showConfirmDialog(message, onOk);
		} else {
			mActivity.showConfirmDialog(message, onOk);
		}
	}

	/**
	 * A null or 0 favourite id means the movie is not a favourite; any other value, for example
	 * 17, means it is.
	 */
	private static boolean isFavorite(Movie movie) {
		return movie.getMovieFavoriteId() != null && movie.getMovieFavoriteId() != 0;
	}

	/** Shows the activity's movie; called once it and its poster are loaded. */
	public void displayMovieDetail() {
		Movie movie = mActivity.movie;
		// When the poster has not loaded, the view keeps whatever image it already had.
		if (mActivity.bigPosterBitmap != null) {
			ivPoster.setImageBitmap(mActivity.bigPosterBitmap);
		}
		tvName.setText(movie.getName());
		// Each label is a literal prefix with the Movie's value appended as it comes.
		tvTimes.setText("年份: " + movie.getTimes());
		tvArea.setText("地区: " + movie.getArea());
		tvLang.setText("语言: " + movie.getLang());
		tvTimeLong.setText("时长: " + movie.getTimeLong() + "分钟");
		tvCategory.setText("分类: " + movie.getCategory());
		tvDirectors.setText("导演: " + movie.getDirectors());
		tvActors.setText("主演: " + movie.getActors());
		tvMovieDesc.setText(movie.getMovieDesc());
		// The favourite label is refreshed together with the other fields, so showing the movie
		// again keeps it in step.
		displayMovieFavorite();
	}

	/** The favourite button offers to add or to remove, after the movie's favourite id. */
	public void displayMovieFavorite() {
		// Reads the current favourite id, so it must be called again whenever that id changes.
		btnFavorite.setText(isFavorite(mActivity.movie) ? R.string.remove_favorite : R.string.add_favorite);
	}
}
