/*
 * An uncaught-exception handler whose callback ignores the thread and throwable it receives.
 */
package cn.com.peltetix.htapad.utils;

import android.content.Context;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    public MyExceptionHandler() {
    }

    public MyExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    }
}
