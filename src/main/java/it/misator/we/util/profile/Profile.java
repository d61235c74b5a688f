package it.misator.we.util.profile;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Rules, roles and profile values live in three separate maps. The user name is just the USERNAME
 * entry of the profile map, so replacing that map through setProfile also changes getName.
 */
public class Profile implements IProfile, Serializable {

	public static final String USERNAME = "USERNAME";
	private HashMap<String, Object> regole= new HashMap<String, Object>();
	private HashMap<String, Object> ruoli= new HashMap<String, Object>();
	private HashMap<String, Object> profile = new HashMap<String, Object>();

	public Profile() {
		this("");
	}
	public Profile (String name) {
		setName(name);
	}


	/**
	 * @return hash degli elementi del profilo
	 */
	public HashMap<String, Object> getProfile() {
		return profile;
	}

	/**
	 * @param profile hash degli elementi del profilo
	 */
	public void setProfile(HashMap<String, Object> profile) {
		this.profile = profile;
	}

	/**
	 * Associa un elemento al profilo dell'utente
	 * @param key chiave dell'elemento	 
	 * @param value oggetto da associare
	 */
	public void setProfileValue(String key, Object value) {
		// Recreates the map if setProfile was given null, so setting a value still works.
		if (profile==null) profile = new HashMap<String, Object>();
		profile.put(key, value);
	}

	/**
	 * @param key chiave dell'elemento	 
	 * @return elemento del profilo cercato, null qualora non esistesse
	 */
	public Object getProfileValue(String key) {
		Object value = null;
		if (profile!=null) {
			value = profile.get(key);
		}
		return value;
	}

	/**
	 * @param key chiave dell'elemento	 
	 * @return elemento del profilo cercato sotto forma di stringa con un toString(). Restituisce stringa vuota qualora non esistesse.
	 */
	public String getProfileStringValue(String key) {
		String out = "";
		Object value = getProfileValue(key);
		if (value!=null) {
			out = value.toString();
		}
		return out;
	}




	/* (non-Javadoc)
	 * @see it.misator.we.util.profile.IProfile#getName()
	 */
	public String getName() {
		return getProfileStringValue(Profile.USERNAME);
	}



	/**
	 * Setta il nome del profilo
	 * @param name nome
	 */
	public void setName(String name) {
		setProfileValue(Profile.USERNAME, name);
	}


	public boolean hasUserRole(String role) {
		// A role counts only when its key maps to a non-null value. A key stored with a null value
		// reads as absent.
		return ruoli.get (role) != null;
	}

	public void setRuoli(HashMap<String, Object> ruoli) {
		this.ruoli= ruoli;
	}

	public HashMap<String, Object> getRuoli() {
		return ruoli;
	}


	public boolean hasUserRule(String rule) {
		// Same rule as hasUserRole: only a non-null value grants the rule.
		return regole.get(rule) != null;
	}

	public HashMap<String, Object> getRegole() {
		return regole;
	}


	public void setRegole(HashMap<String, Object> regole) {
		this.regole = regole;
	}


}
