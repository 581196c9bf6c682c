/*
 * Shows a paged, filterable list of movie download records fetched from a server, and lets the
 * user start downloads or delete downloads and movies. The status tabs set fileStatus, the
 * category buttons set catId and the search view sets search. Each of these changes resets pageNo
 * and calls reloadDownLoad, which runs QueryMovieDownloadListTask to fetch a five-row page and
 * merge it into movieDownloadList on the main thread; an auto-load from scrolling instead raises
 * pageNo and appends. A timer started in onCreate polls per-hash download speeds every five
 * seconds into speedMap, and the handler redraws the rows unless a query is running. Row buttons
 * go through DownloadItemNotify to the add and delete tasks, and each task reloads the list when
 * it succeeds.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.activity.MovieDownloadActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.MovieDownload;
import cn.com.peltetix.htapad.bean.Moviecat;
import cn.com.peltetix.htapad.bean.Page;
import cn.com.peltetix.htapad.config.ImageDisplayConfig;
import cn.com.peltetix.htapad.event.OnAutoLoad;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.NumberHelper;
import cn.com.peltetix.htapad.utils.StringHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影片下载列表
 */
public class MovieDownloadListFragment extends BaseEmptyFragment implements ReloadNotify {

    /**
     * Log tag
     */
    private static final String TAG = "MovieDownList";

    /**
     * 影片下载状态
     */
    static final Integer FILE_STATUS_DOWNLOAD = 0;
    /**
     * With FILE_STATUS_DOWNLOAD above, these values are sent as stg_file_status in the list query
     * and are compared with each row's getStgFileStatus. FILE_STATUS_ALL replaces
     * FILE_STATUS_PREPARE as the first tab's value when the stored server version is 36 or more,
     * or when the connect flag is false.
     */
    static final Integer FILE_STATUS_FINISH = 1;
    static final Integer FILE_STATUS_PREPARE = 2;
    static final Integer FILE_STATUS_ALL = 3;


    /**
     * activity
     */
    private BaseActivity mActivity;

    /**
     * handler全局常量值
     */
    final static int REFRESH_DOWN_STATUS = 1001;
    /**
     * REFRESH_DOWN_STATUS asks the handler to redraw the rows from speedMap. GET_DOWN_STATUS, sent
     * by the timer every 5 s, asks it to start a speed poll.
     */
    final static int GET_DOWN_STATUS = 1002;

    /**
     * 定时器
     */
    Timer timer;

    /**
     * 下载影片状态
     */
    RadioGroup mStatusGroup;
    /**
     * Filled from MyApplication's availableDownCat by initMovieCatData. Each button's tag is a
     * category id, which becomes catId when that button is checked. The group's visibility also
     * decides whether the query sends the cat parameter.
     */
    RadioGroup mAvailableCatGroup;//-----分类标题按钮

    /**
     * Hidden on the downloading and finished tabs. Its text is only added to the query when
     * fileStatus is PREPARE or ALL.
     */
    SearchView mSearchView;
    /**
     * The SearchView's inner text field, looked up through the platform id in onCreateView so that
     * its text can be drawn in white.
     */
    TextView textView;
    /**
     * 下载列表
     */
    ListView gvMovieDownloadList;

    /**
     * 适配器
     */
    MovieDownloadAdapter adapter;

    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /**
     * The three status tabs are built in code and added to mStatusGroup. Each tab's tag carries
     * the fileStatus value it selects, and each click handler sets all three checked states
     * itself.
     */
    RadioButton downloadButton;
    RadioButton finishButton;
    RadioButton prepareButton;
    /**
     * 当前页码
     */
    private int pageNo = 1;

    /**
     * 影片下载状态
     */
    private int fileStatus = FILE_STATUS_PREPARE;
    int mStatusSelection = 0;

    /**
     * 影片下载列表
     */
    private List<MovieDownload> movieDownloadList = new ArrayList<>();

    /**
     * 页面信息
     */
    private Page page;
    /**
     * Current search text. Empty or null means no filter. It is set by the search listeners and
     * read later by the background query, so the value at run time is the one that gets sent.
     */
    private String search;

    /**
     * 自动加载监听
     */
    private OnAutoLoad mAutoLoadListener = null;

    /**
     * 清空数据标识
     */
    private boolean mClear = true;

    //------------------------------------------分类搜索相关变量
    int groupTextSize = 20;
    /**
     * Tag of the checked category button, 0 until one is checked. It is sent as cat only for an
     * Android server on the ALL tab while the category row is visible.
     */
    private int catId = 0;//-----type id
    /**
     * Set once initMovieCatData has built the buttons. The prepare-tab click rebuilds them only
     * while this is false and the row is gone.
     */
    private boolean isInitCatData = false;//-----type Data init


    /**
     * Read from the "server_ver" preference with default 0. Below 36 with the connect flag set,
     * the first tab keeps FILE_STATUS_PREPARE; otherwise it uses FILE_STATUS_ALL.
     */
    int serverVer = 0;

    /**
     * This is false while a list query runs in the background; onPostExecute refills
     * movieDownloadList. The 5 s speed refresh skips notifyDataSetChanged until onPostExecute or
     * onCancelled sets it back to true.
     */
    private boolean canRefreshData = true;

    /**
     * Built with no looper argument, so it runs messages on the thread that creates the fragment.
     * The Timer thread and the OkHttp callback thread post to it, so the poll start and the
     * adapter redraw both happen on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DOWN_STATUS:
                    Log.d(TAG, "refresh down status");
                    // A query in flight has set canRefreshData to false. Skipping the redraw then
                    // avoids drawing rows while the list is being refilled, and the task's
                    // onPostExecute redraws anyway.
                    if (adapter != null && canRefreshData) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case GET_DOWN_STATUS:
                    Log.d(TAG, "get down status");
                    // getDownStatus only enqueues an HTTP call, so this message returns at once.
                    getDownStatus();
                    break;
            }
        }
    };

    /**
     * Built by initSocket in onCreate with 3 s limits. It must exist before the first timer tick,
     * 5 s later, reaches getDownStatus.
     */
    OkHttpClient okHttpClient;

    /**
     * Maps a download hash to its speed in bytes per second. It is written on the OkHttp callback
     * thread and read by getView, so it is a concurrent map.
     */
    private Map<String, Integer> speedMap = new ConcurrentHashMap<>();

    /**
     * Clearing the field reloads page 1 with no filter. Typing other text does nothing until
     * submit, which reloads page 1 with that text. Neither path sets mClear, but pageNo 1 alone
     * makes the task replace the rows.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String queryText) {
            // Only an emptied field reloads. Partial text is kept but not sent until the user
            // submits.
            if (StringHelper.isEmpty(queryText)) {
                // 清空搜索
                pageNo = 1;
                search = "";
                reloadDownLoad();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String queryText) {
            // 输入回车时触发搜索
            if (mSearchView != null) {
                // pageNo 1 makes the query replace the current rows rather than append the search
                // hits to them.
                pageNo = 1;
                search = queryText;
                reloadDownLoad();
                // 关闭输入框
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the activity's input method service, and focus is
                // then cleared so it does not reopen.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                mSearchView.clearFocus();
            }
            Log.d(TAG, "cur queryText" + queryText);
            return true;
        }
    };

    /**
     * Closing the search view drops the filter and reloads. Returning false lets SearchView run
     * its default close handling as well.
     */
    SearchView.OnCloseListener searchCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            search = "";
            reloadDownLoad();
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 自动加载页面
        mAutoLoadListener = new OnAutoLoad(new OnAutoLoad.OnAutoLoadCallBack() {
            // Fired by OnAutoLoad, which is wired in as the list's scroll listener. It loads the
            // next page and appends it. For example, after page 1 (rows 1 to 5), pageNo becomes 2
            // and rows 6 to 10 are added, because mClear is false and pageNo is above 1.
            @Override
            public void execute(String event) {
                // 当前加载页+1
                pageNo++;
                // 追加加载数据,不做清空数据处理
                mClear = false;
                reloadDownLoad();
            }
        });

        // The client is created before the timer so that the first poll finds it.
        initSocket();
        timer = new Timer();
        // The first tick comes after 5000 ms and the rest follow every 5000 ms on the Timer's own
        // thread. The task only posts a message, so the handler does the network call setup on its
        // own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(GET_DOWN_STATUS);
            }
        }, 5000, 5000);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        // The preference falls back to 0, which with a live connection keeps the PREPARE tab
        // value.
        serverVer = MyApplication.getInstance().mPref.getInt("server_ver", 0);
        // Must agree with the prepare button's tag set below; both use the same version and
        // connect-flag test.
        if (serverVer >= 36 || !MyApplication.getInstance().getConnectFlag()) {
            fileStatus = FILE_STATUS_ALL;
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Stays hidden until a query's onPreExecute shows it.
        mProgressBar.setVisibility(View.INVISIBLE);
        pageNo = 1;
        // Each callback starts its own AsyncTask, and each task reloads the list when the server
        // reports success.
        adapter = new MovieDownloadAdapter(inflater, new DownloadItemNotify() {

            @Override
            public void addDownloadTask(Integer movieId) {
                new AddDownloadMovieTask().execute(movieId);
            }

            @Override
            public void deleteDownloadTask(Integer movieId, String hash) {
                new DeleteDownloadMovieTask().execute(movieId, hash);
            }

            @Override
            public void deleteMovie(Integer movieId) {
                new DeleteMovieTask().execute(movieId);
            }
        });
        mStatusGroup = (RadioGroup) view.findViewById(R.id.status_radio_group);
        mAvailableCatGroup = (RadioGroup) view.findViewById(R.id.availableCat_group);
        // 查询按钮
        mSearchView = (SearchView) view.findViewById(R.id.search);
        // Looks up the id of SearchView's inner text field by name at run time.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        textView = (TextView) mSearchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        mSearchView.setOnQueryTextListener(searchListener);
        mSearchView.setOnCloseListener(searchCloseListener);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });
        // Phones get smaller tab text. Other devices get a search view half the screen width and
        // 80 px high.
        if (mActivity.isMobile()) {
            groupTextSize = 16;
        } else {
            mSearchView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 2, 80));
        }
        //-------初始化没有数据,不显示视图
        if (MyApplication.getInstance().availableDownCat != null && MyApplication.getInstance().availableDownCat.size() != 0) {
            // Building the category buttons here sets isInitCatData, so a later prepare-tab click
            // will not rebuild them.
            initMovieCatData();
        } else {
            // With no categories the row is hidden, so the query never adds cat.
            mAvailableCatGroup.setVisibility(View.GONE);
            mAvailableCatGroup.clearCheck();
        }
        //-------监听分类按钮事件
        mAvailableCatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Reads the checked button's tag as the new catId and reloads page 1. A cleared group
            // reports no checked id, so the lookup finds no view and the catch absorbs the
            // exception without reloading.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    int id = mAvailableCatGroup.getCheckedRadioButtonId();
                    View radioButton = mAvailableCatGroup.findViewById(id);
                    catId = (int) radioButton.getTag();
                    pageNo = 1;
                    reloadDownLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 文件状态单选按钮
        prepareButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.config_btn, mStatusGroup, false);
        prepareButton.setTextSize(groupTextSize);
        prepareButton.setText("允许下载");
        // Uses the same rule as the fileStatus choice above, so clicking this tab reselects the
        // value the fragment started with.
        if (serverVer < 36 && MyApplication.getInstance().getConnectFlag()) {
            prepareButton.setTag(FILE_STATUS_PREPARE);
        } else {
            prepareButton.setTag(FILE_STATUS_ALL);
        }
        // Checked at creation to match the initial fileStatus.
        prepareButton.setChecked(true);

        // Shows the search view again and shows the category row when categories exist. It builds
        // the category buttons only when the row is hidden and they were never built.
        prepareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer status = (Integer) v.getTag();
                prepareButton.setChecked(true);
                downloadButton.setChecked(false);
                finishButton.setChecked(false);
                mSearchView.setVisibility(View.VISIBLE);
                if (MyApplication.getInstance().availableDownCat != null && MyApplication.getInstance().availableDownCat.size() != 0) {
                    //-------判断面片分类数据是否加载
                    if (mAvailableCatGroup.getVisibility() == View.GONE && !isInitCatData) {
                        initMovieCatData();//------加载数据
                    }
                    mAvailableCatGroup.setVisibility(View.VISIBLE);
                } else {
                    mAvailableCatGroup.setVisibility(View.GONE);
                }

                // Page 1 with mClear set makes the new tab's rows replace the old ones.
                pageNo = 1;
                fileStatus = status;
                mClear = true;
                reloadDownLoad();
            }
        });
        mStatusGroup.addView(prepareButton);
        downloadButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.config_btn, mStatusGroup, false);
        downloadButton.setTextSize(groupTextSize);
        downloadButton.setText("正在下载");
        downloadButton.setTag(FILE_STATUS_DOWNLOAD);
        // Hides search and categories. The query only sends search for PREPARE or ALL, and only
        // sends cat while the category row is visible, so neither filter applies on this tab.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer status = (Integer) v.getTag();
                prepareButton.setChecked(false);
                downloadButton.setChecked(true);
                finishButton.setChecked(false);
                mAvailableCatGroup.setVisibility(View.GONE);
                mSearchView.setVisibility(View.GONE);
                pageNo = 1;

                fileStatus = status;
                mClear = true;
                reloadDownLoad();
            }
        });
        mStatusGroup.addView(downloadButton);
        finishButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.config_btn, mStatusGroup, false);
        finishButton.setTextSize(groupTextSize);
        finishButton.setText("下载完成");
        finishButton.setTag(FILE_STATUS_FINISH);
        // Same reset as the downloading tab. It also raises the click flag while the pushed-movie
        // list is non-empty, the same list isNewMovie uses for badges.
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer status = (Integer) v.getTag();
                prepareButton.setChecked(false);
                downloadButton.setChecked(false);
                finishButton.setChecked(true);
                mSearchView.setVisibility(View.GONE);
                mAvailableCatGroup.setVisibility(View.GONE);

                pageNo = 1;

                fileStatus = status;
                mClear = true;
                reloadDownLoad();
                if (MyApplication.getInstance().getPushMovie().size() > 0) {
                    MyApplication.getInstance().setDownloadFragmentClickFlag(true);
                }
            }
        });
        mStatusGroup.addView(finishButton);

        // 构造图片滚动处理监听
        final boolean pauseOnScroll = ImageDisplayConfig.pauseOnScroll();
        // PauseOnScrollListener pauses image loading during scroll or fling as configured, and
        // passes scroll events on to mAutoLoadListener, which drives paging.
        final boolean pauseOnFling = ImageDisplayConfig.pauseOnFling();
        PauseOnScrollListener listener = new PauseOnScrollListener(
                ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
                mAutoLoadListener);

        gvMovieDownloadList = (ListView) view.findViewById(R.id.downMovieList);
        // 允许获得焦点
        gvMovieDownloadList.setFocusableInTouchMode(true);
        // The list is made focusable so it can take focus in touch mode as well.
        gvMovieDownloadList.setFocusable(true);
        gvMovieDownloadList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gvMovieDownloadList.setOnScrollListener(listener);
        // The target depends on the tab, and on the ALL tab it depends on the row's own status.
        gvMovieDownloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // A row with movie id 0 is skipped, as the log says it has no database movie.
                int movId = ((MovieDownloadAdapter) gvMovieDownloadList.getAdapter()).getItem(position).getMovieId();
                if (movId == 0) {
                    Log.d(TAG, "cur movie is not in database ,skip handle ...");
                } else {
                    // Finished rows open MovieActivity through the host activity with request code
                    // 256, but only while the connect flag is set.
                    if (fileStatus == FILE_STATUS_FINISH) {
                        if (!MyApplication.getInstance().getConnectFlag()) {
                            return;
                        }

                        //点击播放
                        Intent intent = new Intent(getActivity(), MovieActivity.class);
                        intent.putExtra("movieId", ((MovieDownloadAdapter) gvMovieDownloadList.getAdapter())
                                .getItem(position).getMovieId());
                        getActivity()
                                .startActivityForResult(intent, 256);
                    } else if (fileStatus == FILE_STATUS_ALL) {
                        // On the ALL tab a finished row opens the player. Any other row opens
                        // MovieDownloadActivity with the row's own status, not FILE_STATUS_ALL.
                        int status = ((MovieDownloadAdapter) gvMovieDownloadList.getAdapter())
                                .getItem(position).getStgFileStatus();

                        if (status == FILE_STATUS_FINISH) {
                            Intent intent = new Intent(getActivity(), MovieActivity.class);
                            intent.putExtra("movieId", ((MovieDownloadAdapter) gvMovieDownloadList.getAdapter())
                                    .getItem(position).getMovieId());
                            getActivity()
                                    .startActivityForResult(intent, 256);
                        } else {
                            Intent intent = new Intent(getActivity(), MovieDownloadActivity.class);
                            intent.putExtra("movieId", ((MovieDownloadAdapter) gvMovieDownloadList
                                    .getAdapter()).getItem(position).getMovieId());
                            intent.putExtra("status", status);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // On the PREPARE and DOWNLOAD tabs, MovieDownloadActivity gets the tab's
                        // status value.
                        Intent intent = new Intent(getActivity(), MovieDownloadActivity.class);
                        intent.putExtra("movieId", ((MovieDownloadAdapter) gvMovieDownloadList.getAdapter())
                                .getItem(position).getMovieId());
                        intent.putExtra("status", fileStatus);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        // First load, page 1, with mClear still at its initial true.
        reloadDownLoad();
        return view;
    }

    /**
     * 初始化分类标题---------------------
     */
    private void initMovieCatData() {
        // Removing the old buttons first lets repeated calls rebuild the row without duplicates.
        mAvailableCatGroup.removeAllViews();
        for (Moviecat cat : MyApplication.getInstance().availableDownCat) {
            RadioButton catBtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.available_catbtn, mAvailableCatGroup, false);
            catBtn.setTextSize(14);
            catBtn.setText(cat.getName());
            catBtn.setTag(cat.getId());
            mAvailableCatGroup.addView(catBtn);
        }
        mAvailableCatGroup.setVisibility(View.VISIBLE);
        // No category starts checked, so catId keeps its previous value until the user picks one.
        mAvailableCatGroup.clearCheck();
        isInitCatData = true;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "download123 onstop");
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer made in onCreate ends here, so a view made again keeps its speeds polled.
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = null;

        // Also drops a queued poll, a pending redraw and the 1000 ms reload posted after a
        // download delete. An OkHttp call already in flight can still post one redraw later.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "download123 onstop");
        super.onStart();

    }

    /**
     * Polls download speeds. The server address is taken from serverIp with the NAS port constant
     * replaced by the HTTP port constant, and the status page is fetched over plain HTTP. The body
     * must be a JSON array of objects with hash and speed; the map is replaced by the latest
     * array, then a redraw is posted.
     */
    private void getDownStatus() {
        String ip = MyApplication.getInstance().serverIp;
        ip = ip.replace(Consts.NASPORT, Consts.HTTPPORT);
        String url = "http://" + ip + "/movie/moviedownloadstatus.php";

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why the map is
        // concurrent and the redraw goes through the handler.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "get downstatus  Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body and closes it.
                    String body = response.body().string();
                    JSONArray jsonArray = new JSONArray(body);
                    int size = jsonArray.length();
                    // Clearing happens only after the array has parsed, so an unparsable body
                    // keeps the old speeds. A hash missing from a good reply loses its speed, and
                    // its row hides the speed text.
                    speedMap.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        speedMap.put(jsonObject.getString("hash"), jsonObject.getInt("speed"));
                    }
                    // The redraw must run on the handler's thread, not on this callback thread.
                    handler.sendEmptyMessage(REFRESH_DOWN_STATUS);
                } catch (Exception e) {
                    Log.d(TAG, "get downstatus error");
                }
            }
        });
    }

    private void initSocket() {
        // Connect, read and write are each limited to 3 s, so a poll against a dead server fails
        // quickly through onFailure.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(3, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(3, TimeUnit.SECONDS)//设置写的超时时间
                .build();
    }

    /**
     * ReloadNotify entry point. It re-queries with the current page, tab and filters, and leaves
     * mClear as it is.
     */
    @Override
    public void reload() {
        Log.d(TAG, "reLoad list");
        reloadDownLoad();
    }

    /**
     * The task receives pageNo and fileStatus as values at call time, but it reads search, catId
     * and mClear from the fields when it runs. showLayoutMain is called on the host right after
     * the task starts.
     */
    private void reloadDownLoad() {
        // 调用AsyncTask
        new QueryMovieDownloadListTask().execute(pageNo, fileStatus);
        mActivity.showLayoutMain();
    }

    @Override
    public void setPageNo(int page) {
        // Only stores the page. Nothing is loaded until the next reload.
        this.pageNo = page;
    }

    /**
     * Switches to the finished tab from outside, as the tab click does. It does not hide the
     * category row, and it raises the click flag whether or not pushed movies exist.
     */
    public void displayFinish() {
        Log.d(TAG, "loadFinishMovies");
        fileStatus = FILE_STATUS_FINISH;
        pageNo = 1;
        prepareButton.setChecked(false);
        downloadButton.setChecked(false);
        finishButton.setChecked(true);
        mSearchView.setVisibility(View.GONE);
        mClear = true;
        reloadDownLoad();
        MyApplication.getInstance().setDownloadFragmentClickFlag(true);
    }

    /**
     * True only while the finished tab is the current filter.
     */
    public boolean isFinishChecked() {
        return fileStatus == FILE_STATUS_FINISH;
    }

    /**
     * 查询影片下载列表
     */
    class QueryMovieDownloadListTask extends
            AsyncTask<Integer, Void, BaseReturn> {
        /** Built apart from movieDownloadList, which only changes on the main thread, in onPostExecute. */
        private List<MovieDownload> pageRows;
        /**
         * Decided in the background from mClear and pageNo, then applied in onPostExecute. It
         * stays false when the URL is empty or the request fails.
         */
        private boolean clear;
        /**
         * The tab value this task was started with. It picks the duplicate key in onPostExecute
         * even if fileStatus changes meanwhile.
         */
        private int status;

        @Override
        protected void onCancelled(BaseReturn baseReturn) {
            super.onCancelled(baseReturn);
            canRefreshData = true;
        }

        @Override
        protected BaseReturn doInBackground(Integer... params) {
            canRefreshData = false;
            status = params[1];
            StringBuffer urlSB = new StringBuffer();
            // Connected mode uses the guide's URL. Otherwise the internet URL is used and
            // isAndroidServer is set to false, which then changes the search charset, the cat
            // parameter, the delete key and how add requests are sent.
            if (mActivity.connectServer()) {
                urlSB = new StringBuffer(MyApplication.getInstance().guide
                        .getMovieDownloadListUrl());
            } else {
                urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieDownloadListUrl());
                MyApplication.isAndroidServer = false;
            }
            BaseReturn baseReturn;
            // An empty URL skips the request and counts as success. pageRows stays null and clear
            // stays false, so the list is left as it is and no slow-network toast appears.
            if (urlSB == null || StringHelper.isEmpty(urlSB.toString())) {
                baseReturn = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                // Joins the parameters with "?" or "&" depending on whether the URL already has a
                // query.
                if (urlSB.indexOf("?") == -1) {
                    urlSB.append("?");
                } else {
                    urlSB.append("&");
                }
                // Five rows per page. Paging through getTotalPage below counts in these pages.
                urlSB.append("page_size=5&page_no=").append(
                        params[0].toString());

                urlSB.append("&stg_file_status=").append(
                        params[1].toString());
                urlSB.append("&sn=").append(
                        MyApplication.getInstance().getSn());
                // Search is sent only on the PREPARE or ALL tab. It is encoded as GB18030 for
                // non-Android servers and UTF-8 for Android servers; on an unsupported charset the
                // parameter is left out.
                if (!StringHelper.isEmpty(search) && (fileStatus == FILE_STATUS_PREPARE || fileStatus == FILE_STATUS_ALL)) {
                    try {
                        if (!MyApplication.isAndroidServer) {
                            urlSB.append("&search=").append(
                                    URLEncoder.encode(search, "GB18030"));
                        } else {
                            urlSB.append("&search=").append(
                                    URLEncoder.encode(search, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // cat is added only for an Android server on the ALL tab while the category row is
                // shown.
                if (MyApplication.isAndroidServer && fileStatus == FILE_STATUS_ALL && mAvailableCatGroup.getVisibility() == View.VISIBLE) {
                    urlSB.append("&cat=" + catId);
                }
                Log.e("-----urlSB1", urlSB.toString());
                // doHttpRequest returns a BaseReturn whose code tells success. On success the
                // parsers below store their results in its other object.
                baseReturn = XMLDataGetter.doHttpRequest(urlSB
                        .toString(), null, "GET");
                if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                    // 解析翻页单元
                    MyApplication.getInstance().xmlParser.parserPage(baseReturn);
                    // The Page has to be read here, before the row parser runs, because the same
                    // getOtherObject call then returns the row list.
                    page = (Page) baseReturn.getOtherObject();

                    // 解析影片下载分页列表
                    MyApplication.getInstance().xmlParser.parserMovieDownloadList(baseReturn);

                    // The lines below keep rows only when the page is within range. Example: with
                    // totalPage 3 and pageNo 4, the rows are dropped and pageNo is pulled back to
                    // 3, so the next auto-load asks for page 4 again.
                    List<MovieDownload> list = (List<MovieDownload>) baseReturn
                            .getOtherObject();

                    // 清空原始数据
                    clear = mClear || pageNo == 1;

                    // 当前返回的影片下载列表非空
                    if (list != null && list.size() > 0) {
                        // 当前加载页,不超过总页码
                        if (pageNo <= page.getTotalPage()) {
                            pageRows = list;
                        }
                    }
                    // 当前加载页大于返回的总页码数，处理加载最后一页
                    if (pageNo > page.getTotalPage()) {
                        pageNo = page.getTotalPage();
                    }
                }
            }

            return baseReturn;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(BaseReturn result) {
            // The list changes here on the main thread, and the adapter is told of it at once.
            if (clear) {
                movieDownloadList.clear();
            }
            List<MovieDownload> list = pageRows;
            if (list != null) {
                // Rows are appended only when their key is new: the hash on the downloading tab,
                // the movie id elsewhere. Example: the list has ids 7 and 9 and the page returns 9
                // and 12, so only 12 is added. The key map is built from the list before adding,
                // so two rows with the same key in one page are both kept.
                if (status == FILE_STATUS_DOWNLOAD) {
                    Map<String, MovieDownload> map = new HashMap<>();
                    for (MovieDownload mf : movieDownloadList) {
                        map.put(mf.getHash(), mf);
                    }
                    for (MovieDownload mf : list) {
                        if (map.get(mf.getHash()) == null) {
                            movieDownloadList.add(mf);
                        }
                    }
                } else {
                    Map<Integer, MovieDownload> map = new HashMap<>();
                    for (MovieDownload mf : movieDownloadList) {
                        map.put(mf.getMovieId(), mf);
                    }
                    for (MovieDownload mf : list) {
                        if (map.get(mf.getMovieId()) == null) {
                            movieDownloadList.add(mf);
                        }
                    }
                }
            }
            // Taken before a failure empties the list, so the empty-search toast reflects what the
            // merge produced.
            boolean noneFound = movieDownloadList.size() == 0;
            // A failed request empties the list.
            if (result.getCode() != BaseReturn.SUCCESS) {
                movieDownloadList.clear();
            }
            // The adapter reads movieDownloadList directly, so it must be told right after the
            // change on this thread.
            adapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.INVISIBLE);// 隐藏进度条
            // Re-enables the 5 s speed redraws paused in doInBackground.
            canRefreshData = true;

            // Shown only when a search on the PREPARE or ALL tab leaves the list empty.
            if (!StringHelper.isEmpty(search) && (fileStatus == FILE_STATUS_PREPARE || fileStatus == FILE_STATUS_ALL) && noneFound) {
                mActivity.showToast("没有搜索到相应影片", Toast.LENGTH_SHORT);
            }
            // A failed request shows a slow-network toast.
            if (result.getCode() != BaseReturn.SUCCESS) {
                mActivity.showToast("当前网络较慢,请稍后再刷新", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 判断是否为推送的新影片
     *
     * @param movieId 影片ID
     * @return 是否
     */
    private boolean isNewMovie(int movieId) {
        // Linear scan of the pushed movies. A null or empty list means no movie is new.
        List<Movie> movies = MyApplication.getInstance().getPushMovie();

        // 缓存中查询，存在，返回
        if (movies != null && movies.size() > 0) {
            for (Movie m : movies) {
                if (m.getId() == movieId) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 删除影片任务
     */
    class DeleteMovieTask extends AsyncTask<Integer, Void, BaseReturn> {

        /**
         * Sends DELETE with movie_id and sn to the movie URL, which is the guide's or the internet
         * one depending on the connection.
         */
        protected BaseReturn doInBackground(Integer... params) {
            StringBuffer urlSB;

            if (mActivity.connectServer()) {
                urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieUrl());
            } else {
                urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieUrl());
            }

            if (urlSB.indexOf("?") == -1) {
                urlSB.append("?");
            } else {
                urlSB.append("&");
            }
            urlSB.append("movie_id=").append(params[0].toString());
            urlSB.append("&sn=").append(MyApplication.getInstance().getSn());
            return XMLDataGetter.doHttpRequest(urlSB.toString(), null, "DELETE");
        }

        @Override
        protected void onPostExecute(BaseReturn baseReturn) {
            super.onPostExecute(baseReturn);
            // On success the list is rebuilt from page 1 of the current tab. On failure the server
            // message is shown in the toast.
            if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                mActivity.showToast("删除影片成功!", Toast.LENGTH_SHORT);
                mClear = true;
                // 删除影片成功，重新加载数据
                reloadDownLoad();
            } else {
                mActivity.showToast("删除影片失败[" + baseReturn.getMessage() + "]", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Takes the movie id and a hash that may be null. Deletes by hash on an Android server when
     * the hash is not null, and by movie_id otherwise.
     */
    class DeleteDownloadMovieTask extends AsyncTask<Object, Void, BaseReturn> {

        protected BaseReturn doInBackground(Object... params) {
            StringBuffer urlSB;

            if (mActivity.connectServer()) {
                urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieDownloadUrl());
            } else {
                urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieDownloadUrl());
            }

            if (urlSB.indexOf("?") == -1) {
                urlSB.append("?");
            } else {
                urlSB.append("&");
            }
            String hash = "";
            // If the second argument is not a String, the cast fails and hash stays "". On an
            // Android server that still deletes by hash.
            try {
                hash = (String) params[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hash != null && MyApplication.isAndroidServer) {
                urlSB.append("hash=").append(hash);
            } else {
                urlSB.append("movie_id=").append(((Integer) params[0]).toString());
            }

            urlSB.append("&sn=").append(MyApplication.getInstance().getSn());
            return XMLDataGetter.doHttpRequest(urlSB.toString(), null, "DELETE");
        }

        @Override
        protected void onPostExecute(BaseReturn baseReturn) {
            super.onPostExecute(baseReturn);
            if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                mActivity.showToast("删除正在下载的影片成功!", Toast.LENGTH_SHORT);
                mClear = true;
                // 删除影片成功，重新加载数据
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadDownLoad();
                    }
                }, 1000);
            } else {
                mActivity.showToast("删除正在下载的影片失败[" + baseReturn.getMessage() + "]", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 添加下载影片
     */
    class AddDownloadMovieTask extends AsyncTask<Integer, Void, BaseReturn> {

        /**
         * Non-Android servers get a POST of an XML body with the movie id, and only sn in the URL.
         * Android servers get a GET to the guide's download URL with movie_id as the only query
         * parameter.
         */
        protected BaseReturn doInBackground(Integer... params) {
            StringBuffer data = new StringBuffer();
            // The XML declares gbk encoding and travels as the value of the xml form field.
            data.append("xml=<?xml version=\"1.0\" encoding=\"gbk\" ?>");
            data.append("<movie_download>");
            data.append("<movie_id>" + params[0] + "</movie_id>");
            data.append("</movie_download>");

            StringBuffer urlSB = new StringBuffer();
            BaseReturn baseReturn;
            if (!MyApplication.isAndroidServer) {
                if (mActivity.connectServer()) {
                    urlSB = new StringBuffer(MyApplication.getInstance().guide.getMovieDownloadUrl());
                } else {
                    urlSB = new StringBuffer(MyApplication.getInstance().getInternetMovieDownloadUrl());
                }

                if (urlSB.indexOf("?") == -1) {
                    urlSB.append("?");
                } else {
                    urlSB.append("&");
                }
                urlSB.append("sn=").append(MyApplication.getInstance().getSn());
                baseReturn = XMLDataGetter.doHttpRequest(urlSB.toString(), data
                        .toString(), "POST");
            } else {
                urlSB.append(MyApplication.getInstance().guide.getMovieDownloadUrl() + "?movie_id=" + params[0]);
                baseReturn = XMLDataGetter.doGetHttpRequest(urlSB.toString());
            }
            return baseReturn;
        }

        @Override
        protected void onPostExecute(BaseReturn baseReturn) {
            super.onPostExecute(baseReturn);
            // Success reloads page 1 of the current tab with mClear set.
            if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                mActivity.showToast("添加下载影片成功!", Toast.LENGTH_SHORT);
                mClear = true;
                // 添加下载成功，重新加载数据
                reloadDownLoad();
            } else {
                mActivity.showToast("添加下载影片失败[" + baseReturn.getMessage() + "]", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 电影列表展示适配器
     */
    public class MovieDownloadAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * 缓存图片选项
         */
        DisplayImageOptions options = null;
        DownloadItemNotify downloadItemNotify = null;

        /**
         * One options object serves every row: posters are cached in memory and on disk, decoded
         * as RGB_565, and cleared before each load so recycled rows don't show an old poster.
         */
        public MovieDownloadAdapter(LayoutInflater inflater, DownloadItemNotify notify) {
            mInflater = inflater;
            /* 构建图片显示选项 */
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading() // 加载前重置视图
                    .cacheInMemory() // 缓存至内存
                    .cacheOnDisc() // 缓存至本地
                    .bitmapConfig(Bitmap.Config.RGB_565) // 图片格式
                    .build();
            downloadItemNotify = notify;
        }

        /**
         * Counts the fragment's shared list, which only changes on the main thread.
         */
        public int getCount() {
            return movieDownloadList == null ? 0 : movieDownloadList.size();
        }

        /**
         * Returns null for a position past the end, and getView then leaves that row unbound.
         */
        public MovieDownload getItem(int position) {
            return movieDownloadList.size() > position ? movieDownloadList.get(position) : null;
        }

        /**
         * The row's own record id, not its movie id.
         */
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        /**
         * Reuses convertView when there is one. Because rows are recycled, every visibility and
         * text that varies is set on each bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_download_item, null);
            }

            // A null item leaves the recycled view as it was.
            final MovieDownload movieDownload = getItem(position);
            if (movieDownload != null) {
                /**
                 * 影片海报控件
                 */
                ImageView ivPoster = (ImageView) view.findViewById(R.id.ivPoster);

                TextView mBadgeView = (TextView) view.findViewById(R.id.txt_right_tips);
                /**
                 * 影片名称控件
                 */
                TextView tvName = (TextView) view.findViewById(R.id.txt_movie_name);

                ImageView img_download = (ImageView) view.findViewById(R.id.img_download);
                /**
                 * 影片年份控件
                 */
                TextView tvTimes = (TextView) view.findViewById(R.id.tvTimes);

                /**
                 * 导演名称控件
                 */
                TextView tvDirectors = (TextView) view.findViewById(R.id.tvDirectors);
                /**
                 * 演员名称控件
                 */
                TextView tvActors = (TextView) view.findViewById(R.id.tvActors);
                TextView description = (TextView) view.findViewById(R.id.txt_description);
                description.setText(movieDownload.getShortDesc());

                /**
                 * 影片下载创建时间控件
                 */
                TextView tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
                tvName.setText(movieDownload.getName());
                TextView tvDownType = (TextView) view.findViewById(R.id.tvDownType);
                LinearLayout ll_speed = (LinearLayout) view.findViewById(R.id.ll_speed);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.downpro_bar);
                final TextView tv_speed = (TextView) view.findViewById(R.id.tv_speedv);
                TextView tv_state = (TextView) view.findViewById(R.id.tvfileState);
                tvTimes.setText("年份：" + movieDownload.getTimes());
                tvDirectors.setText("导演：" + movieDownload.getDirectors());
                tvActors.setText("主演：" + movieDownload.getActors());
                // Sizes that are missing or unparsable become 0.
                long fileSize = NumberHelper.getLongValue(movieDownload.getFileSize(), 0L);
                long downloadSize = NumberHelper.getLongValue(movieDownload.getDownloadSize(), 0L);


                // Reset first so that a row recycled from another tab does not keep the state
                // label or a hidden button.
                tv_state.setVisibility(View.GONE);
                img_download.setVisibility(View.VISIBLE);
                if (fileStatus == FILE_STATUS_DOWNLOAD) {
                    // Any download type other than 2 is labelled as automatic push.
                    boolean isAutoDown = movieDownload.getDownType() != 2;
                    tvDownType.setText("类型:  " + (isAutoDown ? "自动推送" : "手动下载"));
                    ll_speed.setVisibility(View.VISIBLE);
                    if (fileSize > 0) {
                        // Progress is in thousandths of the file size. Example: 250 of 1000 bytes
                        // gives 250. A size of 0 gives 0 and avoids dividing by zero.
                        progressBar.setProgress((int) (downloadSize * 1000 / fileSize));
                    } else {
                        progressBar.setProgress(0);
                    }

                    //获取当前速度
                    if (speedMap.get(movieDownload.getHash()) != null) {
                        int speed = 0;
                        try {
                            speed = speedMap.get(movieDownload.getHash());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "get speed e");
                        }
                        tv_speed.setVisibility(View.VISIBLE);
                        tv_speed.setText(speed / 1024 + " Kb/s");
                    } else {
                        tv_speed.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tvCreateTime.setText("");
                    tvDownType.setText("");
                    ll_speed.setVisibility(View.INVISIBLE);
                    if (fileStatus == FILE_STATUS_ALL) {
                        // Status codes 0, 1 and 2 match FILE_STATUS_DOWNLOAD, FINISH and PREPARE.
                        // Any other code leaves the label hidden from the reset above.
                        switch (movieDownload.getStgFileStatus()) {
                            case 0:
                                tv_state.setText("下载中");
                                tv_state.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                tv_state.setText("已下载");
                                tv_state.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                tv_state.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                // The new badge appears only on the finished tab, for movies in the pushed list.
                if (fileStatus == FILE_STATUS_FINISH && isNewMovie(movieDownload.getMovieId())) {
                    mBadgeView.setVisibility(View.VISIBLE);
                } else {
                    mBadgeView.setVisibility(View.INVISIBLE);
                }

                // 手机端处理
                if (mActivity.isMobile()) {
                    tvName.setGravity(Gravity.LEFT);
                    description.setVisibility(View.GONE);
                    tvDirectors.setLines(1);
                    tvActors.setLines(1);
                }
                // The delete icon shows for downloading and finished rows, and the download icon
                // for prepare rows. On the ALL tab the row's own status decides.
                if (fileStatus != FILE_STATUS_ALL) {
                    if (fileStatus != FILE_STATUS_PREPARE) {
                        img_download.setImageResource(R.drawable.qet_delete);
                    } else if (fileStatus == FILE_STATUS_PREPARE) {
                        img_download.setImageResource(R.drawable.download);
                    }
                } else {
                    int status = movieDownload.getStgFileStatus();
                    if (status == FILE_STATUS_DOWNLOAD || status == FILE_STATUS_FINISH) {
                        img_download.setImageResource(R.drawable.qet_delete);
                    } else {
                        img_download.setImageResource(R.drawable.download);
                    }
                }

                // The click handler reads the item from this tag, set at bind time, so a recycled
                // view acts on the row it currently shows.
                img_download.setTag(movieDownload);
                if (downloadItemNotify != null) {
                    // The action follows the current tab, and each path asks for confirmation
                    // through the phone or tablet dialog before calling the callback.
                    img_download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final MovieDownload item = (MovieDownload) v.getTag();

                            // 允许下载影片
                            if (fileStatus == FILE_STATUS_PREPARE) {
                                if (mActivity.isMobile()) {
                                    mActivity.m_showConfirmDialog("确实要下载影片[" + item.getName() + "]吗？", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.addDownloadTask(item.getMovieId());
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                                } else {
                                    mActivity.showConfirmDialog("确实要下载影片[" + item.getName() + "]吗？", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.addDownloadTask(item.getMovieId());
                                            mActivity.confirmDialog.dismiss();
                                        }
                                    });
                                }
                            }
                            // 正在下载影片
                            else if (fileStatus == FILE_STATUS_DOWNLOAD) {
                                // The hash is only filled for an Android server. A null hash makes
                                // the delete task fall back to movie_id.
                                String hash = null;
                                if (MyApplication.isAndroidServer) {
                                    hash = item.getHash();
                                }
                                final String delHash = hash;
                                if (mActivity.isMobile()) {
                                    mActivity.m_showConfirmDialog("确实要删除正在下载的影片[" + item.getName() + "]吗？", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.deleteDownloadTask(item.getMovieId(), delHash);
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                                } else {
                                    mActivity.showConfirmDialog("确实要删除正在下载的影片[" + item.getName() + "]吗？", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.deleteDownloadTask(item.getMovieId(), delHash);
                                            mActivity.confirmDialog.dismiss();
                                        }
                                    });
                                }
                            }
                            // 已经下载完成影片
                            else if (fileStatus == FILE_STATUS_FINISH) {
                                if (mActivity.isMobile()) {
                                    mActivity.m_showConfirmDialog("确实要删除已经下载完成的影片[" + item.getName() + "]吗？", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.deleteMovie(item.getMovieId());
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                                } else {
                                    mActivity.showConfirmDialog("确实要删除已经下载完成的影片[" + item.getName() + "]吗？", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.deleteMovie(item.getMovieId());
                                            mActivity.confirmDialog.dismiss();
                                        }
                                    });
                                }
                            }
                            //全部视频
                            else if (fileStatus == FILE_STATUS_ALL) {
                                // On the ALL tab the row status picks the action: downloading or
                                // finished rows go to deleteMovie, and prepare rows go to
                                // addDownloadTask. This path always uses the m_ dialog.
                                int status = item.getStgFileStatus();
                                String question = "";
                                // 正在下载或已经下载完成的影片
                                if (status == FILE_STATUS_DOWNLOAD || status == FILE_STATUS_FINISH) {
                                    //正在下载
                                    if (status == FILE_STATUS_DOWNLOAD) {
                                        question = "确实要删除正在下载的影片[" + item.getName() + "]吗？";
                                    } else if (status == FILE_STATUS_FINISH) {
                                        question = "确实要删除已经下载完成的影片[" + item.getName() + "]吗？";
                                    }
                                    mActivity.m_showConfirmDialog(question, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.deleteMovie(item.getMovieId());
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                                } else if (status == FILE_STATUS_PREPARE) {
                                    mActivity.m_showConfirmDialog("确实要下载影片[" + item.getName() + "]吗？", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            downloadItemNotify.addDownloadTask(item.getMovieId());
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                if (movieDownload.getMovieId() > 0) {
                    ImageLoader.getInstance().displayImage(MyApplication.getInstance().getPosterUrl(movieDownload.getBigPoster()),
                            ivPoster, options);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.movie_poster_default, ivPoster, options);
                }
            }

            return view;
        }
    }

    /**
     * 下载项操作回调
     */
    public interface DownloadItemNotify {
        /**
         * Called after the user confirms a download; the fragment runs AddDownloadMovieTask.
         */
        void addDownloadTask(Integer movieId);

        /**
         * The hash may be null, in which case the delete uses movie_id.
         */
        void deleteDownloadTask(Integer movieId, String hash);

        /**
         * Deletes a movie by id through DeleteMovieTask.
         */
        void deleteMovie(Integer movieId);
    }

}
