package cn.com.peltetix.htapad.event;

/**
 * An EventBus event: one of the MSG_ ids below with a text.
 */
public class MessageEvent {
    public static final int MSG_CHANGE_MAINIMG=0;
    public static final int MSG_STOP_PLAYING=1;
    public static final int MSG_APK_DOWNLOAD=2;
    public static final int MSG_DELE_DOWNITEM=3;
    public static final int MSG_RELOAD_MOVIELIST=4;

    public final String message;
    public final int msgid;

    public MessageEvent(int msgId,String message) {
        this.message = message;
        msgid = msgId;
    }
}
