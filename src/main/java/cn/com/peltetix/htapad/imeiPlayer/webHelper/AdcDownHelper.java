package cn.com.peltetix.htapad.imeiPlayer.webHelper;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.config.HTTPConfig;

/**
 * Requests to the player's music pages that the screens fire and forget.
 */
public class AdcDownHelper {

	public static final String TAG = "AdcDownHelper";

	/**
	 * Asks the player to play a song, off the caller's (main) thread. type and path name the list
	 * the song was picked from (0 new, 1 album with its id, 2 favourites, 3 folder with its path),
	 * so the player plays on through that list; position is where in the song to start.
	 */
	public static void getPlayMusic(int songId, int position, int type, String path) {
		final String url;
		try {
			url = HTTPConfig.url_playMusic + "?song_id=" + songId + "&position=" + position
					+ "&type=" + type + "&path=" + URLEncoder.encode(path == null ? "" : path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		MyApplication.getInstance().scheduledThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BaseReturn result = XMLDataGetter.doGetHttpRequest(url);
				if (result.getCode() != BaseReturn.SUCCESS) {
					Log.e(TAG, "play music failed: " + result.getMessage());
				}
			}
		});
	}
}
