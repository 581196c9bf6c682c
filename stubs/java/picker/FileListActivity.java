/*
 * Shared part of the stand-ins for the file pickers that are not served (the zfdang images
 * selector, the kbeanie video picker and the nbsp material file picker): a list of this device's
 * files under its external storage that the picker offers; the ticked ones go back to the caller.
 */
package picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileListActivity extends Activity {
    protected ListView list;
    protected final List<File> files = new ArrayList<File>();

    /** Whether the picker offers this file. */
    protected abstract boolean accepts(File file);

    /** The answer for the ticked paths. */
    protected abstract Intent result(ArrayList<String> paths);

    protected boolean multiple() {
        return true;
    }

    protected int maxCount() {
        return Integer.MAX_VALUE;
    }

    /** Whether the picker looks into this folder. */
    protected boolean enters(File dir) {
        return true;
    }

    protected boolean showHidden() {
        return false;
    }

    protected List<String> initialSelection() {
        return Collections.emptyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Files are found by walking external storage folder by folder and keeping those that
        // accepts approves, whereas the library images selector asks the platform's MediaStore for
        // its images.
        File root = Environment.getExternalStorageDirectory();
        scan(root);
        Collections.sort(files);
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(f.getAbsolutePath().substring(root.getAbsolutePath().length()));
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(multiple() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, multiple() ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < files.size(); i++) {
            list.setItemChecked(i, initialSelection().contains(files.get(i).getAbsolutePath()));
        }
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void done() {
        ArrayList<String> chosen = new ArrayList<String>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                chosen.add(files.get(i).getAbsolutePath());
            }
        }
        // The maximum is checked only when OK is pressed, so more than maxCount items can be
        // ticked, and the toast then keeps the picker open; the library images selector instead
        // refuses the tap that would go past its maximum.
        if (chosen.size() > maxCount()) {
            Toast.makeText(this, "最多选择 " + maxCount() + " 个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, result(chosen));
        finish();
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isHidden() && !showHidden()) {
                continue;
            }
            if (f.isDirectory()) {
                if (enters(f)) {
                    scan(f);
                }
            } else if (accepts(f)) {
                files.add(f);
            }
        }
    }
}
