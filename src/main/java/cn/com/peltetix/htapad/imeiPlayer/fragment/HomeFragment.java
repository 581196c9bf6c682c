/*
 * Builds the home screen: four grids (movies, records, music, photos), a push-message bar and a
 * NAS login label. QueryMovieListTask fetches one XML home page in the background, parses each
 * section into the fragment's lists, then copies the non-empty ones into the adapters on the UI
 * thread. NAS login posts a timestamp and a hash of timestamp plus password with OkHttp. The
 * outcome travels through a Handler to the UI thread. On success the returned token is saved in
 * preferences and handed to the photo adapter by refreshData.
 */
package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.NotificationItem;
import cn.com.peltetix.htapad.bean.SimpleMovie;
import cn.com.peltetix.htapad.event.OnAutoLoad;
import cn.com.peltetix.htapad.fragment.BaseEmptyFragment;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.adapter.MovieListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.MusicListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.PhotoListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;
import cn.com.peltetix.htapad.imeiPlayer.model.Photos;
import cn.com.peltetix.htapad.imeiPlayer.webHelper.AdcDownHelper;
import cn.com.peltetix.htapad.imeiPlayer.widget.NoScrollGridView;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.StringHelper;
import cn.com.peltetix.htapad.utils.VV8Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseEmptyFragment implements ReloadNotify {
	public boolean mClear = true;
	public final static String TAG = "MovieListFragment";

	public List<SimpleMovie> movielist = new ArrayList<SimpleMovie>();
	public List<SimpleMovie> recordlist = new ArrayList<SimpleMovie>();
	public List<MusicInfo> musiclist = new ArrayList<MusicInfo>();
	public List<Photos> photolist = new ArrayList<Photos>();

	public MovieListAdapter movieListAdapter;
	public MovieListAdapter recordListAdapter;
	public MusicListAdapter musicListAdapter;
	public PhotoListAdapter photoListAdapter;
	private NoScrollGridView gvMovieList;
	private NoScrollGridView gvRecordList;
	private NoScrollGridView gvMusicList;
	private NoScrollGridView gvPhotoList;

	private ProgressBar mProgressBar;

	public static final int DEFAULT_FOOTER_SELECTION = 0;

	private ImeiMainActivity mActivity;
	/**
	 * Message codes for the login Handler; NETWORK_ERROR goes in arg1 of a LOGIN_FAIL sent when
	 * the request itself fails, as distinct from a rejected password.
	 */
	private static final int NETWORK_ERROR = 111;// 声明一个静态常量，用来表示当前请求中断的状态码
	private static final int LOGIN_FAIL = 0x223a;// VV8账户登录失败
	private static final int LOGIN_OK = 0x223b;

	public TextView tvPushMessage;
	private OnAutoLoad mAutoLoadListener = null;

	/**
	 * Chooses the address nasLogin uses: true means the local server IP with the NAS port, false
	 * means internetIP.
	 */
	private boolean isTryConnectLocal = true;
	private boolean isLogin = false;
	private OkHttpClient okHttpClient;
	private Handler handler;
	public TextView tv_login;

	// --------------------------------------------------------------
	// Fragment Subroutines
	// --------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback simply reruns reload(), so an auto-load event re-fetches the whole home
		// page.
		mAutoLoadListener = new OnAutoLoad(new OnAutoLoad.OnAutoLoadCallBack() {
			@Override
			public void execute(final String result) {
				HomeFragment.this.reload();
			}
		});

		// Connect, read and write each time out after 5 seconds; a timeout reaches onFailure in
		// nasLogin as an IOException.
		okHttpClient = new OkHttpClient()
				.newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.writeTimeout(5, TimeUnit.SECONDS).build();

		// The no-argument Handler binds to the thread running onCreate, the main thread, so
		// handleMessage may touch views even though the OkHttp callbacks that send to it run on
		// worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case LOGIN_OK:
					tv_login.setText("已登录");
					refreshData();
					break;
				case LOGIN_FAIL:
					// After any failed login the next attempt goes back to the local address.
					isTryConnectLocal = true;
					tv_login.setText("马上登录");
					break;
				}
				super.handleMessage(message);
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ImeiMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_home, container, false);

		mProgressBar = (ProgressBar) layout.findViewById(R.id.progress);
		mProgressBar.setVisibility(View.INVISIBLE);

		tvPushMessage = (TextView) layout.findViewById(R.id.tv_push_message);

		gvMovieList = (NoScrollGridView) layout
				.findViewById(R.id.gv_home_movie_list);
		gvRecordList = (NoScrollGridView) layout
				.findViewById(R.id.gv_home_record_list);
		gvMusicList = (NoScrollGridView) layout.findViewById(R.id.gv_home_music);
		gvPhotoList = (NoScrollGridView) layout.findViewById(R.id.gv_home_photo);
		tv_login = (TextView) layout.findViewById(R.id.tv_login);

		// The adapters get the initial list objects; QueryMovieListTask later replaces the fields
		// with new lists, so onPostExecute copies into adapter.list rather than relying on these
		// references.
		movieListAdapter = new MovieListAdapter(getActivity()
				.getApplicationContext(), this.movielist);
		gvMovieList.setAdapter(movieListAdapter);
		gvMovieList.setHorizontalSpacing(10);
		gvMovieList.setVerticalSpacing(10);
		gvMovieList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, MovieActivity.class);
				intent.putExtra("movieId",movieListAdapter.getItem(position).getId());
				// Started from the activity with request code 256, so the result goes to the host
				// activity's onActivityResult, not this fragment's.
				mActivity.startActivityForResult(intent, 256);
			}
		});

		recordListAdapter = new MovieListAdapter(getActivity()
				.getApplicationContext(), this.recordlist);
		gvRecordList.setAdapter(recordListAdapter);
		gvRecordList.setHorizontalSpacing(10);
		gvRecordList.setVerticalSpacing(10);
		gvRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, MovieActivity.class);
				intent.putExtra("movieId",recordListAdapter.getItem(position).getId());
				mActivity.startActivityForResult(intent, 256);
			}
		});

		musicListAdapter = new MusicListAdapter(getActivity()
				.getApplicationContext(), this.musiclist);
		gvMusicList.setAdapter(musicListAdapter);
		gvMusicList.setHorizontalSpacing(10);
		gvMusicList.setVerticalSpacing(10);
		gvMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Plays the tapped song through AdcDownHelper by its song id, with the other
				// arguments fixed at 0, 0 and "0".
				AdcDownHelper.getPlayMusic(musicListAdapter.getItem(position)
						.getSongId(), 0, 0, "0");
				Toast.makeText(getActivity(), "开始播放...", Toast.LENGTH_SHORT).show();
			}
		});
		
		photoListAdapter = new PhotoListAdapter(getActivity()
				.getApplicationContext(), this.photolist);
		gvPhotoList.setAdapter(photoListAdapter);
		gvPhotoList.setHorizontalSpacing(10);
		gvPhotoList.setVerticalSpacing(10);
		gvPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// An empty saved pass key means the user has not logged in: show the prompt. Otherwise log
		// in automatically with the saved key.
		String pass = MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY,"");
		if(TextUtils.isEmpty(pass)){
			tv_login.setText("马上登录");
		}else{
			nasLogin(pass);
		}
		
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY,"");
				if(TextUtils.isEmpty(pass)){
					String ip = "";
					// Connected to the server: reuse its IP with the HTTP port swapped for the NAS
					// port. Otherwise fall back to internetIP. The login screen receives that
					// address as "ip".
					if (((BaseActivity) getActivity()).connectServer()) {
						ip = MyApplication.getInstance().serverIp.replace(
								Consts.HTTPPORT, Consts.NASPORT);
					} else {
						ip = internetIP;
					}
					Intent i = new Intent(getActivity(),NASLoginActivity.class);
					i.putExtra("ip", ip);
					getActivity().startActivityForResult(i, NASFragment.LOGIN_REQUEST);
				}else{
					nasLogin(pass);
				}
		
				
			}
		});

		// Starts the background fetch, then fills the push bar; both run on every view creation.
		reload();
		getNotiList();
		return layout;
	}

	@Override
	public void reload() {
		// Shows the main layout at once; the task fills the grids later, with the progress bar
		// visible meanwhile.
		new QueryMovieListTask().execute();
		mActivity.showLayoutMain();
	}

	@Override
	public void setPageNo(int pageNo) {
	}

	/** The host hands on the NAS login screen's result: log in with the password it saved. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		nasLogin(MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY, ""));
	}

	public static String internetIP = "";
	public static String connectIp = "";//用于获取c 端ip连接的时候
	
	/**
	 * 获取通知
	 */
	public void getNotiList() {
		// Each downloaded movie becomes one notification whose time is formatted "MM-dd HH:mm".
		// Only the first is displayed, and an empty list leaves the push bar as it was.
		List<NotificationItem> list = new ArrayList<NotificationItem>();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		List<Movie> lsMov = MyApplication.getInstance().getDownedMovie();
		for (Movie mov : lsMov) {
			NotificationItem item = new NotificationItem(mov.getName(), "影片《"
					+ mov.getName() + "》下载完成", sdf.format(mov.getDownloadDate()));
			list.add(item);
		}

		/**
		 * 取出第一条通知消息，显示在推送栏
		 */
		if (list.size() > 0) {
			String title = list.get(0).getNotifiTitle();
			// The content starts with the closing 》, so the three coloured runs read 影片《, then the
			// title, then 》下载完成：plus the time, e.g. 影片《X》下载完成：03-05 14:20.
			String content = "》下载完成：" + list.get(0).getNotiTime();

			tvPushMessage.setText(Html.fromHtml("<font color='#f92387' size=18>"
					+ "影片《" + "</font>"
					+ "<font color='#2962FF' size=20>" + title
					+ "</font>"
					+ "<font color='#f92387' size=18>" + content + "</font>"));
		}
	}

	private void nasLogin(String passwd) {

		// Sets the shared static connectIp from isTryConnectLocal before building the URL.
		if (isTryConnectLocal) {
			String ip = MyApplication.getInstance().serverIp;
			connectIp = ip.replace(Consts.HTTPPORT, Consts.NASPORT);
		} else {
			connectIp = internetIP;
		}
		Calendar calendar = Calendar.getInstance();
		long itime = calendar.getTimeInMillis();
		// The current time in milliseconds is sent as "time", and sign_key is MD5Helper of that
		// string followed by the password. For time "123" and password "abc" the input is
		// "123abc", so the password never travels in the form.
		String stime = String.valueOf(itime);
		String url = "http://" + connectIp + NASFragment.NAS_LOGIN_URL;
		RequestBody body = new FormBody.Builder().add("time", stime)
				.add("sign_key", VV8Utils.MD5Helper(stime + passwd)).build();
		Request request = new Request.Builder().url(url).post(body).build();
		// enqueue returns at once; both callbacks run on an OkHttp thread and report only through
		// the Handler.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "login e:" + e.toString());
				Message msg = Message.obtain();
				msg.what = LOGIN_FAIL;
				msg.arg1 = NETWORK_ERROR;
				handler.sendMessage(msg);
				Log.d(TAG, "send key Fail");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String res = response.body().string();
				// the response carries the login token, so it is not logged
				Log.d(TAG, "login");
				try {
					JSONObject jsonObject = new JSONObject(res);
					int result = jsonObject.getInt("result");
					// "message" is optional; a missing key is swallowed and leaves it empty.
					String message ="";
					try {
						 message = jsonObject.getString("message");
					} catch (Exception e) {
					}
					
					// result 0: the token is stored under "token", and LOGIN_OK makes the UI
					// thread run refreshData, which hands it to the photo adapter. Any other
					// result clears the saved pass key, so the next view creation shows the login
					// prompt instead of retrying.
					if (result == 0) {

						String token = jsonObject.getString("token");
						SharedPreferences.Editor editor = MyApplication.getInstance().mPref.edit();
						editor.putString("token", token);
						editor.commit();

						Message msg = Message.obtain();
						msg.what = LOGIN_OK;
						handler.sendMessage(msg);
					} else {
						SharedPreferences.Editor editor = MyApplication.getInstance().mPref.edit();
						editor.putString(NASFragment.NASUSER_PASSKEY, "");
						editor.commit();
						Message msg = Message.obtain();
						msg.what = LOGIN_FAIL;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_FAIL);
				}

			}
		});

	}
	
	/**
	 * Sets the label from whether a pass key is saved, then passes the stored token (empty if
	 * none) to the photo adapter and redraws it.
	 */
	public void refreshData(){
		String pass = MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY,"");
		if(TextUtils.isEmpty(pass)){
			tv_login.setText("马上登录");
		}else{
			tv_login.setText("已登录");
		}
		photoListAdapter.token = MyApplication.getInstance().mPref.getString("token","");
		photoListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * onPreExecute shows the progress bar, doInBackground fetches and parses off the UI thread,
	 * and onPostExecute updates the grids and hides the bar.
	 */
	class QueryMovieListTask extends AsyncTask<Void, Void, BaseReturn> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseReturn doInBackground(Void... params) {
			// Without a server connection the task returns a SUCCESS result with no data; the
			// lists stay as they were and the grids keep their items.
			boolean success = mActivity.connectServer();
			BaseReturn baseReturn = new BaseReturn(BaseReturn.SUCCESS);
			if (!success) {
				return baseReturn;
			}

			String homeUrl = "";
			try {
				// Any exception while reading the home URL leaves it empty, and the task returns
				// without a request.
				homeUrl = MyApplication.getInstance().guide.getHomeUrl() + "";
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (StringHelper.isEmpty(homeUrl)) {
				return baseReturn;
			}

			baseReturn = XMLDataGetter.doGetHttpRequest(homeUrl);

			if (baseReturn.getCode() == BaseReturn.SUCCESS) {
				try {
					// Each section is parsed on its own, so one failing does not stop the others.
					// Because the list is cleared first, a failed parse leaves that field empty,
					// and onPostExecute then skips that grid.
					movielist.clear();
					movielist = MyApplication.getInstance().xmlParser
							.parserRecordList(baseReturn, "simple_movie");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					recordlist.clear();
					recordlist = MyApplication.getInstance().xmlParser
							.parserRecordList(baseReturn, "simple_record");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					musiclist.clear();
					musiclist = MyApplication.getInstance().xmlParser
							.parserMusicList(baseReturn, "simple_music");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					photolist.clear();
					photolist = MyApplication.getInstance().xmlParser.parserPhotoList(baseReturn, "simple_photo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return baseReturn;
		}

		@Override
		protected void onPostExecute(BaseReturn result) {
			// Only a non-empty section replaces a grid's contents. An empty or failed section
			// keeps whatever that grid already showed.
			if(movielist.size()>0){
				movieListAdapter.list.clear();
				movieListAdapter.list.addAll(movielist);
				movieListAdapter.notifyDataSetChanged();
			}
			
			if(recordlist.size()>0){
				recordListAdapter.list.clear();
				recordListAdapter.list.addAll(recordlist);
				recordListAdapter.notifyDataSetChanged();
			}
			
			if(musiclist.size()>0){
				musicListAdapter.list.clear();
				musicListAdapter.list.addAll(musiclist);
				musicListAdapter.notifyDataSetChanged();
			}
			
			if(photolist.size()>0){
				photoListAdapter.list.clear();
				photoListAdapter.list.addAll(photolist);
				photoListAdapter.notifyDataSetChanged();
			}
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

}
