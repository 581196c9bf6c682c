/*
 * Keeps a growing list of movies fetched a page at a time and shows it in a grid. Each load runs
 * QueryMovieListTask with the current pageNo; the task builds the list URL from PAGE_SIZE, the
 * page and an optional encoded search, then parses the page info and the movies. On the main
 * thread the result replaces the list when mClear is set or the page is 1, and is appended
 * otherwise. The auto-load listener advances pageNo and clears mClear; setMovieConditionSearch,
 * the reload event and onCreateView reset to page 1.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.Page;
import cn.com.peltetix.htapad.event.MessageEvent;
import cn.com.peltetix.htapad.event.OnAutoLoad;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.StringHelper;

/**
 * The player's movies (HtMainActivity's first tab), a page at a time: scrolling to the end adds
 * the next page, a search condition narrows them, a tap opens MovieActivity, and a
 * MSG_RELOAD_MOVIELIST event (a movie was deleted) reloads from the first page.
 */
public class MovieListFragment extends BaseEmptyFragment implements ReloadNotify {

    /**
     * Sent as page_size, so page 3 covers rows 25 to 36.
     */
    static final int PAGE_SIZE = 12;

    /** True makes the next query replace the list; false appends its page. */
    public boolean mClear = true;
    /**
     * The page the next load asks for; it counts from 1, and every reset sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * When this is empty, no search parameter is sent.
     */
    private String search = "";
    private final List<Movie> movies = new ArrayList<Movie>();

    private BaseActivity mActivity;
    private ProgressBar mProgressBar;
    private MovieAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast to BaseActivity for connectServer and for starting MovieActivity.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so reload events reach the fragment for
        // its whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressBar.setVisibility(View.INVISIBLE);
        final GridView grid = (GridView) view.findViewById(R.id.gvMovieList);
        adapter = new MovieAdapter(inflater);
        grid.setAdapter(adapter);
        grid.setOnScrollListener(new OnAutoLoad(new OnAutoLoad.OnAutoLoadCallBack() {
            @Override
            public void execute(String event) {
                // Moves to the next page and appends it: after page 2 has loaded, this asks for
                // page 3 and adds its rows below.
                pageNo++;
                mClear = false;
                reload();
            }
        }));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(mActivity, MovieActivity.class);
                intent.putExtra("movieId", adapter.getItem(position).getId());
                // Request code 256 identifies this launch in the host's activity result.
                mActivity.startActivityForResult(intent, 256);
            }
        });
        // Each new view starts again from page 1 and replaces the list, since its adapter is new.
        pageNo = 1;
        mClear = true;
        reload();
        return view;
    }

    /** The search condition of the next load (empty for all movies), from the first page. */
    public void setMovieConditionSearch(String search) {
        // A null search is stored as empty, so the task's emptiness check leaves the parameter
        // out. This method does not load anything; reload must be called for the new condition to
        // take effect.
        this.search = search == null ? "" : search;
        pageNo = 1;
        mClear = true;
    }

    @Override
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public void reload() {
        // The current page is passed as the task's parameter and read back there as params[0].
        new QueryMovieListTask().execute(pageNo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.msgid == MessageEvent.MSG_RELOAD_MOVIELIST) {
            pageNo = 1;
            mClear = true;
            reload();
        }
    }

    /**
     * Runs the request off the main thread; page is set in doInBackground and read in
     * onPostExecute, which runs after it on the main thread.
     */
    class QueryMovieListTask extends AsyncTask<Integer, Void, List<Movie>> {

        private Page page;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Movie> doInBackground(Integer... params) {
            // With no connection the task returns null, which onPostExecute treats as nothing to
            // show.
            if (!mActivity.connectServer()) {
                return null;
            }
            StringBuilder url = new StringBuilder(MyApplication.getInstance().guide.getSimpleMovieListUrl());
            // Adds ? or & depending on what the base URL already holds; for example, list?x=1
            // becomes list?x=1&page_size=12&page_no=2.
            url.append(url.indexOf("?") == -1 ? "?" : "&");
            url.append("page_size=").append(PAGE_SIZE).append("&page_no=").append(params[0]);
            if (!StringHelper.isEmpty(search)) {
                try {
                    // The search is URL-encoded as UTF-8, which Java always supports.
                    url.append("&search=").append(URLEncoder.encode(search, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            BaseReturn baseReturn = XMLDataGetter.doGetHttpRequest(url.toString());
            if (baseReturn.getCode() != BaseReturn.SUCCESS) {
                return null;
            }
            // Both parser calls store their result as the BaseReturn's other object, so page must
            // be read before the movie list parse replaces it.
            MyApplication.getInstance().xmlParser.parserPage(baseReturn);
            page = (Page) baseReturn.getOtherObject();
            MyApplication.getInstance().xmlParser.parserSimpleMovieList(baseReturn);
            return (List<Movie>) baseReturn.getOtherObject();
        }

        @Override
        protected void onPostExecute(List<Movie> list) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if (list == null) {
                return;
            }
            // Also clears on page 1, so a first page never stacks on top of older rows.
            if (mClear || pageNo == 1) {
                movies.clear();
            }
            // A page past the last adds nothing and the next scroll asks for the last again.
            if (pageNo <= page.getTotalPage()) {
                movies.addAll(list);
            } else {
                // Moves pageNo back to the last page, or to 1 when there are none; asking for page
                // 5 of 4 leaves pageNo at 4.
                pageNo = Math.max(1, page.getTotalPage());
            }
            adapter.notifyDataSetChanged();
        }
    }

    class MovieAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        MovieAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return movies.size();
        }

        @Override
        public Movie getItem(int position) {
            return movies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each movie's id serves as the row id.
            return movies.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the grid offers one; the name and poster are set again
            // for each row.
            View v = convertView != null ? convertView : inflater.inflate(R.layout.movie_list_item, parent, false);
            Movie movie = movies.get(position);
            ((TextView) v.findViewById(R.id.txt_movie_name)).setText(movie.getName());
            // The poster name is turned into a URL by the application, and ImageLoader loads that
            // image into the row's view.
            ImageLoader.getInstance().displayImage(
                    MyApplication.getInstance().getPosterUrl(movie.getBigPoster()),
                    (ImageView) v.findViewById(R.id.ivPoster));
            return v;
        }
    }
}
