// Stand-in for the maker's it.misator.utils library (not served by any registry),
// written from the callers of it.misator.we.
package it.misator.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application-wide settings held in a single Properties instance.
 */
public class Settings {

	private static final Settings INSTANCE = new Settings();

	private final Properties properties = new Properties();

	private Settings() {
	}

	public static Settings getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the properties file at path and adds its entries, replacing keys already present.
	 * Nothing is changed when the file cannot be read.
	 */
	public void load(String path) throws IOException {
		if (path == null) {
			throw new IOException("Settings file path is null");
		}
		Properties loaded = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			loaded.load(in);
		} finally {
			in.close();
		}
		properties.putAll(loaded);
	}

	/**
	 * Sets key to value; a null value removes the key.
	 */
	public void setSetting(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	/**
	 * The value for key, or null when key is null or absent.
	 */
	public static String get(String key) {
		if (key == null) {
			return null;
		}
		return INSTANCE.properties.getProperty(key);
	}
}
