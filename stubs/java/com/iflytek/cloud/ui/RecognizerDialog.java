/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui), which is not served: the dictation
 * dialog. With no speech engine here, the user types what they would say into its field
 * (android.R.id.edit); "完成" hands it to the listener as one last result in the SDK's JSON form,
 * or an error when the field is empty.
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor reports onInit on the main looper, show() builds the text dialog, and its
 * positive button passes the trimmed text to deliver.
 */
public class RecognizerDialog {

    private final Context context;
    private RecognizerDialogListener listener;
    private AlertDialog dialog;

    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
        if (initListener != null) {
            final InitListener init = initListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    init.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText field = new EditText(context);
        field.setId(android.R.id.edit);
        field.setSingleLine(true);
        dialog = new AlertDialog.Builder(context)
                .setTitle("请说话")
                .setView(field)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deliver(field.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Unlike the SDK, which can call onResult several times before the last piece, this calls it
     * at most once, always with isLast true.
     */
    private void deliver(String text) {
        if (listener == null) return;
        if (text.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "没有听到说话"));
            return;
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws));
            listener.onResult(new RecognizerResult(result.toString()), true);
        } catch (Exception e) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, e.toString()));
        }
    }
}
