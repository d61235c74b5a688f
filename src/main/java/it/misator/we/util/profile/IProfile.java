/*
 * A Principal that also reports whether the user holds given rules or roles.
 */
package it.misator.we.util.profile;

import java.security.Principal;

public interface IProfile extends Principal {
	
	public boolean hasUserRule(String rule);
	public boolean hasUserRole(String role);

}
