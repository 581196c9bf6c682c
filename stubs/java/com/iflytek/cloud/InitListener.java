/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): told when a recognizer has started.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
