/*
 * Shows a dialog of five icons that lets the user pick what kind of file to upload: images,
 * videos, music, documents or any file. Builder.create inflates the layout, optionally swaps in a
 * caller-supplied body view, and attaches one shared click listener to every icon. Each tap starts
 * the matching third-party picker from the builder's Activity, with the image and any-file pickers
 * started under NASFragment request codes, and then closes the dialog. Setters must run before
 * create(), which reads the stored content view only once.
 */
package cn.com.peltetix.htapad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;

import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import droidninja.filepicker.FilePickerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UploadTypeChooser extends Dialog {

    /**
     * Static, so the picker started from the video icon stays reachable after the dialog is gone;
     * each video tap replaces the previous instance.
     */
    public static VideoPicker videoPicker;
    private EditText txInput;
    public static String newDirName = "";

    public UploadTypeChooser(Context context) {
        super(context);
    }

    public UploadTypeChooser(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Holds an Activity rather than a plain Context because the image picker needs
     * startActivityForResult and the pickers are handed this Activity.
     */
    public static class Builder {
        private Activity context;
        private String title;
        private View contentView;
        private ImageView img_upimg;
        private ImageView img_upvideo;
        private ImageView img_upmusic;
        private ImageView img_updoc;
        private ImageView img_upall;

        private ImageView img;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setMessage(String message) {

            return this;
        }

        public Builder setMessage(int message) {

            return this;
        }

        public Builder setTitle(int title) {
            // Precondition: the resource must resolve to a plain String, since getText returns a
            // CharSequence and the cast fails for styled text.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public UploadTypeChooser create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UploadTypeChooser dialog = new UploadTypeChooser(context,
                    R.style.Dialog);
            // Inflated with no parent, so the root's own layout attributes are dropped; the
            // MATCH_PARENT width and WRAP_CONTENT height given below apply instead.
            View layout = inflater.inflate(R.layout.upload_filetype_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // One listener serves all five icons and branches on the clicked view's id; every
            // branch, including default, falls through to the dismiss at the end.
            View.OnClickListener mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.img_upimg: {
                            final int PICK_MAX_COUNT = 100;
                            // Multiplied by 1000 when passed on, so the selector receives 100000
                            // as its minimum size.
                            final int PICK_MIN_IMAGE_SIZE = 100; //100k
                            // A fresh empty list each time, so images chosen on an earlier tap are
                            // never preselected.
                            ArrayList<String> mResults = new ArrayList<>();
                            // The result comes back to the Activity with NAS_SELECT_IMGFILE_REQUEST.
                            Intent intent = new Intent(context, ImagesSelectorActivity.class);
                            // max number of images to be selected
                            intent.putExtra("selector_max_image_number", PICK_MAX_COUNT);
                            // min size of image which will be shown; to filter tiny images (mainly icons)
                            intent.putExtra("selector_min_image_size", PICK_MIN_IMAGE_SIZE * 1000);
                            // show camera or not
                            intent.putExtra("selector_show_camera", false);
                            // pass current selected images as the initial value
                            intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                            // start the selector
                            context.startActivityForResult(intent, NASFragment.NAS_SELECT_IMGFILE_REQUEST);
                            break;
                        }
                        case R.id.img_upvideo: {
                            // Configured for multiple selection without preview images or metadata
                            // before pickVideo launches it.
                            videoPicker = new VideoPicker(context);
                            videoPicker.setVideoPickerCallback(new VideoPickerCallback() {
                                @Override
                                public void onVideosChosen(List<ChosenVideo> list) {

                                }

                                @Override
                                public void onError(String s) {

                                }

                            });
                            videoPicker.allowMultiple();
                            videoPicker.setDebugglable(false);
                            videoPicker.shouldGeneratePreviewImages(false);
                            videoPicker.shouldGenerateMetadata(false);
                            videoPicker.pickVideo();
                            break;
                        }
                        case R.id.img_upmusic: {
                            ArrayList<String> mMusic = new ArrayList<>();
                            // The shared builder instance is reconfigured on every tap, with a
                            // limit of 100 files and an empty initial selection, so earlier
                            // choices carry over only through settings not reset here.
                            FilePickerBuilder.getInstance().setMaxCount(100)
                                    .setSelectedFiles(mMusic)
                                    .setActivityTheme(R.style.AppTheme)
                                    .pickMusic(context);
                            break;
                        }
                        case R.id.img_updoc: {
                            ArrayList<String> mResults = new ArrayList<>();
                            FilePickerBuilder.getInstance().setMaxCount(100)
                                    .setSelectedFiles(mResults)
                                    .setActivityTheme(R.style.AppTheme)
                                    .pickDocument(context);
                            break;
                        }
                        case R.id.img_upall: {
                            // The result arrives with NAS_SELECT_ANYFILE_REQUEST.
                            new MaterialFilePicker()
                                    .withActivity(context)
                                    .withRequestCode(NASFragment.NAS_SELECT_ANYFILE_REQUEST)
                                    .withFilter(Pattern.compile(".*\\.*$")) // Filtering files and directories by file name using regexp
                                    .withFilterDirectories(false) // Don't filter directories
                                    .withHiddenFiles(true) // Show hidden files and folders
                                    .start();
                            break;
                        }
                        default:
                            break;
                    }
                    // Runs after the picker has been started, so any tap, even on an unknown id,
                    // closes the chooser.
                    dialog.dismiss();
                }
            };

            // When a body view was supplied, it replaces every child of the content container;
            // with none, the inflated layout is kept as is.
            if (contentView != null) {
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            dialog.setContentView(layout);
            // Precondition: the layout must contain all five icon ids, or the listener setup below
            // fails on a null view.
            img_upimg = (ImageView) layout.findViewById(R.id.img_upimg);
            img_upvideo = (ImageView) layout.findViewById(R.id.img_upvideo);
            img_upmusic = (ImageView) layout.findViewById(R.id.img_upmusic);
            img_updoc = (ImageView) layout.findViewById(R.id.img_updoc);
            img_upall = (ImageView) layout.findViewById(R.id.img_upall);
            img_upimg.setOnClickListener(mClick);
            img_upvideo.setOnClickListener(mClick);
            img_updoc.setOnClickListener(mClick);
            img_upall.setOnClickListener(mClick);
            img_upmusic.setOnClickListener(mClick);
            return dialog;
        }
    }
}
