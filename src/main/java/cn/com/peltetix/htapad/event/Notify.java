/*
 * Callback that receives a named notification with a Bundle of values.
 */
package cn.com.peltetix.htapad.event;

import android.os.Bundle;

public interface Notify {
    void onNotify(String name,Bundle bundle);

}
