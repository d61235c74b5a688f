package it.misator.we.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder idiom: the JVM builds the instance once, on the first getInstance call.
 */
public class SessionSingleton {

	private static class SessionInstance
	{

		private static final SessionSingleton INSTANCE =  new SessionSingleton();
	}

	public static SessionSingleton getInstance(){
		return SessionInstance.INSTANCE;
	}

	private SessionSingleton(){
		sessionIds = new HashMap<String, String>();
	}

	
	/**
	 * Mappa contenente le sessionId della session
	 */
	private Map<String,String> sessionIds = null;
	
	/**
	 * Ritorna la sessionId se era già presente, null altrimenti
	 */
	public String getSessionId(String domain){
		return sessionIds.get(domain);		
	}
	
	/**
	 * Metodo da usare per impostare le session
	 */
	public void setSessionId(String domain,String sessionId){
		this.sessionIds.put(domain, sessionId);
	}
	
	
}
