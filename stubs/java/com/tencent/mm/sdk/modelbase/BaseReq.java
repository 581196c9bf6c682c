/*
 * Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk, not served): a request to
 * WeChat with its transaction tag, written into the intent that carries it.
 */
package com.tencent.mm.sdk.modelbase;

import android.content.Intent;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** Puts the request's fields into the intent that takes it to WeChat. */
    public void toIntent(Intent intent) {
        intent.putExtra("_wxapi_command_type", getType());
        intent.putExtra("_wxapi_basereq_transaction", transaction);
    }
}
