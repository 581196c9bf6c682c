/*
 * Lists the user's favorite movies page by page, with a header toggle to a history page, removal
 * on confirmation and a tap that opens the movie screen. Loading goes through reload, which starts
 * a QueryMovieFavoriteListTask for the current pageNo. That task fetches eight rows and parses the
 * page info and rows in the background, then on the main thread replaces or extends
 * movieFavoriteList and notifies the adapter. The fields pageNo and mClear carry the paging state
 * between calls: the scroll callback bumps pageNo and appends, while start and removal reset to
 * page one. MovieFavoriteAdapter renders its rows straight from movieFavoriteList.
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
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.MovieFavorite;
import cn.com.peltetix.htapad.bean.Page;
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

public class MovieFavoriteListFragment extends BaseEmptyFragment implements
        ReloadNotify {
    private static final String TAG = "MovieFavoriteListFragment";

    /**
     * The adapter uses this callback to hand a favorite record id, not a movie id, back to the
     * fragment, which runs the delete task with it.
     */
    public interface RemoveFavoriteItemNotify {
        public void remove(Integer favoriteId);
    }

    /**
     * These values are set as tags on the two toggle buttons; the click handlers do not read them.
     */
    final static Integer FAV_PAGE = 0;
    final static Integer HIS_PAGE = 1;

    /**
     * Fragment-manager tag of the favorites page, looked up as the string "1". The history page is
     * looked up under the tag "6".
     */
    public static int FAV_PAGE_INDEX = 1;


    private ProgressBar mProgressBar;

    /**
     * The 1-based page to request next. After each successful fetch the query task lowers it to
     * the server's total page count.
     */
    private int pageNo=1;
    private Page page;


    MovieFavoriteAdapter adapter;
    private BaseActivity mActivity;
    private List<MovieFavorite> movieFavoriteList = new ArrayList<MovieFavorite>();
    private OnAutoLoad mAutoLoadListener = null;
    /**
     * True when the next query should replace the list rather than append to it. The scroll
     * callback sets it false and a successful removal sets it true. A query for page one replaces
     * the list whatever this says.
     */
    private boolean mClear = true;

    ListView gvMovieFavoriteList;

    RadioGroup mStatusGroup;
    RadioButton favButton, hisButton;
    int groupTextSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed to the PauseOnScrollListener in onCreateView, which forwards list scroll events
        // to it. When it fires it advances to the next page and switches to append mode before
        // reloading.
        mAutoLoadListener = new OnAutoLoad(
                (new OnAutoLoad.OnAutoLoadCallBack() {

                    @Override
                    public void execute(String event) {
                        pageNo++;
                        mClear = false;
                        reload();
                    }
                }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast to BaseActivity so the adapter and tasks can call its dialog, toast, isMobile and
        // connectServer helpers; any other host throws here.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_movie_favorite_list,
                container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mStatusGroup = (RadioGroup) view.findViewById(R.id.status_radio_group);

        // Each toggle button is inflated from the shared config_btn layout with the group as
        // parent, which gives it layout params without attaching it. The button is then added to
        // the group explicitly.
        favButton = (RadioButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.config_btn, mStatusGroup, false);
        favButton.setTextSize(groupTextSize);
        favButton.setText("收藏");
        favButton.setTag(FAV_PAGE);
        favButton.setChecked(true);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works on sibling fragments found by tag in this fragment's manager:
                // the favorites page under FAV_PAGE_INDEX and the history page under "6". If the
                // target is found it is shown, reset to page one and reloaded, and the other page
                // is hidden. The commit allows state loss, so a click after state saving does not
                // throw.
                FragmentManager frman = MovieFavoriteListFragment.this.getFragmentManager();
                FragmentTransaction ft = frman.beginTransaction();
                Fragment f = frman.findFragmentByTag("" + FAV_PAGE_INDEX);
                // The checked states are set by hand before the lookup, so the buttons flip even
                // when the target fragment is not found.
                favButton.setChecked(true);
                hisButton.setChecked(false);
                if (f != null) {
                    ft.show(f);
                    ReloadNotify r = (ReloadNotify) f;
                    r.setPageNo(1);
                    r.reload();

                    Fragment hisF = frman.findFragmentByTag("6");
                    ft.hide(hisF);
                    ft.commitAllowingStateLoss();
                }
            }
        });
        mStatusGroup.addView(favButton);

        hisButton = (RadioButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.config_btn, mStatusGroup, false);
        hisButton.setTextSize(groupTextSize);

        hisButton.setText("历史");
        hisButton.setTag(FAV_PAGE);
        hisButton.setChecked(false);
        // Mirrors the favorites handler, with the roles of the two tags swapped.
        hisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager frman = MovieFavoriteListFragment.this.getFragmentManager();
                FragmentTransaction ft = frman.beginTransaction();
                Fragment f = frman.findFragmentByTag("6");
                favButton.setChecked(false);
                hisButton.setChecked(true);
                if (f != null) {
                    ft.show(f);
                    ReloadNotify r = (ReloadNotify) f;
                    r.setPageNo(1);
                    r.reload();

                    Fragment favF = frman.findFragmentByTag(""
                            + FAV_PAGE_INDEX);
                    ft.hide(favF);
                    ft.commitAllowingStateLoss();
                }
            }
        });
        mStatusGroup.addView(hisButton);


        mProgressBar.setVisibility(View.INVISIBLE);

        // Reset here as well as in onStart, so a recreated view also starts from the first page.
        pageNo=1;
        // The remove callback runs the delete task with the favorite id. On success that task
        // clears the list and reloads from page one.
        adapter = new MovieFavoriteAdapter(inflater,
                new RemoveFavoriteItemNotify() {
                    @Override
                    public void remove(Integer favoriteId) {
                        new RemoveFavoriteMovieTask()
                                .execute(favoriteId);
                    }
                });

        // ImageDisplayConfig decides whether image loading pauses while scrolling or flinging. The
        // same listener forwards scroll events to mAutoLoadListener, which drives paging.
        boolean pauseOnScroll = ImageDisplayConfig.pauseOnScroll();
        boolean pauseOnFling = ImageDisplayConfig.pauseOnFling();
        PauseOnScrollListener listener = new PauseOnScrollListener(
                ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
                mAutoLoadListener);

        gvMovieFavoriteList = (ListView) view
                .findViewById(R.id.gvMovieList);
        gvMovieFavoriteList.setFocusableInTouchMode(true);
        gvMovieFavoriteList.setFocusable(true);
        gvMovieFavoriteList.setAdapter(adapter);
        gvMovieFavoriteList.setOnScrollListener(listener);
        gvMovieFavoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(mActivity, MovieActivity.class);

                // The tapped row supplies its movie id, not its favorite id, to MovieActivity. The
                // request is started on mActivity, so the result with request code 256 goes to
                // that activity's onActivityResult rather than to this fragment.
                intent.putExtra("movieId", ((MovieFavoriteAdapter) gvMovieFavoriteList.getAdapter()).getItem(position).getMovieId());
                mActivity.startActivityForResult(intent, 256);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the first page on every start, so returning from the movie screen shows
        // current favorites.
        pageNo = 1;
        reload();

    }

    @Override
    public void reload() {
        Log.d(TAG, "Reload data![" + pageNo+"]");
        new QueryMovieFavoriteListTask()
                .execute(pageNo);

    }

    @Override
    public void setPageNo(int pageNo) {
        // Only stores the page, and callers call reload afterwards, as the toggle handlers do.
        // mClear is left unchanged, but a query for page one replaces the list anyway.
        this.pageNo = pageNo;

    }

    /**
     * An inner class with no list of its own: every count, item and row is read from the
     * fragment's movieFavoriteList at call time, so notifyDataSetChanged is all that is needed
     * after that list changes.
     */
    public class MovieFavoriteAdapter extends BaseAdapter {
        DisplayImageOptions options = null;
        RemoveFavoriteItemNotify removeFavoriteItemNotify = null;

        public MovieFavoriteAdapter(LayoutInflater inflater,
                                    RemoveFavoriteItemNotify notify) {
            this.mInflater = inflater;
            // Each row resets its image view before loading, caches posters in memory and on disc,
            // and decodes them as RGB_565, which uses half the memory of ARGB_8888.
            options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                    .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
            removeFavoriteItemNotify = notify;

        }

        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return movieFavoriteList == null ? 0 : movieFavoriteList.size();
        }

        @Override
        public MovieFavorite getItem(int position) {
            return movieFavoriteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the favorite record id, the same id that removal sends to the server.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused as they are; every text field below is set again on
            // each call, so no value from a previous row remains.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.fragment_movie_favorite_item, null);
            }
            final MovieFavorite movieFavorite = getItem(position);

            ImageView ivPoster = (ImageView) convertView
                    .findViewById(R.id.ivPoster);
            TextView tvName = (TextView) convertView.findViewById(R.id.txt_movie_name);

            ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_delete);


            TextView tvTimes = (TextView) convertView.findViewById(R.id.tvTimes);

            TextView tvDirectors = (TextView) convertView
                    .findViewById(R.id.tvDirectors);
            TextView tvActors = (TextView) convertView.findViewById(R.id.tvActors);
            TextView description = (TextView) convertView.findViewById(R.id.txt_description);
            TextView tvCreateTime = (TextView) convertView
                    .findViewById(R.id.tvCreateTime);

            tvName.setText(movieFavorite.getName());
            tvTimes.setText("年份：" + movieFavorite.getTimes());
            description.setText(movieFavorite.getShortDesc());
            tvDirectors.setText("导演：" + movieFavorite.getDirectors());
            tvActors.setText("主演：" + movieFavorite.getActors());
            // On phones the title is left-aligned, the description is hidden, and directors and
            // actors get one line each.
            if (mActivity.isMobile()) {
                tvName.setGravity(Gravity.LEFT);
                description.setVisibility(View.GONE);
                tvDirectors.setLines(1);
                tvActors.setLines(1);
            }

            // DateHelper formats the create time as month-day and hour:minute, with no year.
            tvCreateTime.setText("收藏时间："
                    + DateHelper.toString(movieFavorite.getCreateTime(),
                    "MM-dd HH:mm"));

            // The row's item rides on the view tag, so the click handler reads the row the view
            // belongs to at click time.
            img_delete.setTag(movieFavorite);
            if (removeFavoriteItemNotify != null) {

                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MovieFavorite item = (MovieFavorite) view.getTag();
                        if (mActivity.isMobile()) {
                            mActivity.m_showConfirmDialog("确实要将影片["
                                            + item.getName() + "]从收藏夹中移除吗？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Starts the removal, then dismisses the phone dialog;
                                            // the tablet branch below dismisses confirmDialog
                                            // instead.
                                            removeFavoriteItemNotify.remove(item.getId());
                                            mActivity.m_confirmDialog.dismiss();
                                        }
                                    });
                        } else {
                            mActivity.showConfirmDialog("确实要将影片["
                                            + item.getName() + "]从收藏夹中移除吗？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            removeFavoriteItemNotify.remove(item.getId());
                                            mActivity.confirmDialog.dismiss();
                                        }
                                    });
                        }
                    }
                });

            }

            // The poster string goes straight to ImageLoader as the image URI, unlike the detail
            // screen, which builds the URL through MyApplication.
            ImageLoader.getInstance().displayImage(
                    movieFavorite.getBigPoster(),
                    ivPoster,
                    options);

            return convertView;
        }
    }

    /**
     * Deletes one favorite, by its favorite id, with an HTTP DELETE on a background thread.
     */
    class RemoveFavoriteMovieTask extends AsyncTask<Integer, Void, BaseReturn> {
        @Override
        protected BaseReturn doInBackground(Integer... params) {
            BaseReturn br = null;
            // The favorite URL normally takes the id as an extra & parameter, but as the first ?
            // parameter when MyApplication.isAndroidServer is set. For example, id 42 appends
            // &movie_favorite_id=42 in the first case and ?movie_favorite_id=42 in the second.
            if (!MyApplication.isAndroidServer) {
                br = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide
                        .getMovieFavoriteUrl() + "&movie_favorite_id=" + params[0], null, "DELETE");
            } else {
                br = XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide
                        .getMovieFavoriteUrl() + "?movie_favorite_id=" + params[0], null, "DELETE");
            }
            return br;
        }

        @Override
        protected void onPostExecute(BaseReturn br) {
            super.onPostExecute(br);
            // On success the list is cleared and reloaded from page one, so the removed row
            // disappears and paging starts over. On failure the server message is shown in a long
            // toast.
            if (br.getCode() == BaseReturn.SUCCESS) {
                mActivity.showToast("取消收藏电影成功!", Toast.LENGTH_SHORT);
                mClear = true;
                pageNo = 1;
                reload();
            } else {
                mActivity.showToast("取消收藏电影失败["+br.getMessage()+"]", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * A new instance is created for each reload, since an AsyncTask instance can be executed only
     * once.
     */
    class QueryMovieFavoriteListTask extends
            AsyncTask<Integer, Void, BaseReturn> {
        /** Built apart from movieFavoriteList, which only changes on the main thread, in onPostExecute. */
        private List<MovieFavorite> pageRows;
        /**
         * Stays false unless the fetch succeeded, so an offline or failed load leaves the current
         * list untouched while still notifying the adapter.
         */
        private boolean clear;

        @Override
        protected BaseReturn doInBackground(Integer... params) {
            BaseReturn br = null;
            // Without a server connection the task returns a bare success and loads no rows.
            if (!mActivity.connectServer()) {
                br = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                StringBuffer urlSB=new StringBuffer(MyApplication.getInstance().guide
                            .getMovieFavoriteListUrl());

                if(!MyApplication.isAndroidServer){
                    // Pages are fixed at eight rows. The page number in the URL comes from the
                    // task argument, while the checks below read the fragment's pageNo field.
                    urlSB.append("&page_size=8&page_no=").append(params[0].toString());
                }else{
                    urlSB.append("?page_size=8&page_no=").append(params[0].toString());
                }

                br = XMLDataGetter.doHttpRequest(urlSB.toString(), null,
                        "GET");
                if (br.getCode() == BaseReturn.SUCCESS) {
                    // The parser leaves its result in br's other object, so the Page must be read
                    // right after parserPage, before parserMovieFavoriteList replaces it with the
                    // row list.
                    MyApplication.getInstance().xmlParser.parserPage(br);
                    page = (Page) br.getOtherObject();
                    MyApplication.getInstance().xmlParser.parserMovieFavoriteList(br);
                    List<MovieFavorite> subList = (List<MovieFavorite>) br
                            .getOtherObject();
                    // Page one always replaces the list, whatever mClear says.
                    clear = mClear||pageNo==1;
                    Log.d(TAG,mClear+" pageNo "+pageNo+" getTotalPage "+page.getTotalPage()+" movieFavoriteList "+movieFavoriteList.size());

                    // A page past the total adds nothing.
                    if (subList != null && subList.size() > 0  && pageNo<=page.getTotalPage()) {
                        pageRows = subList;
                    }

                    // Lowers pageNo to the last page, so a further scroll callback asks for at
                    // most one page past the end. For example, with 3 total pages and page 3
                    // loaded, the callback makes pageNo 4, the rows check above fails, and pageNo
                    // drops back to 3.
                    if(pageNo>=page.getTotalPage()){
                        pageNo=page.getTotalPage();
                    }

                }
            }
            return br;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and hidden again at the end of onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(BaseReturn br) {
            // The list changes here on the main thread, and the adapter is told of it at once.
            if (clear)
                movieFavoriteList.clear();
            if (pageRows != null) {
                // skip movies that are already in the list
                Map<Integer,MovieFavorite> map=new HashMap<Integer,MovieFavorite>();
                for(MovieFavorite m:movieFavoriteList){
                    map.put(m.getMovieId(),m);
                }

                for(MovieFavorite m:pageRows){
                    if(map.get(m.getMovieId())==null){
                        movieFavoriteList.add(m);
                    }
                }
            }
            Log.d(TAG," movieFavoriteList "+movieFavoriteList.size());
            adapter.notifyDataSetChanged();

            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces, in the view's text, every match of strold with strNew. String.replaceAll treats
     * strold as a regular expression, and $ and backslash are special in strNew.
     */
    public void replaceText( TextView textview , String strold,String strNew )
    {
        String strcontent=textview.getText().toString();
        strcontent=strcontent.replaceAll(strold, strNew);
        textview.setText(strcontent);
    }
}
