package it.misator.we.bean;

import it.misator.we.util.error.ZoneErrorMessageList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Serializable, so implementations keep only rule data in serialized state. Bean marks its handler
 * and DataSift transient.
 */
public interface IBean extends Serializable {

	/**
	 * @return Map
	 */
	public Map getBeanRules();

	/**
	 * @param beanRules
	 */
	public void setBeanRules(Map<String, List<HashMap<String, Object>>> beanRules);
	
	/**
	 * @return String
	 */
	public String getBeanKey();

	/**
	 * @param beanKey
	 */
	public void setBeanKey(String beanKey);
	
	/**
	 * @return String
	 */
	public String getBeanScope();

	/**
	 * @param beanScope
	 */
	public void setBeanScope(String beanScope);
	
	/**
	 * @param resolver 
	 * @param request 
	 * @param selector 
	 * @return ZoneErrorMessageList
	 */
	public ZoneErrorMessageList validate(String resolver, HttpServletRequest request, String selector);
}
