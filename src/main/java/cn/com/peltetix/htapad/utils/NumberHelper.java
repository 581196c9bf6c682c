/*
 * Converts values of several numeric wrapper types, or numeric strings, into int, long, double or
 * float. Each converter tests the value in a fixed instanceof chain and overwrites its default
 * parameter only on a match, so null or an unlisted type returns the caller's default. The
 * formatting methods apply a pattern to a locale-default DecimalFormat and differ only in what
 * they return for null.
 */
package cn.com.peltetix.htapad.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class NumberHelper {

    public NumberHelper() {
    }

    public static int getIntValue(Integer in, int defaultValue) {
        if (in != null) {
            defaultValue = in;
        }
        return defaultValue;
    }

    /**
     * Types outside the chain, such as Short or Byte, return defaultValue unchanged.
     */
    public static int getIntValue(Object in, int defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = ((BigDecimal) in).intValue();
            }
            else if (in instanceof Long) {
                // The cast keeps only the low 32 bits, so 4294967297L becomes 1 rather than
                // failing.
                defaultValue = (int) ((Long) in).longValue();
            }
            else if (in instanceof Integer) {
                defaultValue = (Integer) in;
            }
            else if (in instanceof String) {
                // The default is passed as StringHelper's second argument, and the returned double
                // is cast toward zero, so a parsed 2.9 gives 2 and -2.9 gives -2.
                defaultValue = (int) StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                // A double cast to int truncates toward zero, turns NaN into 0, and clamps values
                // beyond the int range to Integer.MAX_VALUE or MIN_VALUE.
                defaultValue = (int) ((Double) in).doubleValue();
            }
            else if (in instanceof Float) {
                defaultValue = (int) ((Float) in).floatValue();
            }
            else if (in instanceof BigInteger) {
                // Like the Long case, BigInteger.intValue keeps only the low 32 bits instead of
                // clamping.
                defaultValue = ((BigInteger) in).intValue();
            }
        }
        return defaultValue;
    }

    public static long getLongValue(Long in, long defaultValue) {
        if (in != null) {
            defaultValue = in;
        }
        return defaultValue;
    }

    /**
     * Same chain widened to long; doubles and floats still truncate toward zero, and a BigInteger
     * wider than 64 bits keeps only its low 64.
     */
    public static long getLongValue(Object in, long defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = ((BigDecimal) in).longValue();
            }
            else if (in instanceof Long) {
                defaultValue = (Long) in;
            }
            else if (in instanceof Integer) {
                defaultValue = ((Integer) in).longValue();
            }
            else if (in instanceof String) {
                defaultValue = (long) StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = ((Double) in).longValue();
            }
            else if (in instanceof Float) {
                defaultValue = ((Float) in).longValue();
            }
            else if (in instanceof BigInteger) {
                defaultValue = ((BigInteger) in).longValue();
            }
        }
        return defaultValue;
    }

    public static double getDoubleValue(Object in, double defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = ((BigDecimal) in).doubleValue();
            }
            else if (in instanceof Long) {
                // A long converts to double exactly only up to 2^53 in magnitude; larger values
                // round to the nearest representable double.
                defaultValue = (Long) in;
            }
            else if (in instanceof Integer) {
                defaultValue = ((Integer) in).doubleValue();
            }
            else if (in instanceof String) {
                defaultValue = StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = (Double) in;
            }
            else if (in instanceof Float) {
                defaultValue = ((Float) in).doubleValue();
            }
            else if (in instanceof BigInteger) {
                defaultValue = ((BigInteger) in).doubleValue();
            }
        }
        return defaultValue;
    }

    /**
     * Returns a boxed Float built from the primitive, so the result is never null, even for a null
     * input.
     */
    public static Float getFloatValue(Object in, float defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = ((BigDecimal) in).floatValue();
            }
            else if (in instanceof Long) {
                defaultValue = ((Long) in).floatValue();
            }
            else if (in instanceof Integer) {
                defaultValue = ((Integer) in).floatValue();
            }
            else if (in instanceof String) {
                defaultValue = StringHelper.parseFloat((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = ((Double) in).floatValue();
            }
            else if (in instanceof Float) {
                defaultValue = (Float) in;
            }
            else if (in instanceof BigInteger) {
                defaultValue = ((BigInteger) in).floatValue();
            }
        }
        return defaultValue;
    }

    /**
     * When num is null, the pattern string itself is returned. Otherwise, 1234.5 with "0.00" gives
     * "1234.50" where the default locale uses a dot. A non-numeric num makes format throw
     * IllegalArgumentException.
     */
    public static String getFormatNumber(Object num, String format) {
        if (num != null) {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
            df.applyPattern(format);
            format = df.format(num);
        }
        return format;
    }

    /**
     * Unlike the two-argument form, null yields defaultValue instead of the pattern.
     */
    public static String getFormatNumber(Object num, String format, String defaultValue) {
        if (num != null) {
            defaultValue = getFormatNumber(num, format);
        }
        return defaultValue;
    }

    /**
     * Null still gives "0.00", matching the pattern's two fixed decimal places.
     */
    public static String getDefFormatNumber(Object num) {
        return num == null ? "0.00" : getFormatNumber(num, "0.00");
    }
}
