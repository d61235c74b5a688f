/*
 * Serializable session data that carries a bean name and a scope string.
 */
package it.misator.we.session;

import java.io.Serializable;

public interface ISessionBean extends Serializable
{

	String getSessionBeanName();

	void setSessionBeanName(String nome);

	String getBeanScope();

	void setBeanScope(String scope);
	
}
