/*
 * Static helpers grouped into lowercase nested classes that act as namespaces: text-to-number and
 * text-to-boolean conversion, name conversion between column, property and accessor forms, date
 * formatting and parsing, array conversion, and list lookups. The as* parsers never throw on
 * unparseable text. Each one checks that the text is not blank, gates numeric parsing behind
 * isNumber, tries the conversion and otherwise returns a caller-given or class-level default. The
 * array helpers delegate each element to those parsers. The only shared state is the constants and
 * the logger.
 */
package org.sybero.webwind.lang;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 核心方法库<br/>
 * 提供字符串xxx,日期时间xxx,集合xxx 等方法<br/>
 * 
 */
public class Lang {
	/**
	 * Shared by date.parse and the charset helpers to warn about input they had to fall back on.
	 */
	static final Logger logger = LoggerFactory.getLogger(Lang.class);
	/**
	 * Built from the double 0.00, which is exact, so the value is zero with scale 0.
	 */
	public static final BigDecimal DEFAULT_BIG_DECIMAL = new BigDecimal(0.00);
	public static final Boolean DEFAULT_BOOLEAN = false;
	public static final Double DEFAULT_DOUBLE = Double.valueOf(0.00);
	public static final int DEFAULT_INT = 0;
	public static final Integer DEFAULT_INTEGER = Integer.valueOf(DEFAULT_INT);
	public static final long DEFAULT_LONG = 0;
	public static final Float DEFAULT_FLOAT = Float.valueOf(0.00f);
	public static final String DEFAULT_STRING = "";
	/**
	 * SimpleDateFormat patterns for the date helpers; the date-time one is also the last-resort
	 * pattern in date.format.
	 */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * One shared empty array handed out for every null input; it has no elements, so nothing can
	 * be written into it.
	 */
	public static final int[] DEFAULT_INT_ARRAY = new int[] {};
	/**
	 * Shared empty result that asDoubleArray returns for a null input.
	 */
	public static final double[] DEFAULT_DOUBLE_ARRAY = new double[] {};

	public static final class array {
		/**
		 * 字符数据转换成数值型数据
		 */
		public static int[] asIntArray(String[] strings) {
			return asIntArray(strings, DEFAULT_INT);
		}

		/**
		 * 字符数据转换成数值型数据
		 */
		public static int[] asIntArray(String[] strings, int defaultValue) {
			int[] result = null;
			if (strings == null) {
				result = DEFAULT_INT_ARRAY;
			} else {
				// The output has the input's length and each slot is parsed on its own by
				// string.asInt, so one bad entry only puts defaultValue in its slot, e.g.
				// {"1","x","-2"} with default 0 gives {1,0,-2}; a null element also yields
				// defaultValue.
				int len = strings.length;
				result = new int[len];
				for (int i = 0; i < len; i++) {
					result[i] = string.asInt(strings[i], defaultValue);
				}
			}
			return result;
		}

		/**
		 * 字符数据转换成数值型数据
		 */
		public static double[] asDoubleArray(String[] strings) {
			return asDoubleArray(strings, DEFAULT_DOUBLE);
		}

		/**
		 * 字符数据转换成数值型数据
		 */
		public static double[] asDoubleArray(String[] strings, double defaultValue) {
			double[] result = null;
			if (strings == null) {
				result = DEFAULT_DOUBLE_ARRAY;
			} else {
				int len = strings.length;
				result = new double[len];
				// Same per-element rule through string.asDouble: "1.5" becomes 1.5, while "1,5"
				// fails isNumber and becomes defaultValue.
				for (int i = 0; i < len; i++) {
					result[i] = string.asDouble(strings[i], defaultValue);
				}
			}
			return result;
		}

	}

	public static final class date {
		/** 获取当前日期及时间 */
		public static Date now() {
			Calendar c = Calendar.getInstance();
			return c.getTime();
		}

		/** 日期转成字符串 yyyy-MM-dd,如果日期为null,则返回""空字符串 */
		public static String date_string(Date date) {
			return date_string(date, DEFAULT_STRING);
		}

		/** 日期转成字符串 yyyy-MM-dd,defaultValue 作为备用格式传给 format */
		public static String date_string(Date date, String defaultValue) {
			// defaultValue is handed to format as the fallback pattern, not as a fallback result;
			// a null date still yields the empty string.
			return format(date, DEFAULT_DATE_FORMAT, defaultValue);
		}

		/** 日期转成字符串 yyyy-MM-dd HH:mm:ss,如果日期为null,则返回""空字符串 */
		public static String date_time_string(Date date) {
			return date_time_string(date, DEFAULT_STRING);
		}

		/** 日期转成字符串 yyyy-MM-dd HH:mm:ss,defaultValue 作为备用格式传给 format */
		public static String date_time_string(Date date, String defaultValue) {
			return format(date, DEFAULT_DATE_TIME_FORMAT,defaultValue);
		}

		/** 日期转成字符串 HH:mm:ss,如果日期为null,则返回""空字符串 */
		public static String time_string(Date date) {
			return time_string(date, DEFAULT_STRING);
		}

		/** 日期转成字符串 HH:mm:ss,defaultValue 作为备用格式传给 format */
		public static String time_string(Date date, String defaultValue) {
			return format(date, DEFAULT_TIME_FORMAT , defaultValue);
		}

		/** 日期转成字符串 format,如果转换错误,则返回format对应的字符串[format指定格式转换失败时则采用 yyyy-MM-dd HH:mm:ss 格式] */
		public static String format(Date date, String format) {
			return format(date, format, DEFAULT_DATE_TIME_FORMAT);
		}

		/** 日期转成字符串,如果转换错误,则返回 defaultFormat 指定格式的字符串 */
		public static String format(Date date, String format, String defaultFormat) {
			// Tries three patterns in turn: format, then defaultFormat, then the fixed date-time
			// pattern, moving on when SimpleDateFormat throws, e.g. for a pattern containing an
			// unknown letter. A new formatter is built per call because SimpleDateFormat keeps
			// mutable state.
			String s;
			// A null date returns the empty string before any pattern is checked.
			if (date == null) {
				s = DEFAULT_STRING;
			} else {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(format);
					s = formatter.format(date);
				} catch (Exception e) {
					try {
						SimpleDateFormat formatter = new SimpleDateFormat(defaultFormat);
						s = formatter.format(date);
					} catch (Exception e1) {
						SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
						s = formatter.format(date);
					}
				}
			}
			return s;
		}

		/** 用format格式将字符串转换成日期,如果转换错误,则返回null值 */
		public static Date parse(String in, String format) {
			Date date = null;
			// Null or blank text returns null without logging. Parsing is lenient and stops at the
			// end of a match, so "2020-13-01" rolls over to 1 Jan 2021, and "2020-01-05xyz" with
			// yyyy-MM-dd still gives 5 Jan 2020.
			if (in != null && in.trim().length() != 0) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(format);
					date = formatter.parse(in.trim());
				} catch (ParseException pe) {
					// 输入的日期格式与模式不匹配
					logger.warn("toDate(" + in + "," + format + "):ParseException-->" + pe.getMessage());
				}
			}
			return date;
		}

		/** 用yyyy-MM-dd格式将字符串转换成日期,如果转换错误,则返回null值 */
		public static Date parse_date(String in) {
			return parse(in, DEFAULT_DATE_FORMAT);
		}

		/** 用HH:mm:ss格式将字符串转换成日期,如果转换错误,则返回null值 */
		public static Date parse_time(String in) {
			// Only time fields are read, so the result falls on 1 Jan 1970 in the default time
			// zone.
			return parse(in, DEFAULT_TIME_FORMAT);
		}

		/** 用yyyy-MM-dd HH:mm:ss格式将字符串转换成日期,如果转换错误,则返回null值 */
		public static Date parse(String in) {
			return parse(in, DEFAULT_DATE_TIME_FORMAT);
		}

		/** 根据小时、分钟、秒创建时间值 */
		public static Date time(int hour, int min, int sec) {
			// Starts from the current instant, so the date is today and the milliseconds are those
			// of the call; Calendar is lenient, so time(25,0,0) lands on 01:00 tomorrow.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, min);
			c.set(Calendar.SECOND, sec);
			return c.getTime();
		}

		/** 将时间的小时、分钟、秒换算成当天的秒数 */
		public static long time_to_seconds(Date in) {
			Calendar c = Calendar.getInstance();
			c.setTime(in);
			long hour = c.get(Calendar.HOUR_OF_DAY);
			long min = c.get(Calendar.MINUTE);
			long sec = c.get(Calendar.SECOND);

			// e.g. 01:02:03 gives 3600 + 120 + 3 = 3723; the date and milliseconds are ignored, so
			// the range is 0 to 86399.
			return hour * 60 * 60 + 60 * min + sec;
		}

		/**
		 * 根据date日期得到指定日期当天的开始时间值（即00:00:00，如：1998-11-24 00:00:00）
		 */
		public static Date date_start(Date date) {
			// Keeps year, month and day in the default time zone and zeroes every smaller field,
			// milliseconds included, so any two instants of the same local day give equal results.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTime();
		}
	}

	/**
	 * 对象工厂,用于创建 Map/List
	 */
	public static final class factory {
		/** 创建Map对象 */
		public static <K, V> Map<K, V> map() {
			return new HashMap<K, V>();
		}

		/** 创建List对象,默认为 ArrayList类型 */
		public static <T> List<T> list() {
			return new ArrayList<T>();
		}

	}

	/** List集合辅助方法类 */
	public static final class list {
		/**
		 * 列表中是否存在value(按引用比较)
		 * 
		 * @param value
		 *            要比较的对象
		 */
		public static <T extends java.io.Serializable> boolean exists(List<T> items, T value) {
			// Compares with ==, so an equal but distinct object such as a second new String("a")
			// is not found, while a null value matches a null element.
			boolean found = false;
			for (T e : items) {
				if (value == e) {
					found = true;
					break;
				}
			}
			return found;
		}

		/**
		 * 列表中 是否有节点满足 compare 比较条件
		 */
		public static <T extends java.io.Serializable> boolean contain(List<T> items, T value, CompareListItem compare) {
			// Stops at the first item for which compare returns true; the result depends only on
			// compare.
			boolean found = false;
			for (T item : items) {
				if (compare.compare(item)) {
					found = true;
					break;
				}
			}
			return found;
		}

		/** 将非重复特性元素加入到 list列表中 */
		public static <T extends java.io.Serializable> void set(List<T> items, T value) {
			// The duplicate check is by reference through exists, so equal objects that are
			// different instances are both added, and each call scans the whole list.
			if (!exists(items, value)) {
				items.add(value);
			}
		}

		/**
		 * 用于比较列表节点的值
		 */
		public static interface CompareListItem {
			public abstract <T> boolean compare(T value);
		}

	}

	/** 对象类型辅助方法类 */
	public static final class object {
		public static final boolean in(Object v, Object[] array) {
			boolean found = false;
			// A null v or a null or empty array gives false; otherwise v.equals decides for each
			// element, so null elements are tolerated.
			if (v == null || array == null || array.length == 0)
				return found;
			for (Object o : array) {
				if (v.equals(o)) {
					found = true;
					break;
				}
			}
			return found;
		}
	}

	/** 字符串类型辅助方法类 */
	public static final class string {

		/** 根据数据库表列名称 取 Method Property 名称，如：user_code->userCode */
		public static final String asBeanProperty(String column_name) {
			// Splits on underscores, keeps the first part as is and upper-cases only the first
			// letter of each later non-empty part. So user_code gives userCode, user__code also
			// gives userCode, and USER_CODE gives USERCODE; String.split drops trailing empty
			// parts.
			String[] parts = column_name.split("_");
			StringBuilder strBuilder = new StringBuilder();
			String part;
			for (int i = 0; i < parts.length; i++) {
				part = parts[i];
				if (!"".equals(part) && i > 0) {
					part = part.substring(0, 1).toUpperCase() + part.substring(1);
				}
				strBuilder.append(part);
			}
			return strBuilder.toString();
		}

		/** 根据对象属性名称 取 Method Property Getter 名称，如：userCode->getUserCode */
		public static final String asGetMethod(String property_name) {
			// Only the first character is upper-cased; an empty name throws from substring.
			return "get" + property_name.substring(0, 1).toUpperCase() + property_name.substring(1);
		}

		/** 根据对象属性名称 取 Method Property Setter 名称，如：userCode->setUserCode */
		public static final String asSetMethod(String property_name) {
			return "set" + property_name.substring(0, 1).toUpperCase() + property_name.substring(1);
		}

		/** 根据对象属性名称 取 数据库表列名称，如：userCode-user_code */
		public static final String asTableColumn(String property_name) {
			char[] chars = property_name.toCharArray();
			StringBuilder strBuilder = new StringBuilder();
			char ch;
			// Each ASCII capital gets an underscore before it and is lowered, e.g. userCode gives
			// user_code; a leading capital also gets one, so UserCode gives _user_code, and userID
			// gives user_i_d.
			for (int i = 0; i < chars.length; i++) {
				ch = chars[i];
				if (ch >= 'A' && ch <= 'Z') {
					strBuilder.append("_");
				}
				ch = Character.toLowerCase(ch);
				strBuilder.append(ch);
			}
			return strBuilder.toString();
		}

		/** 如果 String 值为null或空字符串"",返回true */
		public static boolean isEmpty(String v) {
			// Whitespace-only text also counts as empty because of trim.
			return (v == null || v.trim().length() == 0);
		}

		/** 如果 String 值不为null或空字符串"",返回true */
		public static boolean isNotEmpty(String v) {
			return !isEmpty(v);
		}

		public static int asInt(String v) {
			return asInt(v, DEFAULT_INT);
		}

		/**
		 * string 转换 int,如果不满足条件使用默认值返回。整型值
		 * 
		 */
		public static int asInt(String v, int defaultValue) {
			// The Integer overload returns the given non-null default on failure, so unboxing its
			// result cannot meet null here.
			return asInt(v, Integer.valueOf(defaultValue));
		}

		/**
		 * string 转换 int,如果不满足条件使用默认值返回。整型值
		 * 
		 */
		public static Integer asInt(String v, Integer defaultValue) {
			// Three gates apply in order: non-blank text, then isNumber, then the constructor.
			// isNumber accepts fractions and any length, so "1.5" and "99999999999" reach new
			// Integer, which throws; the exception is swallowed and defaultValue is returned.
			// Surrounding spaces make isNumber false, so " 7" also yields defaultValue.
			if (v != null && v.trim().length() != 0) {
				if (isNumber(v)) {
					try {
						defaultValue = new Integer(v);
					} catch (Exception e) {
					}
				}
			}
			return defaultValue;
		}

		public static long asLong(String v) {
			return asLong(v, DEFAULT_LONG);
		}

		/**
		 * string 转换 long,注意：如果不满足条件使用默认值返回。整型值
		 * 
		 */
		public static long asLong(String v, long defaultValue) {
			// The boxed overload gets a non-null default here, so result is never null on this
			// path.
			Long result = asLong(v, Long.valueOf(defaultValue));
			if (result != null) {
				defaultValue = result.longValue();
			}
			return defaultValue;
		}

		/**
		 * string 转换 long 注意：如果不满足条件使用默认值返回。整型值
		 */
		public static Long asLong(String v, Long defaultValue) {
			// Same gates as asInt; text with a fraction such as "3.0" fails new Long and falls
			// back to defaultValue.
			if (v != null && v.trim().length() != 0) {
				if (isNumber(v)) {
					try {
						defaultValue = new Long(v);
					} catch (Exception e) {
					}
				}
			}
			return defaultValue;
		}

		public static String asString(String v) {
			return asString(v, DEFAULT_STRING);
		}

		/** 将v返回,如果发现v为null时,则返回default值 */
		public static String asString(String v, String defaultValue) {
			// Only null is replaced; empty or blank text is returned unchanged.
			return (v != null) ? v : defaultValue;
		}

		/**
		 * @deprecated string 转换 int,如果不满足条件使用默认值返回。整型值
		 */
		@Deprecated
		public static Integer toInteger(String v, int defaultValue) {
			// Unlike asInt, the text is trimmed before Integer.parseInt, but isNumber still sees
			// the untrimmed value, so padded text still yields defaultValue.
			Integer i;
			if (v == null) {
				i = defaultValue;
			} else if (!isNumber(v)) {
				i = defaultValue;
			} else {
				try {
					i = Integer.parseInt(v.trim());
				} catch (Exception e) {
					i = defaultValue;
				}
			}
			return i;
		}

		/** string 转换 BigDecimal,如果不满足条件使用默认值返回 */
		public static BigDecimal asBigDecimal(String v) {
			return asBigDecimal(v, DEFAULT_BIG_DECIMAL);
		}

		/** string 转换 BigDecimal,如果不满足条件使用默认值返回 */
		public static BigDecimal asBigDecimal(String v, double defaultValue) {
			// new BigDecimal(double) keeps the exact binary value, so a default of 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625.
			BigDecimal def = new BigDecimal(defaultValue);
			BigDecimal result = asBigDecimal(v, def);
			if (result != null) {
				def = result;
			}
			return def;
		}

		/** string 转换 BigDecimal,注意：如果不满足条件使用默认值返回 */
		public static BigDecimal asBigDecimal(String v, BigDecimal defaultValue) {
			if (v != null && v.trim().length() != 0) {
				if (isNumber(v)) {
					try {
						// new BigDecimal(String) keeps the written scale, so "1.50" gives 1.50
						// with scale 2.
						defaultValue = new BigDecimal(v);
					} catch (Exception e) {
					}
				}
			}
			return defaultValue;
		}

		/**
		 * @deprecated string 转换 BigDecimal,如果不满足条件使用默认值返回
		 */
		@Deprecated
		public static BigDecimal toBigDecimal(String v, double defaultValue) {
			return asBigDecimal(v, defaultValue);
		}

		public static double asDouble(String v) {
			return asDouble(v, DEFAULT_DOUBLE);
		}

		/**
		 * string 转换 double,invoice_amount->double,如果不满足条件使用默认值返回 double
		 */
		public static double asDouble(String v, double defaultValue) {
			return asDouble(v, Double.valueOf(defaultValue));
		}

		/**
		 * string 转换 double,invoice_amount->double,如果不满足条件使用默认值返回 double
		 */
		public static Double asDouble(String v, Double defaultValue) {
			// isNumber has no length limit, so a digit string beyond double range parses without
			// exception to Infinity rather than falling back to defaultValue.
			if (v != null && v.trim().length() != 0) {
				if (isNumber(v)) {
					try {
						defaultValue = new Double(v);
					} catch (Exception e) {
					}
				}
			}
			return defaultValue;
		}

		public static float asFloat(String v) {
			return asFloat(v, DEFAULT_FLOAT);
		}

		/** string 转换 float,invoice_amount->float,注意：如果不满足条件使用默认值返回 float */
		public static float asFloat(String v, float defaultValue) {
			Float result = asFloat(v, Float.valueOf(defaultValue));
			if (result != null) {
				defaultValue = result.floatValue();
			}
			return defaultValue;
		}

		/**
		 * string 转换 float,invoice_amount->Float,如果不满足条件使用默认值返回 Float
		 * 
		 */
		public static Float asFloat(String v, Float defaultValue) {
			// Digits beyond float precision are rounded, e.g. "16777217" gives 16777216.
			if (v != null && v.trim().length() != 0) {
				if (isNumber(v)) {
					try {
						defaultValue = new Float(v);
					} catch (Exception e) {
					}
				}
			}
			return defaultValue;
		}

		public static boolean asBoolean(String v) {
			return asBoolean(v, DEFAULT_BOOLEAN);
		}

		/** string 转换 boolean值,如果不满足条件使用默认值返回 boolean 值 */
		public static boolean asBoolean(String v, boolean defaultValue) {
			Boolean result = asBoolean(v, Boolean.valueOf(defaultValue));
			if (result != null) {
				defaultValue = result.booleanValue();
			}
			return defaultValue;
		}

		/** string 转换 boolean值,如果不满足条件使用默认值返回 Boolean值 */
		public static Boolean asBoolean(String v, Boolean defaultValue) {
			// Matching is case-insensitive on the trimmed text, with the true list checked before
			// the false list. Text in neither list, such as "maybe" or blank, keeps defaultValue,
			// and so does null.
			if (v != null) {
				String[] arrayTrue = { "true", "1", "yes", "y", "t" };
				String[] arrayFalse = { "false", "0", "no", "n", "f" };
				int i;
				for (i = 0; i < arrayTrue.length; i++) {
					if (arrayTrue[i].equalsIgnoreCase(v.trim())) {
						defaultValue = true;
						break;
					}
				}
				for (i = 0; i < arrayFalse.length; i++) {
					if (arrayFalse[i].equalsIgnoreCase(v.trim())) {
						defaultValue = false;
						break;
					}
				}
			}
			return defaultValue;
		}

		/**
		 * @deprecated string 转换 double,如果不满足条件使用默认值返回 double
		 */
		@Deprecated
		public static Double toDouble(String v, double defaultValue) {
			Double d;
			if (v == null) {
				d = defaultValue;
			} else if (!isNumber(v)) {
				d = defaultValue;
			} else {
				try {
					d = Double.parseDouble(v.trim());
				} catch (Exception e) {
					d = defaultValue;
				}
			}
			return d;
		}

		/**
		 * 判断字符串是否是数值 10进制包括正负整数，小数，0前缀整数，0开始的字符串是字符串型整数;<br/>
		 * 2/8/16进制暂不测试有效性;<br/>
		 */
		public static boolean isNumber(String v) {
			// Strips one leading minus, then accepts digits with no leading zero except a lone 0,
			// optionally followed by a dot and at least one digit. So "0", "12", "-0.5" and "3.14"
			// pass, while "007", ".5", "5.", "+1", "1e3", "--1" and " 1" fail; the length is not
			// limited.
			String reg = "^(0|[1-9]\\d*)$|^(0|[1-9]\\d*)\\.(\\d+)$";
			return (isEmpty(v)) ? false : (v.startsWith("-") ? v.substring(1).matches(reg) : v.matches(reg));
		}

		/**
		 * bytes 转 字符串
		 *
		 * @param bytes
		 *            字节
		 * @param charset
		 *            字符集
		 * @return 字符串
		 */
		public static String convert(byte[] bytes, String charset) {
			String s;
			// Null or zero-length bytes give the empty string without looking at charset.
			if (bytes == null || bytes.length == 0) {
				s = DEFAULT_STRING;
			} else {
				try {
					s = new String(bytes, charset);
				} catch (java.io.UnsupportedEncodingException e) {
					s = new String(bytes); // 如果不支持 charset 字符集，则使用系统的默认字符集
					logger.warn("convert to charset " + charset + " UnsupportedEncodingException", e);
				}
			}
			return s;
		}

		/**
		 * 字符串 转 bytes
		 */
		public static byte[] bytes(String string, String charset) {
			byte[] bytes;
			// A new empty array is returned here rather than a shared constant, so callers may
			// keep it.
			if (string == null || string.length() == 0) {
				bytes = new byte[] {};
			} else {
				try {
					bytes = string.getBytes(charset);
				} catch (java.io.UnsupportedEncodingException e) {
					bytes = string.getBytes(); // 如果不支持 charset 字符集，则使用系统的默认字符集
					logger.warn("Using charset " + charset + " to get bytes. UnsupportedEncodingException,Use default charset instead.", e);
				}
			}
			return bytes;
		}
	}
}
