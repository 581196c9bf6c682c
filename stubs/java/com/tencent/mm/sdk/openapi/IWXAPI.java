/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the calls NasShareActivity
 * makes on its API object. WeChat itself is another program and is not rebuilt.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Registers the app's id with WeChat; true when it is kept. */
    boolean registerApp(String appId);

    /** Hands the request to WeChat; true when WeChat took it. */
    boolean sendReq(BaseReq req);
}
