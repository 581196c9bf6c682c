/*
 * Runs the main screen. A footer of tabs switches among movie, favorite, notification, play-log
 * and download fragments, which share one container and are found again by numeric tags; the
 * remote-control tab opens a PlayConsole popup instead. Play status is polled through checkTask at
 * start, on each StatusService broadcast via MsgReceiver, and from the remote tab. The result sets
 * the remote badge through the local handler and is passed to the console. The static
 * htMainActivity lets PushHandler deliver server-search results and push events, which reload the
 * footer, the notification list and the tab contents.
 */
package cn.com.peltetix.htapad.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.p2p.Lspi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltetix.htapad.Handler.PushHandler;
import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.event.Notify;
import cn.com.peltetix.htapad.fragment.FooterFragment;
import cn.com.peltetix.htapad.fragment.MovieDownloadListFragment;
import cn.com.peltetix.htapad.fragment.MovieFavoriteListFragment;
import cn.com.peltetix.htapad.fragment.MovieListFragment;
import cn.com.peltetix.htapad.fragment.NotificationFragment;
import cn.com.peltetix.htapad.fragment.PlayTaskLogFragment;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.http.XMLDataParser;
import cn.com.peltetix.htapad.notify.OnFooterItemClick;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.service.StatusService;
import cn.com.peltetix.htapad.utils.StringHelper;
import cn.com.peltetix.htapad.widget.PlayConsole;

public class HtMainActivity extends BaseActivity implements OnFooterItemClick, Notify {

    public static final String TAG = "HtMainActivity";
    /**
     * Set in onCreate; PushHandler and checkTask reach this screen through it.
     */
    public static HtMainActivity htMainActivity = null;
    /**
     * Last search text, captured only when the search box loses focus.
     */
    String mSearch;

    private FooterFragment footerFragment;
    private MovieListFragment movieListFragment;
    private MovieDownloadListFragment movieDownloadListFragment;
    private NotificationFragment notificationFragment;
    private MovieFavoriteListFragment movieFavoriteListFragment;

    private FragmentManager fragmentManager;

    private Intent mIntent;
    private MsgReceiver msgReceiver;
    public XMLDataParser xmlParser;


    public ImageView btnMenu;
    ImageButton mConfig, mRefresh;
    TextView mTips;
    public RelativeLayout layoutTop;

    PlayConsole console;
    SearchView mSearchView;

    /**
     * Handler codes: REQUEST_CHECK_STATUS runs a status check, while REQUEST_PLAY and REQUEST_STOP set
     * the badge on the footer item.
     */
    static final int REQUEST_DURATION = 1;
    public static final int REQUEST_CHECK_STATUS = 3;
    public static final int REQUEST_PLAY = 5;
    public static final int REQUEST_STOP = 7;
    /**
     * Created with the activity, so it is bound to the main looper; status results and broadcasts
     * change the footer views only through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CHECK_STATUS:
                    HtMainActivity.this.checkPlayStatus();
                    break;
                case REQUEST_PLAY:
                    // Item 4 of the footer list matches remotePosition in onFooterItemClick. A
                    // count of 1 marks playback as active or paused, and 0 clears the mark.
                    footerFragment.mFooterAdapter.footerList.get(4).setMsgCount(1);
                    footerFragment.mFooterAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_STOP:
                    footerFragment.mFooterAdapter.footerList.get(4).setMsgCount(0);
                    footerFragment.mFooterAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            // Network work runs in doInBackground; onPostExecute turns the result into a Bundle
            // for the console.
            new AsyncTask<Void, Void, BaseReturn>() {
                @Override
                protected BaseReturn doInBackground(Void... params) {
                    BaseReturn baseReturn;
                    // Without a server connection no request is made and a bare SUCCESS result is
                    // returned. onPostExecute then still reports running=true, adding status
                    // fields only if that result carries a Status object.
                    if (!htMainActivity.connectServer()) {
                        baseReturn = new BaseReturn(BaseReturn.SUCCESS);
                    } else {

                        StringBuilder url = new StringBuilder(MyApplication.getInstance()
                                .guide.getStatusUrl());
                        // The status id is appended only when the server is not an Android server.
                        // For example, a playerId of 7 adds &ewatch_status_id=7 to the guide's
                        // status URL.
                        if (!MyApplication.isAndroidServer) {
                            url.append("&ewatch_status_id=").append(
                                    MyApplication.getInstance().playerId);
                        }
                        baseReturn = XMLDataGetter.doGetHttpRequest(url.toString());
                        // Only a successful response goes to parserStatus; onPostExecute then
                        // reads the Status through getOtherObject.
                        if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                            MyApplication.getInstance().xmlParser.parserStatus(baseReturn);
                        }
                    }
                    return baseReturn;
                }

                protected void onPostExecute(BaseReturn baseReturn) {
                    Bundle bundle = new Bundle();
                    // Any code other than SUCCESS is reported as running=false with no other keys.
                    if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                        bundle.putBoolean("running", true);
                        cn.com.peltetix.htapad.bean.Status status = (cn.com.peltetix.htapad.bean.Status) baseReturn.getOtherObject();
                        if (status != null && status.getPlayStatus() != null) {
                            // Play status 0 is idle, 1 playing and 2 pausing. Every value other
                            // than 0, unknown ones included, sends REQUEST_PLAY. For example,
                            // status 2 sets pausing=true and sets the badge count to 1.
                            boolean idle = status.getPlayStatus() == 0;
                            boolean playing = status.getPlayStatus() == 1;
                            boolean pausing = status.getPlayStatus() == 2;
                            if (idle) {
                                Message msg = new Message();
                                msg.what = REQUEST_STOP;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = REQUEST_PLAY;
                                handler.sendMessage(msg);
                            }
                            bundle.putBoolean("idle", idle);
                            bundle.putBoolean("playing", playing);
                            bundle.putBoolean("pausing", pausing);
                            bundle.putSerializable("status", status);
                            // position is added only when the server sent one, so readers of the
                            // bundle must cope with it being absent.
                            if (status.getPlayPosition() != null)
                                bundle.putInt("position", status.getPlayPosition());
                        }
                    } else {
                        bundle.putBoolean("running", false);
                    }
                    // The console gets the bundle in every case, even when no Status came back.
                    console.onNotify(TAG, bundle);
                }
            }.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // these views inflated.
        super.setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        htMainActivity = this;
        console = new PlayConsole(this);
        console.setOutsideTouchable(true);
        //设置Dismiss监听器。
        console.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                console.stopCheckService();
            }
        });
        MyApplication.getInstance().mainActivity = this;
        xmlParser = XMLDataParser.getXmlParser();
        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        mSearchView = (SearchView) findViewById(R.id.search);
        // The SearchView's inner text field has no public id, so the framework id is looked up by
        // name in order to make the query text white.
        int id = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        final TextView textView = (TextView) mSearchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        mSearchView.setOnQueryTextListener(searchListener);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mSearch = textView.getText().toString();
                }
            }
        });
        mSearchView.setOnCloseListener(searchCloseListener);
        // Tapping anywhere on the view expands it, not only its icon.
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setIconified(false);
            }
        });
        mConfig = (ImageButton) findViewById(R.id.config);
        mRefresh = (ImageButton) findViewById(R.id.refresh);

        mTips = (TextView) findViewById(R.id.tips);

        // On phones, as BaseActivity's isMobile decides, phone icons and 16sp query text are used.
        if (super.isMobile()) {
            mConfig.setImageResource(R.drawable.m_config);
            mRefresh.setImageResource(R.drawable.m_refresh);
            textView.setTextSize(16);
        }

        mConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(htMainActivity, ConfigActivity.class);
                htMainActivity.startActivity(intent);
            }
        });
        mRefresh.setOnClickListener(refreshClickListener);

        fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // 电影列表fragment
        movieListFragment = new MovieListFragment();
        // Tags are footer positions; onFooterItemClick and searchServerSuccess find fragments by
        // these strings, so changing a tag breaks tab switching.
        ft.add(R.id.layoutMain, movieListFragment, "0");
        ft.show(movieListFragment);

        //喜欢的影片
        movieFavoriteListFragment = new MovieFavoriteListFragment();
        // The tag comes from FAV_PAGE_INDEX. It has to equal the favorite footer position (1) for
        // the tab to be shown and reloaded.
        ft.add(R.id.layoutMain, movieFavoriteListFragment, "" + MovieFavoriteListFragment.FAV_PAGE_INDEX);
        ft.hide(movieFavoriteListFragment);

        // 消息列表fragment
        notificationFragment = new NotificationFragment();
        ft.add(R.id.layoutMain, notificationFragment, "3");
        ft.hide(notificationFragment);

        // 播放任务日志fragment
        PlayTaskLogFragment playTaskLogFragment = new PlayTaskLogFragment();
        ft.add(R.id.layoutMain, playTaskLogFragment, "6");
        ft.hide(playTaskLogFragment);

        // 下载列表fragment
        movieDownloadListFragment = new MovieDownloadListFragment();
        ft.add(R.id.layoutMain, movieDownloadListFragment, "2");
        ft.hide(movieDownloadListFragment);

        // With no server connection, or with pushed movies waiting, the screen opens on the
        // download tab instead of the movie list, with search hidden.
        if (!super.connectServer() || MyApplication.getInstance().getPushMovie().size() > 0) {
            ft.hide(movieListFragment);
            ft.show(movieDownloadListFragment);
            MyApplication.getInstance().setSelectedFooterMenu(2);
            mSearchView.setVisibility(View.INVISIBLE);
        }
        // When offline, the tips text and the refresh button appear; refresh starts a new server
        // search.
        if (!super.connectServer()) {
            MyApplication.getInstance().setSelectedFooterMenu(2);
            mTips.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.VISIBLE);
        }
        footerFragment = FooterFragment.createInstance(0);
        ft.add(R.id.layoutFooter, footerFragment);
        ft.show(footerFragment);

        ft.commitAllowingStateLoss();
        Log.d(TAG, "主Activity创建完毕！");

        // Kept in a field because onDestroy stops the service with this same intent.
        mIntent = new Intent(this, StatusService.class);
        this.startService(mIntent);
        // First status check, so the remote badge is correct before any broadcast arrives.
        checkPlayStatus();

        //动态注册广播
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StatusService.ACTION);
        // The service's broadcast triggers REQUEST_CHECK_STATUS. Unregistered in
        // onDestroy.
        registerReceiver(msgReceiver, intentFilter);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != movieListFragment) {
            movieListFragment.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Brand code 601 gives m_im_logo, while 500 and every other code give imovie; a
            // failure is only logged.
            if (MyApplication.getInstance().guide.getBrandCode() == 601) {
                btnMenu.setBackgroundResource(R.drawable.m_im_logo);
            } else if (MyApplication.getInstance().guide.getBrandCode() == 500) {
                btnMenu.setBackgroundResource(R.drawable.imovie);
            } else {
                btnMenu.setBackgroundResource(R.drawable.imovie);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Calls checkTask.run() on a background thread. run only starts the inner AsyncTask, whose
     * onPostExecute delivers the result. It is called from onCreate, from the handler's
     * REQUEST_CHECK_STATUS, from the remote tab and on result 0x100.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkPlayStatus() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                checkTask.run();

                return null;
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCoderequestCode=" + requestCode);
        // Request and result both 0x100 reopen the remote console with a fresh status check. Any
        // other result from 0 to 3 selects that footer tab; for example, result 2 selects the
        // download list.
        if (requestCode == 0x100 && resultCode == 0x100) {
            checkPlayStatus();
            console = new PlayConsole(this);
            // The popup is anchored to the focused view at the bottom center.
            console.showAtLocation(this.getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("enable", true);
            onNotify(TAG, bundle);
        } else {
            if (resultCode >= 0 && resultCode < 4) {
                footerFragment.select(resultCode);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown stops StatusService, drops the receiver, kills pending scheduled tasks and
        // releases Lspi. It then ends the whole process with System.exit(0).
        super.onDestroy();
        stopService(mIntent);
        unregisterReceiver(msgReceiver);
        MyApplication.getInstance().scheduledThreadPoolExecutor.shutdownNow();
        Lspi.fini();
        System.exit(0);
    }

    @Override
    public void onFooterItemClick(int position) {
        //影片列表
        int movieListPosition = 0;
        //喜欢影片下标
        int favoriteListPosition = 1;
        //下载影片下标
        int downloadListPosition = 2;
        //遥控器下标
        int remotePosition = 4;
        // Position 4 never switches fragments; it runs a status check and opens a new console
        // popup.
        if (position == remotePosition) {
            checkPlayStatus();
            console = new PlayConsole(this);
            console.showAtLocation(this.getCurrentFocus(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // Positions 0 to 3 switch tabs by scanning tags 0 to 6. The fragment tagged with the
            // position is shown only if it implements ReloadNotify, and every other fragment found
            // is hidden. For position 3, the fragment tagged "3" is shown and search is hidden.
            if (position >= 0 && position < 5) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (int i = 0; i < 7; i++) {
                    Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(i));
                    if (null != fragment) {
                        if (i == position && fragment instanceof ReloadNotify) {
                            ft.show(fragment);
                            // Favorites restart at page 1 and reload each time that tab is opened.
                            if (i == favoriteListPosition) {
                                ReloadNotify rlNotify = (ReloadNotify) fragment;
                                rlNotify.setPageNo(1);
                                rlNotify.reload();
                            }
                            // With pushed movies waiting, opening the download tab calls
                            // displayFinish on it.
                            if (i == downloadListPosition && MyApplication.getInstance().getPushMovie().size() > 0) {
                                movieDownloadListFragment.displayFinish();
                            }
                            if (i == movieListPosition) {
                                mSearchView.setVisibility(View.VISIBLE);
                            } else {
                                mSearchView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ft.hide(fragment);
                        }
                    }
                }
                ft.commitAllowingStateLoss();
            }
            // Leaving the download tab while the flag is set clears the pushed-movie list, reloads
            // the footer and resets the flag, so this runs once until the flag is set again.
            if (MyApplication.getInstance().getDownloadFragmentClickFlag()) {
                if (position != downloadListPosition) {
                    MyApplication.getInstance().clearPushMovie();
                    reloadFooter();
                    if (movieDownloadListFragment.isFinishChecked()) {
                        movieDownloadListFragment.displayFinish();
                    }
                    MyApplication.getInstance().setDownloadFragmentClickFlag(false);
                }
            }
        }
    }


    /**
     * Rebuilds the footer and, when isFinishChecked is true, calls displayFinish so the download
     * list matches it.
     */
    public void reloadFooter() {
        footerFragment.reload();
        if (movieDownloadListFragment.isFinishChecked()) {
            movieDownloadListFragment.displayFinish();
        }
    }

    /**
     * Reloads notificationFragment; PushHandler calls it together with reloadFooter on a push.
     */
    public void reloadDownList() {
        notificationFragment.reload();
    }

    /**
     * Reached through PushHandler when a server search fails; it only shows a toast and leaves the
     * offline layout in place.
     */
    public void searchServerFailure() {
        showToast("目前不在主机局域网内,只能管理公网影库", Toast.LENGTH_SHORT);
    }

    /**
     * Reached through PushHandler when a server search succeeds. It switches to the movie tab,
     * reloads the footer and restarts tags 0 to 3 at page 1. It then replaces the offline tips and
     * refresh button with config and search.
     */
    public void searchServerSuccess() {
        showToast("连接服务器成功,重新加载", Toast.LENGTH_SHORT);
        onFooterItemClick(0);
        footerFragment.select(0);
        reloadFooter();
        final int tabCount = 4;
        // Only tags below 4 are reloaded, so the play-log fragment under tag 6 keeps its state.
        for (int pos = 0; pos < tabCount; pos++) {
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(pos));
            if (null != fragment) {
                if (fragment instanceof ReloadNotify) {
                    ReloadNotify rlNotify = (ReloadNotify) fragment;
                    rlNotify.setPageNo(1);
                    rlNotify.reload();
                }
            }
        }
        mRefresh.setVisibility(View.GONE);
        mTips.setVisibility(View.GONE);
        mConfig.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotify(String tag, Bundle bundle) {
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Only an emptied box triggers a reload, with the condition cleared; other text waits
            // for submit.
            if (StringHelper.isEmpty(s)) {
                movieListFragment.mClear = true;
                movieListFragment.setMovieConditionSearch("");
                movieListFragment.reload();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Submit applies the query, reloads, hides the keyboard and clears focus. Clearing
            // focus also stores the text in mSearch through the focus listener.
            if (mSearchView != null) {
                movieListFragment.setMovieConditionSearch(s);
                movieListFragment.reload();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                mSearchView.clearFocus();
            }
            return true;
        }
    };

    SearchView.OnCloseListener searchCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            movieListFragment.setMovieConditionSearch("");
            movieListFragment.reload();
            // Returning false lets SearchView run its default close, clearing and collapsing the
            // field, after the search condition has been reset.
            return false;
        }
    };

    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap starts a new thread. Its result goes back through the app's PushHandler,
            // which calls searchServerSuccess or searchServerFailure on the open main screens.
            new Thread() {
                @Override
                public void run() {
                    BaseReturn baseReturn = MyApplication.getInstance().searchServer(1000,
                            1000);
                    Message msg = Message.obtain();
                    if (baseReturn.getCode() != BaseReturn.SUCCESS) {
                        msg.what = PushHandler.SEARCH_SERVER_FAILURE;

                    } else {

                        msg.what = PushHandler.SEARCH_SERVER_SUCCESS;
                    }
                    MyApplication.getPushHandler().sendMessage(msg);

                }
            }.start();
        }
    };

    //定义内部类继承BroadcastReceiver
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an action throws on equals, and the exception is caught and
                // logged. A matching broadcast asks the handler for a status check.
                if (intent.getAction().equals(StatusService.ACTION)) {
                    Message msg = new Message();
                    msg.what = REQUEST_CHECK_STATUS;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
