/*
 * Supplies Jawr's configuration from WEB-INF/wini/jawr.properties, located through the dirRoot
 * setting. getConfigProperties() builds that path, stores it in configLocation and loads the file.
 * configChanged() then rereads the stored location and compares the properties' hash with the last
 * recorded one. A missing or unreadable file prints a stack trace and yields empty properties
 * rather than an error.
 */
package it.misator.we.util.jawr;

import it.misator.utils.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import net.jawr.web.resource.bundle.factory.util.ConfigPropertiesSource;

public class ConfigPropertiesSourceImplementation implements ConfigPropertiesSource {

	private static final String JAWR_PROPERTIES = "jawr.properties";

	private String	configLocation;

	/**
	 * Hash of the last loaded properties; 0 means none recorded yet.
	 */
	protected int propsHashCode;

	protected static final String	FILE_PREFIX	= "file:";

	@Override
	public boolean configChanged() {
		// Reports true once per change: after an edit the new hash differs, it is stored, and the
		// next call returns false until the file changes again.
		int currentConfigHash = getConfigProperties(configLocation).hashCode();
		boolean configChanged = propsHashCode != currentConfigHash;
		propsHashCode = currentConfigHash;
		return configChanged;
	}

	/**
	 * Set the configuration location.
	 * 
	 * @param configLocation
	 *            Configuration location.
	 */
	public void setConfigLocation(String configLocation) {
		this.configLocation = configLocation;
	}

	/**
	 * Return config properties.
	 * 
	 * @return configp roperties.
	 */
	public Properties getConfigProperties() {
		// dirRoot already ends in "/" (set by InitSettings), so "/srv/app/" gives
		// "/srv/app/WEB-INF/wini/jawr.properties".
		setConfigLocation(new StringBuilder().append(
				Settings.get("dirRoot")).append("WEB-INF/wini/").append(
				JAWR_PROPERTIES).toString());

		Properties properties = getConfigProperties(configLocation);

		if (0 == propsHashCode) {
			propsHashCode = properties.hashCode();
		}
		return properties;
	}

	/**
	 * Return configuration properties.
	 * 
	 * @param configLocation
	 *            Configuration location.
	 * 
	 * @return Configuration properties.
	 */
	public Properties getConfigProperties(String configLocation) {
		Properties properties = new Properties();

		FileInputStream fis = null;
		try {
			String filename = configLocation;
			// Accepts URL-like locations: "file:/x/jawr.properties" is opened as
			// "/x/jawr.properties".
			if (filename.startsWith(FILE_PREFIX)) {
				filename = filename.substring(FILE_PREFIX.length());
			}

			fis = new FileInputStream(new File(filename));
			properties.load(fis);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				fis = null;
			}
		}
		return properties;
	}

}
