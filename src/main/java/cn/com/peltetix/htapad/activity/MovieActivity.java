/*
 * Shows one movie's detail screen and runs the network actions on it: loading the movie, playing
 * it, adding or removing it as a favorite, and deleting it. Each action sends its HTTP request on
 * a background thread, stores what it gets in the activity's public fields (movie,
 * bigPosterBitmap, movieLastPlayTask, playTask), then posts a message whose what code
 * processMessage turns into view changes on the handler's thread. Three fragments share
 * layoutMain, and only one is shown at a time; currentFragment records which one, so a switch can
 * hide it. MyApplication.isAndroidServer picks the request shape: XML POST bodies and "&"-joined
 * queries on one side, plain GET or "?" queries on the other.
 */
package cn.com.peltetix.htapad.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.MovieFavorite;
import cn.com.peltetix.htapad.bean.PlayTask;
import cn.com.peltetix.htapad.bean.Status;
import cn.com.peltetix.htapad.event.MessageEvent;
import cn.com.peltetix.htapad.fragment.EwatchSelectFragment;
import cn.com.peltetix.htapad.fragment.MovieDetailFragment;
import cn.com.peltetix.htapad.fragment.PlayPositionFragment;
import cn.com.peltetix.htapad.http.ImageDataGet;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.utils.StringHelper;

import org.greenrobot.eventbus.EventBus;

public class MovieActivity extends BaseActivity {
	/**
	 * Success and failure codes come in pairs, one pair for each background action, and only
	 * processMessage reads them.
	 */
	private static final int GET_MOVIE_SUCCESS = 3000;
	private static final int GET_MOVIE_FAILURE = 3001;
	private static final int PLAY_MOVIE_SUCCESS = 3002;
	private static final int PLAY_MOVIE_FAILURE = 3003;
	private static final int ADD_MOVIE_FAVORITE_SUCCESS = 3004;
	private static final int ADD_MOVIE_FAVORITE_FAILURE = 3005;
	private static final int DELETE_MOVIE_FAVORITE_SUCCESS = 3006;
	private static final int DELETE_MOVIE_FAVORITE_FAILURE = 3007;
	private static final int DELETE_MOVIE_SUCCESS = 3008;
	private static final int DELETE_MOVIE_FAILURE = 3009;

	public ImageButton btBack;
	private MovieDetailFragment movieDetailFragment;
	private PlayPositionFragment playPositionFragment;
	private EwatchSelectFragment ewatchSelectFragment;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	/**
	 * Public and static so code outside this class can reach the live screen; it points at the
	 * newest instance created.
	 */
	public static MovieActivity mActivity = null;
	public Movie movie;
	/**
	 * Read from the starting intent's "movieId" extra in onCreate and sent with every request
	 * built here.
	 */
	public Integer movieId;
	/**
	 * Set to 0 in onCreate and sent as play_position by playMovie.
	 */
	public Integer playPosition;
	public PlayTask movieLastPlayTask;
	public PlayTask playTask;
	public Bitmap bigPosterBitmap;
	public int ewatchSize;
	/**
	 * Set only by the status poll in afterPlayMovieSuccess, and only when the player reports play
	 * status 1; while it stays null the result intent gets no status extras.
	 */
	Status status;
	public Ewatch ewatch;

	@Override
	protected void processMessage(Message msg) {
		// Runs on the handler's thread, so view changes are made here rather than in the worker
		// threads; after the switch every message is also passed to super.processMessage.
		switch (msg.what) {
		// getMovie has already set movie and bigPosterBitmap before sending this code, so the
		// detail fragment can draw them straight away.
		case GET_MOVIE_SUCCESS:
			movieDetailFragment.displayMovieDetail();
			layoutWaitLoading.setVisibility(View.GONE);
			layoutError.setVisibility(View.GONE);
			layoutMain.setVisibility(View.VISIBLE);
			movieDetailFragment.btnPlay.requestFocus();
			break;
		case GET_MOVIE_FAILURE:
			// The text comes from the "message" entry the getMovie thread put in the bundle, which
			// is the server's error message.
			tvError.setText(msg.getData().getString("message"));
			layoutWaitLoading.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
			layoutMain.setVisibility(View.GONE);
			break;
		case PLAY_MOVIE_SUCCESS:
			showToast("影片播放成功!",Toast.LENGTH_SHORT);
			afterPlayMovieSuccess(msg);
			break;
		case PLAY_MOVIE_FAILURE:
			// Fixed text is shown here, not the bundle message; focus moves to the return button
			// so the error screen can be left with a key press.
			tvError.setText("播放电影失败");
			layoutWaitLoading.setVisibility(View.GONE);
			layoutError.setVisibility(View.VISIBLE);
			layoutMain.setVisibility(View.GONE);
			btnErrorReturn.requestFocus();
			break;
		case ADD_MOVIE_FAVORITE_SUCCESS:
			// Either confirm dialog may be open, so each one is dismissed when non-null, on
			// success and on failure alike.
			if (confirmDialog != null) { confirmDialog.dismiss(); }
			if (m_confirmDialog != null) { m_confirmDialog.dismiss(); }
			// The worker thread stored the new favorite id on movie before sending this code, so
			// the fragment redraws from the updated value.
			movieDetailFragment.displayMovieFavorite();
			showToast("添加收藏电影成功",Toast.LENGTH_SHORT);
			break;
		case ADD_MOVIE_FAVORITE_FAILURE:
			if (confirmDialog != null) { confirmDialog.dismiss(); }
			if (m_confirmDialog != null) { m_confirmDialog.dismiss(); }
			showToast("添加收藏电影失败[" + msg.getData().getString("message") + "]",Toast.LENGTH_LONG);
			break;
		case DELETE_MOVIE_FAVORITE_SUCCESS:
			if (confirmDialog != null) { confirmDialog.dismiss(); }
			if (m_confirmDialog != null) { m_confirmDialog.dismiss(); }
			movieDetailFragment.displayMovieFavorite();
			showToast("取消收藏电影成功",Toast.LENGTH_SHORT);
			break;
		case DELETE_MOVIE_FAVORITE_FAILURE:
			if (confirmDialog != null) { confirmDialog.dismiss(); }
			if (m_confirmDialog != null) { m_confirmDialog.dismiss(); }
			showToast("取消收藏电影失败[" + msg.getData().getString("message") + "]",Toast.LENGTH_LONG);
			break;
		case DELETE_MOVIE_SUCCESS:
			showToast("删除电影操作成功",Toast.LENGTH_SHORT);
			// The screen closes on success; deleteMovie has already posted the list-reload event
			// from its thread.
			finish();
			break;
		case DELETE_MOVIE_FAILURE:
			showToast("删除电影操作失败[" + msg.getData().getString("message") + "]",Toast.LENGTH_LONG);
			break;
		}
		super.processMessage(msg);
	}

	/**
	 * 播放电影成功后返回上一页面
	 * @param message 
	 */
	void afterPlayMovieSuccess(final Message message) {
		// Read now: the looper recycles the message (arg1 back to 0) once it is handled.
		final int playTaskId = message.arg1;
		// 播放成功后要查屏幕状态是否为播放中
		new AsyncTask<Void, Void, BaseReturn>() {
			@Override
			protected BaseReturn doInBackground(Void... arg0) {
				// Polls the player status at most 3 times and sleeps 1 second after each miss or
				// failed request, returning at the first poll that reports play status 1. Example:
				// miss, miss, hit returns after about 2 seconds; three misses return the last
				// result and leave status as it was. An interrupted sleep is printed and the loop
				// goes on.
				BaseReturn result = null;
				for (int i = 0; i < 3; i++) {
					// 获取播放器状态
					result = XMLDataGetter.doGetHttpRequest(MyApplication.getInstance().guide.getStatusUrl());
					if (result.getCode() == BaseReturn.SUCCESS) {
						MyApplication.getInstance().xmlParser.parserStatus(result);
						// parserStatus leaves the parsed Status in the result's other object,
						// which is read back here.
						cn.com.peltetix.htapad.bean.Status retStatus = (cn.com.peltetix.htapad.bean.Status) result.getOtherObject();
						if (retStatus.getPlayStatus() != null && retStatus.getPlayStatus() == 1) {
							MovieActivity.this.status = retStatus;
							return result;
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(BaseReturn result) {
				// Runs on the UI thread once polling ends; the play task id comes from the value
				// captured before the task started.
				Intent intent = new Intent();
				intent.putExtra("play_task_id", playTaskId);
				if (MovieActivity.this.status != null) {
					intent.putExtra("enable", true);
					intent.putExtra("status", MovieActivity.this.status);
				}
				// The caller receives result code 256; "enable" and "status" are added only when
				// a poll found the player playing and kept its status.
				setResult(256, intent);
				finish();
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// views of activity_movie already in place.
		setContentView(R.layout.activity_movie);
		super.onCreate(savedInstanceState);
		// Static handle to the newest instance, let go in onDestroy.
		mActivity = this;
		btBack = (ImageButton) findViewById(R.id.bt_downlist_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retry repeats whatever failed: the load when no movie has arrived yet, otherwise the
		// play request.
		btnTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (movie == null) {
					getMovie();
				} else {
					playMovie();
				}
			}
		});
		fragmentManager = getFragmentManager();
		movieDetailFragment = new MovieDetailFragment();
		playPositionFragment = new PlayPositionFragment();
		ewatchSelectFragment = new EwatchSelectFragment();
		// The two secondary fragments are added hidden and the detail fragment is added last and
		// left visible, which is why currentFragment starts as the detail fragment.
		// commitAllowingStateLoss does not throw if the state was already saved.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.layoutMain, playPositionFragment);
		ft.add(R.id.layoutMain, ewatchSelectFragment);
		ft.hide(playPositionFragment);
		ft.hide(ewatchSelectFragment);
		ft.add(R.id.layoutMain, movieDetailFragment);
		currentFragment = movieDetailFragment;
		ft.commitAllowingStateLoss();
		// The starting intent must carry extras holding an Integer under "movieId"; null extras
		// would throw here.
		movieId = (Integer) getIntent().getExtras().get("movieId");
		playPosition = 0;
		getMovie();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of the static handle, so the closed screen, its views and poster can be freed.
		mActivity = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 获取电影数据信息
	 */
	public void getMovie() {
		// The loading layout is shown before the thread starts, so the user sees it until
		// GET_MOVIE_SUCCESS or GET_MOVIE_FAILURE arrives.
		layoutWaitLoading.setVisibility(View.VISIBLE);
		layoutError.setVisibility(View.GONE);
		layoutMain.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				BaseReturn http = null;
				StringBuffer urlSB = new StringBuffer();
				// 根据是否连接上了服务器，给出不同的url
				if (connectServer()) {
					urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieUrl());
				} else {
					urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieUrl());
				}
				// The separator depends on whether the URL already has a query. Example:
				// ".../movie" becomes ".../movie?movie_id=5&sn=..." and ".../movie?a=1" becomes
				// ".../movie?a=1&movie_id=5&sn=...".
				if (urlSB.indexOf("?") == -1) {
					urlSB.append("?");
				} else {
					urlSB.append("&");
				}
				urlSB.append("movie_id=" + movieId);
				urlSB.append("&sn=").append(MyApplication.getInstance().getSn());
				http = XMLDataGetter.doGetHttpRequest(urlSB.toString());
				if (http.getCode() == BaseReturn.SUCCESS) {
					MyApplication.getInstance().xmlParser.parserMovie(http);
					movie = (Movie) http.getOtherObject();
					// The poster is downloaded on this thread only when a hash is present;
					// otherwise bigPosterBitmap keeps its earlier value, which may be null.
					if (!StringHelper.isEmpty(movie.getBigPosterHash())) {
						bigPosterBitmap = ImageDataGet.returnBitMap(movie.getBigPoster(), movie.getBigPosterHash());
					}
					// 没有连接上服务器时，不查询最近播放任务
					if (!MyApplication.isAndroidServer && connectServer()) {
						// Unlike the movie URL, this one is always joined with "&", so the guide's
						// URL is expected to carry a query already.
						StringBuffer urlSB2 = new StringBuffer(MyApplication.getInstance().guide.getMovieLastPlayTaskUrl());
						urlSB2.append("&movie_id=");
						urlSB2.append(movieId);
						http = XMLDataGetter.doGetHttpRequest(urlSB2.toString());
						if (http.getCode() == BaseReturn.SUCCESS) {
							MyApplication.getInstance().xmlParser.parserPlayTask(http);
							movieLastPlayTask = (PlayTask) http.getOtherObject();
						}
					}
					handler.sendEmptyMessage(GET_MOVIE_SUCCESS);
				} else {
					// On failure the server's message travels in the bundle under "message" for
					// processMessage to show.
					Message msg = new Message();
					msg.what = GET_MOVIE_FAILURE;
					msg.getData().putString("message", http.getMessage());
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 选择ewatch
	 */
	public void selectEwatch() {
		// Fragments are only hidden and shown, never replaced, so each keeps its views and state
		// across switches; currentFragment must be updated so the next switch hides the right one.
		layoutWaitLoading.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		layoutMain.setVisibility(View.VISIBLE);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.hide(currentFragment);
		ft.show(ewatchSelectFragment);
		currentFragment = ewatchSelectFragment;
		ft.commitAllowingStateLoss();
	}

	/**
	 * 播放进度
	 */
	public void showPlayPosition() {
		layoutWaitLoading.setVisibility(View.GONE);
		layoutError.setVisibility(View.GONE);
		layoutMain.setVisibility(View.VISIBLE);
		// The play position fragment gets the poster and movie before it is shown; the bitmap is
		// null when the movie had no poster hash.
		playPositionFragment.updateView(bigPosterBitmap, movie);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.hide(currentFragment);
		ft.show(playPositionFragment);
		currentFragment = playPositionFragment;
		ft.commitAllowingStateLoss();
	}

	/**
	 * 播放电影
	 */
	public void playMovie() {
		new Thread() {
			public void run() {
				BaseReturn http = null;
				// Off the Android server a play_task is created by a POST of an XML body with
				// file_id 0, and the player is named by ewatch_status_id; on the Android server a
				// GET with id and play_position is used instead.
				if (!MyApplication.isAndroidServer) {
					// 创建play_task资源播放电影
					StringBuilder data = new StringBuilder();
					data.append("xml=<?xml version=\"1.0\" encoding=\"gbk\" ?>");
					data.append("<play_task>");
					data.append("<movie_id>").append(movieId).append("</movie_id>");
					data.append("<file_id>").append(0).append("</file_id>");
					data.append("<play_position>").append(playPosition).append("</play_position>");
					data.append("</play_task>");
					StringBuilder url = new StringBuilder(MyApplication.getInstance().guide.getPlayTaskUrl());
					url.append("&ewatch_status_id=").append(MyApplication.getInstance().playerId);
					http = XMLDataGetter.doHttpRequest(url.toString(), data.toString(), "POST");
				} else {
					StringBuilder url = new StringBuilder(MyApplication.getInstance().guide.getPlayTaskUrl());
					// Always joined with "?", so this form expects a URL with no query yet.
					url.append("?id=").append(movieId);
					url.append("&play_position="+playPosition);
					http = XMLDataGetter.doGetHttpRequest(url.toString());
				}
				Message msg = new Message();
				if (http.getCode() == BaseReturn.SUCCESS) {
					MyApplication.getInstance().xmlParser.parserPlayTask(http);
					playTask = (PlayTask) http.getOtherObject();
					msg.what = PLAY_MOVIE_SUCCESS;
					// arg1 carries the new play task id to afterPlayMovieSuccess, which reads it
					// before the message is recycled.
					msg.arg1 = playTask.getId();
				} else {
					msg.what = PLAY_MOVIE_FAILURE;
					// Failure sends play task id 0 together with the server's message.
					msg.arg1 = 0;
					msg.getData().putString("message", http.getMessage());
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 添加收藏电影
	 */
	public void addMovieFavorite() {
		new Thread() {
			public void run() {
				StringBuilder data = new StringBuilder();
				// Off the Android server the favorite is created from an XML movie_favorite body;
				// the other form sends movie_id in the query.
				if (!MyApplication.isAndroidServer) {
					data.append("xml=<?xml version=\"1.0\" encoding=\"gbk\" ?>");
					data.append("<movie_favorite>");
					data.append("<movie_id>" + movieId + "</movie_id>");
					data.append("</movie_favorite>");
				} else {
					data.append("movie_id=" + movieId);
				}
				Message msg = new Message();
				BaseReturn http = null;
				if (!MyApplication.isAndroidServer) {
					// 此url表述为创建movie_favorite资源添加电影收藏信息
					http = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getMovieFavoriteUrl(),data.toString(), "POST");
				} else {
					// 此url表述为创建movie_favorite资源添加电影收藏信息
					http = XMLDataGetter.doGetHttpRequest(MyApplication.getInstance().guide.getMovieFavoriteUrl() + "?movie_id="+ movieId);
				}
				if (http.getCode() == BaseReturn.SUCCESS) {
					// 成功，则返回MovieFavorite对象
					MyApplication.getInstance().xmlParser.parserMovieFavorite(http);
					MovieFavorite movieFavorite = (MovieFavorite) http.getOtherObject();
					// The new favorite id is kept on movie, where displayMovieFavorite and
					// deleteMovieFavorite read it.
					movie.setMovieFavoriteId(movieFavorite.getId());
					msg.what = ADD_MOVIE_FAVORITE_SUCCESS;
				} else {
					msg.what = ADD_MOVIE_FAVORITE_FAILURE;
					msg.getData().putString("message", http.getMessage());
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除收藏电影
	 */
	public void deleteMovieFavorite() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				BaseReturn http = null;
				if (!MyApplication.isAndroidServer) {
					// The two forms name the favorite differently: the stored favorite id with
					// "&", or movie.getId() with "?".
					http = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getMovieFavoriteUrl()+ "&movie_favorite_id=" + movie.getMovieFavoriteId(),null, "DELETE");
				} else {
					http = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getMovieFavoriteUrl()+ "?movie_favorite_id=" + movie.getId(),null, "DELETE");
				}
				if (http.getCode() == BaseReturn.SUCCESS) {
					// After a delete the stored favorite id is reset to 0.
					movie.setMovieFavoriteId(0);
					msg.what = DELETE_MOVIE_FAVORITE_SUCCESS;
				} else {
					msg.what = DELETE_MOVIE_FAVORITE_FAILURE;
					msg.getData().putString("message", http.getMessage());
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 删除电影
	 */
	public void deleteMovie() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				BaseReturn http = null;
				if (!MyApplication.isAndroidServer) {
					// "&" or "?" is chosen by server type, not by looking at the URL as getMovie
					// does.
					http = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getMovieUrl()+ "&movie_id=" + movieId, null,"DELETE");
				} else {
					http = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getMovieUrl()+ "?movie_id=" + movieId, null,"DELETE");
				}
				// The reload event is posted from this worker thread before the success message
				// reaches processMessage.
				if (http.getCode() == BaseReturn.SUCCESS) {
					msg.what = DELETE_MOVIE_SUCCESS;
					// 发出电影已删除的事件
					EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_RELOAD_MOVIELIST, ""));
				} else {
					msg.what = DELETE_MOVIE_FAILURE;
					msg.getData().putString("message", http.getMessage());
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
