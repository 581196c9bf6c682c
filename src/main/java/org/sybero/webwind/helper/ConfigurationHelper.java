/*
 * Wraps a Properties object loaded from a classpath resource and answers string lookups with
 * defaults. Calling load again adds keys to the same object, but a failed fallback swaps in an
 * empty one.
 */
package org.sybero.webwind.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationHelper {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private Properties props = new Properties();
	
	public ConfigurationHelper(String file) {
		load(file);
	}
	
	/**
	 * The given object is kept as is, so later changes to it show through getValue; null becomes
	 * an empty set.
	 */
	public ConfigurationHelper(Properties props) {
		this.props = props;
		if (this.props == null) {
			this.props = new Properties();
		}
	}
	
	/**
	 * Loads the properties file from the class resources, falling back to the context class loader.
	 */
	public void load(String properties_file) {
		InputStream in = null;
		try {
			in = ConfigurationHelper.class.getResourceAsStream(properties_file);
			// A missing resource gives a null stream, so props.load throws and control passes to
			// the context class loader fallback below.
			props.load(in);
			in.close();
			in = null;
		} catch (Exception ex) {
			try {
				in = ResourcesHelper.getResourceAsStream(Thread.currentThread().getContextClassLoader(),
						properties_file);
				props.load(in);
				in.close();
				in = null;
			} catch (IOException e) {
				logger.warn("Could not find config file [" + properties_file + "] in the classpath");
				// Only an IOException lands here; any keys loaded earlier are dropped and lookups
				// then return their defaults.
				props = new Properties();
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
			if (props == null) {
				props = new Properties();
			}
		}
	}
	
	public String getValue(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}
	
	/**
	 * @return Returns the props.
	 */
	public Properties getProperties() {
		return props;
	}
}
