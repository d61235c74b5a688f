/*
 * Points Jawr at one extra properties file, jawr.properties in the configured conf directory.
 */
package it.misator.we.util;

import it.misator.utils.Settings;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.ServletContext;

import net.jawr.web.resource.bundle.factory.util.MultipleFileConfigSource;

public class JawrPropertiesReader extends MultipleFileConfigSource
{
	// static
	private static final String	JAWR_PREFIX				= "file:";
	private static final String	JAWR_PROPERTY_NAME		= "jawr.properties";
	// override
	protected void initAdditionalPropertyBaseNames(ServletContext context)
	{
		// Replaces the list with one entry, e.g. "file:/etc/app/jawr.properties" for conf
		// directory "/etc/app".
		propertyBaseNames = new ArrayList();
		propertyBaseNames.add(JAWR_PREFIX + Settings.get("directory.conf") + File.separator + JAWR_PROPERTY_NAME);
	}
}
