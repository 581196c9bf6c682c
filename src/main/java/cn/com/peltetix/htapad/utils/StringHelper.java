package cn.com.peltetix.htapad.utils;

public class StringHelper {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The number s holds, or defaultValue when it holds none. */
    public static double parseDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
