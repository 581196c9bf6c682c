/*
 * Stand-in for the DroidNinja file picker's list page (not served): the files it is given, each
 * ticked when its path is in the picker's selection; a tap adds or removes it, up to the picker's
 * maximum.
 */
package droidninja.filepicker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import droidninja.filepicker.FilePickerActivity;
import droidninja.filepicker.models.BaseFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicFragment extends BaseFragment {
    private ArrayList<String> selectedPaths;
    private List<? extends BaseFile> files = Collections.emptyList();
    private ListView list;

    public static MusicFragment newInstance(ArrayList<String> selectedPaths) {
        MusicFragment fragment = new MusicFragment();
        fragment.selectedPaths = selectedPaths;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        show();
        return list;
    }

    public void updateList(List<? extends BaseFile> files) {
        this.files = files == null ? Collections.<BaseFile>emptyList() : files;
        show();
    }

    private void show() {
        if (list == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (BaseFile f : files) {
            names.add(f.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) {
            list.setItemChecked(i, selectedPaths.contains(files.get(i).getPath()));
        }
    }

    private void toggle(int position) {
        String path = files.get(position).getPath();
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() < ((FilePickerActivity) getActivity()).getMaxCount()) {
            selectedPaths.add(path);
        } else {
            Toast.makeText(getActivity(), "最多选择 " + selectedPaths.size() + " 个文件", Toast.LENGTH_SHORT).show();
        }
        list.setItemChecked(position, selectedPaths.contains(path));
    }
}
