/*
 * Keeps the name and scope of an ISessionBean in plain fields that start as null.
 */
package it.misator.we.session;

/**
 * Oggetto generico per i dati di sessione
 * 
 */
public class SessionBean implements ISessionBean
{
	private String	sessionBeanName = null;
	/**
	 * Public, so it can be written directly as well as through setBeanScope.
	 */
	public String	scope = null;
	
	public String getSessionBeanName()
	{
		return this.sessionBeanName;
	}

	public void setSessionBeanName(String nome)
	{
		this.sessionBeanName = nome;
	}

	
	public String getBeanScope() {
		return this.scope;
	}

	public void setBeanScope(String scope) {
		
		this.scope=scope;
	}
}
