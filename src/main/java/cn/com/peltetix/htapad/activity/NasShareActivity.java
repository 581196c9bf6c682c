/*
 * Shares the NAS share link built elsewhere, either by copying it to the clipboard or by sending
 * it to WeChat. onCreate registers with the WeChat SDK, binds the three share icons and shrinks
 * the window. Each click reads NASFragment's static lastgetShareUrl and lastShareNum at that
 * moment, so it uses the latest values.
 */
package cn.com.peltetix.htapad.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class NasShareActivity extends AppCompatActivity {
    private static final String APP_ID  ="YOUR_WECHAT_APP_ID";

    /**
     * Set in regWX from onCreate; shareToWX needs it, so sharing relies on onCreate having run.
     */
    private IWXAPI iwxapi;

    @BindView(R.id.img_share_link)
    ImageView imgShareLink;

    @BindView(R.id.img_share_weixin)
    ImageView imgShareWeixin;

    @BindView(R.id.img_share_quan)
    ImageView imgShareQuan;

    /**
     * The same APP_ID is given to createWXAPI and to registerApp.
     */
    private void regWX(){
        //第二个参数是指你应用在微信开放平台上的AppID
         iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);

        // 将应用的appId注册到微信
        iwxapi.registerApp(APP_ID);
    }

    /** 微信分享
     * 将bmp转化为byte[]
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // For PNG the quality argument 80 is ignored, since PNG is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
        if (needRecycle) {
            // Recycling happens after compress, so the bytes are already written; the caller's
            // bitmap cannot be drawn afterwards.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_nas_share);
        ButterKnife.bind(this);

        regWX();

        //get the attributes of the root window
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //width is half the screen height, height is 60% of the screen width
        p.width = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
        p.height = (int) (getResources().getDisplayMetrics().widthPixels*0.6);

        getWindow().setAttributes(p);
    }

    @OnClick({R.id.img_share_link,R.id.img_share_weixin,R.id.img_share_quan})
    public void onClick(View view){

        // The tip prefix from resources is joined with the current share URL; only the clipboard
        // branch uses this text.
        String msgText = getString(R.string.share_file_prefixTips)+NASFragment.lastgetShareUrl;
        switch (view.getId()){
            case R.id.img_share_link:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
                ClipData clipData = ClipData.newPlainText("Label",msgText);
                cm.setPrimaryClip(clipData);
                Toast.makeText(this,"复制成功",Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_share_weixin:

                shareToWX(false);
                break;
            case R.id.img_share_quan:

                shareToWX(true);
                break;
        }

    }

    private void shareToWX(boolean isSendToQuan){
        String title = "";
        // The title's wording differs for the timeline and for a chat, and the same text is also
        // used as the description.
        if(isSendToQuan){
            title = "我给大家分享了"+NASFragment.lastShareNum+"个文件";
        }else{
            title = "我给你分享了"+NASFragment.lastShareNum+"个文件";

        }

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = NASFragment.lastgetShareUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);

        wxMediaMessage.title = title;
        wxMediaMessage.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id, so two sends in
        // the same millisecond share it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // true posts to the timeline scene, false to a chat session.
        req.scene = isSendToQuan?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;


        iwxapi.sendReq(req);

    }
}
