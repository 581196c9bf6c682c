/*
 * Holds one public constant array of ten fixed strings, read by index. The final modifier only
 * fixes which array the field points to, so any caller can still overwrite a slot, and every
 * reader then sees the changed value.
 */
package cn.com.peltetix.htapad.adapter;

public class ArrayData {
    public static final String []DATA=new String[]{
            "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd5","\ufffd\u05b0\ufffd\u0225\ufffd\u0136\ufffd5","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd6","\ufffd\u05b0\ufffd\u0225\ufffd\u0136\ufffd6","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd7","\ufffd\u05b0\ufffd\u0225\ufffd\u0136\ufffd7","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd8","\ufffd\u05b0\ufffd\u0225\ufffd\u0136\ufffd8","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd9","\ufffd\u05b0\ufffd\u0225\ufffd\u0136\ufffd9",
    };
}
