/*
 * Locates the web application's WEB-INF directory on disk through the class loader, and from it
 * derives the web root, the classes directory and the folder holding a given web file.
 * getWebInfDir asks for every classpath entry that contains this package's directory and cuts the
 * first path containing /WEB-INF/ down to that directory. Every other getter calls it again, since
 * nothing is cached, and returns null when it finds nothing.
 */
package org.sybero.webwind.lang;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebApp {
	/**
	 * Logger.
	 */
	static final Logger logger = LoggerFactory.getLogger(WebApp.class);

	static final String PROTOCOL_FILE = "file";
	static final String PREFIX_FILE = PROTOCOL_FILE.concat(":");
	static final String PROTOCOL_JAR = "jar";
	static final String CLASS_FILE = ".class";
	/**
	 * The package as a resource path, found inside WEB-INF/classes or inside a jar under
	 * WEB-INF/lib.
	 */
	static final String RESOURCE_PACKAGE = WebApp.class.getPackage().getName().replace('.', '/');
	static final String WEB_INF_CLASSES = "WEB-INF/classes/";

	static final String WEB_INF_LIB = "WEB-INF/lib/";

	static final String JAR_URL_SEPARATOR = "!/";

	public static String getWebInfDir() {
		String path;
		Enumeration<URL> resources;
		try {
			// An IOException from the class loader is rethrown unchecked rather than turned into
			// null.
			resources = WebApp.class.getClassLoader().getResources(RESOURCE_PACKAGE);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		while (resources.hasMoreElements()) {
			final URL url = resources.nextElement();
			path = URI.create(url.getFile()).getPath();
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("SearchPackage=[%s] CurrentPath=[%s]", RESOURCE_PACKAGE, path));
			}
			final int pos = path.indexOf("/WEB-INF/");
			// Entries outside a WEB-INF tree are skipped; if none qualifies the loop ends and null
			// is returned.
			if (pos == -1)
				continue;
			// e.g. "file:/app/WEB-INF/lib/x.jar!/org/sybero/webwind/lang" -> "/app/WEB-INF/lib/x.jar!/..."
			// -> "/app/WEB-INF". URI.getPath decodes, so "%20" is a space again.
			path = path.substring(0, pos);
			path = String.format("%s%s", path, "/WEB-INF");
			// Jar URLs keep a file: scheme inside their path and directory URLs don't, so the
			// prefix is stripped only when present.
			if (path.startsWith(PREFIX_FILE)) {
				path = path.substring(PREFIX_FILE.length());
			}
			// Windows 下把 "/C:/..." 转成 "C:\..."
			if (Os.isMsWin() && path.startsWith("/")) {
				path = path.replace('/', '\\');
				// After the swap "/C:/app/WEB-INF" reads "\C:\app\WEB-INF"; a colon at index 2
				// marks a drive letter, so the leading backslash is dropped to give
				// "C:\app\WEB-INF".
				if (path.charAt(2) == ':') {
					path = path.substring(1);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("WEB-INF=%s", path));
			}
			return path;
		}
		return null;
	}

	public static final String getWebRootDir() {
		String root = getWebInfDir();
		String suffix = File.separatorChar + "WEB-INF";
		// The suffix uses the platform separator, matching the backslashes produced on Windows;
		// "/app/WEB-INF" becomes "/app".
		if (root != null && root.endsWith(suffix)) {
			root = root.substring(0, root.length() - suffix.length());
		}
		return root;
	}

	public static final String getWebRootClassPathDir() {
		String web_inf = getWebInfDir();
		if (web_inf != null) {
			String classesDir = web_inf + File.separator + "classes";
			File d = new File(classesDir);
			if (d.exists() && d.isDirectory()) {
				return d.getAbsolutePath();
			}
		}
		return null;
	}

	public static final String getWebFileDir(String dir) {
		String root = getWebRootDir();
		if (root != null) {
			String d = dir;
			if (Os.isMsWin() && d.indexOf('/') != -1)
				d = d.replace('/', '\\');
			// dir is appended as is, so it must start with a separator: root "/app" with
			// "/css/x/load.gif" gives "/app/css/x/load.gif". For an existing file its parent
			// "/app/css/x" is returned, and a missing path gives null.
			String findDir = root + d;
			File f = new File(findDir);
			if (f.exists()) {
				return f.isDirectory() ? f.getAbsolutePath() : f.getParentFile().getAbsolutePath();
			}
		}
		return null;
	}

	public static void main(String[] args) {
		System.out.println("WEB-INF=" + getWebInfDir() + ";ROOT=" + getWebRootDir() + ";" + getWebFileDir("/css/flexigrid/images/load.gif"));
	}

}
