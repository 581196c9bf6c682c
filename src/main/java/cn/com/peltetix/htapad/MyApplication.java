package cn.com.peltetix.htapad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import cn.com.peltetix.htapad.Handler.PushHandler;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Guide;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.bean.Moviecat;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.http.XMLDataParser;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.MyDBHelper;
import cn.com.peltetix.htapad.utils.UDPRecv2;

/**
 * The application logic that MyApplication2 (the Tinker loader) delegates to: the saved player
 * address, the player's guide (every URL the screens call) and the app-wide state.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    private static MyApplication instance;

    /** True when the player is the Android one: its guide URLs carry no query string. */
    public static volatile boolean isAndroidServer = false;

    public SharedPreferences mPref;
    /** The player's address with its port, such as 192.168.1.5:9999. */
    public String serverIp;
    public volatile Guide guide = new Guide();
    public XMLDataParser xmlParser;
    public Activity mainActivity;
    public ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);
    public String versionName = BuildConfig.VERSION_NAME;

    private boolean connectFlag = false;
    private int selectedFooterMenu = -1;
    private MyDBHelper dbHelper;
    private final List<Movie> pushMovies = new ArrayList<Movie>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        serverIp = mPref.getString(Consts.SERVERIPKEY, "");
        xmlParser = XMLDataParser.getXmlParser();
        dbHelper = new MyDBHelper(getApplicationContext());
        trackActivities();
        // Registration with the push service
        registerPush();
        // The lists' posters load through Universal Image Loader, which needs its setup
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    /**
     * Loads the guide from the player at serverIp. On success guide holds the player's URLs and
     * getConnectFlag() is true; otherwise the app runs offline.
     */
    public BaseReturn loadGuide() {
        connectFlag = false;
        if (serverIp == null || serverIp.length() == 0) {
            return new BaseReturn(BaseReturn.NETWORK_ERROR, "no player address");
        }
        BaseReturn baseReturn = XMLDataGetter.doGetHttpRequest("http://" + serverIp + "/guide.php");
        if (baseReturn.getCode() == BaseReturn.SUCCESS) {
            try {
                xmlParser.parserGuide(baseReturn);
                // The player's kind before the guide: the push receiver picks its connect form by it
                Guide loaded = (Guide) baseReturn.getOtherObject();
                isAndroidServer = loaded.getMovieUrl() != null && !loaded.getMovieUrl().contains("?");
                guide = loaded;
                keepGuide(baseReturn);
                connectFlag = true;
                // A push id that came before this guide goes to the player now
                if (isAndroidServer) {
                    putAdcConnect();
                } else {
                    putConnect();
                }
            } catch (Exception e) {
                Log.w(TAG, "bad guide: " + e);
                baseReturn = new BaseReturn(BaseReturn.BAD_ANSWER, e.toString());
            }
        }
        return baseReturn;
    }

    public boolean getConnectFlag() {
        return connectFlag;
    }

    public int getSelectedFooterMenu() {
        return selectedFooterMenu;
    }

    public void setSelectedFooterMenu(int selectedFooterMenu) {
        this.selectedFooterMenu = selectedFooterMenu;
    }

    /** The player (ewatch_status_id) that requests to a non-Android player name: the guide's default. */
    public Integer playerId;
    /** The players the last discovery found: ip -> the info each announced (ServerSettingDialog keeps it as its MAC). */
    public HashMap<String, String> serverList = new HashMap<String, String>();
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Keeps from a loaded guide what the app needs without the player too (the internet pages name
     * the player by sn, the NAS's internet address by stg_id): this start's guide answers first,
     * the last loaded guide's values (preferences) otherwise. The player's version (server_ver)
     * tells the download list whether the player has its combined list with categories.
     */
    private void keepGuide(BaseReturn baseReturn) throws Exception {
        playerId = guide.getDefaultEwatchStatusId();
        mPref.edit().putString("guide_sn", xmlParser.text(xmlParser.items(baseReturn, "guide").get(0), "sn"))
                .putString("guide_stg_id", guide.getStgId())
                .putString("guide_internet_movie_url", guide.getInternetMovieUrl())
                .putString("guide_internet_movie_download_url", guide.getInternetMovieDownloadUrl())
                .putString("guide_internet_movie_download_list_url", guide.getInternetMovieDownloadListUrl())
                .putInt("server_ver", guide.getVer())
                .commit();
    }

    private String kept(String fromGuide, String key) {
        return fromGuide != null ? fromGuide : mPref.getString(key, "");
    }

    public String getSn() {
        return mPref.getString("guide_sn", "");
    }

    public String getGuideStgId() {
        return kept(guide.getStgId(), "guide_stg_id");
    }

    public String getInternetMovieUrl() {
        return kept(guide.getInternetMovieUrl(), "guide_internet_movie_url");
    }

    public String getInternetMovieDownloadUrl() {
        return kept(guide.getInternetMovieDownloadUrl(), "guide_internet_movie_download_url");
    }

    public String getInternetMovieDownloadListUrl() {
        return kept(guide.getInternetMovieDownloadListUrl(), "guide_internet_movie_download_list_url");
    }

    /** The URL a poster is loaded from: the player's URL as it is, a path on the player made whole. */
    public String getPosterUrl(String poster) {
        if (TextUtils.isEmpty(poster) || poster.contains("://")) {
            return poster;
        }
        return "http://" + serverIp + (poster.startsWith("/") ? "" : "/") + poster;
    }

    /**
     * Runs discovery (utils.UDPRecv2: about two seconds, so not on the UI thread) and returns the
     * players found as "ip:port,ip:port", also kept in pref Consts.SERVERLISTKEY.
     */
    public String getServerList() {
        serverList = new HashMap<String, String>();
        new UDPRecv2(this).run();
        StringBuilder list = new StringBuilder();
        for (String ip : serverList.keySet()) {
            list.append(list.length() > 0 ? "," : "").append(ip).append(Consts.HTTPPORT);
        }
        mPref.edit().putString(Consts.SERVERLISTKEY, list.toString()).commit();
        return list.toString();
    }

    /**
     * Finds the player again (the main screens' refresh): the saved address, else the first player
     * discovery finds, whose guide page answers within the timeouts (ms); it becomes the player and
     * its guide is loaded. SUCCESS when a player was found and its guide loaded.
     */
    public BaseReturn searchServer(int connectTimeout, int readTimeout) {
        String found = answers(serverIp, connectTimeout, readTimeout) ? serverIp : null;
        if (found == null) {
            for (String address : getServerList().split(",")) {
                if (answers(address, connectTimeout, readTimeout)) {
                    found = address;
                    break;
                }
            }
        }
        if (found == null) {
            return new BaseReturn(BaseReturn.NETWORK_ERROR, "没有找到服务器");
        }
        serverIp = found;
        BaseReturn baseReturn = loadGuide();
        if (baseReturn.getCode() == BaseReturn.SUCCESS) {
            mPref.edit().putString(Consts.SERVERIPKEY, found).commit();
        }
        return baseReturn;
    }

    private static boolean answers(String address, int connectTimeout, int readTimeout) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + address + "/guide.php").openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int status = conn.getResponseCode();
            conn.disconnect();
            return status == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    /** Finishes every open activity (the server settings restart the app at SplashActivity). */
    public void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /** Keeps the open activities; the activities report to the application that runs them (MyApplication2). */
    private void trackActivities() {
        ((Application) getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The Xiaomi push app id and key, left blank here; the push stand-in takes any. */
    private static final String XIAOMI_APP_ID = "";
    private static final String XIAOMI_APP_KEY = "";

    private static PushHandler pushHandler;
    /** The id the push service registered this device under, reported to the player. */
    private volatile String xiaomiSn;

    /** Registers with the push service; its answer reaches XmMessageReceiver. Runs at start. */
    private void registerPush() {
        pushHandler = new PushHandler(getApplicationContext());
        MiPushClient.registerPush(getApplicationContext(), XIAOMI_APP_ID, XIAOMI_APP_KEY);
    }

    /** Hands server search and push results to the main screens (made on the UI thread at start). */
    public static PushHandler getPushHandler() {
        return pushHandler;
    }

    public void setXiaomiSn(String xiaomiSn) {
        this.xiaomiSn = xiaomiSn;
    }

    /** Reports the push id to the (non-Android) player's connect page, as XML like the app's posts. */
    public void putConnect() {
        final String url = guide.getConnectUrl();
        if (url == null || xiaomiSn == null || isAndroidServer) {
            return;
        }
        final String body = "xml=<?xml version=\"1.0\" encoding=\"gbk\" ?><connect><xiaomi_sn>" + xiaomiSn
                + "</xiaomi_sn></connect>";
        scheduledThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                XMLDataGetter.doHttpRequest(url + "&sn=" + getSn(), body, "POST");
            }
        });
    }

    /** Reports the push id to the Android player's connect page. */
    public void putAdcConnect() {
        final String url = guide.getConnectUrl();
        if (url == null || xiaomiSn == null || !isAndroidServer) {
            return;
        }
        scheduledThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                XMLDataGetter.doGetHttpRequest(url + "?xiaomi_sn=" + xiaomiSn);
            }
        });
    }

    /**
     * Keeps a pushed "download finished" message, JSON {"movie_id":..,"movie_name":..}: the movie
     * joins the new pushed movies and the down_list table (the notifications list).
     */
    public void savePushMovie(String content) {
        try {
            JSONObject o = new JSONObject(content);
            Movie m = new Movie();
            m.setId(o.getInt("movie_id"));
            m.setName(o.optString("movie_name"));
            m.setDownloadDate(new Date());
            pushMovies.add(m);
            dbHelper.getWritableDatabase().execSQL("insert into down_list(mov_id,mov_name,down_time) values(?,?,?)",
                    new Object[]{m.getId(), m.getName(), m.getDownloadDate().getTime()});
        } catch (JSONException e) {
            Log.w(TAG, "bad push: " + content);
        }
    }

    /** The pushed movies have been seen. */
    public void clearPushMovie() {
        pushMovies.clear();
    }

    /** The categories the player offers for downloads, as its download list names them. */
    public List<Moviecat> availableDownCat;

    private boolean downloadFragmentClickFlag = false;

    /** Whether the download list's finished view was opened while pushed movies were new. */
    public boolean getDownloadFragmentClickFlag() {
        return downloadFragmentClickFlag;
    }

    public void setDownloadFragmentClickFlag(boolean downloadFragmentClickFlag) {
        this.downloadFragmentClickFlag = downloadFragmentClickFlag;
    }

    /** The pushed "download finished" movies not yet seen (the footer's badge counts them). */
    public List<Movie> getPushMovie() {
        return pushMovies;
    }

    /** Every movie whose download finished, newest first, from the down_list table. */
    public List<Movie> getDownedMovie() {
        List<Movie> list = new ArrayList<Movie>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(MyDBHelper.TB_DOWNLIST, new String[]{"mov_id", "mov_name", "down_time"},
                null, null, null, null, "down_time desc, id desc");
        while (c.moveToNext()) {
            Movie m = new Movie();
            m.setId(c.getInt(0));
            m.setName(c.getString(1));
            m.setDownloadDate(new Date(c.getLong(2)));
            list.add(m);
        }
        c.close();
        return list;
    }
}
