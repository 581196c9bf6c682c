package org.sybero.webwind.lang;

/**
 * The operating system the code runs on.
 */
public class Os {

	/** True on Microsoft Windows, whose os.name starts with "Windows". */
	public static boolean isMsWin() {
		String name = System.getProperty("os.name");
		return name != null && name.startsWith("Windows");
	}
}
