/*
 * A music screen for the host activity with four swipeable pages: new music, albums, favorites and
 * folders. Each page is a paging grid with its own adapter, backing list, page counter and "more
 * pages" flag. Each page fills through its own AsyncTask, which builds a paged query URL, parses
 * the XML reply off the main thread and adds the rows to the adapter on the main thread. A grid's
 * load-more callback bumps its page counter and starts the matching task again. The tab radio
 * buttons and the ViewPager keep each other in sync, and choosing favorites refetches that list
 * from page one.
 */
package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.fragment.BaseEmptyFragment;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.MusicListActivity;
import cn.com.peltetix.htapad.imeiPlayer.adapter.AlbumListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.FolderListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.MusicListAdapter;
import cn.com.peltetix.htapad.imeiPlayer.adapter.MyPagerAdapter;
import cn.com.peltetix.htapad.imeiPlayer.config.HTTPConfig;
import cn.com.peltetix.htapad.imeiPlayer.model.AlbumMusic;
import cn.com.peltetix.htapad.imeiPlayer.model.FolderMusic;
import cn.com.peltetix.htapad.imeiPlayer.model.MusicInfo;
import cn.com.peltetix.htapad.imeiPlayer.webHelper.AdcDownHelper;
import cn.com.peltetix.htapad.imeiPlayer.widget.IPageList;
import cn.com.peltetix.htapad.imeiPlayer.widget.PageGridView;
import cn.com.peltetix.htapad.notify.ReloadNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that must be attached to an ImeiMainActivity; it asks that activity whether the server
 * can be reached and hands reload requests back to it.
 */
public class MusicFragment extends BaseEmptyFragment implements ReloadNotify {

    public static final int DEFAULT_FOOTER_SELECTION = 0;
    public static final String TAG = "MovieListFragment";

    private ProgressBar mProgressBar;

    /**
     * Set in onAttach and used by every query task's background work, so tasks must only run while
     * the fragment is attached.
     */
    private ImeiMainActivity mActivity;

    private RadioGroup radioGroup;
    private RadioButton radioNew,radioAlbums,radioFavorite,radioFiles;
    private ViewPager viewPager;
    private List<View> listViews;
    /**
     * One grid per pager page, created in initList and read again by the tasks when they end
     * paging.
     */
    public PageGridView gvNewMusic,gvFavoriteMusic,gvAlbumMusic,gvFolderMusic;
    public MusicListAdapter newAdapter;
    public MusicListAdapter favoriteAdapter;
    public AlbumListAdapter albumListAdapter;
    public FolderListAdapter folderListAdapter;
    private MyPagerAdapter pagerAdapter;

    /**
     * Backing lists handed to the adapters when they are built; each adapter's list is the one the
     * tasks add to.
     */
    public List<MusicInfo> newMusic = new ArrayList<>();
    public List<MusicInfo> favoriteMusic = new ArrayList<>();
    public List<AlbumMusic> albumMusics = new ArrayList<>();
    public List<FolderMusic> folderMusics =new ArrayList<>();

    /**
     * Sent as the type parameter of the new-music query; the favorites task sends 2 instead.
     */
    private int type = 0 ;
    /**
     * Page counters start at 1 and only grow, each by one per load-more call, except pageNoFav,
     * which the favorites tab resets to 1.
     */
    private int pageNo = 1 ;
    /**
     * Shared by all four queries, both as the requested page size and as the divisor in the
     * full-page check.
     */
    private int pageSize = 6 ;
    /**
     * True while the last page fetched was full, so another page may exist; the load-more
     * callbacks read these flags to decide whether to query or stop.
     */
    private boolean refresh = true ;

    private int pageNoFav = 1 ;
    private boolean refreshFav = true ;

    private int pageNoAlbum = 1 ;
    private boolean refreshAlbum = true ;

    private int pageNoFolder = 1 ;
    private boolean refreshFolder = true ;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        this.mActivity = (ImeiMainActivity) activity;

    }

    /**
     * The order matters: the progress bar and tab buttons are looked up before setAdapter wires
     * listeners to them, and setAdapter builds the adapters and grids that loadData's tasks write
     * to when they finish.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_imei_music, container, false);

        this.mProgressBar = ((ProgressBar) view.findViewById(R.id.progress));
        // Hidden until a query task starts; each task shows it in onPreExecute and hides it in
        // onPostExecute.
        this.mProgressBar.setVisibility(View.INVISIBLE);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioNew = (RadioButton)view.findViewById(R.id.radioNew);
        radioAlbums = (RadioButton)view.findViewById(R.id.radioAlbums);
        radioFavorite = (RadioButton)view.findViewById(R.id.radioFavorite);
        radioFiles = (RadioButton)view.findViewById(R.id.radioFiles);
        
        viewPager = (ViewPager) view.findViewById(R.id.imei_viewPager);
        setAdapter();
        loadData();
        return view;
    }

    @Override
    public void reload() {
        mActivity.showLayoutMain();
    }

    @Override
    public void setPageNo(int pageNo) {
    }

    /**
     * Starts one query per page so all four grids get their first page. The tasks run
     * asynchronously, so the bar is hidden again right after they start; each task shows it again
     * itself.
     */
    public void loadData(){
        this.mProgressBar.setVisibility(View.VISIBLE);

        new QueryMusicListTask().execute();

        new QueryFavListTask().execute();

        new QueryAlbumListTask().execute();

        new QueryFolderListTask().execute();

        this.mProgressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Builds the four page views in the same order as the pager positions and tab cases below (0
     * new, 1 albums, 2 favorites, 3 folders), so those three mappings must change together.
     */
    private void setAdapter() {

        listViews = new ArrayList<>();

        listViews.add(initList(0));
        listViews.add(initList(1));
        listViews.add(initList(2));
        listViews.add(initList(3));

        pagerAdapter = new MyPagerAdapter(listViews);

        viewPager.setAdapter(pagerAdapter);

        // Swiping checks the matching radio button. That fires the checked-change listener below,
        // which sets the pager to the page it is already on.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //根据viewPage的item改变tab的显示
                switch( position ){
                    case 0:
                        radioNew.setChecked(true);
                        break;
                    case 1:
                        radioAlbums.setChecked(true);
                        break;
                    case 2:
                        radioFavorite.setChecked(true);
                        break;
                    case 3:
                        radioFiles.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tapping a tab moves the pager. Any id not listed leaves the page unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioNew:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radioAlbums:
                        viewPager.setCurrentItem(1);
                        break;
                    // Runs whenever the favorites button becomes checked, by tap or by swiping to
                    // page 2. It empties the favorites list and fetches it again from the first
                    // page, and the grid loads more again, so the list reflects current favorites.
                    case R.id.radioFavorite:
                        viewPager.setCurrentItem(2);
                        favoriteAdapter.list.clear();
                        favoriteAdapter.notifyDataSetChanged();
                        pageNoFav = 1;
                        gvFavoriteMusic.startLoad();
                        new QueryFavListTask().execute();
                        break;
                    case R.id.radioFiles:
                        viewPager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    /**
     * Each page inflates the same list layout, so each grid is found by the same id within its own
     * inflated view. Index 0 to 2 pick new, albums and favorites; any other index builds the
     * folder page.
     */
    private View initList(int index){
        View v = null ;
        LayoutInflater mInflater = getActivity().getLayoutInflater() ;
        if (index == 0) {
            v = mInflater.inflate(R.layout.fragment_imei_music_list,null);
            gvNewMusic = (PageGridView) v.findViewById(R.id.gv_music_list) ;

            newAdapter = new MusicListAdapter(getActivity().getApplicationContext(), newMusic) ;
            gvNewMusic.setAdapter(newAdapter);
            gvNewMusic.setHorizontalSpacing(10);
            gvNewMusic.setVerticalSpacing(10);
            gvNewMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Hands the clicked song's id to the playback helper and shows a short
                    // "starting playback" toast.
                    AdcDownHelper.getPlayMusic(newAdapter.getItem(position).getSongId(), 0, 0, "0");
                    Toast.makeText(getActivity(), "开始播放...", Toast.LENGTH_SHORT).show();

                }
            });
            // Puts the grid into loading mode before the first page arrives; the task calls
            // finishLoading(true) once a short page shows there is nothing more.
            gvNewMusic.startLoad();
            gvNewMusic.setOnPageListener(new IPageList.OnPageListener() {
                @Override
                public void onLoadMoreItems() {
                    // Counter first, then query: the task reads pageNo when it runs, so page 1 is
                    // followed by page 2, and so on.
                    if (refresh) {//是否还有更多
                        pageNo = pageNo + 1;
                        new QueryMusicListTask().execute();
                    }else {
                        // No more pages, so the grid is told to stop asking.
                        gvNewMusic.finishLoading(true);
                    }
                }
            });
        }else if (index == 1) {
            v = mInflater.inflate(R.layout.fragment_imei_music_list,null);
            gvAlbumMusic = (PageGridView) v.findViewById(R.id.gv_music_list);
            albumListAdapter = new AlbumListAdapter(getActivity().getApplicationContext(), albumMusics);
            gvAlbumMusic.setAdapter(albumListAdapter);
            gvAlbumMusic.setHorizontalSpacing(10);
            gvAlbumMusic.setVerticalSpacing(10);
            gvAlbumMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // Opens the track list for the clicked album, passing type "1" and the
                        // album id converted to a string as the path extra. Any failure, such as a
                        // bad position, is printed and the click is ignored.
                        Intent intent = new Intent(getActivity(),MusicListActivity.class);
                        intent.putExtra("type","1");
                        intent.putExtra("path",albumListAdapter.getItem(position).getAlbumId()+"");
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            gvAlbumMusic.startLoad();
            gvAlbumMusic.setOnPageListener(new IPageList.OnPageListener() {
                @Override
                public void onLoadMoreItems() {
                    // Same paging rule as the new-music page, using the album counter and flag.
                    if (refreshAlbum) {//是否还有更多
                        pageNoAlbum = pageNoAlbum + 1;
                        new QueryAlbumListTask().execute();
                    }else {
                        gvAlbumMusic.finishLoading(true);
                    }
                }
            });

        }else if (index == 2) {
            v = mInflater.inflate(R.layout.fragment_imei_music_list,null);
            gvFavoriteMusic = (PageGridView) v.findViewById(R.id.gv_music_list) ;
            favoriteAdapter = new MusicListAdapter(getActivity().getApplicationContext(), favoriteMusic) ;
            gvFavoriteMusic.setAdapter(favoriteAdapter);
            // Favorites also start in loading mode. The favorites tab calls startLoad again after
            // clearing the list, so paging resumes after a refetch.
            gvFavoriteMusic.startLoad();
            gvFavoriteMusic.setOnPageListener(new IPageList.OnPageListener() {
                @Override
                public void onLoadMoreItems() {
                    if (refreshFav) {//是否还有更多
                        pageNoFav = pageNoFav + 1;
                        new QueryFavListTask().execute();
                    }else {
                        gvFavoriteMusic.finishLoading(true);
                    }
                }
            });
            gvFavoriteMusic.setHorizontalSpacing(10);
            gvFavoriteMusic.setVerticalSpacing(10);
            gvFavoriteMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Same playback call as the new-music grid, with 2 in place of 0 as the third
                    // argument.
                    AdcDownHelper.getPlayMusic(favoriteAdapter.getItem(position).getSongId(), 0, 2, "0");
                    Toast.makeText(getActivity(), "开始播放...", Toast.LENGTH_SHORT).show();

                }

            });

        }else {
            v = mInflater.inflate(R.layout.fragment_imei_music_list,null);
            gvFolderMusic = (PageGridView) v.findViewById(R.id.gv_music_list);
            folderListAdapter = new FolderListAdapter(getActivity().getApplicationContext(), folderMusics);
            gvFolderMusic.setAdapter(folderListAdapter);
            gvFolderMusic.startLoad();
            gvFolderMusic.setOnPageListener(new IPageList.OnPageListener() {
                @Override
                public void onLoadMoreItems() {
                    // Same paging rule, using the folder counter and flag.
                    if (refreshFolder) {//是否还有更多
                        pageNoFolder = pageNoFolder + 1;
                        new QueryFolderListTask().execute();
                    }else {
                        gvFolderMusic.finishLoading(true);
                    }
                }
            });
            gvFolderMusic.setHorizontalSpacing(10);
            gvFolderMusic.setVerticalSpacing(10);
            gvFolderMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        Intent intent = new Intent(getActivity(),MusicListActivity.class);
                        // Opens the track list for the clicked folder, passing type "3" and the
                        // folder's path string as the path extra.
                        intent.putExtra("type","3");
                        intent.putExtra("path",folderListAdapter.getItem(position).getFolderPath());
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        return v ;
    }



    /**
     * Fetches one page of new music. Rows are stored in pageRows in the background and only
     * touched on the main thread in onPostExecute.
     */
    class QueryMusicListTask extends AsyncTask<Void, Void, BaseReturn> {
        /** The page fetched, added to the adapter's list on the main thread in onPostExecute. */
        private List<MusicInfo> pageRows;

        @Override
        protected BaseReturn doInBackground(Void... arg0) {

            BaseReturn returns;
            // When the host reports no server connection, the task returns a success result with
            // no rows, so nothing is added and the flags stay as they were.
            if (!mActivity.connectServer()) {
                returns = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                // The URL is the configured base plus page_size, page_no and type; with defaults,
                // the first call asks for page_size=6&page_no=1&type=0.
                StringBuffer urlSB = new StringBuffer(HTTPConfig.url_musicList);
                urlSB.append("?page_size=" + pageSize);
                urlSB.append("&page_no=" + pageNo);
                urlSB.append("&type=" + type);
                Log.e("---musicLisg", ";" + urlSB.toString());

                // Rows are parsed only from a successful reply. A parse exception is printed and
                // leaves pageRows null, so onPostExecute adds nothing.
                returns = XMLDataGetter.doGetHttpRequest(urlSB.toString());
                if (returns.getCode() == BaseReturn.SUCCESS) {
                    try {
                        List<MusicInfo> list = MyApplication
                                .getInstance().xmlParser.parserMusicList(returns,"simple_music");
                        // An empty page leaves refresh unchanged. Otherwise a page whose size is a
                        // multiple of pageSize counts as full: 6 rows keeps paging on, while 4
                        // rows ends it.
                        if (list.size() > 0) {
                            if ((list.size()%pageSize) == 0) {
                                refresh = true ;
                            }else {
                                refresh = false ;
                            }
                            pageRows = list;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return returns;
        }

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Adds the page to the adapter, then refreshes the grid only when the backing list has
         * rows, and ends grid paging when the last page was short.
         */
        protected void onPostExecute(BaseReturn result) {
            if (pageRows != null) {
                newAdapter.list.addAll(pageRows);
            }
            if (newMusic.size() > 0) {
                newAdapter.notifyDataSetChanged();
            }

            if (!refresh) {
                gvNewMusic.finishLoading(true);
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches one page of favorites (type 2). Unlike the other tasks, it can replace the list
     * instead of adding to it.
     */
    class QueryFavListTask extends AsyncTask<Void, Void, BaseReturn> {
        /** The page fetched, put in the adapter's list on the main thread in onPostExecute. */
        private List<MusicInfo> pageRows;
        /** A first page replaces the list, so a task still running when favorites are chosen again adds nothing twice. */
        private boolean clear;

        @Override
        protected BaseReturn doInBackground(Void... arg0) {

            BaseReturn returns;
            // When there is no connection, clear stays false, so the list is neither cleared nor
            // grown.
            if (!mActivity.connectServer()) {
                returns = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                StringBuffer urlSB = new StringBuffer(HTTPConfig.url_musicList);
                urlSB.append("?page_size=" + pageSize);
                // Decided from the counter at request time. A tab reset followed by this task
                // makes clear true, so the first page overwrites whatever an older task had added.
                clear = pageNoFav == 1;
                urlSB.append("&page_no=" + pageNoFav);
                urlSB.append("&type=" + 2);
                Log.e("---musicLisg", ";" + urlSB.toString());

                returns = XMLDataGetter.doGetHttpRequest(urlSB.toString());
                if (returns.getCode() == BaseReturn.SUCCESS) {
                    try {
                        List<MusicInfo> list = MyApplication
                                .getInstance().xmlParser.parserMusicList(returns,"simple_music");
                        if (list.size() > 0) {
                            // Same full-page rule as the new-music task.
                            if ((list.size()%pageSize) == 0) {
                                refreshFav = true ;
                            }else {
                                refreshFav = false ;
                            }
                            pageRows = list;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return returns;
        }

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Clearing happens before adding, so a first page shows exactly its rows. Notifying on
         * clear also refreshes the grid when the new first page is empty.
         */
        protected void onPostExecute(BaseReturn result) {
            if (clear) {
                favoriteAdapter.list.clear();
            }
            if (pageRows != null) {
                favoriteAdapter.list.addAll(pageRows);
            }
            if (clear || favoriteMusic.size() > 0) {
                favoriteAdapter.notifyDataSetChanged();
            }
            // Ends favorites paging when the last page was short; after a refetch, the tab's
            // startLoad call has reopened it.
            if (!refreshFav) {
                gvFavoriteMusic.finishLoading(true);
            }
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Fetches one page of albums, with no type parameter, and parses simple_album elements.
     */
    class QueryAlbumListTask extends AsyncTask<Void, Void, BaseReturn> {
        /** The page fetched, added to the adapter's list on the main thread in onPostExecute. */
        private List<AlbumMusic> pageRows;

        @Override
        protected BaseReturn doInBackground(Void... arg0) {

            BaseReturn returns;
            if (!mActivity.connectServer()) {
                returns = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                // Albums use their own base URL and counter but the same shared pageSize.
                StringBuffer urlSB = new StringBuffer(HTTPConfig.url_albumList);
                urlSB.append("?page_size=" + pageSize);
                urlSB.append("&page_no=" + pageNoAlbum);
                Log.e("---musicLisg", ";" + urlSB.toString());

                returns = XMLDataGetter.doGetHttpRequest(urlSB.toString());
                if (returns.getCode() == BaseReturn.SUCCESS) {
                    try {
                        List<AlbumMusic> list = MyApplication
                                .getInstance().xmlParser.parserAlbumList(returns,"simple_album");
                        // Same full-page rule, setting refreshAlbum.
                        if (list.size() > 0) {
                            if ((list.size()%pageSize) == 0) {
                                refreshAlbum = true ;
                            }else {
                                refreshAlbum = false ;
                            }
                            pageRows = list;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return returns;
        }

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Appends the page, refreshes only if the album list has rows, and ends paging after a
         * short page.
         */
        protected void onPostExecute(BaseReturn result) {
            if (pageRows != null) {
                albumListAdapter.list.addAll(pageRows);
            }
            if (albumMusics.size() > 0) {
                albumListAdapter.notifyDataSetChanged();
            }
            if (!refreshAlbum) {
                gvAlbumMusic.finishLoading(true);
            }
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Fetches one page of folders from the folder URL, parsing simple_folder elements.
     */
    class QueryFolderListTask extends AsyncTask<Void, Void, BaseReturn> {
        /** The page fetched, added to the adapter's list on the main thread in onPostExecute. */
        private List<FolderMusic> pageRows;

        @Override
        protected BaseReturn doInBackground(Void... arg0) {

            BaseReturn returns;
            if (!mActivity.connectServer()) {
                returns = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                StringBuffer urlSB = new StringBuffer(HTTPConfig.url_folderList);
                urlSB.append("?page_size=" + pageSize);
                urlSB.append("&page_no=" + pageNoFolder);
                Log.e("---musicLisg", ";" + urlSB.toString());

                returns = XMLDataGetter.doGetHttpRequest(urlSB.toString());
                if (returns.getCode() == BaseReturn.SUCCESS) {
                    try {
                        List<FolderMusic> list = MyApplication
                                .getInstance().xmlParser.parserFolderList(returns,"simple_folder");
                        // Same full-page rule, setting refreshFolder; for example, 12 rows at
                        // pageSize 6 keeps paging on.
                        if (list.size() > 0) {
                            if ((list.size()%pageSize) == 0) {
                                refreshFolder= true ;
                            }else {
                                refreshFolder = false ;
                            }
                            pageRows = list;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return returns;
        }

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Same add, refresh and end-paging steps as the album task, for the folder grid.
         */
        protected void onPostExecute(BaseReturn result) {
            if (pageRows != null) {
                folderListAdapter.list.addAll(pageRows);
            }
            if (folderMusics.size() > 0) {
                folderListAdapter.notifyDataSetChanged();
            }
            if (!refreshFolder) {
                gvFolderMusic.finishLoading(true);
            }
            mProgressBar.setVisibility(View.INVISIBLE);

        }
    }

}
