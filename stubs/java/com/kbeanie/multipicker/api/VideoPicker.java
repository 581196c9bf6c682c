/*
 * Stand-in for the kbeanie multipicker's VideoPicker (not served): pickVideo() opens a list of this
 * device's videos (VideoListActivity) for the activity's result with request code
 * PICK_VIDEO_DEVICE; the activity hands that result to submit(), which reads the chosen files (and
 * makes preview images when asked) off the UI thread and gives them to the callback on it.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoPicker {
    /** The request code of the video list; the app names the same value NAS_SELECT_VIDEOFILE_REQUEST. */
    public static final int PICK_VIDEO_DEVICE = 1238;

    private final Activity activity;
    private VideoPickerCallback callback;
    private boolean multiple;
    private boolean previewImages = true;

    public VideoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setVideoPickerCallback(VideoPickerCallback callback) {
        this.callback = callback;
    }

    public void allowMultiple() {
        multiple = true;
    }

    public void setDebugglable(boolean debuggable) {
    }

    public void shouldGeneratePreviewImages(boolean generate) {
        previewImages = generate;
    }

    public void shouldGenerateMetadata(boolean generate) {
    }

    public void pickVideo() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra(VideoListActivity.EXTRA_MULTIPLE, multiple);
        activity.startActivityForResult(intent, PICK_VIDEO_DEVICE);
    }

    /** Reads the chosen videos of the list's result and hands them to the callback. */
    public void submit(Intent data) {
        final ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(VideoListActivity.EXTRA_PATHS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ChosenVideo> videos = new ArrayList<ChosenVideo>();
                String error = paths == null ? "no videos chosen" : null;
                if (paths != null) {
                    for (String path : paths) {
                        ChosenVideo video = new ChosenVideo();
                        video.setOriginalPath(path);
                        if (previewImages) {
                            video.setPreviewThumbnail(preview(path, MediaStore.Video.Thumbnails.MINI_KIND));
                            video.setPreviewThumbnailSmall(preview(path, MediaStore.Video.Thumbnails.MICRO_KIND));
                        }
                        videos.add(video);
                    }
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (message != null) {
                            callback.onError(message);
                        } else {
                            callback.onVideosChosen(videos);
                        }
                    }
                });
            }
        }).start();
    }

    private String preview(String path, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        File out = new File(activity.getCacheDir(), new File(path).getName() + "-" + kind + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
