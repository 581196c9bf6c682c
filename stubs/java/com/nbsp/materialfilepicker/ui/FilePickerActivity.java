/*
 * Stand-in for the nbsp material file picker's screen (not served): lists this device's files whose
 * names match the filter (hidden ones only when asked; folders too must match it unless
 * withFilterDirectories(false)) and returns the one picked under RESULT_FILE_PATH.
 */
package com.nbsp.materialfilepicker.ui;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import picker.FileListActivity;

public class FilePickerActivity extends FileListActivity {
    public static final String RESULT_FILE_PATH = "result_file_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";

    @Override
    protected boolean accepts(File file) {
        String filter = getIntent().getStringExtra(ARG_FILTER);
        return filter == null || Pattern.compile(filter).matcher(file.getName()).matches();
    }

    @Override
    protected boolean enters(File dir) {
        return !getIntent().getBooleanExtra(ARG_FILTER_DIRECTORIES, true) || accepts(dir);
    }

    @Override
    protected boolean multiple() {
        return false;
    }

    @Override
    protected boolean showHidden() {
        return getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
    }

    @Override
    protected Intent result(ArrayList<String> paths) {
        return new Intent().putExtra(RESULT_FILE_PATH, paths.isEmpty() ? null : paths.get(0));
    }
}
