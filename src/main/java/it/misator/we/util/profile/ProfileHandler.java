/*
 * Lazily builds and caches one IProfileHandler per name. It reads the class name from the setting
 * "main.profileHandler.<name>" and instantiates it by reflection. The static getProfiler methods
 * go through a single shared instance, and the variants without a name use "basic".
 */
package it.misator.we.util.profile;

import it.misator.utils.Settings;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfileHandler {

	private static ProfileHandler instance = null;
	private HashMap<String, IProfileHandler> profilers = null;

	public ProfileHandler() {
		profilers = new HashMap<String,IProfileHandler>();
	}

	public static synchronized ProfileHandler getInstance() {
		if (instance==null) {
			instance = new ProfileHandler();
		}
		return instance;
	}

	public IProfileHandler getProfileHandler() {
		return getProfileHandler("basic");
	}

	public synchronized IProfileHandler getProfileHandler(String profiler) {

		if (profilers==null) profilers = new HashMap<String,IProfileHandler>();
		// A blank setting, a failed instantiation or a failed cast caches nothing, so the method
		// returns null and retries the lookup on the next call.
		if (!profilers.containsKey(profiler)) {
			final String className = Settings.get("main.profileHandler." + profiler);
			if (StringUtils.isNotBlank(className)) {
				try {
					IProfileHandler profileHandler = (IProfileHandler) Class.forName(className).newInstance();
					profilers.put(profiler,profileHandler);
				} catch (Exception e) {
					getLogger().error("Impossibile istanziare il profilatore: "+profiler);
				}
			}
		}
		return profilers.get(profiler);
	}

	public static IProfileHandler getProfiler(String profiler) {
		return ProfileHandler.getInstance().getProfileHandler(profiler);
	}

	public static IProfileHandler getProfiler() {
		return ProfileHandler.getInstance().getProfileHandler("basic");
	}



	private Log getLogger() {
		return LogFactory.getLog(this.getClass().getName());
	}


}
