package cn.com.peltetix.htapad.utils;

import android.content.res.Resources;

/** Reads string resources, formatting those that take arguments. */
public class ResourceStringHelper {

	private final Resources resources;

	public ResourceStringHelper(Resources resources) {
		this.resources = resources;
	}

	public String getString(int resId) {
		return resources.getString(resId);
	}

	/** The string resId with its format specifiers filled from args. */
	public String format(int resId, Object... args) {
		return resources.getString(resId, args);
	}
}
