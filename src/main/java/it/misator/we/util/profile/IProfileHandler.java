/*
 * Stores, fetches and removes a user's IProfile for a request, and answers login, role and rule
 * checks against that stored profile.
 */
package it.misator.we.util.profile;

import javax.servlet.http.HttpServletRequest;

public interface IProfileHandler {
	
	public void setUserProfile(HttpServletRequest request, IProfile profile);
	public IProfile getUserProfile(HttpServletRequest request);
	public void removeUserProfile(HttpServletRequest request);

	public boolean hasUserRule(HttpServletRequest request, String rule);
	public boolean hasUserRole(HttpServletRequest request, String role);
	public boolean isUserLogged(HttpServletRequest request);


}
