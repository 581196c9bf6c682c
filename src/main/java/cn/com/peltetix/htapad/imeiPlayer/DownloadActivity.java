/*
 * Hosts the movie download list: onCreate inflates the movie layout, wires the back button to
 * close the screen, and places a MovieDownloadListFragment into layoutMain in one fragment
 * transaction. It also stores itself in the static mActivity field, so code without a reference to
 * it can reach the instance.
 */
package cn.com.peltetix.htapad.imeiPlayer;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.fragment.MovieDownloadListFragment;

public class DownloadActivity extends BaseActivity  {

    public static final String TAG = "DownloadActivity";
    private MovieDownloadListFragment movieDownloadListFragment;
	//----------------------------------------------------------------
    //-----------自定义变量
    public ImageButton btBack;

    private Fragment currentFragment;
    private FragmentManager fragmentManager;

	//点击传递过来的电影Id
	public Integer movieId;

	public Movie movie;

	//电影文件状态
    static final Integer FILE_STATUS_DOWNLOAD = 0;
	static final Integer FILE_STATUS_FINISH = 1;
	static final Integer FILE_STATUS_PREPARE = 2;

	//文件当前状态
	public Integer status;
	//----------------------------------------------------------------

    public static DownloadActivity mActivity = null;

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The layout is set before super.onCreate, which finds layoutMain and the other shared
    	// views in it.
    	super.setContentView(R.layout.activity_movie); // 电影页面
        super.onCreate(savedInstanceState);
        // Each onCreate overwrites this static reference, so it points at the most recently
        // created instance.
        DownloadActivity.mActivity = this;
        
        btBack = (ImageButton) findViewById(R.id.bt_downlist_back);
        btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadActivity.this.finish();
			}
		});

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        movieDownloadListFragment = new MovieDownloadListFragment();
        // The fragment goes into the layoutMain container under tag "0", the tag findFragmentByTag
        // would use to look it up.
        ft.add(R.id.layoutMain, movieDownloadListFragment, "0");
        ft.show(movieDownloadListFragment);
        // commitAllowingStateLoss lets the commit run even after the activity's state has been
        // saved, but then the added fragment may be missing if the activity is later restored from
        // that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
	    finish();
    }

}
