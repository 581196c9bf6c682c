/*
 * Stand-in for the zfdang multiple images selector (not served): lists this device's images no
 * smaller than "selector_min_image_size" bytes, lets the user tick up to
 * "selector_max_image_number" of them (starting from "selector_initial_selected_list"; it offers
 * no camera) and returns their paths under SelectorSettings.SELECTOR_RESULTS.
 */
package com.zfdang.multiple_images_selector;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import picker.FileListActivity;

public class ImagesSelectorActivity extends FileListActivity {

    @Override
    protected boolean accepts(File file) {
        String name = file.getName().toLowerCase();
        return name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")
                && file.length() >= getIntent().getIntExtra("selector_min_image_size", 0);
    }

    @Override
    protected int maxCount() {
        return getIntent().getIntExtra("selector_max_image_number", 9);
    }

    @Override
    protected List<String> initialSelection() {
        ArrayList<String> initial = getIntent().getStringArrayListExtra("selector_initial_selected_list");
        return initial == null ? Collections.<String>emptyList() : initial;
    }

    @Override
    protected Intent result(ArrayList<String> paths) {
        return new Intent().putStringArrayListExtra(SelectorSettings.SELECTOR_RESULTS, paths);
    }
}
