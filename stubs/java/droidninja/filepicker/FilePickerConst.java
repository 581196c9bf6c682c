/*
 * Stand-in for the DroidNinja file picker's FilePickerConst (not served): request codes, extras and
 * the music quality types of the project's music picker.
 */
package droidninja.filepicker;

public final class FilePickerConst {
    /** The request codes of the document and music pickers; the app names the same values NAS_SELECT_DOCFILE_REQUEST and NAS_SELECT_MUSICFILE_REQUEST. */
    public static final int REQUEST_CODE_DOC = 1237;
    public static final int REQUEST_CODE_MUSIC = 1239;
    /** The chosen files' paths in the picker's result (and the starting selection in its intent). */
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
    public static final String EXTRA_PICKER_TYPE = "EXTRA_PICKER_TYPE";
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_THEME = "EXTRA_THEME";
    public static final int DOC_PICKER = 1;
    public static final int MUSIC_PICKER = 2;

    public enum MUSIC_QUALITY_TYPE {
        LOSS, LOSSLESS
    }

    private FilePickerConst() {
    }
}
