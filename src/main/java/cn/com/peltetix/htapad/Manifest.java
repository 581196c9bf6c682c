package cn.com.peltetix.htapad;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name formed from the application id followed by the push receive suffix.
         */
        public static final String MIPUSH_RECEIVE = "cn.com.peltetix.htapad.permission.MIPUSH_RECEIVE";
    }
}
