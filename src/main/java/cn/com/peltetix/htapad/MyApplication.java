package cn.com.peltetix.htapad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Guide;
import cn.com.peltetix.htapad.bean.Movie;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.http.XMLDataParser;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.MyDBHelper;

/**
 * The application logic that MyApplication2 (the Tinker loader) delegates to: the saved player
 * address, the player's guide (every URL the screens call) and the app-wide state.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    private static MyApplication instance;

    /** True when the player is the Android one: its guide URLs carry no query string. */
    public static boolean isAndroidServer = false;

    public SharedPreferences mPref;
    /** The player's address with its port, such as 192.168.1.5:9999. */
    public String serverIp;
    public Guide guide = new Guide();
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
                guide = (Guide) baseReturn.getOtherObject();
                isAndroidServer = guide.getMovieUrl() != null && !guide.getMovieUrl().contains("?");
                connectFlag = true;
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

    // ---- area B: player connection and discovery ----

    // ---- area G: push (savePushMovie adds to pushMovies and a down_list row, down_time in ms) ----

    // ---- area F: NAS (getGuideStgId is area B's too: keep one copy at merge) ----

    /** The player's stg_id from its guide (NASFragment sends it to look up the player's internet IP). */
    public String getGuideStgId() {
        return guide.getStgId();
    }

    // ---- area H: downloads ----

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
