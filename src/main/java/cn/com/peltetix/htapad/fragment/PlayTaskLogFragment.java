/*
 * Shows the play history as a paged list of movies, with two radio buttons whose handlers show and
 * hide this fragment and a favourites fragment by tag. Rows come from an HTTP GET in
 * QueryPlayTaskLogListTask. doInBackground fetches and parses one page of eight into pageRows, and
 * onPostExecute merges it into playTaskLogList, which PlayTaskLogAdapter reads directly. Scroll
 * events reach autoLoadListener through the image loader's PauseOnScrollListener, which moves
 * pageNo on and reloads without clearing. Through ReloadNotify, the other page can reset pageNo
 * and trigger a reload.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Page;
import cn.com.peltetix.htapad.bean.PlayTaskLog;
import cn.com.peltetix.htapad.config.ImageDisplayConfig;
import cn.com.peltetix.htapad.event.OnAutoLoad;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.DateHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayTaskLogFragment extends BaseEmptyFragment implements
		ReloadNotify {
	/**
	 * Read by position in both the adapter and the item click handler, so a ListView position is
	 * also an index into this list.
	 */
	List<PlayTaskLog> playTaskLogList = new ArrayList<PlayTaskLog>();
	PlayTaskLogAdapter playTaskLogAdapter;

	ProgressBar progressBar;
	ListView playLogListView;
	RadioButton favButton;
	RadioButton hisButton;
	RadioGroup mStatusGroup;
	OnAutoLoad autoLoadListener = null;
	int groupTextSize = 20;
	/**
	 * Page requested next, starting at 1; the background task may pull it back down to the
	 * server's total page count.
	 */
	int pageNo = 1;
	/**
	 * True only until the first auto-load; after that the list is cleared only when a reload asks
	 * for page 1.
	 */
	boolean clear = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageNo = 1;
		// Each auto-load event asks for the next page and appends it instead of replacing the
		// list.
		autoLoadListener = new OnAutoLoad(new OnAutoLoad.OnAutoLoadCallBack() {

			@Override
			public void execute(String event) {
				pageNo++;
				clear = false;
				reload();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play_task_log, container,
				false);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		playLogListView = (ListView) view.findViewById(R.id.listView);
		mStatusGroup = (RadioGroup) view.findViewById(R.id.status_radio_group);
		favButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.config_btn,
				mStatusGroup, false);
		favButton.setTextSize(groupTextSize);
		favButton.setText("收藏");
		favButton.setChecked(false);
		// Shows the fragment tagged with the favourites index, resets it to page 1 and reloads it,
		// then hides the fragment tagged "6". Nothing is committed when the favourites fragment is
		// not found.
		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager frman = getFragmentManager();
				FragmentTransaction ft = frman.beginTransaction();
				Fragment fragment = frman.findFragmentByTag(""
						+ MovieFavoriteListFragment.FAV_PAGE_INDEX);
				favButton.setChecked(false);
				hisButton.setChecked(true);
				if (fragment != null) {
					ft.show(fragment);
					ReloadNotify notify = (ReloadNotify) fragment;
					notify.setPageNo(1);
					notify.reload();
					ft.hide(frman.findFragmentByTag("6"));
					ft.commitAllowingStateLoss();
				}
			}
		});
		mStatusGroup.addView(favButton);
		hisButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.config_btn,
				mStatusGroup, false);
		hisButton.setTextSize(groupTextSize);
		hisButton.setText("历史");
		hisButton.setChecked(true);
		// Mirrors the favourites handler: it shows the fragment tagged "6", reloads it from page 1
		// and hides the favourites fragment, committing only when the "6" fragment exists.
		hisButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager frman = getFragmentManager();
				FragmentTransaction ft = frman.beginTransaction();
				Fragment fragment = frman.findFragmentByTag("6");
				favButton.setChecked(false);
				hisButton.setChecked(true);
				if (fragment != null) {
					ft.show(fragment);
					ReloadNotify notify = (ReloadNotify) fragment;
					notify.setPageNo(1);
					notify.reload();
					ft.hide(frman.findFragmentByTag(""
							+ MovieFavoriteListFragment.FAV_PAGE_INDEX));
					ft.commitAllowingStateLoss();
				}
			}
		});
		mStatusGroup.addView(hisButton);
		boolean pauseOnScroll = ImageDisplayConfig.pauseOnScroll();
		boolean pauseOnFling = ImageDisplayConfig.pauseOnFling();
		// autoLoadListener is passed as the wrapped listener, so the image loader pauses during
		// scroll or fling as ImageDisplayConfig says and still forwards scroll events to the
		// auto-load logic.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
				autoLoadListener);
		playLogListView.setOnScrollListener(listener);
		this.playTaskLogAdapter = new PlayTaskLogAdapter(inflater);
		this.playLogListView.setAdapter(playTaskLogAdapter);
		playLogListView.setFocusableInTouchMode(true);
		playLogListView.setFocusable(true);
		playLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The result comes back to the hosting activity, because the activity starts
				// MovieActivity, not this fragment.
				PlayTaskLog item = playTaskLogList.get(position);
				if (item != null) {
					// 电影详情
					Intent intent = new Intent(getActivity(),
							MovieActivity.class);
					intent.putExtra("movieId", item.getMovieId());
					getActivity().startActivityForResult(
							intent, 256);
				}
			}
		});
		// The first load runs as soon as the view exists; onCreate left pageNo at 1 and clear at
		// true, so this load replaces the list.
		reload();
		return view;
	}

	@Override
	public void reload() {
		// Each call starts a new task, and its result is applied whenever that task finishes.
		new QueryPlayTaskLogListTask().execute();
	}

	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity. onAttach runs before onCreateView, so
		// mActivity is set before the first reload and before any row is drawn.
		mActivity = (BaseActivity) activity;
	}

	@Override
	public void setPageNo(int page) {
		this.pageNo = page;
	}

	class PlayTaskLogAdapter extends BaseAdapter {

		DisplayImageOptions options = null;
		private LayoutInflater mInflater;

		public PlayTaskLogAdapter(LayoutInflater layoutInflater) {
			this.mInflater = layoutInflater;
			// Posters are reset before loading, so a recycled row does not keep the previous
			// poster. They are cached in memory and on disc and decoded as RGB_565, which uses
			// half the memory per pixel of ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return PlayTaskLogFragment.this.playTaskLogList == null ? 0
					: PlayTaskLogFragment.this.playTaskLogList.size();
		}

		@Override
		public PlayTaskLog getItem(int position) {
			return PlayTaskLogFragment.this.playTaskLogList == null ? null
					: PlayTaskLogFragment.this.playTaskLogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return PlayTaskLogFragment.this.playTaskLogList == null ? 0
					: getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, but the child views are looked up again on
			// every call.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_play_task_log_item, null);
			}
			ImageView poster = (ImageView) convertView
					.findViewById(R.id.ivPoster);
			TextView movie_name = (TextView) convertView
					.findViewById(R.id.txt_movie_name);
			TextView description = (TextView) convertView
					.findViewById(R.id.txt_description);
			TextView times = (TextView) convertView
					.findViewById(R.id.tvTimes);
			TextView actor = (TextView) convertView
					.findViewById(R.id.tvActors);
			TextView director = (TextView) convertView
					.findViewById(R.id.tvDirectors);
			TextView play_log_time = (TextView) convertView
					.findViewById(R.id.play_log_time);
			PlayTaskLog playTaskLog = getItem(position);
			movie_name.setText("" + playTaskLog.getName());
			times.setText("年份：" + playTaskLog.getTimes());
			description.setText("" + playTaskLog.getShortDesc());
			actor.setText("演员：" + playTaskLog.getActors());
			director.setText("导演：" + playTaskLog.getDirectors());
			// On mobile the name is left-aligned, the description hidden, and actors and directors
			// are cut to one line each.
			if (PlayTaskLogFragment.this.mActivity.isMobile()) {
				movie_name.setGravity(Gravity.LEFT);
				description.setVisibility(View.GONE);
				director.setLines(1);
				actor.setLines(1);
			}
			// The pattern drops the year and seconds and shows month-day with 24-hour time.
			play_log_time.setText("播放时间："
					+ DateHelper.toString(playTaskLog.getCreateTime(),
							"MM-dd HH:mm"));
			// The application turns the poster path into a full URL before it is loaded into this
			// row's ImageView.
			ImageLoader
					.getInstance()
					.displayImage(
							MyApplication.getInstance().getPosterUrl(
									playTaskLog.getBigPoster()), poster,
							options);
			return convertView;
		}

	}

	/**
	 * 播放记录Task
	 */
	class QueryPlayTaskLogListTask extends AsyncTask<String, Void, BaseReturn> {
		/** Built apart from playTaskLogList, which only changes on the main thread, in onPostExecute. */
		private List<PlayTaskLog> pageRows;
		/**
		 * Set only after a successful parse; it stays false when the server is unreachable or the
		 * request fails, so the current list is kept.
		 */
		private boolean clearList;

		@Override
		protected BaseReturn doInBackground(String... params) {
			BaseReturn baseReturn = null;
			// Without a server connection a bare SUCCESS result with no rows is returned, so
			// onPostExecute leaves the list as it is and only hides the progress bar.
			if (!mActivity.connectServer()) {
				baseReturn = new BaseReturn(BaseReturn.SUCCESS);
			} else {
				StringBuilder url = new StringBuilder();
				url.append(MyApplication.getInstance().guide
						.getPlayTaskLogListUrl());
				// The separator depends on the server kind: the Android server's URL gets a new
				// query string, and the other URL is expected to carry one already. With pageNo 3,
				// the Android form ends in ?page_size=8&page_no=3.
				if (!MyApplication.isAndroidServer)
					url.append("&page_size=8&page_no=" + pageNo);
				else
					url.append("?page_size=8&page_no=" + pageNo);
				Log.d("PlayTaskLogFragment", url.toString());
				baseReturn = XMLDataGetter.doHttpRequest(url.toString(), null,
						"GET");
				if (baseReturn.getCode() == BaseReturn.SUCCESS) {
					// The page header is parsed and read first, because the list parser then puts
					// the rows into the same otherObject slot.
					MyApplication.getInstance().xmlParser.parserPage(baseReturn);
					Page page = (Page) baseReturn.getOtherObject();
					MyApplication.getInstance().xmlParser
							.parserPlayTaskLogList(baseReturn);
					List<PlayTaskLog> list = (List<PlayTaskLog>) baseReturn
							.getOtherObject();
					// 清除数据
					clearList = clear || pageNo == 1;
					// Rows are kept only when the page is in range. Example: with 3 total pages, a
					// request for page 4 drops its rows, and pageNo is pulled back to 3.
					if (list != null && list.size() > 0
							&& pageNo <= page.getTotalPage()) {
						pageRows = list;
					}
					if (pageNo > page.getTotalPage())
						pageNo = page.getTotalPage();
				}
			}
			return baseReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(BaseReturn result) {
			super.onPostExecute(result);
			// Runs on the UI thread once the background query ends, whether or not it succeeded.
			// The list changes here, and the adapter is told of it at once.
			if (clearList) {
				playTaskLogList.clear();
			}
			if (pageRows != null) {
				// Rows are keyed by movie id, so a movie already in the list is not added again.
				// Example: the list holds movies 5 and 7 and the page brings 7 and 9, so only 9 is
				// appended.
				Map<Integer, PlayTaskLog> map = new HashMap<Integer, PlayTaskLog>();
				for (PlayTaskLog pl : playTaskLogList) {
					map.put(pl.getMovieId(), pl);
				}
				for (PlayTaskLog pl : pageRows) {
					if (map.get(pl.getMovieId()) == null)
						playTaskLogList.add(pl);
				}
			}
			playTaskLogAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.INVISIBLE);
		}

	}
}
