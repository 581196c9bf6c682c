/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served: the error codes
 * the app and the stand-in recognizer use.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech was heard. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
