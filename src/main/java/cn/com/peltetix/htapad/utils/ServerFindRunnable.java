/*
 * A Runnable whose run method returns at once without doing any work.
 */
package cn.com.peltetix.htapad.utils;

public class ServerFindRunnable implements Runnable {
    @Override
    public void run() {
    }
}
