/*
 * Holds the music service URLs, each built from the server IP stored in the application's
 * preferences under Consts.SERVERIPKEY.
 */
package cn.com.peltetix.htapad.imeiPlayer.config;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.utils.Consts;

public class HTTPConfig {
	public static final String do_main = "http://staging.example/interface/";
	/**
	 * Static finals built from a method call are fixed once, when the class is first loaded, so a
	 * later change to the stored IP is not picked up.
	 */
	public static final String local_main = "http://"+MyApplication.getInstance().mPref.getString(Consts.SERVERIPKEY, "");
	public static final String url_musicList = local_main + "/home/musiclist.php";
	public static final String url_albumList = local_main + "/home/albumlist.php";
	public static final String url_folderList = local_main + "/home/folderlist.php";
	public static final String url_playMusic = local_main + "/home/playmusic.php";
	public static final String url_favoriteSave = local_main + "/home/favoritemusic.php";
}
