/*
 * Stand-in for the DroidNinja file picker's FileResultCallback (not served).
 */
package droidninja.filepicker.cursors.loadercallbacks;

import java.util.List;

public interface FileResultCallback<T> {
    void onResultCallback(List<T> files);
}
