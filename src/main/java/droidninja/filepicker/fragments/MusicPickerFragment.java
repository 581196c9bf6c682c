/*
 * Shows music files in two tabs, lossy and lossless, each a MusicFragment given the same
 * selected-path list. Once the view exists, the views are looked up, the pager and tabs are built,
 * and then a MediaStoreHelper music query starts. Its callback hides the progress bar and gives
 * each tab its own filtered subset. Every kept file must be at least the minimum size, and a
 * file's extension picks its tab; for wav files, size also picks the tab.
 */
package droidninja.filepicker.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.R;
import droidninja.filepicker.adapters.SectionsPagerAdapter;
import droidninja.filepicker.cursors.loadercallbacks.FileResultCallback;
import droidninja.filepicker.models.MusicFile;
import droidninja.filepicker.utils.MediaStoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for picking a music file
 */
public class MusicPickerFragment extends BaseFragment {
    private static final String TAG = MusicPickerFragment.class.getSimpleName();
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set only through newInstance; the same list instance is passed to both tabs.
     */
    private ArrayList<String> selectedPaths;

    private ProgressBar progressBar;

    /** Files smaller than this (1 MB) are dropped from both tabs. */
    private final int MIN_MUSIC_SIZE = 1048576;

    /** A wav file of at least this size (10 MB) goes to the lossless tab, a smaller one to the lossy tab. */
    private final int WAV_HIGHQUALITY_SIZE = 10485760;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain the tabs, viewPager and progress_bar ids that setViews looks up.
        return inflater.inflate(R.layout.fragment_doc_picker, container, false);
    }

    public static MusicPickerFragment newInstance(ArrayList<String> selectedPaths) {
        MusicPickerFragment musicPickerFragment = new MusicPickerFragment();
        musicPickerFragment.selectedPaths = selectedPaths;
        return musicPickerFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews(view);
        // setViews has to come first, because initView uses the fields it fills.
        initView();
    }

    private void initView() {
        // The adapter must be on the pager before the query starts, since setDataOnFragments reads
        // it back from viewPager and drops the results when it is null.
        setUpViewPager();
        setData();
    }

    private void setViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    private void setData() {
        MediaStoreHelper.getMusic(getActivity(),
                new FileResultCallback<MusicFile>() {
                    @Override
                    public void onResultCallback(List<MusicFile> files) {
                        progressBar.setVisibility(View.GONE);
                        setDataOnFragments(files);
                    }
                }
        );
    }


    private void setDataOnFragments(List<MusicFile> files) {
        SectionsPagerAdapter sectionsPagerAdapter = (SectionsPagerAdapter) viewPager.getAdapter();
        if (sectionsPagerAdapter != null) {
            for (int index = 0; index < sectionsPagerAdapter.getCount(); index++) {
                MusicFragment musicFragment = (MusicFragment) sectionsPagerAdapter.getItem(index);
                if (musicFragment != null) {
                    // Index 0 is the lossy tab and index 1 the lossless tab, matching the order of
                    // the addFragment calls in setUpViewPager; any further tab would get no list.
                    if(index == 0){
                        musicFragment.updateList(filterMusic(FilePickerConst.MUSIC_QUALITY_TYPE.LOSS,files));
                    }else if(index == 1){
                        musicFragment.updateList(filterMusic(FilePickerConst.MUSIC_QUALITY_TYPE.LOSSLESS,files));
                    }
                }
            }
        }
    }

    private void setUpViewPager() {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(MusicFragment.newInstance(selectedPaths), getString(R.string.music_loss));
        adapter.addFragment(MusicFragment.newInstance(selectedPaths), getString(R.string.music_lossless));

        // With only two pages, a limit of 5 keeps both tab fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /*
    所有音乐文件的大小须不小于1MB
    筛选音乐 普通码率或无损
    */
    private ArrayList<MusicFile> filterMusic(FilePickerConst.MUSIC_QUALITY_TYPE type, List<MusicFile> files) {
        // A null input list yields null, not this empty list, and that null is passed on to
        // updateList.
        ArrayList<MusicFile> musicFiles = new ArrayList<>();
        if (files == null) {
            return null;
        }
        for (MusicFile musicFile : files) {
            String path = musicFile.getPath();
            // Takes the text after the last dot, so "/music/song.FLAC" gives "FLAC", which the
            // case-insensitive checks below match.
            String ext = path.substring(path.lastIndexOf(".") + 1);
            long size = 0;
            try {
                // A size that is null or not a number stays 0 and is therefore dropped by the
                // minimum-size check.
                size = Long.parseLong(musicFile.getSize());
            } catch (Exception ex) {
                //empty
            }
            // For example, a 524288-byte mp3 is skipped for both tabs.
            if (size < MIN_MUSIC_SIZE) { //大小小于指定值
                continue;
            }
            if (type == FilePickerConst.MUSIC_QUALITY_TYPE.LOSS) { //普通音乐
                if ("mp3".equalsIgnoreCase(ext)) {
                    musicFiles.add(musicFile);
                }
                // A 5242880-byte wav goes here; a 12582912-byte wav fails this test and is caught
                // by the lossless branch instead, so each wav lands in exactly one tab.
                if ("wav".equalsIgnoreCase(ext) &&  size < WAV_HIGHQUALITY_SIZE) { //小于10MB为wav低品质
                    musicFiles.add(musicFile);
                }
            } else if (type == FilePickerConst.MUSIC_QUALITY_TYPE.LOSSLESS) { //sq音乐
                if ("ape".equalsIgnoreCase(ext)) {
                    musicFiles.add(musicFile);
                }
                if ("flac".equalsIgnoreCase(ext)) {
                    musicFiles.add(musicFile);
                }
                if ("wav".equalsIgnoreCase(ext) && size >= WAV_HIGHQUALITY_SIZE) { //不小于10MB为wav高品质
                    musicFiles.add(musicFile);
                }
            }
        }
        return musicFiles;
    }
}
