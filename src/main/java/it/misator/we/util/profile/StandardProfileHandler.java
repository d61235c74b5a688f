/*
 * Gives the same session-backed profile storage and checks as the basic handler, but under the
 * attribute named by KEY. A profile set through one handler is therefore not seen by the other.
 */
package it.misator.we.util.profile;

import javax.servlet.http.HttpServletRequest;

public class StandardProfileHandler implements IProfileHandler {

	public static final String KEY = "amweb_profile_STANDARD";
	
	public void setUserProfile(HttpServletRequest request, IProfile profile) {
		request.getSession().setAttribute ( StandardProfileHandler.KEY, profile );
	}

	public IProfile getUserProfile(HttpServletRequest request) {
		return (IProfile)request.getSession().getAttribute(StandardProfileHandler.KEY);
	}
	
	public void removeUserProfile(HttpServletRequest request) {
		request.getSession().removeAttribute(StandardProfileHandler.KEY);
	}

	/**
	 * Without a stored profile, the rule and role checks return false rather than failing.
	 */
	public boolean hasUserRule(HttpServletRequest request, String rule) {
		boolean returnValue = false;
		IProfile profile = getUserProfile(request);
		if(profile!=null) returnValue = profile.hasUserRule(rule);
		return returnValue;
	}

	public boolean hasUserRole(HttpServletRequest request, String role) {
		boolean returnValue = false;
		IProfile profile = getUserProfile(request);
		if(profile!=null) returnValue = profile.hasUserRole(role);
		return returnValue;
	}

	/**
	 * A user counts as logged in exactly when a profile is stored in the session.
	 */
	public boolean isUserLogged(HttpServletRequest request) {
		IProfile profile = this.getUserProfile(request);
		return (profile!=null);
	}


}
