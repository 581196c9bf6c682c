/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (the SDK and its push service are not served):
 * registration answers with an id made on this device, and a push (notify) reaches the app's
 * receiver as the SDK's broadcast would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    /** Registers the app; its receiver then gets the register result with the registration id. */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + appId).getBytes()).toString();
        send(context, PushMessageReceiver.KIND_REGISTER,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0, null));
    }

    /** The push service shows a notification message: the app's receiver hears it has arrived. */
    public static void deliverNotification(Context context, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        send(context, PushMessageReceiver.KIND_ARRIVED, message);
    }

    private static void send(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
