/*
 * Settings screen for the connected server: it shows server statistics and the list of players,
 * and offers toggles for movie auto-push and for showing the NAS and remote tabs, a movie rescan,
 * and a NAS password change. reload() drives the refresh. It runs QuerySystemInfoTask for the
 * stats and then either loads the player list or queries the push status, depending on
 * MyApplication.isAndroidServer. Server calls run on OkHttp or AsyncTask worker threads and return
 * to the UI through the shared handler, a view post or onPostExecute. The static isSkipSwPush flag
 * lets code set switches without triggering their confirm or save listeners.
 */
package cn.com.peltetix.htapad.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.ConfigActivity;
import cn.com.peltetix.htapad.adapter.EwatchListAdapter;
import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.bean.StatInfo;
import cn.com.peltetix.htapad.dialog.PlayerSettingDialog;
import cn.com.peltetix.htapad.dialog.ServerSettingDialog;
import cn.com.peltetix.htapad.event.Notify;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.CryptographyHelper;
import cn.com.peltetix.htapad.utils.DateHelper;
import cn.com.peltetix.htapad.utils.ResourceStringHelper;
import cn.com.peltetix.htapad.utils.VV8Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a ReloadNotify page and as the Notify target of PlayerSettingDialog, so any onNotify
 * call rebuilds the whole screen through reload().
 */
public class ConfigFragment extends Fragment implements ReloadNotify, Notify {

    public static final String TAG = "ConfigFragment";

    @BindView(R.id.ll_play_layout)
    LinearLayout playLayout;

    @BindView(R.id.ll_movie_setting)
    LinearLayout ll_mov_settting;

    @BindView(R.id.mov_btn_setting)
    Button btn_mov_settting;

    @BindView(R.id.btn_movie_rescan)
    Button btn_movie_rescan;

    @BindView(R.id.sw_push_setting)
    Switch sw_push_btn;

    @BindView(R.id.sw_push_shownas)
    Switch sw_push_btn_shownas;

    @BindView(R.id.nas_btn_chpass_setting)
    Button nasBtnChpassSetting;

    @BindView(R.id.nas_btn_chpass)
    Button nasBtnChpass;

    @BindView(R.id.sv_mov_setting)
    ScrollView sv_mov_settting;

    @BindView(R.id.sv_nas_setting)
    ScrollView svNasSetting;

    @BindView(R.id.ll_nas_setting)
    LinearLayout llNasSetting;

    @BindView(R.id.ll_nas_chpass)
    LinearLayout llNasChpass;

    @BindView(R.id.tv_nas_download_path)
    TextView tv_nas_download_path;

    @BindView(R.id.sw_push_showremote)
    Switch sw_push_btn_showremote;
    @BindView(R.id.tvClientVersion)
    TextView tvClientVersion;


    @BindView(R.id.nas_chapass_form)
    LinearLayout nasChapassForm;
    @BindView(R.id.chpass_progress)
    ProgressBar chpassProgress;

    @BindView(R.id.edt_newpass)
    EditText edtNewpass;
    @BindView(R.id.edt_oldpass)
    EditText edtOldpass;
    @BindView(R.id.cbx_savepass)
    CheckBox cbxSavepass;



    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tvServerIp)
    TextView tvServerIp;
    @BindView(R.id.tvExpiredTime)
    TextView tvExpiredTime;
    @BindView(R.id.tvSn)
    TextView tvSn;
    @BindView(R.id.tvReleaseVersion)
    TextView tvReleaseVersion;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvTotalSpace)
    TextView tvTotalSpace;
    @BindView(R.id.tvUsedSpace)
    TextView tvUsedSpace;
    @BindView(R.id.tvFreeSpace)
    TextView tvFreeSpace;

    private Unbinder unbinder;
    /**
     * Set just before the change-password request is sent and cleared in both OkHttp callbacks, so
     * a second tap while a request is in flight only shows a wait toast.
     */
    private boolean isChangingPass = false;
    /**
     * MD5 of the new password plus COM, kept from the attempt so CHPASS_OK can store it in
     * preferences when the save box is checked.
     */
    private String lastInputNewPass = "";
    private String internetIP = "";
    /**
     * Chooses the target for the password change: true means the LAN address derived from
     * serverIp, false means the cached internet address from NASFragment. A network failure on the
     * local try flips it to false and retries once.
     */
    private boolean isTryConnectLocal = true;



    /**
     * Set only when the host is a ConfigActivity. onAttach, the tasks and loadEwatchList all
     * dereference it, so the host must be a ConfigActivity.
     */
    ConfigActivity mActivity;

    ResourceStringHelper resourceStringHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The switch changes before the user confirms. Confirming sends the new state to the
        // server, and cancelling puts the switch back silently, so the listener does not open a
        // second dialog.
        sw_push_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Skips programmatic changes made by setSw_push_btn_on or the initial setup, so
                // only user taps ask for confirmation.
                if (!isSkipSwPush) {
                    if (!isChecked) {
                        ((BaseActivity) getActivity()).showConfirmDialog2("确认要关闭电影自动推送服务吗?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setServerPushStatus(isChecked);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling a turn-off restores "on". The true silent
                                        // flag keeps this revert from reopening the dialog.
                                        setSw_push_btn_on(true, true);
                                    }
                                });
                    } else {
                        ((BaseActivity) getActivity()).showConfirmDialog2("确认要开启电影自动推送服务吗?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setServerPushStatus(isChecked);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling a turn-on restores "off" silently.
                                        setSw_push_btn_on(false, true);
                                    }
                                });
                    }
                }
            }
        });
        sw_push_btn_shownas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (!isSkipSwPush) {
                        // Saved as 1 or 0 with commit(). The toast says the change only applies
                        // after a restart, so nothing else on screen is updated here.
                        SharedPreferences.Editor editor = MyApplication.getInstance().mPref.edit();
                        editor.putInt(SW_SHOW_NAS_KEY, isChecked ? 1 : 0);
                        editor.commit();
                        Toast.makeText(getActivity(), "重启应用后生效", Toast.LENGTH_SHORT).show();

                }
            }
        });
        sw_push_btn_showremote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (!isSkipSwPush) {
                    SharedPreferences.Editor editor = MyApplication.getInstance().mPref.edit();
                    editor.putInt(SW_SHOW_REMOTE_KEY, isChecked ? 1 : 0);
                    editor.commit();
                    Toast.makeText(getActivity(), "重启应用后生效", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The adapter is built in onAttach, which runs before onCreateView, so it already exists
        // here. Its setting-button clicks open PlayerSettingDialog through the setting listener.
        adapter.setOnClickListener(setting);
        listView.setAdapter(adapter);
        tvClientVersion.setText(getActivity().getResources().getString(R.string.client_version) + MyApplication.getInstance().versionName);

        // Raising the flag around these setChecked calls keeps restoring the saved values from
        // writing them back and showing the restart toast. An absent key reads as 1, so both tabs
        // default to shown.
        isSkipSwPush = true;
        sw_push_btn_shownas.setChecked(MyApplication.getInstance().mPref.getInt(SW_SHOW_NAS_KEY, 1) == 1);
        sw_push_btn_showremote.setChecked(MyApplication.getInstance().mPref.getInt(SW_SHOW_REMOTE_KEY, 1) == 1);
        isSkipSwPush = false;

        // Starts the first data load only after the views are bound, because the task's
        // onPostExecute writes to the bound TextViews.
        reload();
        return view;
    }

    public static final String SW_SHOW_NAS_KEY = "SW_SHOW_NAS_KEY";
    public static final String SW_SHOW_REMOTE_KEY = "SW_SHOW_REMOTE_KEY";

    // Shared secret used to hash and encrypt NAS passwords
    private static final String COM = "NAS_SECRET_PLACEHOLDER";

    /**
     * Static, so it is shared by every instance, and it is checked by all three switch listeners.
     * It must be reset to false after each programmatic change or user toggles would be ignored.
     */
    private static boolean isSkipSwPush = false;

    /**
     * The what codes of handler messages from chNasPass. NETWORK_ERROR travels in arg1 to tell a
     * connection failure from a server-side rejection.
     */
    private static final int CHPASS_FAIL = 8762;
    private static final int CHPASS_OK = 8763;
    private static final int NETWORK_ERROR = 111;

    /**
     * With silently false the listener still fires, because the flag is only raised when silently
     * is true. The flag is always lowered afterwards, even if it was already set by the caller.
     */
    private void setSw_push_btn_on(boolean checked, boolean silently) {

        if (silently) {
            isSkipSwPush = true;
        }
        sw_push_btn.setChecked(checked);

        // setChecked calls the listener synchronously, so by this point the skipped listener call
        // has already finished.
        isSkipSwPush = false;
    }


    /**
     * Validates both password fields, then starts chNasPass. It is re-entered by the handler for
     * the internet retry, so it reads the field values again each time. The guard blocks
     * overlapping requests.
     */
    private void attemptLogin() {

        if (isChangingPass) {
            Toast.makeText(getActivity(), "请稍后...", Toast.LENGTH_LONG).show();
            return;
        }

        // Reset errors.
        edtOldpass.setError(null);
        edtNewpass.setError(null);

        // 获取用户输入内容
        String oldpassword = edtOldpass.getText().toString();
        String newpassword = edtNewpass.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for valid passwords.
        if (TextUtils.isEmpty(oldpassword) || !isPasswordValid(oldpassword)) {
            edtOldpass.setError(getString(R.string.error_invalid_password));
            focusView = edtOldpass;
            cancel = true;
        }

        // Both fields are checked so both errors show at once. When both fail, focus goes to the
        // new-password field because it is assigned last.
        if (TextUtils.isEmpty(newpassword) || !isPasswordValid(newpassword)) {
            edtNewpass.setError(getString(R.string.error_invalid_password));
            focusView = edtNewpass;
            cancel = true;
        }


        // For example an old password of "1234" fails the length rule and the request is never
        // sent. "12345" passes.
        if (cancel) {
            // 有错误，不继续进行
            focusView.requestFocus();
        } else {
            // 显示进度条
            showProgress(true);
            // Computed before the request so the value later saved on success matches the password
            // that was sent.
            lastInputNewPass = VV8Utils.MD5Helper(newpassword + COM);
            // May return early without a request when no fresh internet address exists. In that
            // case it hides the progress itself.
            chNasPass(oldpassword, newpassword);

        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Form and spinner are cross-faded. Visibility is set both before and at animation
            // end, so the final state holds even if the animation is cut short.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            nasChapassForm.setVisibility(show ? View.GONE : View.VISIBLE);
            nasChapassForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nasChapassForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            chpassProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            chpassProgress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    chpassProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            chpassProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            nasChapassForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Whitespace is trimmed before counting. "  abcd " trims to 4 characters and is rejected,
     * while "abcde" is accepted.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.trim().length() >= 5;
    }


    @Override
    public void reload() {
        // The stats task runs in every mode. A new task is created each time because an AsyncTask
        // instance can execute only once.
        QuerySystemInfoTask task = new QuerySystemInfoTask();
        task.execute(0);
        // A non-Android server hides the movie and NAS-password sections and shows the player
        // list. An Android server shows the movie section and reads the push state to set the
        // switch.
        if (!MyApplication.isAndroidServer) {
            ll_mov_settting.setVisibility(View.GONE);
            llNasChpass.setVisibility(View.GONE);
            loadEwatchList();
        } else {
            ll_mov_settting.setVisibility(View.VISIBLE);
            //Get电影自动推送状态
            getServerPushStatus();
        }
    }

    @Override
    public void setPageNo(int pageNo) {

    }

    @Override
    public void onNotify(String action, Bundle args) {
        reload();
    }

    /**
     * Owned by the adapter and changed only on the main thread in loadEwatchList's onPostExecute,
     * followed by notifyDataSetChanged.
     */
    List<Ewatch> list = new ArrayList<>();
    EwatchListAdapter adapter;

    /**
     * Builds the adapter over list here, so it exists before onCreateView wires it to the
     * ListView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConfigActivity) {
            mActivity = (ConfigActivity) activity;
        }
        resourceStringHelper = new ResourceStringHelper(getResources());
        adapter = new EwatchListAdapter(activity, list);
        Log.d(TAG, "mActivity " + mActivity);
        Log.d(TAG, "mActivity===== ");
        // Calls connectServer on mActivity with no null check, so a host that is not a
        // ConfigActivity fails here.
        Log.d(TAG, "mActivconnectServerity" + mActivity.connectServer());
        // The default player is marked only for a connected non-Android server. The false argument
        // is passed as given to EwatchListAdapter.
        if (!MyApplication.isAndroidServer && mActivity.connectServer()) {
            adapter.setDefaultPlayerId(MyApplication.getInstance().playerId, false);
        }

        adapter.setMobileFlag(mActivity.isMobile());

    }

    /**
     * Fetches and parses the player list on a worker thread, then swaps it into list on the main
     * thread. When not connected, or when the request fails, ewatches stays null and the old list
     * is kept, but the adapter is still refreshed.
     */
    public void loadEwatchList() {
        new AsyncTask<Void, Void, Void>() {
            /** Read apart from the adapter's list, which only changes on the main thread, in onPostExecute. */
            List<Ewatch> ewatches;

            @Override
            protected Void doInBackground(Void... params) {
                if (mActivity.connectServer()) {
                    BaseReturn baseReturn =
                            XMLDataGetter.doHttpRequest(MyApplication.getInstance().guide.getEwatchListUrl(), null, "GET");
                    if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                        MyApplication.getInstance().xmlParser.parserEwatchList(baseReturn);
                        ewatches = (List<Ewatch>) baseReturn.getOtherObject();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null result leaves the current list in place instead of clearing it.
                if (ewatches != null) {
                    list.clear();
                    list.addAll(ewatches);
                }
                // The default player id is applied again after every load, so the marking follows
                // any change to MyApplication.playerId since attach.
                if (mActivity.connectServer()) {
                    adapter.setDefaultPlayerId(MyApplication.getInstance().playerId, false);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * ll_nas_setting is registered here but has no case below, so its clicks do nothing.
     */
    @OnClick({R.id.nas_btn_chpass_setting, R.id.nas_btn_chpass, R.id.ll_nas_setting,R.id.mov_btn_setting, R.id.btn_movie_rescan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nas_btn_chpass_setting:
                // Fills in the download path each time the NAS section is toggled, as a MyNAS
                // folder under external storage.
                tv_nas_download_path.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyNAS");
                if (svNasSetting.getVisibility() == View.VISIBLE) {
                    svNasSetting.setVisibility(View.GONE);
                } else {
                    svNasSetting.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.nas_btn_chpass:
                // Every user-started attempt begins with the local address. Only the handler's
                // retry after a network error switches to the internet address.
                isTryConnectLocal = true;
                attemptLogin();
                break;
            case R.id.mov_btn_setting:
                if (sv_mov_settting.getVisibility() == View.VISIBLE) {
                    sv_mov_settting.setVisibility(View.GONE);
                } else {
                    sv_mov_settting.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_movie_rescan:
                rescanMovieFiles();
                break;
        }
    }

    /**
     * Shared by the rescan, push and password calls. It is built in onCreate, which runs before
     * any of them can be triggered.
     */
    private OkHttpClient okHttpClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 5-second connect, read and write timeouts cap how long the local try can hang before
        // the handler retries over the internet.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    @OnClick(R.id.playSetting)
    public void onSetting() {

        ServerSettingDialog serverSettingDialog = ServerSettingDialog.newInstance();

        serverSettingDialog.show(getActivity().getFragmentManager(), "find Server");

    }

    /**
     * The rescan, push-status and push-toggle endpoints are all reached over HTTP on the serverIp
     * host with its port swapped.
     */
    private static final String RESCAN_MOVFILES = "/control/rescan_movfiles.php";

    private void rescanMovieFiles() {


        String ip = MyApplication.getInstance().serverIp;
        // serverIp is stored with the NAS port, and these control pages are served on the HTTP
        // port, so that substring is replaced first.
        ip = ip.replace(Consts.NASPORT, Consts.HTTPPORT);
        final String url = "http://" + ip + RESCAN_MOVFILES;
        Request request = new Request.Builder().url(url).get().build();
        // OkHttp callbacks run off the main thread, so every toast below is posted to handler.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A response can arrive after the user has left the screen. Without the
                        // activity the toast has no context, so it is skipped.
                        if (getActivity() == null) return; // the settings were left meanwhile
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is JSON with an integer "result" field, where 0 means success.
                String res = response.body().string();
                try {
                    JSONObject jo = new JSONObject(res);
                    // A missing field or a body that is not JSON throws here and lands in the
                    // catch, which shows the failure toast.
                    final int resultCode = jo.getInt("result");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return; // the settings were left meanwhile
                            if (resultCode == 0) {
                                Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return; // the settings were left meanwhile
                            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
    private static final String SYSSET_TURNPUSHON = "/control/trun_push_on.php";
    private static final String SYSSET_GETPUSHON = "/control/get_push_status.php";

    private void setServerPushStatus(boolean isOn){
        String ip = MyApplication.getInstance().serverIp;
        ip = ip.replace(Consts.NASPORT, Consts.HTTPPORT);
        final String url = "http://" + ip + SYSSET_TURNPUSHON + "?status=" + (isOn?"1":"0");
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return; // the settings were left meanwhile
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject jo = new JSONObject(res);
                    final int resultCode = jo.getInt("result");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return; // the settings were left meanwhile
                            if (resultCode == 0) {
                                Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return; // the settings were left meanwhile
                            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Reads the server's push state and mirrors it on the switch without opening a dialog. Here
     * any non-zero "result" means push is on, unlike the other calls, where 0 means success.
     */
    private void getServerPushStatus() {

        String ip = MyApplication.getInstance().serverIp;
        ip = ip.replace(Consts.NASPORT, Consts.HTTPPORT);
        final String url = "http://" + ip + SYSSET_GETPUSHON;
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return; // the settings were left meanwhile
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject jo = new JSONObject(res);
                    final int resultCode = jo.getInt("result");
                    // Posted on the switch's view instead of handler, so it runs on the main
                    // thread. A parse failure only logs and leaves the switch unchanged.
                    sw_push_btn.post(new Runnable() {
                        @Override
                        public void run() {
                            setSw_push_btn_on(resultCode != 0, true);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Chooses the host, signs the request and posts the change. All outcomes come back to the UI
     * as CHPASS_OK or CHPASS_FAIL messages on handler.
     */
    private void chNasPass(String oldPass, String newPass) {
        final String connectIp;
        // On the local try the port is swapped the other way from the control calls, from the HTTP
        // port to the NAS port.
        if (isTryConnectLocal) {
            String ip = MyApplication.getInstance().serverIp;
            ip = ip.replace(Consts.HTTPPORT, Consts.NASPORT);
            connectIp = ip;
        } else {
            // The cached internet address is used only while it is younger than
            // NASFragment.GET_INTERNET_IP_LIVETIME milliseconds since lastGetWanIPTime. Otherwise
            // the attempt ends here.
            if (System.currentTimeMillis() - NASFragment.lastGetWanIPTime < NASFragment.GET_INTERNET_IP_LIVETIME) {
                connectIp = NASFragment.internetIP;
            } else {
                // This path never sends a request, so it hides the progress and keeps
                // isChangingPass unset.
                showProgress(false);
                Toast.makeText(getActivity(), "获取外网地址失败，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Set only after the host is chosen, so an early return above never leaves the guard
        // stuck.
        isChangingPass = true;
        Calendar calendar = Calendar.getInstance();
        long itime = calendar.getTimeInMillis();
        // The current epoch milliseconds are sent as the decimal text in "time" and are also part
        // of the opcode.
        String stime = String.valueOf(itime);


        String url = "http://" + connectIp + NASFragment.NAS_CHPASS_PREFIX;
        // Each password is hashed with COM appended and then encrypted with COM as the key. opcode
        // is the MD5 of the two ciphertexts and the time string concatenated in that order.
        String cryOldpass = CryptographyHelper.encrypt(COM, VV8Utils.MD5Helper(oldPass + COM));
        String cryNewpass = CryptographyHelper.encrypt(COM, VV8Utils.MD5Helper(newPass + COM));
        RequestBody body = new FormBody.Builder()
                .add("time", stime)
                .add("oldpass", cryOldpass)
                .add("newpass", cryNewpass)
                .add("opcode", VV8Utils.MD5Helper(cryOldpass + cryNewpass + stime))
                .build();

        Request request = new Request.Builder().url(url).post(body).build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Cleared here on the OkHttp thread before the message is sent, so the handler's
                // retry through attemptLogin is not blocked by the guard.
                isChangingPass = false;
                Log.d(TAG, "onFailure: " + e.toString());
                Message msg = Message.obtain();
                msg.what = CHPASS_FAIL;
                // Marks a connection failure, which is the only kind of failure the handler
                // retries over the internet.
                msg.arg1 = NETWORK_ERROR;
                msg.obj = "网络错误";
                handler.sendMessage(msg);
                Log.d(TAG, "send key Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any reply that is not JSON, or that has a non-zero "result", falls through to
                // CHPASS_FAIL. Its arg1 is not NETWORK_ERROR, so no retry happens.
                isChangingPass = false;
                String res = response.body().string();
                String othermsg = "";
                Message msg = Message.obtain();
                Log.d(TAG, "login" + res);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int result = jsonObject.getInt("result");
                    // The "message" field is optional. When it is absent, othermsg stays empty and
                    // the failure toast shows empty parentheses.
                    try {
                        othermsg = jsonObject.getString("message");
                    } catch (Exception ex) {

                    }
                    if (result == 0) {

                        msg.what = CHPASS_OK;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also reached when JSON parsing throws, in which case othermsg is whatever was
                // read before the exception.
                msg.what = CHPASS_FAIL;
                msg.obj = othermsg;
                handler.sendMessage(msg);

            }

        });
    }


    /**
     * Created when the fragment is constructed and bound to that thread's looper. Both the posted
     * toast runnables and the password messages run there.
     */
    private Handler handler = new Handler() {
        //UI线程 处理
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return; // the settings were left meanwhile
            switch (msg.what) {
                //判断标识
                case CHPASS_FAIL: {
                    // The local try got no connection, so the handler switches to the internet
                    // address and repeats the whole attempt. The progress stays up, and the
                    // failure toast is skipped.
                    if (msg.arg1 == NETWORK_ERROR) {
                        if (isTryConnectLocal) {
                            // 网络错误，尝试连接外网
                            isTryConnectLocal = false;
                            // attemptLogin re-reads and re-validates the fields, so edits made
                            // while the first request was running are used for the retry.
                            attemptLogin();
                            break;
                        }
                    }
                    showProgress(false);
                    String othermsg = (String) msg.obj;
                    Toast.makeText(getActivity(), "修改密码失败 （" + othermsg + ")", Toast.LENGTH_SHORT).show();


                    break;
                }

                case CHPASS_OK: {
                    showProgress(false);
                    // Stores the hash computed in attemptLogin, not the plain text, under
                    // NASFragment's password key.
                    if (cbxSavepass.isChecked()) {
                        SharedPreferences.Editor editor = MyApplication.getInstance().mPref.edit();
                        editor.putString(NASFragment.NASUSER_PASSKEY, lastInputNewPass);
                        editor.commit();
                    }

                    Toast.makeText(getActivity(), "修改密码成功 ", Toast.LENGTH_SHORT).show();


                    break;
                }


            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the player settings for the Ewatch stored in the clicked view's tag. The dialog's
     * notify target is this fragment, so a change in the dialog reloads the screen.
     */
    View.OnClickListener setting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the adapter having set the row's Ewatch as the tag of the button it
            // attached this listener to.
            Ewatch ewatch = (Ewatch) v.getTag();
            PlayerSettingDialog dialog = PlayerSettingDialog.newInstance(ewatch);
            dialog.setNotify(ConfigFragment.this);
            dialog.show(getChildFragmentManager(), "setting");
        }
    };

    /**
     * Filled on the worker thread in doInBackground and read in onPostExecute. When not connected
     * it keeps any earlier value, so old stats can reappear.
     */
    StatInfo statInfo;

    /**
     * Wraps the stats fetch in the activity's loading and main layouts: onPreExecute shows the
     * loading layout and onPostExecute shows the main one again.
     */
    class QuerySystemInfoTask extends AsyncTask<Integer, Void, BaseReturn> {
        @Override
        protected BaseReturn doInBackground(Integer... params) {

            BaseReturn baseReturn;
            // When not connected the task skips the request and returns a plain SUCCESS result, so
            // the screen still finishes loading.
            if (!mActivity.connectServer()) {
                baseReturn = new BaseReturn(BaseReturn.SUCCESS);
            } else {
                StringBuffer urlSB = new StringBuffer(MyApplication.getInstance().guide.getStatInfoUrl());
                baseReturn = XMLDataGetter.doHttpRequest(urlSB.toString(), null, "GET");
                if (baseReturn.getCode() == BaseReturn.SUCCESS) {
                    MyApplication.getInstance().xmlParser.parserStatInfo(baseReturn);
                    statInfo = (StatInfo) baseReturn.getOtherObject();
                }

            }
            return baseReturn;
        }

        @Override
        protected void onPreExecute() {
            mActivity.showLayoutWaitLoading();
        }

        @Override
        protected void onPostExecute(BaseReturn result) {
            // If the fragment was detached during the request, nothing is updated and
            // showLayoutMain is not called.
            if (getActivity() == null) return; // the settings were left meanwhile
            String serverIp = MyApplication.getInstance().mPref.getString(Consts.SERVERIPKEY, "");
            tvServerIp.setText(resourceStringHelper.format(R.string.fmt_server_ip, serverIp));

            // The play layout is shown only when the saved server address contains the text "80"
            // anywhere.
            if (serverIp.contains("80")) {
                playLayout.setVisibility(View.VISIBLE);
            } else {
                playLayout.setVisibility(View.GONE);
            }
            // With statInfo still null, the stat labels keep whatever text they had before.
            if (statInfo != null) {
                tvExpiredTime.setText(resourceStringHelper.format(R.string.fmt_expired_time,
                        DateHelper.toString(statInfo.getExpiredTime(), "yyyy-MM-dd")));
                tvSn.setText(resourceStringHelper.format(R.string.fmt_sn, statInfo.getSn()));
                tvReleaseVersion.setText(resourceStringHelper.format(R.string.fmt_system_version,
                        statInfo.getReleaseVersion()));
                tvStatus.setText(resourceStringHelper.getString(R.string.fmt_register_status_ok));
                tvTotalSpace.setText(resourceStringHelper.format(R.string.fmt_total_space,
                        statInfo.getTotalSpace()));
                tvUsedSpace.setText(resourceStringHelper.format(R.string.fmt_used_space,
                        statInfo.getUsedSpace()));
                tvFreeSpace.setText(resourceStringHelper.format(R.string.fmt_free_space,
                        statInfo.getFreeSpace()));
            }
            try {
                // Brand codes 601 and 0 hide total and used space. Free space is shown again only
                // in the else branch and is never hidden here.
                if (MyApplication.getInstance().guide.getBrandCode() == 601 ||
                        MyApplication.getInstance().guide.getBrandCode() == 0) {
                    tvTotalSpace.setVisibility(View.GONE);
                    tvUsedSpace.setVisibility(View.GONE);
                } else {
                    tvTotalSpace.setVisibility(View.VISIBLE);
                    tvUsedSpace.setVisibility(View.VISIBLE);
                    tvFreeSpace.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after all labels are set, which ends the loading layout that onPreExecute
            // showed.
            mActivity.showLayoutMain();
        }
    }
}
