/*
 * Keeps the user's IProfile in the HTTP session under the "amweb_profile" attribute and answers
 * login, role and rule checks by reading it back. getSession() creates a session if none exists,
 * so even a read starts one.
 */
package it.misator.we.util.profile;

import javax.servlet.http.HttpServletRequest;

public class BasicProfileHandler implements IProfileHandler {

	public void setUserProfile(HttpServletRequest request, IProfile profile) {
		request.getSession().setAttribute ( "amweb_profile", profile );
	}

	public IProfile getUserProfile(HttpServletRequest request) {
		return (IProfile)request.getSession().getAttribute("amweb_profile");
	}
	
	public void removeUserProfile(HttpServletRequest request) {
		request.getSession().removeAttribute("amweb_profile");
	}

	/**
	 * Returns false when no profile is stored in the session, otherwise defers to the profile's
	 * own check.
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

	public boolean isUserLogged(HttpServletRequest request) {
		IProfile profile = this.getUserProfile(request);
		return (profile!=null);
	}

}
