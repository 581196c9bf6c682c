package cn.com.peltetix.htapad.config;

public class ImageDisplayConfig {
	/**
	 * Whether the lists' image loading pauses while a list scrolls, or flings: never.
	 */
	public final static boolean pauseOnScroll() {
		return false; 
	}

	public static boolean pauseOnFling() {
		return false;
	}
}
