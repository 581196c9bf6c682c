/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.channel.commonutils.file.StorageHelper (not
 * served): tells whether external storage is mounted, as Android reports it.
 */
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class StorageHelper {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
