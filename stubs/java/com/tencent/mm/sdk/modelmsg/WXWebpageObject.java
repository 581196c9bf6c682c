/*
 * Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk, not served): a link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
