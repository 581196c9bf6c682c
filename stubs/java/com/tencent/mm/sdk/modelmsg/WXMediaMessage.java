/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk, not served): a message's
 * title, description and the object it carries.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public Object mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
