/*
 * Stand-in for the DroidNinja file picker's screen (not served): the music picker shows the
 * project's MusicPickerFragment, the document picker one MusicFragment list of this device's
 * documents; "done" returns the ticked paths under FilePickerConst.KEY_SELECTED_DOCS.
 */
package droidninja.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import droidninja.filepicker.cursors.loadercallbacks.FileResultCallback;
import droidninja.filepicker.fragments.MusicFragment;
import droidninja.filepicker.fragments.MusicPickerFragment;
import droidninja.filepicker.models.BaseFile;
import droidninja.filepicker.utils.MediaStoreHelper;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends FragmentActivity {
    private ArrayList<String> selected;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(FilePickerConst.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        selected = intent.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS);
        if (selected == null) {
            selected = new ArrayList<String>();
        }
        maxCount = intent.getIntExtra(FilePickerConst.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        if (intent.getIntExtra(FilePickerConst.EXTRA_PICKER_TYPE, FilePickerConst.DOC_PICKER) == FilePickerConst.MUSIC_PICKER) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.picker_container, MusicPickerFragment.newInstance(selected)).commitNow();
        } else {
            // The library splits documents into tabs by file type. This stub shows them all in one
            // flat list, which stays empty until the background search in MediaStoreHelper.getDocs
            // calls back.
            final MusicFragment docs = MusicFragment.newInstance(selected);
            getSupportFragmentManager().beginTransaction().replace(R.id.picker_container, docs).commitNow();
            MediaStoreHelper.getDocs(this, new FileResultCallback<BaseFile>() {
                @Override
                public void onResultCallback(List<BaseFile> files) {
                    docs.updateList(files);
                }
            });
        }
        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, selected));
                finish();
            }
        });
    }

    public int getMaxCount() {
        return maxCount;
    }
}
