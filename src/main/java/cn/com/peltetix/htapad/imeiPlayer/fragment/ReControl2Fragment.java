/*
 * Shows a remote-control screen and sends its key presses to a server over HTTP. The screen is a
 * tabbed ViewPager of remote pages plus twelve renamable function buttons. A tap sends the
 * button's tag as a key ID. A long press offers to re-learn or rename the key. Voice dictation
 * joins the recognised chunks and sends the text as a command. onCreate builds the shared HTTP
 * client, vibrator, UDP thread and recognizer before onCreateView picks a layout, binds views,
 * builds tabs and restores saved names. onStart and onStop register and unregister the study-key
 * receiver, which animates the learned button inside contentView.
 */
package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.fragment.AMPRemotePageFragment;
import cn.com.peltetix.htapad.fragment.BaseEmptyFragment;
import cn.com.peltetix.htapad.fragment.ConfigFragment;
import cn.com.peltetix.htapad.fragment.MovieRemotePageFragment;
import cn.com.peltetix.htapad.fragment.OtherRemotePageFragment;
import cn.com.peltetix.htapad.fragment.TVRemotePageFragment;
import cn.com.peltetix.htapad.imeiPlayer.widget.SlidingTabLayout;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.service.UDPRecv;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.JsonParser;
import cn.com.peltetix.htapad.utils.VV8Utils;
import cn.com.peltetix.htapad.widget.CustomDialog;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遥控器界面, 显示可以发送的按钮
 */
public class ReControl2Fragment extends BaseEmptyFragment implements ReloadNotify {

    private final static String TAG = "ReControl2Fragment";

    /**
     * Each GET path ends in "?" so callers append query parameters straight after it;
     * SEND_REMOTE_URLKEY has none because sendKeyToSTB posts a form body instead.
     */
    public static final String REMOTEKEY_GETALLKEYS = "/control/getallkey.php?"; //获取可用的按钮
    private static final String REMOTEKEY_SEND = "/control/sendkey1.php?";  //发送遥控按钮到机顶盒
    private static final String REMOTEKEY_UPDATENAME = "/control/updatekey.php?";  //更新自定义按钮名称
    private static final String REMOTEKEY_STUDY = "/control/studykey.php?";         //学习遥控器按钮
    private static final String VOICE_CMD_URL = "/control/voicecmd.php?";         //命令
    private static final String SEND_REMOTE_URLKEY = "/control/sendkey";    //设置遥控器的发送按钮

    /**
     * One client shared by every request method in this class, built in initSocket with 3-second
     * connect, read and write timeouts.
     */
    private OkHttpClient okHttpClient; //全局的client
    private Vibrator vibrator;  //振动

    private int[] renamableKeyIds = new int[]{R.id.btn_func_l21, R.id.btn_func_l22, R.id.btn_func_l23, R.id.btn_func_l24, R.id.btn_func_l31, R.id.btn_func_l32, R.id.btn_func_l33, R.id.btn_func_l34,
            R.id.btn_func_l41, R.id.btn_func_l42, R.id.btn_func_l43, R.id.btn_func_l44};

    /**
     * Reused by showTip so a new tip replaces the text of the previous one instead of stacking
     * toasts; showTip relies on initVoice having created it.
     */
    private Toast mToast;
    private Unbinder unbinder;
    @BindView(R.id.viewPager1)
    ViewPager viewPager;    //主内容ViewPager控件
    @BindView(R.id.scroll_common)
    ScrollView scroll_common; //公用内容

    @BindView(R.id.tabsliding)
    SlidingTabLayout tabsliding; //滑动导航控件


    /**
     * Bound by ButterKnife in onCreateView; the layout's tag on each button, not the field,
     * decides which key ID a tap sends.
     */
    @BindView(R.id.btn_func_l21)
    Button btnFuncL21;
    @BindView(R.id.btn_func_l22)
    Button btnFuncL22;
    @BindView(R.id.btn_func_l23)
    Button btnFuncL23;
    @BindView(R.id.btn_func_l24)
    Button btnFuncL24;
    @BindView(R.id.btn_func_l31)
    Button btnFuncL31;
    @BindView(R.id.btn_func_l32)
    Button btnFuncL32;
    @BindView(R.id.btn_func_l33)
    Button btnFuncL33;
    @BindView(R.id.btn_func_l34)
    Button btnFuncL34;
    @BindView(R.id.btn_func_l41)
    Button btnFuncL41;
    @BindView(R.id.btn_func_l42)
    Button btnFuncL42;
    @BindView(R.id.btn_func_l43)
    Button btnFuncL43;
    @BindView(R.id.btn_func_l44)
    Button btnFuncL44;

    private ProgressBar mProgressBar;//进度条

    private SharedPreferences mSharedPreferences;

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Passed as the ENGINE_TYPE parameter each time setParam runs.
     */
    private String mEngineType = "cloud"; //引擎类型

    /**
     * Created in initVoice; setParam configures it and onDestroyView cancels and destroys it.
     */
    private SpeechRecognizer mIat;//不显示听写对话框

    private RecognizerDialog mIatDialog; //听写对话框  显示讯飞语音对话框

    public boolean mClear = true;

    /**
     * A new instance is created in every onStart and set back to null in every onStop, so it is
     * registered only while the fragment is started.
     */
    private StudyKeyRecv studyKeyRecv = null; //学习遥控器广播接收器
    /**
     * Started in initSocket; onDestroyView stops it only through the static UDPRecv.needStop flag
     * and then drops this reference.
     */
    private UDPRecv udpRecv = null;//心跳线程

    private MyFragmentAdpter myFragmentAdpter; //主内容 的viewpage adpter

    private static int count = 0;

    /**
     * Root of the inflated layout, kept so StudyKeyRecv can find a learned button by its tag after
     * onCreateView returns.
     */
    private View contentView;


    /**
     * A stored value of 0 hides the extra remote tabs and any other value, default 1, shows them;
     * it picks both the layout and the adapter page count, 4 or 1.
     */
    private boolean isShowOtherRemote = true;//是否显示 遥控器其他的Table

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView, so the chosen layout and the tab count always
        // agree for this instance.
        isShowOtherRemote = MyApplication.getInstance().mPref.getInt(ConfigFragment.SW_SHOW_REMOTE_KEY, 1) != 0;
        //初始化socket连接
        initSocket();
        //初始化语音库
        initVoice();
    }

    /**
     * Pairs with onStop so the study-key receiver is registered only between start and stop.
     */
    public void onStart() {
        super.onStart();
        registerRecv();
    }
    public void onStop() {
        super.onStop();
        unregisterRecv();
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 开始后调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // remote11 carries the extra tabs and remote2 does not; buttons missing from a layout are
        // later skipped by reloadButtonName.
        View view = null;

        if (isShowOtherRemote) {
            view = inflater.inflate(R.layout.remote11, container, false);
        } else {
            view = inflater.inflate(R.layout.remote2, container, false);
        }
        // Binding must come before setupTabs, which uses the bound viewPager and tabsliding
        // fields.
        unbinder = ButterKnife.bind(this, view);
        setupTabs(view);
        contentView = view;
        // Runs after binding so saved custom names overwrite the layout's default labels.
        reloadButtonName(view);

        return view;
    }

    /**
     * 初始化socket
     */
    private void initSocket() {
        // With these limits a slow or unreachable server ends a request within a few seconds, and
        // the callbacks below only log the failure.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // The stop flag is static and shared, so it is reset to false before the new thread
        // starts; onDestroyView sets it true again.
        UDPRecv.needStop = false;
        udpRecv = new UDPRecv(getActivity().getApplicationContext());
        udpRecv.start();

    }

    /**
     * Updates the single shared toast instead of creating a new one per message.
     */
    private void showTip(final String tip) {
        mToast.setText(tip);
        mToast.show();
    }


    /**
     * 初始化语音
     */
    private void initVoice() {
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);

        // The same app-wide preferences hold the dictation settings read in setParam and the saved
        // button names.
        mSharedPreferences = MyApplication.getInstance().mPref;

        // 初始化语音对话框
        mIatDialog = new RecognizerDialog(getActivity(), mInitListener);

        // Created with empty text; showTip fills it in later.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
    }


    /**
     * 界面消毁
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the ButterKnife views first, then stops the background work started in onCreate.
        unbinder.unbind();
        //暂停线程
        if (udpRecv != null) {
            // Stopping relies on the shared static flag; the thread is not joined here, only the
            // reference is dropped.
            UDPRecv.needStop = true;
            udpRecv = null;
        }
        //停止语音
        if (null != mIat) {
            // A listening session is cancelled before the recognizer is destroyed.
            if (mIat.isListening()) {
                mIat.cancel();
            }
            mIat.destroy();
        }

    }

    /**
     * 听写监听器。
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Called for each partial chunk and once more with isLast true; printResult only acts on
        // the joined text when isLast is true.
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Recognition errors reach the user only as a toast; no command is sent.
            showTip(error.getPlainDescription(true));
        }
    };

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init is only reported as a tip; later calls still go to the same recognizer
            // and dialog objects.
            if (code != ErrorCode.SUCCESS) {
                showTip("语音识别初始化失败");
            }
        }
    };




    private void printResult(RecognizerResult results, boolean islast) {
        // The readable text comes from JsonParser, while the same raw result string is parsed
        // again below only to read its sn field.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Chunks are keyed by their sn, and a repeated sn overwrites the earlier chunk. The
        // LinkedHashMap keeps first-insertion order, so the join below follows arrival order.
        // startVoice empties the map, so each session joins only its own chunks. If the
        // JSON parse fails, sn stays null and null is used as the key.
        mIatResults.put(sn, text);

        // Rebuilds the full sentence from every chunk stored so far on each callback, not only the
        // newest one.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        String result = resultBuffer.toString();


        // Short input is rejected only after the final chunk: "开" (1 character) shows the retry
        // tip, while "开灯" (2 characters) is sent through startVoiceCMD.
        if (islast) { //判断是否是最后一组
            if (result.length() >= 2) {
                startVoiceCMD(result);
            } else {
                showTip("语句太短，请重试！");
            }
        }

    }

    /**
     * Clears all earlier parameters first so nothing from a previous session carries over, then
     * sets each value again from preferences.
     */
    public void setParam() {
        String language;
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");


        language = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // Only "en_us" selects English; any other stored value, such as the default "mandarin",
        // selects zh_cn and is passed through as the accent.
        if (language.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, language);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "0"));

        // 设置音频格式和保存路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Audio of each session is written to a fixed path on external storage, so every session
        // overwrites the previous file.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 开始语音
     */
    public void startVoice() {
        // Emptying the chunk map before the dialog opens keeps this session's sentence from
        // including text from the last one; setParam also runs before show.
        mIatResults.clear();
        setParam();
        // 显示听写对话框
        mIatDialog.setListener(mRecognizerDialogListener);
        mIatDialog.show();
    }


    /**
     * 结束语音
     */
    public void stopVoice() {
        //dialog结束
        mIatDialog.dismiss();
    }

    /**
     * 发送语音命令到主机
     *
     * @param cmd
     */
    private void startVoiceCMD(String cmd) {
        // The address is read on every call, so a changed server address applies to the next
        // request; the NASPORT substring is swapped for HTTPPORT.
        String serverIp = MyApplication.getInstance().serverIp;
        serverIp = serverIp.replace(Consts.NASPORT, Consts.HTTPPORT);

        // Uri.encode percent-encodes the spoken text, so spaces and Chinese characters survive as
        // a single query value.
        String url = "http://" + serverIp + VOICE_CMD_URL + "voicecmd=" + Uri.encode(cmd);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue runs the request on OkHttp's threads; success only closes the unread response
        // and failure only logs, so the user gets no feedback either way.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "send voice Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });

    }

    /**
     * 学习遥控器
     *
     * @param keyID
     */
    public void studyKey(int keyID) {
        // The prompt appears before the request is sent; success is reported later by StudyKeyRecv
        // when the broadcast with this key ID arrives.
        Toast.makeText(getActivity(), "请将遥控器对准播映机并按下要学习的遥控键", Toast.LENGTH_LONG).show();

        String serverIp = MyApplication.getInstance().serverIp;
        serverIp = serverIp.replace(Consts.NASPORT, Consts.HTTPPORT);

        // Only the key ID is sent; the learned code is kept on the server side.
        String url = "http://" + serverIp + REMOTEKEY_STUDY + "keyID=" + keyID;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "study key Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 显示每一个button的popupmenu 操作 menu 重命名 重新学习键值
     */
    private void showPopMenu(final View view) {

        // Anchored to the long-pressed button so the menu opens next to it.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.remotekey_menu);

        // The first item is forced visible whatever the menu resource sets.
        popupMenu.getMenu().getItem(0).setVisible(true);

        //  设置item的监听事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.restudykey:

                        // The tag was already checked in onLongClick to parse as a positive
                        // integer before this menu could open.
                        studyKey(Integer.parseInt("" + view.getTag()));
                        break;
                    case R.id.modkeyname:  //重命名
                        reNameKey(view);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popupMenu.show();

    }

    /**
     * 根据保存到本地的名字 替换button的名字
     */
    private void reloadButtonName(View view) {
        String buttonName = "";
        SharedPreferences mSharedPreferences = MyApplication.getInstance().mPref; //读取 本地存储的按钮名称

        // Walks every id but only touches buttons present in the current layout.
        for (int id : renamableKeyIds
                ) {
            Button button = (Button) view.findViewById(id);
            if (button == null)
                continue;

            // The key is "remoteKey" plus the tag, so tag "12" reads "remoteKey12", the same key
            // updateLocalKeyName writes.
            buttonName = mSharedPreferences.getString("remoteKey" + button.getTag(), "");
            // An empty value or the literal text "null", in any letter case, leaves the layout's
            // own label in place.
            if (!TextUtils.isEmpty(buttonName) && !buttonName.equalsIgnoreCase("null")) {
                button.setText(buttonName);
            }
        }
    }

    /**
     * 重新命名 自定义按钮名称 出现 输入名称dialog
     */
    private void reNameKey(final View button) {

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());

        builder.setTitle("重命名");

        // The dialog message shows the button's current label.
        builder.setMessage(((Button) button).getText().toString());

        // Both dialog buttons only close the dialog; the new name is delivered through
        // setGetStringLs below.
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setGetStringLs(new CustomDialog.ClickListen() {
            @Override
            public void onStringGet(String name) {
                // An empty name changes nothing; a non-empty name updates the label at once, then
                // is saved locally and sent to the server.
                if(!TextUtils.isEmpty(name) ){
                    ((Button) button).setText(name);

                    upDateKeyname(Integer.parseInt("" + button.getTag()), name);
                }

            }
        });

        builder.create().show();

    }

    /**
     * 将自定义的名称保存在本地配置中 方便界面加载时显示 不用每次都取服务器上访问
     * @param keyID
     * @param keyName
     */
    private void updateLocalKeyName(int keyID , String keyName){
         SharedPreferences mSharedPreferences = MyApplication.getInstance().mPref;
        /**
         * 保存按钮的名称到配置文件，保存的key带有前缀remoteKey
         */
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The "remoteKey" prefix here must match the key reloadButtonName reads.
        editor.putString("remoteKey" + keyID, keyName);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }
    /**
     * 长按事件
     *
     * @param v
     * @return
     */
    @OnLongClick({R.id.btn_func_l21, R.id.btn_func_l22, R.id.btn_func_l23, R.id.btn_func_l24, R.id.btn_func_l31, R.id.btn_func_l32, R.id.btn_func_l33, R.id.btn_func_l34, R.id.btn_func_l41, R.id.btn_func_l42, R.id.btn_func_l43, R.id.btn_func_l44})
    public boolean onLongClick(View v) {
        // Returns false when the tag is not a positive integer, so the long press is not consumed:
        // a null tag becomes "null", fails to parse, leaves keyID at -1 and returns false.
        boolean result = false;
        int keyID = -1;

        try {
            keyID = Integer.parseInt("" + v.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keyID <= 0) return result;

        result = true;
        showPopMenu(v);
        return result;
    }


    /**
     * 保存名称到本地并更新信息到服务器中
     *
     * @param keyID
     * @param keyname
     */
    public void upDateKeyname(int keyID, String keyname) {
        // The local save comes first, so the new label survives a restart even if the server
        // request below fails.
        updateLocalKeyName(keyID, keyname);

        String serverIp = MyApplication.getInstance().serverIp;
        serverIp = serverIp.replace(Consts.NASPORT, Consts.HTTPPORT);

        // The name is percent-encoded as the keyName query value alongside the numeric keyID.
        String url = "http://" + serverIp + REMOTEKEY_UPDATENAME + "keyID=" + keyID + "&keyName=" + Uri.encode(keyname);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "upate keyname  Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });

    }


    /**
     * 缩小放大view
     */
    public void scaleView(View view) {
        Animation animation;
        float startScale = 0.9f;
        float endScale = 1.3f;
        // Scales from 90% to 130% around the view's centre over 300 ms; fillAfter false lets the
        // view return to its normal size afterwards.
        animation = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setDuration(300);
        view.startAnimation(animation);
    }


    /**
     * Action string that StudyKeyRecv's filter matches; the sender must put the learned key in the
     * "keyID" int extra.
     */
    public static final String STUDY_KEY_INTENT = "cn.com.peltetix.htapad.studykeyintent";

    /**
     * 注册接受广播
     */
    private void registerRecv() {
        // A new receiver is built on every start, so unregisterRecv always removes the instance
        // registered here.
        studyKeyRecv = new StudyKeyRecv();
        IntentFilter intentFilter = new IntentFilter(STUDY_KEY_INTENT);
        this.getActivity().registerReceiver(studyKeyRecv, intentFilter);
    }

    private void unregisterRecv() {
        this.getActivity().unregisterReceiver(studyKeyRecv);
        studyKeyRecv = null;
    }

    /**
     * Both ReloadNotify callbacks are empty here, so reload requests and page changes have no
     * effect on this fragment.
     */
    @Override
    public void reload() {
    }

    @Override
    public void setPageNo(int pageNo) {
    }


    @OnClick({R.id.btn_func_l21, R.id.btn_func_l22, R.id.btn_func_l23, R.id.btn_func_l24, R.id.btn_func_l31, R.id.btn_func_l32, R.id.btn_func_l33, R.id.btn_func_l34
            , R.id.btn_func_l41, R.id.btn_func_l42, R.id.btn_func_l43, R.id.btn_func_l44
    })
    public void onClick(View view) {

        // A non-numeric tag throws NumberFormatException, which is caught, and the tap sends
        // nothing; tags of 0 or below are also ignored.
        String tag = (String) view.getTag();
        try {
            int keyID = Integer.parseInt(tag);
            if (keyID > 0) {
                sendIRKeyToSTB(keyID);
            }
        } catch (NumberFormatException numberE) {
            numberE.printStackTrace();
        }
    }

    /**
     * 发送数据到控制机顶盒，使用服务器保存的keyIRID
     *
     * @param keyID
     */
    public void sendIRKeyToSTB(int keyID) {
        //振动
        vibrate();

        // Vibration happens before the request, so it gives feedback even when the server is
        // unreachable.
        String serverIp = MyApplication.getInstance().serverIp;
        serverIp = serverIp.replace(Consts.NASPORT, Consts.HTTPPORT);

        // The key is sent by its numeric ID only; the query has no other fields.
        String url = "http://" + serverIp + REMOTEKEY_SEND + "keyID=" + keyID;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "send key Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 发送数据到主机
     *
     * @param key
     */
    public void sendKeyToSTB(int key) {

        //begin vibrate
        vibrate();
        String serverIp = MyApplication.getInstance().serverIp;
        // Swaps the ports the other way from the other request methods, HTTPPORT to NASPORT, so
        // this POST goes to a different port than the GET calls.
        serverIp = serverIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        String url = "http://" + serverIp + SEND_REMOTE_URLKEY;

        // For key 5 the form holds keyvalue "5" and opcode set to VV8Utils.MD5Helper("5"), both
        // built from the same decimal string.
        RequestBody body = new FormBody.Builder()
                .add("keyvalue", "" + key)
                .add("opcode", VV8Utils.MD5Helper("" + key))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "send key Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "send key ok");
                response.close();
            }
        });
    }


    public void vibrate() {
        // Android reads the pattern as wait 0 ms, vibrate 20 ms, pause 20 ms, vibrate 60 ms; the
        // repeat index -1 plays it only once.
        long[] pattern = {0, 20, 20, 60};       // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 切换tag的 viewpage
     */
    private void setupTabs(View view) {
        // The child fragment manager keeps the page fragments nested under this fragment's
        // lifecycle.
        FragmentManager fm = getChildFragmentManager();
        if (isShowOtherRemote) {
            // Page count must not exceed the length of the remoteTypes title array read in
            // getPageTitle.
            myFragmentAdpter = new MyFragmentAdpter(fm, getActivity(), 4);
        } else {
            myFragmentAdpter = new MyFragmentAdpter(fm, getActivity(), 1);
        }

        viewPager.setAdapter(myFragmentAdpter);
        tabsliding.setDistributeEvenly(true);
        tabsliding.setBackgroundColor(getResources().getColor(R.color.default_background));
        tabsliding.setSelectedIndicatorColors(getResources().getColor(R.color.colorAccent));

        // The adapter is set on the pager before the tab strip is attached so the strip can read
        // page titles.
        tabsliding.setViewPager(viewPager);
        myFragmentAdpter.notifyDataSetChanged();
    }


    /**
     * viewpage显示的adpter
     */
    class MyFragmentAdpter extends FragmentPagerAdapter {

        /**
         * Only the application context is kept, so the adapter does not hold on to the activity.
         */
        private Context mcContext;
        private int mCount = 1;

        public MyFragmentAdpter(FragmentManager fm, Context context, int count) {
            super(fm);
            mcContext = context.getApplicationContext();
            mCount = count;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the entry of the remoteTypes string array at this position, so the
            // array needs at least mCount entries.
            return mcContext.getResources().getStringArray(R.array.remoteTypes)[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Positions 0 to 3 map to the movie, TV, amplifier and other pages; any other position
            // falls back to the movie page.
            switch (position) {
                case 0:
                    fragment = new MovieRemotePageFragment(ReControl2Fragment.this);
                    break;
                case 1:
                    fragment = new TVRemotePageFragment(ReControl2Fragment.this);
                    break;
                case 2:
                    fragment = new AMPRemotePageFragment(ReControl2Fragment.this);
                    break;
                case 3:
                    fragment = new OtherRemotePageFragment(ReControl2Fragment.this);
                    break;
                default:
                    fragment = new MovieRemotePageFragment(ReControl2Fragment.this);
                    break;
            }

            // Each page also receives its position as the "index" argument.
            Bundle data = new Bundle();
            data.putInt("index", position);
            fragment.setArguments(data);

            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }


    /**
     * 接受主页学习按键消息
     */
    private class StudyKeyRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "keyID" extra yields 0, which the check below treats as nothing learned.
            int keyId = intent.getIntExtra("keyID", 0);

            Activity activity = getActivity();

            // Skips the work when the fragment is no longer attached, since getActivity then
            // returns null.
            if (keyId > 0 && activity != null) {
                // The toast and animation are posted to the UI thread so they run there even if
                // the broadcast is delivered elsewhere.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "学习键值成功", Toast.LENGTH_SHORT).show();
                        // Button tags are strings, so the key ID is turned into text before
                        // searching contentView; a key with no button on this screen shows only
                        // the toast.
                        View keyView = contentView.findViewWithTag("" + keyId);
                        if (keyView != null) {
                            scaleView(keyView);
                        }
                    }
                });

            }

        }
    }
}
