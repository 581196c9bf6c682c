/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served: the dictation
 * recognizer. It keeps its parameters and reports its start to the InitListener; there is no
 * speech engine here, so it never listens by itself (ui.RecognizerDialog takes typed text).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            reportInit(listener);
        }
        return recognizer;
    }

    /** Tells the listener on the main thread, after the caller has returned, as the SDK does. */
    private static void reportInit(final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Never: this recognizer has no engine to listen with. */
    public boolean isListening() {
        return false;
    }

    public void cancel() {
    }

    public boolean destroy() {
        params.clear();
        return true;
    }
}
