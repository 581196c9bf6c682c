/*
 * Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk, not served): a message
 * sent to a chat (session) or to Moments (timeline).
 */
package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Holds only Req, whose toIntent adds the scene, title, description and webpage URL after the base
 * fields.
 */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int TYPE_SEND_MESSAGE = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }

        @Override
        public void toIntent(Intent intent) {
            super.toIntent(intent);
            intent.putExtra("_wxapi_sendmessagetowx_req_scene", scene);
            if (message != null) {
                intent.putExtra("_wxobject_title", message.title);
                intent.putExtra("_wxobject_description", message.description);
                if (message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) message.mediaObject).webpageUrl);
                }
            }
        }
    }
}
