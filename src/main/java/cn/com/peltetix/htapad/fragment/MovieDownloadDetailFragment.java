/*
 * Shows one movie's details and its download state inside the hosting MovieDownloadActivity. That
 * activity owns the movie, the poster bitmap and the download status, and this fragment only reads
 * them. onAttach keeps the activity and onCreateView binds the views and wires the download
 * button. The activity then calls displayMovieDetail once its movie is ready, and that call ends
 * in displayMovieDownload, which can also run alone after the status changes. The button turns the
 * current status into a confirm dialog whose action calls back into the activity to add or delete
 * the download task.
 */
package cn.com.peltetix.htapad.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.MovieDownloadActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MovieDownloadDetailFragment extends Fragment {
    RelativeLayout layoutWaitLoading;
    ImageView ivPoster;
    TextView tvMovieDownload;
    TextView tvName;
    TextView tvTimes;
    TextView tvArea;
    TextView tvLang;
    TextView tvDirectors;

    TextView tvCategory;
    TextView tvTimeLong;
    TextView tvActors;
    TextView tvMovieDesc;
    public Button btnDownload;

    ScrollView layoutNewMovieDetail;
    LinearLayout layoutStgList;

    private static final int GET_MOVIE_SUCCESS = 3000;
    private static final int GET_MOVIE_FAILURE = 3001;

    private MovieDownloadActivity movieDownloadActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a MovieDownloadActivity; any other
        // host throws ClassCastException here. Every later method reads its state through this
        // reference.
        movieDownloadActivity = (MovieDownloadActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_movie_download_detail,
                container, false);

        layoutWaitLoading = (RelativeLayout) v.findViewById(R.id.layoutWaitLoading);

        ivPoster = (ImageView) v.findViewById(R.id.ivPoster);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvTimes = (TextView) v.findViewById(R.id.tvTimes);
        tvArea = (TextView) v.findViewById(R.id.tvArea);
        tvLang = (TextView) v.findViewById(R.id.tvLang);
        tvDirectors = (TextView) v.findViewById(R.id.tvDirectors);
        tvCategory = (TextView) v.findViewById(R.id.tvCategory);
        tvTimeLong = (TextView) v.findViewById(R.id.tvTimeLong);
        tvActors = (TextView) v.findViewById(R.id.tvActors);
        tvMovieDesc = (TextView) v.findViewById(R.id.tvMovieDesc);
        tvMovieDownload = (TextView) v.findViewById(R.id.tvMovieDownload);
        btnDownload = (Button) v.findViewById(R.id.btnDownload);
        // The status is read when the button is clicked, not when the listener is set, so the
        // handler follows later status changes without being re-wired.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 offers to cancel and every other status offers to add a download, as
                // the button text that displayMovieDownload sets says.
                if (movieDownloadActivity.status != 0) {
                    // Phones use the activity's m_showConfirmDialog and other devices use
                    // showConfirmDialog. Both branches pass the same message and the same add
                    // action.
                    if (movieDownloadActivity.isMobile()) {
                        movieDownloadActivity
                                .m_showConfirmDialog(
                                        "您确认要添加下载该电影吗？",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                movieDownloadActivity
                                                        .addDownloadTask();
                                            }
                                        });
                    } else {
                        movieDownloadActivity.showConfirmDialog(
                                "您确认要添加下载该电影吗？",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        movieDownloadActivity
                                                .addDownloadTask();
                                    }
                                });
                    }


                } else {
                    // The same phone and tablet split applies to cancelling. The confirm action
                    // only calls deleteDownloadTask and does not dismiss the dialog itself.
                    if (movieDownloadActivity.isMobile()) {
                        movieDownloadActivity
                                .m_showConfirmDialog(
                                        "您确认要取消下载该电影吗？",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                movieDownloadActivity
                                                        .deleteDownloadTask();
                                            }
                                        });
                    } else {
                        movieDownloadActivity.showConfirmDialog(
                                "您确认要取消下载该电影吗 ？",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        movieDownloadActivity
                                                .deleteDownloadTask();
                                    }
                                });
                    }
                }
            }
        });

        return v;
    }


    /**
     * Needs onCreateView to have run and the activity's movie to be set, since every view field
     * and movie getter is used without a check. A poster bitmap the activity already holds is
     * reused. Otherwise the big-poster path is turned into a full URL by MyApplication and loaded
     * asynchronously by ImageLoader.
     */
    public void displayMovieDetail() {
        if (movieDownloadActivity.bigPosterBitmap != null) {
            ivPoster.setImageBitmap(movieDownloadActivity.bigPosterBitmap);
        } else {
            ImageLoader.getInstance().displayImage(
                    MyApplication.getInstance().getPosterUrl(
                            movieDownloadActivity.movie.getBigPoster()),
                    ivPoster);
        }
        tvName.setText(movieDownloadActivity.movie.getName());
        // The year label comes from the string resource R.string.year while the other labels are
        // literals. Each label is joined to the raw value, so a null value shows as the text null.
        tvTimes.setText(movieDownloadActivity.getString(R.string.year)
                + movieDownloadActivity.movie.getTimes());
        tvArea.setText("地区:" + movieDownloadActivity.movie.getArea());
        tvLang.setText("语言: " + movieDownloadActivity.movie.getLang());
        tvTimeLong.setText("时长: " + movieDownloadActivity.movie.getTimeLong()
                + "分钟");
        tvCategory.setText("分类: " + movieDownloadActivity.movie.getCategory());
        tvDirectors.setText("导演: "
                + movieDownloadActivity.movie.getDirectors());
        tvActors.setText("主演: " + movieDownloadActivity.movie.getActors());
        tvMovieDesc.setText(movieDownloadActivity.movie.getMovieDesc());


        // Called last so the status line and button text match the current status every time the
        // details are shown.
        displayMovieDownload();
    }


    /**
     * Only status 0 counts as downloading. Every other value, unknown ones included, shows an
     * empty status line and the add button, which matches the branch the click handler takes.
     */
    public void displayMovieDownload() {
        if (movieDownloadActivity.status == 0) {
            tvMovieDownload.setText("正在下载");
            btnDownload.setText("取消下载");
        } else {
            tvMovieDownload.setText("");
            btnDownload.setText("添加下载");
        }
    }
}
