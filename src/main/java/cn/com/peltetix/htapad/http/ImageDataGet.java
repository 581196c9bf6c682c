/*
 * Downloads a picture over HTTP and keeps it in a process-wide map under the caller's hash, so a
 * later call with the same hash gets it back without a new request. The lock covers only the map,
 * so two threads may fetch the same picture at once.
 */
package cn.com.peltetix.htapad.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the player's images. A picture is kept by its hash, so the same poster is fetched once.
 */
public class ImageDataGet {

	private static final String TAG = "ImageDataGet";
	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

	public static Bitmap returnBitMap(String url, String hash) {
		synchronized (CACHE) {
			if (hash != null && CACHE.containsKey(hash)) {
				return CACHE.get(hash);
			}
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.w(TAG, "image " + url + " failed: " + e);
		}
		// A failed fetch returns null and is not kept, so the next call tries again. A null hash
		// is never kept.
		if (bitmap != null && hash != null) {
			synchronized (CACHE) {
				CACHE.put(hash, bitmap);
			}
		}
		return bitmap;
	}
}
