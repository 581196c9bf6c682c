package cn.com.peltetix.htapad.config;

public class ImageDisplayConfig {
	/**
	 * Both flags are fixed at false; no setting can change them at runtime.
	 */
	public final static boolean pauseOnScroll() {
		return false; 
	}

	public static boolean pauseOnFling() {
		return false;
	}
}
