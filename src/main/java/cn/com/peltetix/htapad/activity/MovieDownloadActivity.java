/*
 * Shows one movie's details and lets the user add or cancel a download task for it. onCreate adds
 * the detail fragment, reads movieId and status from the intent extras and calls getMovie.
 * getMovie, addDownloadTask and deleteDownloadTask each run one HTTP request on a new thread,
 * write the shared fields movie, bigPosterBitmap or status, and post a result code to handler.
 * processMessage then switches between the loading, error and main layouts, closes dialogs,
 * refreshes the fragment and shows a toast.
 */
package cn.com.peltetix.htapad.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.fragment.MovieDownloadDetailFragment;
import cn.com.peltetix.htapad.http.ImageDataGet;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.utils.StringHelper;

/**
 * 电影详细
 */
public class MovieDownloadActivity extends BaseActivity {

	/**
	 * 类标识
	 */
	public static final String TAG 							= "MovieDownloadActivity";
	
	/**
	 * 下载状态
	 */
	static final Integer FILE_STATUS_DOWNLOAD				= 0;

	/**
	 * 下载状态
	 */
	static final Integer FILE_STATUS_FINISH					= 1;

	/**
	 * 下载状态
	 */
	static final Integer FILE_STATUS_PREPARE				= 2;
	
	/**
	 * The open screen, null once it is destroyed.
	 */
	public static MovieDownloadActivity mActivity 			= null;

	/**
	 * Fragment 
	 */
	private MovieDownloadDetailFragment movieDownloadDetailFragment;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;

	/**
	 * 电影下载状态
	 */
	public Integer movieId, status;
	
	/**
	 * 电影
	 */
	public Movie movie;

	/**
	 * 大海报
	 */
	public Bitmap bigPosterBitmap;

	/**
	 * GET_MOVIE_SUCCESS
	 */
	private static final int GET_MOVIE_SUCCESS 				= 3000;
	
	/**
	 * GET_MOVIE_FAILURE
	 */
	private static final int GET_MOVIE_FAILURE 				= 3001;
	
	/**
	 * ADD_MOVIE_DOWNLOAD_SUCCESS
	 */
	private static final int ADD_MOVIE_DOWNLOAD_SUCCESS 	= 3004;
	
	/**
	 * ADD_MOVIE_DOWNLOAD_FAILURE
	 */
	private static final int ADD_MOVIE_DOWNLOAD_FAILURE 	= 3005;
	
	/**
	 * DELETE_MOVIE_DOWNLOAD_SUCCESS
	 */
	private static final int DELETE_MOVIE_DOWNLOAD_SUCCESS 	= 3006;
	
	/**
	 * DELETE_MOVIE_DOWNLOAD_FAILURE
	 */
	private static final int DELETE_MOVIE_DOWNLOAD_FAILURE 	= 3007;
	
	/**
	 * 操作消息
	 */
	@Override
	protected void processMessage(Message msg) {
		
		// Codes 3000 and 3001 answer getMovie, 3004 and 3005 answer addDownloadTask, and 3006 and
		// 3007 answer deleteDownloadTask; other codes fall through to the base class.
		switch (msg.what) {

			// This code is posted only after movie, and the poster when it has a hash, have been
			// set, so the fragment is refreshed with loaded data.
			case GET_MOVIE_SUCCESS:
				//显示
				movieDownloadDetailFragment.displayMovieDetail();
				//显示
				layoutWaitLoading.setVisibility(View.GONE);
				layoutError.setVisibility(View.GONE);
				layoutMain.setVisibility(View.VISIBLE);
				break;
				
			// The error layout holds btnTryAgain, whose listener calls getMovie again while movie
			// is still null.
			case GET_MOVIE_FAILURE:
				layoutWaitLoading.setVisibility(View.GONE);	
				layoutError.setVisibility(View.VISIBLE);
				layoutMain.setVisibility(View.GONE);
				break;
				
			// Each dialog is dismissed only when its field is set; the same closing is done for
			// all four add and delete outcomes.
			case ADD_MOVIE_DOWNLOAD_SUCCESS:
				//选择关闭
				if (confirmDialog != null)
					confirmDialog.dismiss();
				//阻塞关闭
				if (m_confirmDialog != null)
					m_confirmDialog.dismiss();				
				//显示大圆点
				movieDownloadDetailFragment.displayMovieDownload();
				//显示
				showToast("添加下载电影任务成功", Toast.LENGTH_SHORT);				
				break;
				
			case ADD_MOVIE_DOWNLOAD_FAILURE:
				//选择关闭
				if (confirmDialog != null)
					confirmDialog.dismiss();
				//阻塞关闭
				if (m_confirmDialog != null)
					m_confirmDialog.dismiss();				
				//显示
				showToast("添加下载电影任务失败[" + msg.getData().getString("message") + "]", Toast.LENGTH_LONG);
				break;
				
			case DELETE_MOVIE_DOWNLOAD_SUCCESS:
				//选择关闭
				if (confirmDialog != null)
					confirmDialog.dismiss();
				//阻塞关闭
				if (m_confirmDialog != null)
					m_confirmDialog.dismiss();				
				//显示大圆点
				movieDownloadDetailFragment.displayMovieDownload();
				//显示
				showToast("取消下载电影任务成功", Toast.LENGTH_SHORT);		
				break;
				
			case DELETE_MOVIE_DOWNLOAD_FAILURE:
				//选择关闭
				if (confirmDialog != null)
					confirmDialog.dismiss();
				//阻塞关闭
				if (m_confirmDialog != null)
					m_confirmDialog.dismiss();				
				//显示
				showToast("取消下载电影任务失败[" + msg.getData().getString("message") + "]", Toast.LENGTH_LONG);				
				break;
		}

		// Runs after the switch for every code, including the ones handled above.
		super.processMessage(msg);
	}	
	
	/**
	 * 创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; btnTryAgain and the loading, error and main
		// layouts used in this class are fields of the base class.
		super.setContentView(R.layout.activity_movie);
		super.onCreate(savedInstanceState);
		// Static handle to the newest instance, let go in onDestroy; the worker threads below call
		// connectServer on their own screen.
		mActivity = this;

		//重试点击事件
		btnTryAgain.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Retrying only reloads while no movie is held; once one has loaded, the button
				// does nothing.
				if (MovieDownloadActivity.this.movie == null)
					getMovie();
			}
		});

		//初始化
		fragmentManager = getFragmentManager();
		movieDownloadDetailFragment = new MovieDownloadDetailFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The detail fragment is placed in the layoutMain container, which stays hidden until
		// GET_MOVIE_SUCCESS arrives.
		ft.add(R.id.layoutMain, movieDownloadDetailFragment);
		currentFragment = movieDownloadDetailFragment;
		ft.commitAllowingStateLoss();			
		// Expects the starting intent to carry Integer extras named movieId and status; the casts
		// fail on any other type.
		this.movieId = (Integer)getIntent().getExtras().get("movieId");
		this.status = (Integer)getIntent().getExtras().get("status");
		//获取电影详细
		getMovie();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of the static handle, so the closed screen, its views and poster can be freed.
		mActivity = null;
	}

	/**
	 * 获取电影详细
	 */
	public void getMovie() {
		
		// Only the loading layout is visible while the request runs; one of the two result codes
		// replaces it.
		layoutWaitLoading.setVisibility(View.VISIBLE);	
		layoutError.setVisibility(View.GONE);
		layoutMain.setVisibility(View.GONE);
		new Thread() {		
			
			public void run() {
				StringBuffer urlSB = new StringBuffer();
		        // connectServer picks the guide's local URL or the internet URL. For example, a
		        // base with no "?" like .../movie becomes .../movie?movie_id=7&sn=<sn>, while a
		        // base that has a query gets "&movie_id=7&sn=<sn>".
		        if(connectServer()){
		        	urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieUrl());
		        }else{
		        	urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieUrl());
		        }
				if (urlSB.indexOf("?") == -1) 
					urlSB.append("?");
				else 
					urlSB.append("&");
				urlSB.append("movie_id=" + movieId);
				urlSB.append("&sn=").append(MyApplication.getInstance().getSn());
				//获取电影详细
				BaseReturn result = XMLDataGetter.doGetHttpRequest(urlSB.toString());
				// On success parserMovie is called on the result before getOtherObject is read and
				// cast to Movie.
				if (result.getCode() == BaseReturn.SUCCESS) {				
					MyApplication.getInstance().xmlParser.parserMovie(result);
					//设置电影内容
					movie = (Movie)result.getOtherObject();
					//获取大海报
					if (!StringHelper.isEmpty(movie.getBigPosterHash()))
						bigPosterBitmap = ImageDataGet.returnBitMap(movie.getBigPoster(), movie.getBigPosterHash());
					//显示电影详细
					handler.sendEmptyMessage(GET_MOVIE_SUCCESS);					  					
				} else {
					// The server message is bundled, but the GET_MOVIE_FAILURE branch does not
					// read it.
					Message msg = new Message();
				    msg.what = GET_MOVIE_FAILURE;
				    msg.getData().putString("message", result.getMessage());
				    handler.sendMessage(msg);
				}    
			}
			
		}.start();
	}

	/**
	 * 添加电影下载任务
	 */
	public void addDownloadTask() {

		new Thread() {
			
			public void run() {
				
				//添加电影下载任务
				StringBuffer data = new StringBuffer();
				// The body is a form field "xml=" whose value is an XML document declaring gbk
				// encoding and carrying only movie_id.
				data.append("xml=<?xml version=\"1.0\" encoding=\"gbk\" ?>");
				data.append("<movie_download>");
				data.append("<movie_id>" + movieId + "</movie_id>");
				data.append("</movie_download>");
				Message msg = new Message();

				BaseReturn result = null;
				StringBuffer urlSB = new StringBuffer();
				// There are two request shapes. For a server that is not Android the XML is POSTed to
				// the download URL with sn in the query. On an Android server it is a GET to the
				// guide URL with movie_id, with no sn and "?" appended unconditionally.
				if(!MyApplication.isAndroidServer){
					if(connectServer()){
						urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieDownloadUrl());
					}else{
						urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieDownloadUrl());
					}
				    if (urlSB.indexOf("?") == -1) 
				    	urlSB.append("?");
				    else 
				    	urlSB.append("&");
					urlSB.append("sn=").append(MyApplication.getInstance().getSn());
			    	result = XMLDataGetter.doHttpRequest(urlSB.toString(), data.toString(), "POST");
				}else{
					// connectServer is not consulted on this branch; the guide URL is used
					// directly.
					urlSB.append(MyApplication.getInstance().guide.getMovieDownloadUrl()+"?movie_id="+movieId);
					result = XMLDataGetter.doGetHttpRequest(urlSB.toString());
				}
								
				// status becomes FILE_STATUS_DOWNLOAD (0) on the worker thread before the success
				// message is posted; on failure status is left unchanged.
				if(result.getCode() == BaseReturn.SUCCESS) {				
					//设置状态
					status = FILE_STATUS_DOWNLOAD;
				    msg.what = ADD_MOVIE_DOWNLOAD_SUCCESS;			 
				} else {				
				    msg.what = ADD_MOVIE_DOWNLOAD_FAILURE;
				    msg.getData().putString("message", result.getMessage());
				}
				handler.sendMessage(msg);
			}
			
		}.start();
	}
	
	/**
	 * 删除电影下载任务
	 */
	public void deleteDownloadTask() {

		new Thread() {
			
			public void run() {
				StringBuffer urlSB = new StringBuffer();
		        if(connectServer()){
		        	urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieDownloadUrl());
		        }else{
		        	urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieDownloadUrl());
		        }
				if (urlSB.indexOf("?") == -1)
					urlSB.append("?");
				else 
					urlSB.append("&");
				urlSB.append("movie_id=").append(movieId);
				urlSB.append("&sn=").append(MyApplication.getInstance().getSn());
				
				Message msg = new Message();
				// A DELETE with no body, identified by movie_id and sn in the query; success sets
				// status to FILE_STATUS_PREPARE (2) before the message is posted.
				BaseReturn result = XMLDataGetter.doHttpRequest(urlSB.toString(), null, "DELETE");			
				if(result.getCode() == BaseReturn.SUCCESS) {				
					//设置状态
					status = FILE_STATUS_PREPARE;
				    msg.what = DELETE_MOVIE_DOWNLOAD_SUCCESS;			 
				} else {				
				    msg.what = DELETE_MOVIE_DOWNLOAD_FAILURE;
				    msg.getData().putString("message", result.getMessage());
				}
				handler.sendMessage(msg);
			}
			
		}.start();			
	}
	

}
