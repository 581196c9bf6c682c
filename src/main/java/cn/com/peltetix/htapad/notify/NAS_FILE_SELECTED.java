package cn.com.peltetix.htapad.notify;

/**
 * The activity hosting NASFragment: NASFileArrayAdapter tells it that a row's checkbox was ticked
 * or cleared, and it hands that on to NASFragment.onFileSelected.
 */
public interface NAS_FILE_SELECTED {
    void onFileSelected();
}
