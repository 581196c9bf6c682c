package cn.com.peltetix.htapad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /** The date in the given pattern, or "" for none. */
    public static String toString(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
