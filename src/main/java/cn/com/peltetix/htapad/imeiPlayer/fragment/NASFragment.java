/*
 * Browses and manages the files on a NAS box over HTTP, inside a fragment with a list, a thumbnail
 * preview and a multi-select action bar. Every request runs on an OkHttp worker thread, and its
 * callback reports back only by posting a message code to the Handler built in onCreate. That
 * Handler updates the views on the main thread and drives the next step. Login stores a token in a
 * static field, and every later request sends it; a token or network failure clears the login and
 * schedules START_LOGIN one second later. Batch upload, download and delete run as chains: a list
 * snapshot and a NASFileOpStatus cursor are advanced once per OK or FAIL message until the cursor
 * passes the end. The address in use, the WAN address and its fetch time are static and shared.
 */
package cn.com.peltetix.htapad.imeiPlayer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.BaseActivity;
import cn.com.peltetix.htapad.activity.NasShareActivity;
import cn.com.peltetix.htapad.adapter.NASFileArrayAdapter;
import cn.com.peltetix.htapad.adapter.NASFileListItem;
import cn.com.peltetix.htapad.bean.NASFileItem;
import cn.com.peltetix.htapad.fragment.BaseEmptyFragment;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.notify.NAS_KEYEVENT;
import cn.com.peltetix.htapad.notify.ReloadNotify;
import cn.com.peltetix.htapad.utils.Consts;
import cn.com.peltetix.htapad.utils.StringHelper;
import cn.com.peltetix.htapad.utils.VV8Utils;
import cn.com.peltetix.htapad.widget.CustomDialog;
import cn.com.peltetix.htapad.widget.UploadTypeChooser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment answers two host callbacks: reload(), which starts or refreshes the connection, and
 * OnReturnKeyPress(), which closes multi-select or the preview before the activity handles back.
 */
public class NASFragment extends BaseEmptyFragment implements ReloadNotify, NAS_KEYEVENT{
    public static final String TAG = "NAS fragment";
    /**
     * This preference key is read only by getNasSavePass, which yields an empty string when the
     * key is absent.
     */
    private static final String NAS_HASHPASS_KEY = "NAS_HASHPASS_KEY";
    /**
     * Preference key for the stored NAS password that nasLogin signs with. Login results 2 and 3
     * overwrite it with an empty string, so the next attempt opens the login screen instead of
     * retrying the old password.
     */
    public static final String NASUSER_PASSKEY = "NASUSER_PASSKEY";
    /**
     * Request code startLoginActivity passes to the host activity's startActivityForResult, so the
     * reply is matched there.
     */
    public static final int LOGIN_REQUEST = 9200;

    /**
     * One request code for each kind of local file picker; the values run consecutively from 1236
     * to 1240.
     */
    public static final int NAS_SELECT_IMGFILE_REQUEST = 1236;
    public static final int NAS_SELECT_DOCFILE_REQUEST = 1237;
    public static final int NAS_SELECT_VIDEOFILE_REQUEST = 1238;
    public static final int NAS_SELECT_MUSICFILE_REQUEST = 1239;
    public static final int NAS_SELECT_ANYFILE_REQUEST = 1240;

    /**
     * Session token from the last LOGIN_OK. It goes into every NAS request except login itself and
     * the WAN address lookup. Because it is static, all instances of the fragment share it.
     */
    public static String token = "";
    /**
     * Set to true only by the LOGIN_OK branch of the handler. It is cleared by network errors,
     * TOKEN_FAIL and LOGIN_FAIL; reload() reads it to choose between logging in and refreshing the
     * WAN address.
     */
    public  static boolean  isLogin = false;
    private  static final  String NAS_DOWN_PREFIX ="/nasfiles";
    public static final String NAS_CHPASS_PREFIX = "/nas/chpass";
    private static final  String NAS_SHAREFILE_PREFIX = "/nas/addsharefile";
    public static final String NAS_LOGIN_URL = "/nas/login";
    public  static final String NAS_GET_THUMB_IMG = "/nas/get-thumb-img";
    private static final String NAS_RENAME_FILE = "/nas/rename";
    /**
     * Appended to the string hashed for the opcode field of the upload, mandirs and rename
     * requests.
     */
    public static final String DEV_KEY = "YOUR_NAS_DEV_KEY";
    /**
     * Appended to the string hashed for the sign parameter of the WAN address lookup.
     */
    public static final String ENCRY_KEY = "YOUR_ENCRY_KEY";
    private static final String NAS_MANDIRS_URL = "/nas/mandirs";
    private static final String NAS_GETDIR_URL = "/nas/getdir";
    private static final String NAS_GETFILE_URL= "/nas/getfile";
    private static final String NAS_UPLOADFILE_URL  ="/nas/uploadfile";
    private static final String NAS_DELFILE_URL = "/nas/delfile";
    /**
     * Lookup service that getInternetIP queries with the box id, the time in seconds and a
     * signature. It answers with the box's public address and the time it last reported.
     */
    public static final String GET_BOX_INTERETIP_URL ="http://ip-lookup.example/getserverip.php";
    /**
     * Appended to a video's file name to name its thumbnail on the NAS, e.g. a thumbnail for
     * clip.mp4 is uploaded as clip.mp4.nas_thumb_image.jpg.
     */
    private static final String THUMB_IMG_SUF = ".nas_thumb_image.jpg";
    //标识rest url 操作nas文件回调所带操作类型 多调用同一目录操作复用的
    private static final int NAS_OP_CREAT = 1;
    /**
     * The NAS_OP values pick the title and message of the progress dialog. NAS_OP_CREAT (1) and
     * NAS_OP_DELETE (2) are also sent unchanged as the optype field of /nas/mandirs, to create or
     * to remove a directory.
     */
    private static final int NAS_OP_DELETE = 2;
    private static final int NAS_OP_DOWNLOAD = 3;
    private static final int NAS_OP_UPLOAD = 4;
    private static final int NAS_OP_GETIP = 5;
    private static final int NAS_OP_LOGIN = 6;
    private static final int NAS_OP_GETDIR = 7; //getdir
    private static final int NAS_OP_OTHER = 8;
    private static final int NAS_OP_UPVIDEO = 9;
    /**
     * Marker placed in msg.arg1 by the onFailure callbacks. For any message except LOGIN_FAIL it
     * sends the handler down the relogin branch instead of the per-operation case.
     */
    private static final int NETWORK_ERROR = 111;
    /**
     * ButterKnife fills these views in onCreateView and sets them back to null on unbind in
     * onDestroyView. The handler relies on that by testing swiperefresh for null before touching
     * any view.
     */
    @BindView(R.id.txtfileName)
    TextView txtfileName;
    @BindView(R.id.tv_nas_upload)
    TextView tvNasUpload;
    @BindView(R.id.img_fileshare)
    ImageView img_fileshare;
    @BindView(R.id.tv_nas_share)
    TextView tvNasShare;
    @BindView(R.id.tv_nas_download)
    TextView tvNasDownload;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(R.id.ll_nas_bar)
    LinearLayout llNasBar;
    @BindView(R.id.img_net_status)
    ImageView img_net_status;
    @BindView(R.id.tv_nas_rename)
    TextView tvNasRename;
    @BindView(R.id.tv_nas_addir)
    TextView tvNasAddir;
    @BindView(R.id.tv_nas_del)
    TextView tvNasDel;
    @BindView(R.id.nas_btn_rename)
    ImageView nasBtnReName;
    @BindView(R.id.nas_btn_del)
    ImageView nasBtnDel;
    @BindView(R.id.nas_btn_down)
    ImageView nasBtnDown;
    @BindView(R.id.filelistView)
    ListView filelistView;
    @BindView(R.id.imgback)
    ImageView imgback;
    @BindView(R.id.img_adddir)
    ImageView imgAdddir;
    @BindView(R.id.img_upload)
    ImageView imgUpload;

    /**
     * Full-size overlay that shows the server thumbnail of a tapped file. A tap on it, or the back
     * key, hides it again.
     */
    @BindView(R.id.img_preView)
    ImageView imgPreview;

    /**
     * Host and port for every NAS request. It is either the LAN serverIp with HTTPPORT text
     * swapped for NASPORT, or internetIP. Each request repeats the swap, which changes nothing
     * once the NAS port is already in place.
     */
    public static String connectIp = "";
    /**
     * Public address from the lookup service with NASPORT appended. It is empty until the first
     * lookup succeeds; nasLogin refuses to connect over WAN while it is empty.
     */
    public static String internetIP = "";
    /**
     * Wall-clock milliseconds of the last accepted WAN lookup. The starting value 0 makes the
     * first age check exceed every threshold, so a lookup happens first.
     */
    public static long lastGetWanIPTime = 0;
    /**
     * 300000 ms. reload() reuses a WAN address younger than this when logged out, and refreshes it
     * once it is older than half this (150000 ms) when logged in.
     */
    public static final int GET_INTERNET_IP_LIVETIME = 5*60*1000;  //缓存5分钟

    /**
     * Share result is kept in static fields: GET_SHAREURL_OK starts NasShareActivity with no
     * extras, so the URL and file count are not passed in the intent.
     */
    public static String lastgetShareUrl = ""; //上次分享的URL
    public static int lastShareNum = 0;
    private  ImeiMainActivity mActivity;
    private ProgressBar mProgressBar;
    private ArrayList<String> selectDocFiles;
    /**
     * Listing of the current directory. It is replaced only in GETDIR_OK on the main thread. fill
     * wraps these same objects in list rows, so their checked flags are what getSelectNASFile
     * reads back as the selection.
     */
    private List<NASFileItem> nasFileItemList;
    private NASFileArrayAdapter adapter;
    private  String galleyDir = "gallery";
    private  String musicDir = "music";

    /**
     * Path of the displayed directory: empty at the root, grown by "/"+name when a folder is
     * opened and cut at the last "/" by the back button. For example, opening photos and then trip
     * from the root gives "/photos/trip".
     */
    private String curNasDir = "";
    /**
     * Snapshots of the selection taken when a batch starts, indexed by the curOpIndex of the
     * matching NASFileOpStatus. Later taps on the list do not change a batch that is already
     * running.
     */
    private List<NASFileItem> delList;
    private List<NASFileItem> downLoadList;
    private List<NASFileItem> upLoadList;
    /**
     * Set by LOGIN_OK according to which address answered. When false, getNasDir shows a blocking
     * progress dialog, because browsing over the internet is slower.
     */
    private boolean isUseLocalNetWork = true;
    /**
     * Set back to true by a network error, TOKEN_FAIL and an empty WAN address. Only a LOGIN_FAIL
     * caused by a network error sets it to false, which makes the next nasLogin use internetIP.
     */
    private boolean isTryConnectLocal = true; //连不上局域网就尝试连internet IP
    /**
     * True while a WAN lookup runs on behalf of sharing; GET_INTERNETIP_FAIL uses it to choose
     * between the "cannot reach NAS" toast and the "share failed" toast.
     */
    private boolean isGetWanIpForShare = false;

    /**
     * Created on the first showProgressBar call and reused afterwards. hideProgressBar only hides
     * it, so the next show reuses the same dialog with a new title and message.
     */
    private  ProgressDialog progressDialog;
    /**
     * Built in onCreate with 5-second connect, read and write timeouts. These also apply to
     * uploads and downloads, so a transfer that stalls for 5 seconds fails.
     */
    private  OkHttpClient okHttpClient;
    private Handler handler;
    /**
     * Full NAS URL of the single file being renamed. It is set just before showReNameDialog, and
     * the dialog's callback reads it back.
     */
    private String nasFileOldName = "";
    /**
     * Maps a local video thumbnail path to the file name of its video. When an upload entry's path
     * is a key here, the entry is uploaded under that name plus THUMB_IMG_SUF. It is cleared
     * before every new upload batch.
     */
    private Map<String,String> videoThumbMap = null;
    /**
     * Handler message codes. OkHttp callbacks send them, and some handler branches send them to
     * themselves to advance a batch or retry login.
     */
    private  static  final  int  GET_SHAREURL_OK = 8782;
    private  static  final  int  GET_SHAREURL_FAIL =  8783;
    private static final int GET_INTERNETIP_FAIL =8781;
    private  static  final  int  GET_INTERNETIP_OK =8780;
    private  static  final  int  GETDIR_OK =8765;
    private static  final  int  START_LOGIN = 9000;
    private static final int TOKEN_FAIL = 8784;
    private static final int REFRESH_ROOTDIR = 8785;
    private static final int RENAME_FILE_FAIL = 8786;
    private static final int RENAME_FILE_OK = 8787;
    private static final int DELFILE_FAIL = 8776;
    private static final int DELFILE_OK = 8777;
    private static final int LOGIN_FAIL= 8762;
    private static final int LOGIN_OK= 8763;
    private static final int GETDIR_FAIL= 8764;
    private static final int MANDIR_FAIL = 8766;
    private static final int MANDIR_OK = 8767;
    private static final int GETFILE_FAIL = 8768;
    private static final int GETFILE_OK = 8769;
    private static final int  UPLOADFILE_FAIL = 8770;
    private static final int  UPLOADFILE_OK = 8771;
    private static final int DEL_ALLFILE_FINISH = 8774;
    private static final int UPLOAD_ALLFILE_FINISH = 8772;
    private static final int DEL_NEXTFILE = 8775;
    private static final int UPLOAD_NEXTFILE = 8773;
    private static final int DOWN_ALLFILE_FINISH = 8778;
    private static final int DOWN_FILE_NEXT = 8779;
    //批量操作完成情况的标志
    private NASFileOpStatus batchDelStatus;
    /**
     * One cursor per batch kind. isbatchMission tells the handler whether an OK or FAIL message
     * belongs to a running batch, to be counted and chained, or to a single action that just shows
     * a toast.
     */
    private NASFileOpStatus batchDownStatus;
    private NASFileOpStatus batchUploadStatus;

    private Unbinder unbinder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A single client is shared by every request. The timeouts apply per connect, read or
        // write, not to the whole transfer.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        curNasDir = "";
        // LAN address for the NAS, taken from the app's server address with the HTTP port text
        // replaced by the NAS port.
        connectIp = MyApplication.getInstance().serverIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        // All three batches start idle: zero counts and isbatchMission false.
        batchDelStatus = new NASFileOpStatus(0,0,0,0,false);
        batchUploadStatus = new NASFileOpStatus(0,0,0,0,false);
        batchDownStatus = new NASFileOpStatus(0,0,0,0,false);
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views and start activities.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                 if(swiperefresh == null) //界面已销毁（已unbind），回来的结果不再处理
                     return;
                 // Messages carrying NETWORK_ERROR skip the switch, so their own FAIL case does
                 // not run. Only the delete batch is explicitly stopped here, and login restarts
                 // after 1000 ms. LOGIN_FAIL is excluded because its case does its own LAN-to-WAN
                 // fallback.
                 if(msg.arg1 == NETWORK_ERROR && msg.what != LOGIN_FAIL) { // 如果是网络错误，直接重新连
                     hideProgressBar();
                     isLogin = false;
                     isTryConnectLocal = true;
                     batchDelStatus.isbatchMission = false; //批量删除就此中断
                     Toast.makeText(getActivity(), "网络错误，正重新登录", Toast.LENGTH_SHORT).show();
                     hideProgressBar();
                     handler.sendEmptyMessageDelayed(START_LOGIN, 1000);
                 }else{
                     switch (msg.what){
                         // Completes every directory request: the title shows "my NAS" at the root
                         // or the path elsewhere, fill rebuilds the list, and setcbxVisible(false)
                         // leaves multi-select and clears every check.
                         case GETDIR_OK:
                             hideProgressBar();
                             swiperefresh.setRefreshing(false);
                             // Slashes and spaces are stripped first, so "", "/" and "//" all
                             // count as the root.
                             if(isNasRootDir(curNasDir)){
                                 imgback.setVisibility(View.INVISIBLE);
                                 txtfileName.setText("我的NAS");
                             }else{
                                 imgback.setVisibility(View.VISIBLE);
                                 txtfileName.setText(curNasDir);
                             }
                            // The list was built on the OkHttp thread and becomes the shared
                            // listing only here, on the main thread.
                            nasFileItemList = (List<NASFileItem>) msg.obj;
                            fill(nasFileItemList);
                             setcbxVisible(false);
                             break;
                         case  GET_SHAREURL_OK:
                             hideProgressBar();
                             String shareUrl = (String)msg.obj;
                             lastgetShareUrl = "http://"+internetIP+shareUrl;
                             Intent shareIntent = new Intent(getActivity(), NasShareActivity.class);
                             getActivity().startActivity(shareIntent);
                             Log.d(TAG,"get shareURL:"+shareUrl);
                             break;
                         case  GET_INTERNETIP_OK:
                             // arg1 echoes the reason passed to getInternetIP: 2 resumes sharing,
                             // 1 continues a login, and 0, a background refresh, needs nothing
                             // beyond the address already stored in the callback.
                             if(msg.arg1 == 2){ //广域网分享
                                 hideProgressBar();
                                 startShareFile();
                                 isGetWanIpForShare = false;
                             }else if(msg.arg1 == 1){ //获取到上网IP，尝试用这个IP去登录
                                 // Without a stored password the login screen opens; with one,
                                 // nasLogin signs it again.
                                 connectIp = internetIP;
                                 String  pass = MyApplication.getInstance().mPref.getString(NASUSER_PASSKEY,"");
                                 if(TextUtils.isEmpty(pass)) {
                                     startLoginActivity();
                                 }else{
                                     nasLogin(pass);
                                 }
                             }
                             break;
                         case GET_SHAREURL_FAIL:
                             hideProgressBar();
                             Toast.makeText(getActivity(),"获取共享链接失败",Toast.LENGTH_SHORT).show();
                             break;
                         // The server rejected the token (result 1). The state is reset as for a
                         // network error: any delete batch is stopped, the LAN is tried first
                         // again, and login restarts after 1000 ms.
                         case TOKEN_FAIL:
                             isTryConnectLocal = true;
                             isLogin = false;
                             batchDelStatus.isbatchMission = false; //批量删除就此中断
                             Toast.makeText(getActivity(),"验证失败，正重新登录",Toast.LENGTH_SHORT).show();
                             hideProgressBar();
                             handler.sendEmptyMessageDelayed(START_LOGIN,1000);
                             break;
                         // Same choice as tryToLogin. The password is read when the delayed
                         // message runs, so a password saved in the meantime is used.
                         case START_LOGIN:
                             String  pass = MyApplication.getInstance().mPref.getString(NASUSER_PASSKEY,"");
                             if(TextUtils.isEmpty(pass)) {
                                 startLoginActivity();
                             }else{
                                 nasLogin(pass);
                             }
                             break;
                         case GETDIR_FAIL:
                             hideProgressBar();
                             Toast.makeText(getActivity(),"获取目录失败",Toast.LENGTH_LONG).show();
                             swiperefresh.setRefreshing(false);
                             break;
                         // /nas/getdir answered result 2, which this code treats as a reason to
                         // return to the root; the path is reset before the listing is requested
                         // again.
                         case REFRESH_ROOTDIR:  //刷新到NAS根目录
                             curNasDir = "";
                             getNasDir(curNasDir);
                             break;
                         // First network failure with isTryConnectLocal true: switch to WAN and
                         // retry once after 1000 ms. A second network failure shows a toast,
                         // because NETWORK_ERROR (111) is above 0. Results 2 and 5 also toast,
                         // with the server message; unknown results and bad JSON carry arg1 0 and
                         // stay silent.
                         case LOGIN_FAIL:
                                hideProgressBar();
                                if(msg.arg1 == NETWORK_ERROR && isTryConnectLocal){ //局域网连接错误，直接换internetIp
                                    isTryConnectLocal = false;
                                    handler.sendEmptyMessageDelayed(START_LOGIN,1000);
                                }else {
                                    if (msg.arg1 > 0) {
                                        Toast.makeText(getActivity(), "登录失败 （" + msg.obj + ")", Toast.LENGTH_SHORT).show();
                                    }
                               }
                                isLogin = false;
                             break;
                         // The status icon is chosen by comparing the answering address with
                         // internetIP; any other address means the LAN. The token comes from the
                         // message bundle, and the root listing is requested at once.
                         case LOGIN_OK:
                             if(!connectIp.equalsIgnoreCase(internetIP)){ //连上局域网
                                 img_net_status.setImageResource(R.drawable.network_wifi);
                                 isUseLocalNetWork = true;
                             }else{
                                 img_net_status.setImageResource(R.drawable.network_internet);
                                 isUseLocalNetWork = false;
                             }

                             hideProgressBar();
                             token = msg.getData().getString("token");
                             getNasDir("/");
                             isLogin = true;
                             break;
                         // Create and batch-delete both use /nas/mandirs; only a running delete
                         // batch turns these results into counted chain steps. A single create
                         // gets a toast or a refresh of the current directory.
                         case MANDIR_FAIL:
                             if(batchDelStatus.isbatchMission) {
                                 batchDelStatus.curOpIndex++;
                                 batchDelStatus.failnum++;
                                 nasMulitDelFile();
                             }else {
                                 hideProgressBar();
                                 Toast.makeText(getActivity(), "维护目录失败", Toast.LENGTH_LONG).show();
                             }
                             break;
                         case MANDIR_OK:
                             if(batchDelStatus.isbatchMission){
                                 batchDelStatus.curOpIndex++;
                                 batchDelStatus.doneNum++;
                                 nasMulitDelFile();
                             }else{
                                 hideProgressBar();
                                 getNasDir(curNasDir);
                             }
                             break;
                         // Download results: in a batch each result advances the cursor and starts
                         // the next file, and only a single download shows its own toast.
                         case GETFILE_FAIL:
                             if (batchDownStatus.isbatchMission) {
                                 batchDownStatus.curOpIndex++;
                                 batchDownStatus.failnum++;
                                 nasMulitDownLoadFile();
                             }else {
                                 Toast.makeText(getActivity(), "get file fail", Toast.LENGTH_LONG).show();
                                hideProgressBar();
                             }
                             break;
                         case GETFILE_OK:
                             if (batchDownStatus.isbatchMission) {
                                 progressDialog.setMessage(batchDownStatus.doneNum+"/"+batchDownStatus.allNum+".......");
                                 batchDownStatus.curOpIndex++;
                                 batchDownStatus.doneNum++;
                                 nasMulitDownLoadFile();
                             }else {
                                 Toast.makeText(getActivity(), "get file ok", Toast.LENGTH_LONG).show();
                                 hideProgressBar();
                             }
                             break;

                          // Same chain pattern for uploads: count the outcome, move the cursor,
                          // then upload the next entry or finish.
                          case UPLOADFILE_FAIL:
                                if (batchUploadStatus.isbatchMission) { //upload file 打包
                                    batchUploadStatus.failnum++;
                                    batchUploadStatus.curOpIndex++;
                                    nasMulitUploadFile();
                                }else {
                                    Toast.makeText(getActivity(), "upload file fail", Toast.LENGTH_LONG).show();
                                    hideProgressBar();
                                }

                              break;
                          case UPLOADFILE_OK:
                                if (batchUploadStatus.isbatchMission) { //upload file 打包
                                    progressDialog.setMessage(batchUploadStatus.doneNum+"/"+batchUploadStatus.allNum+".......");
                                    batchUploadStatus.curOpIndex++;
                                    batchUploadStatus.doneNum ++;
                                    nasMulitUploadFile();
                                }else {
                                    Toast.makeText(getActivity(), "upload file ok", Toast.LENGTH_LONG).show();
                                    hideProgressBar();
                                }
                              break;
                         // Sent for null list entries. These move the cursor without being counted
                         // as done or failed, so doneNum + failnum can be less than allNum.
                         case DEL_NEXTFILE: //下一个点一个文件
                                    batchDelStatus.curOpIndex++;
                                    nasMulitDelFile();
                              break;
                         case UPLOAD_NEXTFILE: //下一个点一个文件
                                    batchUploadStatus.curOpIndex++;
                                    nasMulitUploadFile();
                             break;
                         // The three finish cases clear the batch flag, show a summary of the
                         // counts, leave multi-select and reload the current directory.
                         case DEL_ALLFILE_FINISH:
                             batchDelStatus.isbatchMission = false;
                               showFinishToast(NAS_OP_DELETE,batchDelStatus);
                               hideProgressBar();
                               adapter.setShowCbx(false);
                               refreshNasFile();
                               break;
                         case UPLOAD_ALLFILE_FINISH:
                              batchUploadStatus.isbatchMission = false;
                              showFinishToast(NAS_OP_UPLOAD,batchUploadStatus);
                              hideProgressBar();
                              setcbxVisible(false);
                              refreshNasFile();
                              break;
                         case DOWN_ALLFILE_FINISH:
                             batchDownStatus.isbatchMission = false;
                             showFinishToast(NAS_OP_DOWNLOAD,batchDownStatus);
                             hideProgressBar();
                             setcbxVisible(false);
                             refreshNasFile();
                             break;
                         // Single deletes and file entries of a delete batch land here; directory
                         // entries of a batch come back as MANDIR results instead.
                         case DELFILE_FAIL:
                             if(batchDelStatus.isbatchMission){
                                  batchDelStatus.curOpIndex++;
                                  batchDelStatus.failnum++;
                                  nasMulitDelFile();
                             }else {
                                 hideProgressBar();
                                 Toast.makeText(getActivity(), "删除文件失败", Toast.LENGTH_LONG).show();
                             }
                             break;
                         case DELFILE_OK:
                             if(batchDelStatus.isbatchMission){
                                 progressDialog.setMessage(batchDelStatus.doneNum+"/"+batchDelStatus.allNum+".......");
                                 batchDelStatus.doneNum++;
                                 batchDelStatus.curOpIndex++;
                                 nasMulitDelFile();
                             }else {
                                 hideProgressBar();
                                 refreshNasFile();
                                 Toast.makeText(getActivity(), "删除文件成功", Toast.LENGTH_LONG).show();
                             }
                             break;
                         // Also sent by nasLogin when it has no WAN address to connect to, so this
                         // toast can mean either a failed lookup or a missing one.
                         case GET_INTERNETIP_FAIL:
                             if(!isGetWanIpForShare)
                                Toast.makeText(getActivity(), "无法连接NAS服务", Toast.LENGTH_LONG).show();
                             else{
                                 Toast.makeText(getActivity(), "获取分享连接失败，无法获取NASIP", Toast.LENGTH_LONG).show();
                                 isGetWanIpForShare = false;
                             }
                             hideProgressBar();
                             break;
                        // A successful rename only reloads the directory; a failure toasts without
                        // changing the list.
                        case RENAME_FILE_FAIL:
                            Toast.makeText(getActivity(), "重命名文件失败", Toast.LENGTH_SHORT).show();
                            break;
                        case RENAME_FILE_OK:
                            refreshNasFile();
                            break;
                     }

              // Runs for every message, including the relogin branch, after the fragment's own
              // handling.
              super.handleMessage(msg);
            }
            }
        };
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the end-of-batch toast from the counts. Any success gives the operation's "done"
     * text, plus both counts if anything failed; zero successes always gives the generic failure
     * text, even for an empty batch. For example, 2 deletes done and 1 failed produces the delete
     * text followed by (success: 2, failed: 1).
     */
    private  void showFinishToast(int opCode,NASFileOpStatus batchStatus){
        String message = "";
        if(batchStatus.doneNum > 0){
            switch(opCode){
                case NAS_OP_DELETE:
                    message = "删除完成";
                    break;
                case NAS_OP_DOWNLOAD:
                    message = "下载完成  ";
                    break;
                case NAS_OP_UPLOAD:
                    message ="上传完成  ";
                    break;
                default:
            }
            if(batchStatus.failnum > 0){
                message +="  (成功任务数:"+batchStatus.doneNum+" 失败任务数："+batchStatus.failnum+")";
            }
        }else {
            message = " 传输任务失败!";
        }
        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
    }

    /**
     * Lists curNasDir again; the result arrives as GETDIR_OK.
     */
    public  void refreshNasFile(){
        getNasDir(curNasDir);
    }

    /**
     * Throws if curNasDir is null; "/a" is not the root, since the letters survive the stripping.
     */
    private boolean isNasRootDir(String curNasDir){
       return  StringHelper.isEmpty(curNasDir.replace("/","").trim());
    }

    /**
     * Uploads one local file into dstDir as a multipart form. The time is in milliseconds here,
     * unlike the second-based time of getdir, delfile and getfile. opcode hashes dstDir, the time
     * and DEV_KEY together. Result 0 means OK, 1 means token failure, and anything else or bad
     * JSON means UPLOADFILE_FAIL.
     */
    private void nasuploadFile(String filePath,String dstDir,String newName){
        //根据后缀名判断是否需要加密
        String encrypt = "0";
            // The encrypt field tells the server to store images and office documents encrypted;
            // every other type goes as "0".
            if(needEntrypt(filePath)){
                encrypt = "1";
            }
        Calendar calendar = Calendar.getInstance();
        long itime =calendar.getTimeInMillis();
        String stime = String.valueOf(itime);
        // Called again before each request because connectIp may have just been replaced by a LAN
        // address that still carries the HTTP port.
        connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        String url = "http://"+connectIp+NAS_UPLOADFILE_URL;

        // The name after the last "/"; a path without "/" is sent whole. The filesize field uses
        // File.length(), which is 0 for a missing file.
        String uploadFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        File uploadfile = new File(filePath);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("savepath", dstDir)
                .addFormDataPart("token", token)
                .addFormDataPart("newname",newName == null ? "":newName)
                .addFormDataPart("time",stime)
                .addFormDataPart("filesize",""+uploadfile.length())
                .addFormDataPart("encrypt",encrypt)
                .addFormDataPart("opcode", VV8Utils.MD5Helper(dstDir+stime+DEV_KEY))
                .addFormDataPart("file", uploadFileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                uploadfile))
                .build();

        Request request = new Request.Builder().
                url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.arg1 = NETWORK_ERROR ;
                msg.what = UPLOADFILE_FAIL;
                handler.sendMessage(msg);
                Log.d(TAG, "uploadFile  Fail");
            }

            // Runs on an OkHttp thread, so results reach the views only through handler messages.
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        //上传成功
                        handler.sendEmptyMessage(UPLOADFILE_OK);
                        return;
                    }else if(result == 1){
                        handler.sendEmptyMessage(TOKEN_FAIL);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(UPLOADFILE_FAIL);
            }
        });
    }

    /**
     * Case-insensitive suffix test: "/sdcard/A.JPG" and "x.docx" give true, "clip.mp4" gives
     * false, and null gives false.
     */
    private boolean needEntrypt(String filePath){
        boolean needs = false;
        if( filePath != null ) {
            try {
                if (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png")
                        || filePath.toLowerCase().endsWith(".bmp") || filePath.toLowerCase().endsWith(".pdf")
                        || filePath.toLowerCase().endsWith(".doc") || filePath.toLowerCase().endsWith(".docx")
                        || filePath.toLowerCase().endsWith(".xls") || filePath.toLowerCase().endsWith(".xlsx")
                        || filePath.toLowerCase().endsWith(".ppt") || filePath.toLowerCase().endsWith(".pptx")) {
                    needs = true;
                }
            } catch (Exception e) {
                needs = false;
            }
        }
        return needs;
    }

    /**
     * Requests the listing of one directory. Each "files" entry needs name, type and url; entries
     * other than type "D" also need size, modtime, encrypted and thumb-img. A single missing key
     * raises JSONException and fails the whole listing with GETDIR_FAIL. Directories keep size 0,
     * time 0 and an empty thumbnail URL.
     */
    private void getNasDir(String dir) {
        if(!isUseLocalNetWork)
            showProgressBar(NAS_OP_GETDIR,0);
        Calendar calendar = Calendar.getInstance();
        // Seconds since the epoch for this endpoint, e.g. 1700000000123 ms becomes "1700000000".
        long itime =calendar.getTimeInMillis()/1000;
        String stime = String.valueOf(itime);
        connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        String url = "http://"+connectIp+NAS_GETDIR_URL;
        RequestBody body = new FormBody.Builder()
                .add("time",stime)
                .add("token", token)
                .add("dir",dir)
                .build();
        Request request = new Request.Builder().
                url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"getdir e:"+e.toString());
                Message msg = Message.obtain();
                msg.arg1 = NETWORK_ERROR;
                msg.what = GETDIR_FAIL;
                handler.sendMessage(msg);
                Log.d(TAG, "get dirs  Fail");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "getdir"+res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        List<NASFileItem> fileItems = new ArrayList<>(); //主线程收到GETDIR_OK后才换掉nasFileItemList
                        JSONArray jsonArray = jsonObject.getJSONArray("files");
                        // An empty "files" array still ends in GETDIR_OK, with an empty list.
                        if(jsonArray != null && jsonArray.length()>0){
                         for(int i = 0 ;i < jsonArray.length();i++){
                             JSONObject fileJson = jsonArray.getJSONObject(i);
                             String fileName = fileJson.getString("name");
                             String fileType = fileJson.getString("type");
                             boolean isDir = false;
                             long filesize = 0;
                             long lastmodTime = 0;
                               if("D".equalsIgnoreCase(fileType)){
                                   isDir = true;
                               }else { //不是目录有效
                                   isDir = false;
                               }
                             boolean isCrypted = false;
                             String  thumbUrl="";
                               if(!isDir){
                                   filesize = fileJson.getLong("size");
                                   lastmodTime = fileJson.getLong("modtime");
                                   isCrypted = false; //默认false
                                   // Only the exact text "1" marks a file as encrypted.
                                   String encrypted  = fileJson.getString("encrypted");
                                   if(encrypted != null && encrypted.equals("1")) {
                                                isCrypted = true;
                                   }

                                   thumbUrl = fileJson.getString("thumb-img");
                               }

                             // url is the file's full NAS path. Later delete, download, rename and
                             // share calls send it back to the server unchanged.
                             String fileUrl = fileJson.getString("url");
                             fileItems.add(new NASFileItem(fileName,isDir,filesize,lastmodTime,fileUrl, isCrypted,thumbUrl));
                           }
                        }
                        Message msg = Message.obtain();
                        msg.what = GETDIR_OK;
                        msg.obj = fileItems;
                        handler.sendMessage(msg);
                        return;
                    }else if(result == 1){
                        handler.sendEmptyMessage(TOKEN_FAIL);
                        return;

                   }else if(result == 2){
                            // Result 2 leads the handler to reset curNasDir and list the root.
                            handler.sendEmptyMessage(REFRESH_ROOTDIR);
                            return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GETDIR_FAIL);
                    return;
                }
                handler.sendEmptyMessage(GETDIR_FAIL);
                Log.d(TAG, "send key ok");
            }
        });
    }

    /**
     * Shows the shared dialog for an operation. For the three batch kinds it writes done/total
     * from the matching status; the other kinds show only dots. An opType not listed keeps the
     * previous title and message. Tapping outside does not close it.
     */
    private  void showProgressBar(int opType,int fileNum){
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                int doneFileNum =0;
                int allFileNum = 0;
                int failnum = 0;
                if(opType ==  NAS_OP_UPLOAD ){
                    doneFileNum = batchUploadStatus.doneNum;
                    allFileNum = batchUploadStatus.allNum;
                    failnum = batchUploadStatus.failnum;
                    progressDialog.setTitle("上传文件");
                    progressDialog.setMessage(doneFileNum+"/"+allFileNum+".......");
                }else if(opType == NAS_OP_DOWNLOAD){
                    doneFileNum = batchDownStatus.doneNum;
                    allFileNum = batchDownStatus.allNum;
                    failnum = batchDownStatus.failnum;
                    progressDialog.setTitle("下载文件");
                    progressDialog.setMessage(doneFileNum+"/"+allFileNum+".......");
                }else if(opType == NAS_OP_DELETE){
                    doneFileNum = batchDelStatus.doneNum;
                    allFileNum = batchDelStatus.allNum;
                    failnum = batchDelStatus.failnum;
                    progressDialog.setTitle("删除文件");
                    progressDialog.setMessage(doneFileNum+"/"+allFileNum+".......");
                }else if(opType == NAS_OP_LOGIN){
                    progressDialog.setTitle("登陆");
                    progressDialog.setMessage("......");
                }else if(opType == NAS_OP_CREAT){
                    progressDialog.setTitle("创建目录");
                    progressDialog.setMessage("......");
                }else if(opType == NAS_OP_GETDIR){
                    progressDialog.setTitle("浏览文件");
                    progressDialog.setMessage("......");
                }else if(opType == NAS_OP_GETIP){
                    progressDialog.setTitle("正在连接");
                    progressDialog.setMessage("......");
                }else if(opType == NAS_OP_UPVIDEO){
                    progressDialog.setTitle("上传视频");
                    progressDialog.setMessage("......");
                }
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

    private void test(){

    }
    /**
     * Does nothing before the dialog exists. hide() keeps it for reuse by showProgressBar.
     */
    private  void hideProgressBar(){
        if(progressDialog != null)
            progressDialog.hide();
    }

    /**
     * Queues the chosen videos for upload. A video with a small preview thumbnail gets two
     * entries, the thumbnail first and then the video. The thumbnail entry's path is a key of
     * videoThumbMap, so it is stored as videoName + THUMB_IMG_SUF. Two videos with thumbnails make
     * allNum 4.
     */
    public  void upLoadVideoFilesToNAS(List<ChosenVideo> videos){
        if(videoThumbMap == null)
            videoThumbMap = new HashMap<>();
        else
            videoThumbMap.clear();
        upLoadList= new ArrayList<>();
        for(ChosenVideo chosenVideo :videos ){
            String path = chosenVideo.getOriginalPath();
            String thumbImgPath = chosenVideo.getPreviewThumbnailSmall();
            // Videos without a thumbnail path get only the video entry and no map key.
            if(!TextUtils.isEmpty(thumbImgPath)) {
                videoThumbMap.put(thumbImgPath, path.substring(path.lastIndexOf("/") + 1));
                upLoadList.add(new NASFileItem(path.substring(path.lastIndexOf("/") + 1), false, 0,0, thumbImgPath,false,thumbImgPath ));
            }
            upLoadList.add(new NASFileItem(path.substring(path.lastIndexOf("/") + 1),false,0,0,path,false,thumbImgPath ));

        }
        // Arguments are doneNum, curOpIndex, allNum, failnum and the batch flag, so the chain
        // starts at entry 0 with nothing counted.
        batchUploadStatus.setAllParams(0,0,upLoadList.size(),0,true);
        showProgressBar(NAS_OP_UPLOAD,upLoadList.size());
        nasMulitUploadFile();
    }
    /**
     * Public hook that shows the "uploading video" dialog.
     */
    public  void showupLoadProgress(){
       showProgressBar(NAS_OP_UPVIDEO,0);
    }

    /**
     * Queues plain local paths for upload under their own names. The map is cleared first so that
     * a path left over from a video batch is not renamed as a thumbnail.
     */
    public  void upLoadFilesToNAS(List<String> files){
        if(videoThumbMap != null) //用普通上传，把之前视频上传留下来的map清掉
            videoThumbMap.clear();
        upLoadList= new ArrayList<>();
        for(int i = 0; i < files.size();i++){
            String path = files.get(i);
            upLoadList.add(new NASFileItem(path.substring(path.lastIndexOf("/") + 1),false,0,0,path,false,"" ));
        }
        batchUploadStatus.setAllParams(0,0,upLoadList.size(),0,true);
        showProgressBar(NAS_OP_UPLOAD,upLoadList.size());
        nasMulitUploadFile();
    }

    /**
     * Downloads one NAS file to MyNAS under external storage, keeping its remote name. The query
     * carries the time in seconds, the token and the NAS path. A non-200 reply is parsed as JSON:
     * result 1 means token failure, and anything else, including an unparseable body, means
     * GETFILE_FAIL.
     */
    private void nasFileDown(String path){
        Calendar calendar = Calendar.getInstance();
        final String  downFileName = path.substring(path.lastIndexOf("/") + 1);
        Log.d(TAG, "download filename is " + downFileName);
        long itime = calendar.getTimeInMillis()/1000;
        String stime = String.valueOf(itime);
        connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        String url = "http://"+connectIp+NAS_GETFILE_URL;
        url = HttpUrl.get(url).newBuilder().addQueryParameter("time",stime).addQueryParameter("token",token)
                .addQueryParameter("url",path).build().toString();
        Request request = new  Request.Builder()
                .get()
                .url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.arg1 = NETWORK_ERROR;
                msg.what = GETFILE_FAIL;
                handler.sendMessage(msg);
                Log.d(TAG, "get files  Fail");
            }

            @Override
            public void onResponse(Call call,final Response response) throws IOException {
                if(response.code() != 200){
                    String res  = response.body().string();
                    try{
                        JSONObject jsonObject = new JSONObject(res);
                        int result = jsonObject.getInt("result");
                        if(result == 1){
                            handler.sendEmptyMessage(TOKEN_FAIL);
                            return;
                        }
                    }catch (Exception e){
                    }
                    handler.sendEmptyMessage(GETFILE_FAIL);
                }else {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    // mkdir creates only this last folder, and its failure is ignored; opening the
                    // output file then fails and reports GETFILE_FAIL.
                    String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MyNAS";
                    try{
                        File f = new File(SDPath);
                        if(!f.exists()){
                           f.mkdir();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File file = new File(SDPath, downFileName);
                        // FileOutputStream truncates an existing file of the same name, so
                        // downloading the same name again replaces the earlier copy.
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent written so far: 1024 of 4096 bytes gives 25. contentLength()
                            // is -1 when the server sends no length, which makes the value
                            // negative.
                            int progress = (int) (sum * 1.0f / total * 100);
                            Log.d("h_bl", "progress=" + progress);
                            Message msg = Message.obtain();
                            msg.what =1;
                            msg.arg1 = progress;
                            handler.sendMessage(msg);
                        }
                        // GETFILE_OK is sent only after the whole body has been written; any
                        // exception while streaming reports GETFILE_FAIL instead.
                        fos.flush();
                        handler.sendEmptyMessage(GETFILE_OK);
                    }  catch (Exception e) {
                        Log.d("h_bl", "文件下载失败");
                        handler.sendEmptyMessage(GETFILE_FAIL);
                        Log.d(TAG, "get FileDown  fail");
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates or removes a directory, chosen by optype (NAS_OP_CREAT or NAS_OP_DELETE). opcode
     * hashes path, optype, the millisecond time and DEV_KEY. The handler's MANDIR cases decide
     * whether the result belongs to the delete batch.
     */
    private void nasMandir(String path,int optype) {
        Calendar calendar = Calendar.getInstance();
        long itime = calendar.getTimeInMillis();
        String stime = String.valueOf(itime);
        connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
        String url = "http://"+connectIp+NAS_MANDIRS_URL;
        RequestBody body = new FormBody.Builder()
                .add("time",stime)
                .add("token", token)
                .add("dirname",path)
                .add("optype",""+optype)
                .add("opcode", VV8Utils.MD5Helper(path+optype+stime+DEV_KEY))
                .build();
        Request request = new Request.Builder().
                url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.arg1 = NETWORK_ERROR;
                msg.what = MANDIR_FAIL;
                handler.sendMessage(msg);
                Log.d(TAG, "MAN dirs  Fail");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        handler.sendEmptyMessage(MANDIR_OK);
                        return;
                   }else if(result ==1){
                        handler.sendEmptyMessage(TOKEN_FAIL);
                        return;
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MANDIR_FAIL);
                    return;
                }
                handler.sendEmptyMessage(MANDIR_FAIL);
                Log.d(TAG, "man key ok");
            }
        });
    }

        /**
         * Renames by sending old and new full NAS paths. opcode hashes both paths, the millisecond
         * time and DEV_KEY. Success only triggers a refresh in the handler.
         */
        private void nasReNameFile(String oldFileUrl,String newFileUrl) {
            Calendar calendar = Calendar.getInstance();
            long itime = calendar.getTimeInMillis();
            String stime = String.valueOf(itime);
            connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
            String url = "http://"+connectIp+NAS_RENAME_FILE;
            RequestBody body = new FormBody.Builder()
                    .add("time",stime)
                    .add("token", token)
                    .add("oldname",oldFileUrl)
                    .add("newname",newFileUrl)
                    .add("opcode", VV8Utils.MD5Helper(oldFileUrl+newFileUrl+stime+DEV_KEY))
                    .build();
            Request request = new Request.Builder().
                    url(url)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = Message.obtain();
                    msg.arg1 = NETWORK_ERROR;
                    msg.what = DELFILE_FAIL;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            handler.sendEmptyMessage(RENAME_FILE_OK);
                            return;
                        }else if(result == 1){
                            handler.sendEmptyMessage(TOKEN_FAIL);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(RENAME_FILE_FAIL);
                        return;
                    }
                    handler.sendEmptyMessage(RENAME_FILE_FAIL);
                }
            });
        }

        /**
         * Deletes one file by its NAS path, with the time in seconds. Unlike the other signed
         * calls, opcode hashes only the path followed by the text "del".
         */
        private  void nasdelFile(String fileUrl){
            Calendar calendar = Calendar.getInstance();
            long itime =calendar.getTimeInMillis()/1000;
            String stime = String.valueOf(itime);
            connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
            String url = "http://"+connectIp+NAS_DELFILE_URL;
            RequestBody body = new FormBody.Builder()
                    .add("time",stime)
                    .add("token", token)
                    .add("fileurl",fileUrl)
                    .add("opcode", VV8Utils.MD5Helper(fileUrl+"del"))
                    .build();
            Request request = new Request.Builder().
                    url(url)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = Message.obtain();
                    msg.arg1 = NETWORK_ERROR;
                    msg.what = DELFILE_FAIL;
                    handler.sendMessage(msg);
                    Log.d(TAG, "delfile  Fail");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            handler.sendEmptyMessage(DELFILE_OK);
                            return;
                        }else if(result == 1){
                            handler.sendEmptyMessage(TOKEN_FAIL);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DELFILE_FAIL);
                        return;
                    }
                    handler.sendEmptyMessage(DELFILE_FAIL);
                    Log.d(TAG, "delfile  ok");
                }
            });
        }

         /**
          * Logs in with the stored password. The LAN address is used unless a network failure has
          * switched isTryConnectLocal off. The password never travels: sign_key hashes the
          * millisecond time followed by the password, so the server's clock must match the
          * device's (result 1 means it does not).
          */
         private void nasLogin(String passwd) {
             showProgressBar(NAS_OP_LOGIN,0);
             if(isTryConnectLocal) {
                 String ip = MyApplication.getInstance().serverIp;
                  connectIp = ip.replace(Consts.HTTPPORT, Consts.NASPORT);
               }else{ //切换成广域网IP
                 connectIp = internetIP;
             }
             // The WAN path is used before any lookup has stored an address. The flag is set back
             // so the next attempt starts on the LAN, and the failure is reported as a lookup
             // failure.
             if(TextUtils.isEmpty(connectIp)){ //还没取到广域网IP，无处可连；下次登录仍先试局域网
                 isTryConnectLocal = true;
                 handler.sendEmptyMessage(GET_INTERNETIP_FAIL);
                 return;
             }
             Calendar calendar = Calendar.getInstance();
             long itime = calendar.getTimeInMillis();
             String stime = String.valueOf(itime);
             String url = "http://" + connectIp + NAS_LOGIN_URL;
             RequestBody body = new FormBody.Builder()
                     .add("time", stime)
                     .add("sign_key", VV8Utils.MD5Helper(stime + passwd))
                     .build();
             Request request = new Request.Builder().
                     url(url)
                     .post(body)
                     .build();
             okHttpClient.newCall(request).enqueue(new Callback() {
                 @Override
                 public void onFailure(Call call, IOException e) {
                     Log.d(TAG,"login e:"+e.toString());
                     Message msg = Message.obtain();
                     msg.what = LOGIN_FAIL;
                     msg.arg1 = NETWORK_ERROR;
                     handler.sendMessage(msg);
                     Log.d(TAG, "send key Fail");
                 }

                 @Override
                 public void onResponse(Call call, final Response response) throws IOException {
                     String res = response.body().string();
                     Log.d(TAG, "login response received");
                     try {
                         JSONObject jsonObject = new JSONObject(res);
                         int result = jsonObject.getInt("result");
                        // The server's explanation is optional; a missing "message" leaves it
                        // empty for the toast.
                        String otherMsg = "";
                         try{
                              otherMsg = jsonObject.getString("message");
                         }catch (Exception e){}

                         // Result codes: 0 gives the token; 1 means the clocks differ and, after
                         // the toast, ends in a silent LOGIN_FAIL; 2 means rejected, the stored
                         // password is erased and the server text is toasted; 3 means the password
                         // is erased and the login screen opens; 5 is toasted with the server
                         // text. Anything else is a silent failure.
                         if (result == 0) {
                             // A local variable that hides the static token; the field is assigned
                             // only when the handler processes LOGIN_OK.
                             String token = jsonObject.getString("token");
                             Message msg = Message.obtain();
                             msg.what = LOGIN_OK;
                             Bundle bundle = new Bundle();
                             bundle.putString("token", token);
                             msg.setData(bundle);
                             handler.sendMessage(msg);
                             return;
                         }else if(result == 1){
                             // Toasts need the main thread, so they are posted through the handler
                             // from this worker callback.
                             handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     Toast.makeText(getActivity(), "时间与服务器不同步,请确保时间正确", Toast.LENGTH_LONG).show();
                                 }
                             });
                         }else if(result ==2){
                             // commit() writes the erased password synchronously, so a START_LOGIN
                             // that runs right after reads an empty value and opens the login
                             // screen.
                             SharedPreferences.Editor  edit = MyApplication.getInstance().mPref.edit();
                             edit.putString(NASUSER_PASSKEY,"");
                             edit.commit();
                             isLogin = false;
                             Message message = Message.obtain();
                             message.what = LOGIN_FAIL;
                             message.arg1 = 2;
                             message.obj = otherMsg;
                             handler.sendMessage(message);
                             return;
                         }else if(result ==3){ //弹出输入密码页
                             SharedPreferences.Editor  edit = MyApplication.getInstance().mPref.edit();
                             edit.putString(NASUSER_PASSKEY,"");
                             edit.commit();
                             handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     Toast.makeText(getActivity(), "请重新登录", Toast.LENGTH_LONG).show();
                                 }
                             });
                             // Called straight from the OkHttp thread rather than through a
                             // handler message, and the login dialog is not hidden on this path.
                             startLoginActivity();
                             return;
                         }else if(result == 5){
                             // arg1 5 makes LOGIN_FAIL show the server's message.
                             Message message = Message.obtain();
                             message.what = LOGIN_FAIL;
                             message.arg1 = 5;
                             message.obj = otherMsg;
                             handler.sendMessage(message);
                             return;
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         handler.sendEmptyMessage(LOGIN_FAIL);
                         return;
                     }
                     // Reached for result 1 and unknown codes: LOGIN_FAIL with arg1 0 stays silent
                     // in the handler.
                     handler.sendEmptyMessage(LOGIN_FAIL);
                     Log.d(TAG, "send key ok");
                 }
             });
         }

    /**
     * Asks the lookup service for the box's public address. A reason above 0 (1 login, 2 share)
     * shows a "connecting" dialog; reason 0 refreshes quietly. The reason returns in arg1 of the
     * OK or FAIL message so the handler knows how to continue.
     */
    private  void getInternetIP(final int getIpReson){
        if(getIpReson > 0) {
            showProgressBar(NAS_OP_GETIP, 0);
        }
        Calendar calendar = Calendar.getInstance();
        long itime =calendar.getTimeInMillis()/1000;
        String stime = String.valueOf(itime);
        String id = MyApplication.getInstance().getGuideStgId();
        // The query is joined by hand: id, time in seconds and sign, where sign hashes id, time
        // and ENCRY_KEY in that order.
        String url = GET_BOX_INTERETIP_URL+"?id="+id+"&time="+stime+"&sign="
                + VV8Utils.MD5Helper(id + stime+ENCRY_KEY);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"get internetip E:"+e.toString());
                Message msg = Message.obtain();
                msg.arg1 = getIpReson;
                msg.what = GET_INTERNETIP_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG,"get internetip :"+res);
                try{
                    JSONObject jsonObject = new JSONObject(res);
                    String ip = jsonObject.getString("internet_ip");
                    long time = jsonObject.getLong("report_timestamp");
                    // Math.abs also rejects reports stamped too far in the future. The limit is
                    // 10800 s: now 100000 with a report at 90000 gives a difference of 10000,
                    // which is accepted.
                    if(!StringHelper.isEmpty(ip)  && Math.abs(System.currentTimeMillis()/1000 - time) < 3*60*60){ //3小时没收到更新，就是数据出问题
                            // Any port in the returned address is ignored in favour of NASPORT,
                            // appended directly. The timestamp is stored only for an accepted
                            // address.
                            internetIP = ip+Consts.NASPORT; //只取IP，端口用NASPORT
                            lastGetWanIPTime = System.currentTimeMillis();
                            Message msg = Message.obtain();
                            msg.arg1 = getIpReson;
                            msg.what = GET_INTERNETIP_OK;
                            handler.sendMessage(msg);
                            return;
                    }
                }catch (Exception e){
                    Log.d(TAG,"Parse get internet IP fail");
                }
                Message msg = Message.obtain();
                msg.arg1 = getIpReson;
                msg.what = GET_INTERNETIP_FAIL;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The host must be an ImeiMainActivity, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ImeiMainActivity) activity;
    }


    /**
     * Inflates the layout, binds the views and wires preview, pull-to-refresh and list clicks. No
     * listing exists until login succeeds and GETDIR_OK runs fill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nas, container,
                false);
        unbinder = ButterKnife.bind(this, view);
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPreview.setVisibility(View.GONE);
            }
        });
        // Pull-to-refresh lists curNasDir again; GETDIR_OK or GETDIR_FAIL stops the spinner.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNasFile();

            }
        });

         // A tap on a folder row, recognised by its icon name, opens that folder by extending
         // curNasDir. A tap on a file that has a thumbnail URL toggles the preview: if the preview
         // is hidden the image is loaded and shown, and if it is already visible the tap only
         // hides it.
         filelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                try {
                    NASFileListItem row = adapter.getItem(position);
                    if(row.getImage().equalsIgnoreCase("directory_icon")||row.getImage().equalsIgnoreCase("directory_up")){ // Set up for the next level
                         curNasDir = curNasDir + "/" + row.getName();
                         getNasDir(curNasDir);
                    }else{ //是文件的话 显示个缩图
                        if (!TextUtils.isEmpty(row.getNasFileItem().getThumbImgUrl())) {
                           // The thumbnail is fetched from the address in use now, with the token
                           // and the stored thumbnail path as query parameters. The URL therefore
                           // changes with each new token.
                           String url =  HttpUrl.get("http://"+connectIp+NAS_GET_THUMB_IMG).newBuilder().addQueryParameter("token",token)
                                   .addQueryParameter("thumb-url",row.getNasFileItem().getThumbImgUrl()).build().toString();
                            if (imgPreview.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(row.getNasFileItem().getThumbImgUrl())) {
                                // DiskCacheStrategy.SOURCE keeps the downloaded original image in
                                // Glide's disk cache.
                                Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgPreview);
                                imgPreview.setVisibility(View.VISIBLE);
                            } else {
                                imgPreview.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
         // A long press enters multi-select only when the action bar is hidden. It returns true in
         // both cases, so the normal click does not also fire.
         filelistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(llNasBar.getVisibility() !=View.VISIBLE){
                    setcbxVisible(true);
                    adapter.notifyDataSetChanged();
                    setcbxVisible(true);
                    filelistView.clearChoices();
                   return true;
                }
                return true;
            }
        });
        // Selection is tracked by the checked flags of NASFileItem objects, not by ListView
        // choices, so ListView choice mode stays off.
        filelistView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        filelistView.setDivider(null);

        return view;
    }

    /**
     * Shows or hides the row checkboxes and the action bar. It clears every checked flag and
     * disables all action buttons; onFileSelected enables them again as items are checked. Without
     * a listing only the adapter flag changes.
     */
    private  void  setcbxVisible(boolean show){
        if(adapter != null) {
            adapter.setShowCbx(show);
        }
        if(nasFileItemList != null) {
            for (int i = 0; i < nasFileItemList.size(); i++) {
                nasFileItemList.get(i).setChecked(false);
            }
            if(show) //只有点长按出现了多选状态时，才出现这个按钮
                llNasBar.setVisibility(View.VISIBLE);
            else{
                llNasBar.setVisibility(View.GONE);
            }
            nasBtnReName.setEnabled(false);tvNasRename.setEnabled(false);
            nasBtnDel.setEnabled(false);tvNasDel.setEnabled(false);
            nasBtnDown.setEnabled(false);tvNasDownload.setEnabled(false);
            tvNasShare.setEnabled(false);img_fileshare.setEnabled(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no stored password the login screen opens; otherwise nasLogin signs the stored one.
     */
    private void tryToLogin(){
        String  pass = MyApplication.getInstance().mPref.getString(NASUSER_PASSKEY,"");
        if(TextUtils.isEmpty(pass)){
            startLoginActivity();
        }else{
            nasLogin(pass);
        }

    }

    /**
     * Entry point from the host. When logged out: log in on the LAN if connectServer() says it is
     * reachable; otherwise reuse a WAN address younger than 5 minutes, or look one up with reason
     * 1. When logged in, only the WAN address is refreshed quietly once it is older than 150 s,
     * e.g. when fetched 200 s ago.
     */
    @Override
    public void reload() {
        if(!isLogin){
            if(((BaseActivity)getActivity()).connectServer()){ //可连局域网
                connectIp = MyApplication.getInstance().serverIp.replace(Consts.HTTPPORT, Consts.NASPORT);
                tryToLogin();
            }else{
                if(System.currentTimeMillis() - lastGetWanIPTime < GET_INTERNET_IP_LIVETIME ){
                    tryToLogin();
                }else{
                    getInternetIP(1);
                }
            }
        }else {
            if(System.currentTimeMillis() - lastGetWanIPTime > GET_INTERNET_IP_LIVETIME/2){
                getInternetIP(0);
            }
        }
        Log.d(TAG,"NAS FragMent reload");
        }
        /**
         * Opens NASLoginActivity with an "ip" extra: the LAN NAS address when connectServer()
         * reports true, otherwise internetIP.
         */
        private  void  startLoginActivity(){
            String ip;
            if(((BaseActivity)getActivity()).connectServer()){ //可连局域网
                ip= MyApplication.getInstance().serverIp.replace(Consts.HTTPPORT, Consts.NASPORT);
            }else {
                ip = internetIP;
            }
            Intent intent = new Intent(getActivity(),NASLoginActivity.class);
            intent.putExtra("ip",ip);
            // Started through the activity, so the result arrives in the activity's
            // onActivityResult, not the fragment's.
            getActivity().startActivityForResult(intent,LOGIN_REQUEST);
        }

    /**
     * Paging does not apply to this list; the method is empty.
     */
    @Override
    public void setPageNo(int pageNo) {

    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // After unbind the bound fields are null, which makes late handler messages return early.
        unbinder.unbind();
    }

    /**
     * Turns the listing into rows. Folders come first and files after, each group sorted by
     * Collections.sort with NASFileListItem's own ordering. A new adapter is set each time, which
     * also drops checkbox mode. Any exception is only logged and leaves the previous adapter in
     * place.
     */
    private void fill(List<NASFileItem> items) {
        List<NASFileListItem> dir = new ArrayList<NASFileListItem>();
        List<NASFileListItem> fls = new ArrayList<NASFileListItem>();
        try {
                for(NASFileItem fileItem:items) {
                 // lastmodTime is read as milliseconds since the epoch and formatted in the
                 // device's default date-time style.
                 Date lastModDate = new Date(fileItem.getLastmodTime());
                 DateFormat formater = DateFormat.getDateTimeInstance();
                 String date_modify = formater.format(lastModDate);
                 if(fileItem.isdirs()){
                     dir.add(new NASFileListItem(fileItem.getFileName(), "", date_modify, fileItem.getFileUrl(), "directory_icon",fileItem));
                 }else{
                     String sSize = "";
                     // Binary units with two decimals: 1536 bytes gives 1.50 KB, 5000000 gives
                     // 4.77 MB, and 999 gives 999 B. Folder rows get an empty size.
                     if (fileItem.getSize()>=1073741824L)
                         sSize = String.format("%.2f",fileItem.getSize()/1073741824f) + " GB";
                     else if(fileItem.getSize()>=1048576)
                         sSize = String.format("%.2f",fileItem.getSize()/1048576f) + " MB";
                     else  if(fileItem.getSize()>=1024)
                         sSize = String.format("%.2f",fileItem.getSize()/1024f) + " KB";
                     else
                         sSize = fileItem.getSize() + " B";
                      fls.add(new NASFileListItem(fileItem.getFileName(), sSize, date_modify, fileItem.getFileUrl(), "file_icon",fileItem));
                 }
                }
            Collections.sort(dir);
            Collections.sort(fls);
            dir.addAll(fls);

            adapter = new NASFileArrayAdapter(getActivity(), R.layout.nasfile_view, dir);
            filelistView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } catch(Exception e) {
            Log.d(TAG, "fill Dir ERROR"+e.toString());
        }
    }

    /**
     * The OK and Cancel buttons only close the dialog. The name comes through the setGetStringLs
     * callback and is appended to curNasDir: "trip" at the root creates "/trip", and inside
     * "/photos" it creates "/photos/trip". An empty name is ignored.
     */
    void showmkdirDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("建立新目录");
        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setGetStringLs(new CustomDialog.ClickListen() {
            @Override
            public void onStringGet(String dirName) {
                if (!TextUtils.isEmpty(dirName)){
                    nasMandir(curNasDir+"/"+dirName,NAS_OP_CREAT);
                }
            }
        });
        builder.create().show();
    }

    void showReNameDialog(String oldName){
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("重命名");
        String fileName = oldName.substring(oldName.lastIndexOf("/") + 1);
        // The field is prefilled without the extension: "report.v2.pdf" shows "report.v2", and a
        // name without a dot is shown whole.
        int flagIndex =fileName.lastIndexOf(".");
        if(flagIndex < 0)
            builder.setMessage(fileName);
        else
            builder.setMessage(fileName.substring(0,flagIndex));
        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The new name keeps the old extension: "/a/b/report.pdf" renamed to "final" becomes
        // "/a/b/final.pdf". Without a dot, substring(-1) throws, fileExt stays empty, and the
        // catch sends "/a/b/final".
        builder.setGetStringLs(new CustomDialog.ClickListen() {
            @Override
            public void onStringGet(String newName) {
                if (!TextUtils.isEmpty(newName)){
                    if (!TextUtils.isEmpty(nasFileOldName)) {
                        String fileExt = "";
                        try {
                            String oldFileName = nasFileOldName.substring(nasFileOldName.lastIndexOf("/")+1);
                            fileExt =oldFileName.substring(oldFileName.lastIndexOf("."));
                            nasReNameFile(nasFileOldName, nasFileOldName.substring(0, nasFileOldName.lastIndexOf("/")+1) + newName + fileExt);
                        } catch (Exception e) {
                            nasReNameFile(nasFileOldName, nasFileOldName.substring(0, nasFileOldName.lastIndexOf("/")+1) + newName + fileExt );
                        }
                    }
                }
            }
        });
        builder.create().show();
    }

    void showUploadTypeDialog(){
        UploadTypeChooser.Builder builder = new UploadTypeChooser.Builder(getActivity());
        builder.setTitle("请选择上传类型");
        Dialog d = builder.create();
        d.show();
        // The dialog's window is widened to the full display width after show().
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width =  getActivity().getWindowManager().getDefaultDisplay().getWidth();
        d.getWindow().setAttributes(params);
    }

    /**
     * Handles the toolbar and action-bar buttons. Each action acts on the checked items read back
     * from the adapter at the moment of the click.
     */
    @OnClick({R.id.img_adddir,R.id.img_upload,R.id.imgback,R.id.img_fileshare,R.id.tv_nas_addir,R.id.tv_nas_upload,
            R.id.tv_nas_share,R.id.nas_btn_del,R.id.nas_btn_down,R.id.nas_btn_rename,R.id.tv_nas_del,R.id.tv_nas_download,R.id.tv_nas_rename})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.img_adddir:
            case R.id.tv_nas_addir:
                showmkdirDialog();
                return;
            case R.id.img_upload:
            case  R.id.tv_nas_upload:
                    showUploadTypeDialog();
                return;
            case R.id.imgback:
               try{
                   // Cuts the last path segment: "/a/b" becomes "/a", and "/a" becomes the root
                   // "". At the root, lastIndexOf gives -1, substring throws, and the path stays
                   // unchanged before the listing is requested again.
                   curNasDir =  curNasDir.substring(0, curNasDir.lastIndexOf("/"));
               }catch (Exception e){}
               if(curNasDir != null){
                   getNasDir(curNasDir);
               }else{
                 curNasDir = "";
               }
                return;
            case R.id.img_fileshare:
            case R.id.tv_nas_share:
                startShareFile();
                return;

            case R.id.nas_btn_down:
            case R.id.tv_nas_download:
                // The selection is copied into downLoadList first, so the batch is unaffected if
                // the selection changes while it runs.
                downLoadList = getSelectNASFile();
                if(downLoadList == null || downLoadList.size() ==0) {
                    Toast.makeText(getActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
                }else {
                    batchDownStatus.setAllParams(0,0,downLoadList.size(),0,true);
                    showProgressBar(NAS_OP_DOWNLOAD,downLoadList.size());
                    nasMulitDownLoadFile();
                }
                return;
            case R.id.nas_btn_del:
            case R.id.tv_nas_del:
                delList = getSelectNASFile();
                if(delList == null || delList.size() == 0) {
                    Toast.makeText(getActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除文件");
                    builder.setMessage("将永久删除文件且不可恢复，是否继续");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The selection is read again when OK is pressed, so the confirmed
                            // delete covers whatever is checked at that moment.
                            delList = getSelectNASFile();
                            if(delList == null || delList.size() == 0) {
                                Toast.makeText(getActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
                            }else {
                                batchDelStatus.setAllParams(0,0,delList.size(),0,true);
                                showProgressBar(NAS_OP_DELETE,delList.size());
                                nasMulitDelFile();
                             }
                            }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return;
            case R.id.nas_btn_rename:
            case R.id.tv_nas_rename:
               List<NASFileItem> renameList = getSelectNASFile();
                if(renameList == null || renameList.size() == 0) {
                    Toast.makeText(getActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
                }else {
                    // Rename needs exactly one checked item; its NAS path is stored before the
                    // dialog opens.
                    if(renameList.size() ==1){
                        nasFileOldName = renameList.get(0).getFileUrl();
                        showReNameDialog(nasFileOldName);
                    }else{
                        Toast.makeText(getActivity(), "只能同时命令一个文件", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    /**
     * Sharing needs at least one checked item and no folders. A WAN address younger than 10
     * minutes is used at once. Otherwise a lookup with reason 2 runs, and GET_INTERNETIP_OK calls
     * this method again, which then finds the fresh address.
     */
    private  void  startShareFile(){
        List<NASFileItem> shareList = getSelectNASFile();
        if(shareList == null || shareList.size() == 0) {
            Toast.makeText(getActivity(), "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }else {
            for(NASFileItem fileItem:shareList) {
                if(fileItem.isdirs()) {
                    Toast.makeText(getActivity(), "暂不支持目录分享", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if((System.currentTimeMillis() - lastGetWanIPTime) < 10*60*1000){
            isGetWanIpForShare = false;
            getShareFileUrl(shareList);
        }else{ //需要重新获取广域网IP
            isGetWanIpForShare = true;
            getInternetIP(2);
        }
    }

    private  void getShareFileUrl(List<NASFileItem> shareList){
        if(shareList != null){
            // The count is stored before the request, so it is set even if the share fails.
            lastShareNum = shareList.size();
            Calendar calendar = Calendar.getInstance();
            long itime =calendar.getTimeInMillis()/1000;
            String stime = String.valueOf(itime);
            connectIp = connectIp.replace(Consts.HTTPPORT, Consts.NASPORT);
            String url = "http://"+connectIp+NAS_SHAREFILE_PREFIX;
            // The body holds one form field "files" carrying {"files":[{"name","type","url"}]},
            // with type "F" for files and "D" for folders.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonarry = new JSONArray();
            try {
                jsonObject.put("files", jsonarry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (NASFileItem fileItem : shareList) {
                JSONObject fileJson = new JSONObject();
                try {
                    fileJson.put("name", fileItem.getFileName());
                    fileJson.put("type", fileItem.isdirs() ? "D" : "F");
                    fileJson.put("url", fileItem.getFileUrl());
                    jsonarry.put(fileJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RequestBody body = new FormBody.Builder()
                    .add("time",stime)
                    .add("token",token)
                    .add("files",jsonObject.toString())
                    .build();
            Request request = new Request.Builder().
                    url(url)
                    .post(body)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(GET_SHAREURL_FAIL);
                    Log.d(TAG, "get  sharefiles  Fail");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int ret = jsonObject.getInt("result");
                        // "shareurl" is read before the result is checked, so a reply lacking it
                        // ends in GET_SHAREURL_FAIL whatever its result code.
                        String url = jsonObject.getString("shareurl");
                        if (ret ==1) {
                            handler.sendEmptyMessage(TOKEN_FAIL);
                            return;
                        }else if (ret == 0 && !StringHelper.isEmpty(url)) { //分享成功
                            Message msg = Message.obtain();
                            msg.what = GET_SHAREURL_OK;
                            msg.obj = url;
                            handler.sendMessage(msg);
                            return;
                        }
                   }catch (Exception e){}
                    handler.sendEmptyMessage(GET_SHAREURL_FAIL);
                    Log.d(TAG, "get sharefile  fail");
                }
            });
        }
    }

    /**
     * One step of the download chain. An index inside [0, allNum) downloads that entry, whose
     * result message advances the cursor and calls this again; an index past the end sends
     * DOWN_ALLFILE_FINISH. An empty list returns without sending anything.
     */
    private  void  nasMulitDownLoadFile(){
        if(downLoadList == null || downLoadList.size() == 0)
            return ;
        if(batchDownStatus.curOpIndex < batchDownStatus.allNum && batchDownStatus.curOpIndex >= 0){
                NASFileItem fileItem = downLoadList.get(batchDownStatus.curOpIndex);
                if(fileItem == null)
                    handler.sendEmptyMessage(DOWN_FILE_NEXT);
                else
                    nasFileDown(fileItem.getFileUrl());
            }else{
                handler.sendEmptyMessage(DOWN_ALLFILE_FINISH);
            }
    }

    /**
     * One step of the delete chain. Folders go through /nas/mandirs with optype NAS_OP_DELETE and
     * files through /nas/delfile, so results come back as MANDIR or DELFILE messages. Both advance
     * the cursor while isbatchMission is true.
     */
    private  void nasMulitDelFile(){
        if(delList == null || delList.size() == 0)
            return;
        if(batchDelStatus.curOpIndex < batchDelStatus.allNum  && batchDelStatus.curOpIndex >= 0){
                NASFileItem delFileItem = delList.get(batchDelStatus.curOpIndex);
                if(delFileItem == null)
                    handler.sendEmptyMessage(DEL_NEXTFILE);
                else {
                    if (delFileItem.isdirs())
                        nasMandir(delFileItem.getFileUrl(), NAS_OP_DELETE);
                    else
                        nasdelFile(delFileItem.getFileUrl());
                }
            }else{
                handler.sendEmptyMessage(DEL_ALLFILE_FINISH);
            }
    }

    /**
     * Collects the checked items in display order, folders first, by walking the list's adapter.
     * The listing must already have been filled.
     */
    private List<NASFileItem> getSelectNASFile() {
        List<NASFileItem> secList = new ArrayList<>();
        for(int i=0;i<filelistView.getAdapter().getCount();i++){
            if(((NASFileListItem) filelistView.getAdapter().getItem(i)).getNasFileItem().isChecked()){
                secList.add(((NASFileListItem) filelistView.getAdapter().getItem(i)).getNasFileItem());
            }
        }
        return secList;
    }

    /**
     * One step of the upload chain, bounded by the list size. The destination is curNasDir read at
     * each step, so every upload goes to the directory shown at the time of that step.
     */
    private  void nasMulitUploadFile(){
        if(upLoadList == null || upLoadList.size() ==0)
            return;
            if(batchUploadStatus.curOpIndex < upLoadList.size() && batchUploadStatus.curOpIndex >=0) {
                NASFileItem fileItem = upLoadList.get(batchUploadStatus.curOpIndex);
                if (fileItem == null) {
                    Toast.makeText(getActivity(), "获取文件信息失败", Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(UPLOAD_NEXTFILE);
                } else {
                    String newName = "";
                    // Only thumbnail entries queued by upLoadVideoFilesToNAS match a map key;
                    // every other entry keeps its local name.
                    if (videoThumbMap != null && videoThumbMap.get(fileItem.getFileUrl()) != null) { //有视频缩图时，把缩图名称传上去
                        newName = videoThumbMap.get(fileItem.getFileUrl()) + THUMB_IMG_SUF;
                    }
                    nasuploadFile(fileItem.getFileUrl(), curNasDir, newName);
                }
            }else {
                handler.sendEmptyMessage(UPLOAD_ALLFILE_FINISH);
            }
    }

    /**
     * Back key: the first press closes multi-select, and otherwise a visible preview is hidden.
     * false means nothing was handled here, so the host handles back itself.
     */
    @Override
    public boolean OnReturnKeyPress(){
        boolean processed = true;
        if(llNasBar.getVisibility() == View.VISIBLE ) {
            filelistView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            llNasBar.setVisibility(View.GONE);
            setcbxVisible(false);
            adapter.notifyDataSetChanged();
            filelistView.clearChoices();
        }else if( imgPreview.getVisibility() == View.VISIBLE){
           imgPreview.setVisibility(View.GONE);
        }else{
            processed = false;
        }
        return processed;
    }

    /**
     * Returns the stored value for NAS_HASHPASS_KEY, or an empty string when none is stored.
     */
    private  String getNasSavePass(){
        return MyApplication.getInstance().mPref.getString(NAS_HASHPASS_KEY,"");
    }

    /**
     * Enables the action buttons for the current selection. Delete needs any checked item; share
     * and download need no folders among them; rename needs exactly one item. For example, one
     * checked folder enables delete and rename but not download or share.
     */
    public void onFileSelected(){
          List<NASFileItem> selectNASList= getSelectNASFile();
          if(selectNASList !=null && selectNASList.size() != 0){
              nasBtnDel.setEnabled(true);tvNasDel.setEnabled(true);
              nasBtnDown.setEnabled(true);tvNasDownload.setEnabled(true);
              boolean isContainDir  = false;
              for(NASFileItem item:selectNASList){
                  if(item.isdirs()){
                      isContainDir = true;
                      break;
                  }
              }
              if(!isContainDir){
                  tvNasShare.setEnabled(true);img_fileshare.setEnabled(true);
                  nasBtnDown.setEnabled(true);tvNasDownload.setEnabled(true);
              }else{
                  tvNasShare.setEnabled(false);img_fileshare.setEnabled(false);
                  nasBtnDown.setEnabled(false);tvNasDownload.setEnabled(false);
              }
              if(selectNASList.size() ==1){ //只有这时重命名才能用
                  nasBtnReName.setEnabled(true);tvNasRename.setEnabled(true);
              }else{
                  nasBtnReName.setEnabled(false);tvNasRename.setEnabled(false);
              }
          }else{
              nasBtnReName.setEnabled(false);tvNasRename.setEnabled(false);
              nasBtnDel.setEnabled(false);tvNasDel.setEnabled(false);
              nasBtnDown.setEnabled(false);tvNasDownload.setEnabled(false);
              tvNasShare.setEnabled(false);img_fileshare.setEnabled(false);
          }
    }

    public static boolean internalIp(String ip) {
        InetAddress inetAddr = null;
        try {
            inetAddr = InetAddress.getByName(ip);
            inetAddr.getAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        byte[] addr = inetAddr.getAddress();
        return internalIp(addr);
    }

    public static boolean internalIp(byte[] addr) {
        final byte firstOctet = addr[0];
        final byte secondOctet = addr[1];
        //10.x.x.x/8
        final byte SECTION_1 = 0x0A;
        //172.16.x.x/12
        final byte SECTION_2 = (byte) 0xAC;
        final byte SECTION_3 = (byte) 0x10;
        final byte SECTION_4 = (byte) 0x1F;
        //192.168.x.x/16
        final byte SECTION_5 = (byte) 0xC0;
        final byte SECTION_6 = (byte) 0xA8;
        switch(firstOctet) {
            case SECTION_1:
                return true;
            case SECTION_2:
                // Second bytes 0x10 to 0x1F (16 to 31) are positive, so the signed comparison
                // matches 172.16.x.x through 172.31.x.x.
                if(secondOctet >= SECTION_3 && secondOctet <= SECTION_4) {
                    return true;
                }
                return false;
            case SECTION_5:
                // A 192 address whose second byte is not 168 falls through to default and returns
                // false.
                switch(secondOctet) {
                    case SECTION_6:
                        return true;
                }
            default:
                return false;
        }
    }

   /**
    * Cursor for one batch. curOpIndex is the next list entry; doneNum and failnum count finished
    * entries; allNum is the list size at the start; isbatchMission routes OK and FAIL messages
    * into the chain.
    */
   private class NASFileOpStatus{
        public NASFileOpStatus(int doneNum, int curOpIndex, int allNum, int failnum, boolean isbatchMission) {
            this.doneNum = doneNum;
            this.curOpIndex = curOpIndex;
            this.allNum = allNum;
            this.failnum = failnum;
            this.isbatchMission = isbatchMission;
        }

        public int doneNum = 0;
        public int curOpIndex = 0;
        public int allNum = 0;
        public int failnum = 0;
        public boolean isbatchMission = false;

        /**
         * The argument order matches the constructor: done, index, total, failed, flag.
         */
        public  void setAllParams(int doneNum, int curOpIndex, int allNum, int failnum, boolean isbatchMission){
            this.doneNum = doneNum;
            this.curOpIndex = curOpIndex;
            this.allNum = allNum;
            this.failnum = failnum;
            this.isbatchMission = isbatchMission;
        }

        public void resetAll(){
            this.doneNum = 0;
            this.curOpIndex = 0;
            this.allNum = 0;
            this.failnum = 0;
            this.isbatchMission = false;
        }

    }
}
