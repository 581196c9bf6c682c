/*
 * Stand-in for the system video chooser that the kbeanie multipicker opens (not served): lists
 * this device's video files and returns the ticked paths under EXTRA_PATHS.
 */
package com.kbeanie.multipicker.api;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import picker.FileListActivity;

public class VideoListActivity extends FileListActivity {
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_PATHS = "paths";

    @Override
    protected boolean accepts(File file) {
        return file.getName().toLowerCase().matches(".*\\.(mp4|mkv|avi|mov|3gp|ts|m4v|wmv|flv|webm)");
    }

    @Override
    protected boolean multiple() {
        return getIntent().getBooleanExtra(EXTRA_MULTIPLE, false);
    }

    @Override
    protected Intent result(ArrayList<String> paths) {
        return new Intent().putStringArrayListExtra(EXTRA_PATHS, paths);
    }
}
