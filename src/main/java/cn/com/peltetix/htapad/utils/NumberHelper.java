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

    public static int getIntValue(Object in, int defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = (int) ((BigDecimal) in).intValue();
            }
            else if (in instanceof Long) {
                defaultValue = (int) ((Long) in).longValue();
            }
            else if (in instanceof Integer) {
                defaultValue = (Integer) in;
            }
            else if (in instanceof String) {
                defaultValue = (int) StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = (int) ((Double) in).doubleValue();
            }
            else if (in instanceof Float) {
                defaultValue = (int) ((Float) in).floatValue();
            }
            else if (in instanceof BigInteger) {
                defaultValue = (int) ((BigInteger) in).intValue();
            }
        }
        return defaultValue;
    }

    public static long getIntValue(Long in, long defaultValue) {
        if (in != null) {
            defaultValue = in;
        }
        return defaultValue;
    }

    public static long getLongValue(Object in, long defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = (long) ((BigDecimal) in).longValue();
            }
            else if (in instanceof Long) {
                defaultValue = (Long) in;
            }
            else if (in instanceof Integer) {
                defaultValue = (int) ((Integer) in).longValue();
            }
            else if (in instanceof String) {
                defaultValue = (long) StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = (long) ((Double) in).longValue();
            }
            else if (in instanceof Float) {
                defaultValue = (long) ((Float) in).longValue();
            }
            else if (in instanceof BigInteger) {
                defaultValue = (long) ((BigInteger) in).longValue();
            }
        }
        return defaultValue;
    }

    public static double getDoubleValue(Object in, double defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = (double)((BigDecimal) in).doubleValue();
            }
            else if (in instanceof Long) {
                defaultValue = (Long) in;
            }
            else if (in instanceof Integer) {
                defaultValue = (int) ((Integer) in).doubleValue();
            }
            else if (in instanceof String) {
                defaultValue = StringHelper.parseDouble((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = (Double) in;
            }
            else if (in instanceof Float) {
                defaultValue = (double) ((Float) in).doubleValue();
            }
            else if (in instanceof BigInteger) {
                defaultValue = (double) ((BigInteger) in).doubleValue();
            }
        }
        return defaultValue;
    }

    public static Float getFloatValue(Object in, float defaultValue) {
        if (in != null) {
            if (in instanceof BigDecimal) {
                defaultValue = (float) ((BigDecimal) in).floatValue();
            }
            else if (in instanceof Long) {
                defaultValue = (float) ((Long) in).floatValue();
            }
            else if (in instanceof Integer) {
                defaultValue = (float) ((Integer) in).floatValue();
            }
            else if (in instanceof String) {
                defaultValue = (float) StringHelper.parseFloat((String) in, defaultValue);
            }
            else if (in instanceof Double) {
                defaultValue = (float) ((Double) in).floatValue();
            }
            else if (in instanceof Float) {
                defaultValue = (Float) in;
            }
            else if (in instanceof BigInteger) {
                defaultValue = (float) ((BigInteger) in).floatValue();
            }
        }
        return defaultValue;
    }

    public static String getFormatNumber(Object num, String format) {
        if (num != null) {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
            df.applyPattern(format);
            format = df.format(num);
        }
        return format;
    }

    public static String getFormatNumber(Object num, String format, String defaultValue) {
        if (num != null) {
            defaultValue = getFormatNumber(num, format);
        }
        return defaultValue;
    }

    public static String getDefFormatNumber(Object num) {
        return num == null ? "0.00" : getFormatNumber(num, "0.00");
    }
}
