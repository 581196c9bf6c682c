/*
 * Shared constants: storage directories under external storage, key name strings and port
 * suffixes. Several fields are public static but not final, so any code can reassign them at
 * runtime and every reader sees the change.
 */
package cn.com.peltetix.htapad.utils;

import android.os.Environment;

public class Consts {

    /***** debug flag *****/
    public static boolean DEBUG                   = false;

    /* files/directories */
    public static final String SDCARD_DIR         = Environment.getExternalStorageDirectory() + "/.imovie/";
    /**
     * Built by appending to SDCARD_DIR, so it always points to the imagecache folder inside that
     * directory.
     */
    public static final String SDCARD_IMAGE_DIR   = SDCARD_DIR + "imagecache/";
    public static final String RAM_IMAGE_DIR      = "imagecache";
    public static final String XF_APPID           = "";
    public static final String REDIRECT_SERVERIP  = "";

    public static final String LOCAL_KEYDATA      = "LOCAL_KEYDATA";
    public static final String LAST_BIND_MAC      = "last_bind_mac";

    public static String       IMAGE_EXCEPTION    = "";
    public static String       XML_EXCTPTION      = "";

    public static String       SERVERLISTKEY      = "serverlist2";
    public static String       SERVERIPKEY        = "serverip2";
    public static String       SERVERMAC_KEY      = "server_mac";
    /**
     * Both ports keep their leading colon so they can be appended directly after a host string.
     */
    public static String       NASPORT            = ":9998";
    public static String       HTTPPORT           = ":9999";
}
