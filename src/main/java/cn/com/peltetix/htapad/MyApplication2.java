/*
 * Starts the app through Tinker's loader with all patch types enabled, delegating to
 * cn.com.peltetix.htapad.MyApplication.
 */
package cn.com.peltetix.htapad;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MyApplication2 extends TinkerApplication {

    public MyApplication2() {
        super(ShareConstants.TINKER_ENABLE_ALL, "cn.com.peltetix.htapad.MyApplication", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
