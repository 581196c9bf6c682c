/*
 * Stand-in for the DroidNinja file picker's MediaStoreHelper (not served): instead of the media
 * store it searches this device's external storage, off the UI thread, for audio files or
 * documents and hands them to the callback on the UI thread.
 */
package droidninja.filepicker.utils;

import android.app.Activity;
import android.os.Environment;

import droidninja.filepicker.cursors.loadercallbacks.FileResultCallback;
import droidninja.filepicker.models.BaseFile;
import droidninja.filepicker.models.MusicFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaStoreHelper {
    private static final String MUSIC = ".*\\.(mp3|wav|ape|flac|aac|m4a|ogg|wma)";
    private static final String DOCS = ".*\\.(pdf|doc|docx|xls|xlsx|ppt|pptx|txt)";

    private MediaStoreHelper() {
    }

    public static void getMusic(Activity activity, FileResultCallback<MusicFile> callback) {
        find(activity, MUSIC, true, callback);
    }

    public static void getDocs(Activity activity, FileResultCallback<BaseFile> callback) {
        find(activity, DOCS, false, callback);
    }

    private static <T extends BaseFile> void find(final Activity activity, final String pattern, final boolean music,
                                                  final FileResultCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<File> found = new ArrayList<File>();
                // The library queries Android's media store. This stub walks external storage
                // itself, skipping hidden entries, so each file's id is just its position in the
                // sorted list, not a media store id.
                scan(Environment.getExternalStorageDirectory(), pattern, found);
                Collections.sort(found);
                final List<T> files = new ArrayList<T>();
                for (int i = 0; i < found.size(); i++) {
                    File f = found.get(i);
                    String size = String.valueOf(f.length());
                    files.add((T) (music ? new MusicFile(i, f.getName(), f.getAbsolutePath(), size)
                            : new BaseFile(i, f.getName(), f.getAbsolutePath(), size)));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResultCallback(files);
                    }
                });
            }
        }).start();
    }

    private static void scan(File dir, String pattern, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                scan(f, pattern, into);
            } else if (f.getName().toLowerCase().matches(pattern)) {
                into.add(f);
            }
        }
    }
}
