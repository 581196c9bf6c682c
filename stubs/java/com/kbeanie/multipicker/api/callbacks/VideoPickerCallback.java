/*
 * Stand-in for the kbeanie multipicker's VideoPickerCallback (not served).
 */
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

public interface VideoPickerCallback {
    void onVideosChosen(List<ChosenVideo> videos);

    void onError(String message);
}
