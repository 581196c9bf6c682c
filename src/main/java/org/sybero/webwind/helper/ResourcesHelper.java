package org.sybero.webwind.helper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens class path resources through a given class loader.
 */
public class ResourcesHelper {

	/**
	 * Class loaders take names without a leading "/", so one is dropped. A null loader means this
	 * class's own loader. A resource that is not there throws FileNotFoundException.
	 */
	public static InputStream getResourceAsStream(ClassLoader loader, String resource) throws IOException {
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		ClassLoader cl = loader != null ? loader : ResourcesHelper.class.getClassLoader();
		InputStream in = cl.getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException("resource " + resource + " not found");
		}
		return in;
	}
}
