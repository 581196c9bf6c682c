/*
 * Passes messages on the app's handler to whichever main screens are open, reaching them through
 * their static instance fields. SEARCH_SERVER_FAILURE and SEARCH_SERVER_SUCCESS report a server
 * search result to both HtMainActivity and ImeiMainActivity. XIAOMI_PUSH_SUCCESS refreshes
 * HtMainActivity alone.
 */
package cn.com.peltetix.htapad.Handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.peltetix.htapad.activity.HtMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

public class PushHandler extends Handler {

    public static final String TAG = "PushHandler";

    //判断连接服务器成功还是失败
    public static final int SEARCH_SERVER_FAILURE = 1001;
    public static final int SEARCH_SERVER_SUCCESS = 1003;
    public static final int XIAOMI_REG_SUCCESS = 2001;
    public static final int XIAOMI_PUSH_SUCCESS = 3001;


    private Context context;

    public PushHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d(TAG, "sssSEARCH" + "msg.whatLURE" + msg.what);
        // Each screen is checked for null on its own, so a result reaches whichever of the two is
        // alive and is dropped if neither is.
        switch (msg.what) {
            case SEARCH_SERVER_FAILURE:
                Log.d(TAG, "sssSEARCH_SERVER_FAILURE");
                if (HtMainActivity.htMainActivity != null) {
                    HtMainActivity.htMainActivity.searchServerFailure();
                }
                if (ImeiMainActivity.mainActivity != null) {
                    ImeiMainActivity.mainActivity.searchServerFailure();
                }
                break;
            case SEARCH_SERVER_SUCCESS:
                Log.d(TAG, "sssSEARCH_SERVER_SUCCESS");
                if (HtMainActivity.htMainActivity != null) {
                    HtMainActivity.htMainActivity.searchServerSuccess();
                }
                if (ImeiMainActivity.mainActivity != null) {
                    ImeiMainActivity.mainActivity.searchServerSuccess();
                }
                break;
            case XIAOMI_REG_SUCCESS:
                break;
            // On a push, HtMainActivity rebuilds its footer, and reloadDownList reloads its
            // notification fragment.
            case XIAOMI_PUSH_SUCCESS:
                if (HtMainActivity.htMainActivity != null) {
                    HtMainActivity.htMainActivity.reloadFooter();
                    HtMainActivity.htMainActivity.reloadDownList();
                }
                break;
        }
    }
}
