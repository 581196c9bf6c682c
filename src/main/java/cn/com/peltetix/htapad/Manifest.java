package cn.com.peltetix.htapad;

public final class Manifest {
    public static final class permission {
        /**
         * The signature permission the manifest declares and XmMessageReceiver asks of the sender
         * of a push broadcast.
         */
        public static final String MIPUSH_RECEIVE = "cn.com.peltetix.htapad.permission.MIPUSH_RECEIVE";
    }
}
