/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (the SDK is not served): the app's
 * receiver gets the push service's broadcast and this base hands it to the callback its kind names.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_MESSAGE = "message";
    static final String KIND_PASS_THROUGH = "pass_through";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";
    static final String KIND_COMMAND = "command";
    static final String KIND_REGISTER = "register";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Dispatch happens right here, inside onReceive: the "kind" extra picks the callback, and
        // a missing or unknown kind calls nothing. The Xiaomi SDK instead hands the intent to its
        // own message-handling service.
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if (KIND_COMMAND.equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (KIND_REGISTER.equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
