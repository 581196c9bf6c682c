/*
 * Stand-in for the DroidNinja file picker's FilePickerBuilder (not served): pickDocument and
 * pickMusic open FilePickerActivity for the activity's result with the builder's settings.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FilePickerBuilder {
    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<String> selectedFiles = new ArrayList<String>();
    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickDocument(Activity activity) {
        start(activity, FilePickerConst.DOC_PICKER, FilePickerConst.REQUEST_CODE_DOC);
    }

    public void pickMusic(Activity activity) {
        start(activity, FilePickerConst.MUSIC_PICKER, FilePickerConst.REQUEST_CODE_MUSIC);
    }

    private void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerConst.EXTRA_PICKER_TYPE, type);
        intent.putExtra(FilePickerConst.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerConst.EXTRA_THEME, theme);
        intent.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, selectedFiles);
        activity.startActivityForResult(intent, requestCode);
    }
}
