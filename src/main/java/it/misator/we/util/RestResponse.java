package it.misator.we.util;

import it.misator.utils.Converter;
import it.misator.utils.ExtendedMap;
import it.misator.we.util.error.ErrorMessage;
import it.misator.we.util.error.ZoneErrorMessageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONValue;

public class RestResponse
{
	//chiavi default pe messaggi
	public static final String KEY_MSGS_MESSAGE = "messages";
	public static final String KEY_MSGS_ERROR = "errors";
	public static final String KEY_MSGS_GLOBAL = "globals";
	public static final String KEY_MSGS_INFO = "infos";
	public static final String KEY_MSGS_WARNING = "warnings";
	public static final String KEY_MSGS_SUCCESS = "successes";
	public static final String KEY_MSGS_VALIDATION = "validations";

	public static final String KEY_DEFAULT_RESULT = "result";

	/**
	 * Lista delle chiavi legate ai gruppi di messaggi. Queste chiavi non devono comparire nella lista dei risultati
	 */
	private List<String> groupKeys = null;

	/**
	 * Mappa dei gruppi di messaggi di errore.
	 */
	private Map<String, ZoneErrorMessageList> groups = null;

	/**
	 * I risultati della chiamata al webservice.
	 */
	protected Map<String, Object> results = null;
	
	/**
	 * Oggetto di tipo mappa per termporanea della response 
	 */
	private Map<String, Object> internalMap = null;



	public RestResponse()
	{
		initialize();
	}

	public RestResponse(String json)
	{
		read(json);
	}

	public RestResponse(Map<String, Object> json)
	{
		load(json);
	}

	public RestResponse(RestResponse response)
	{
		copy(response);
	}


	/**
	 * Fields are shared, not duplicated, so changes made through either response show in both.
	 */
	public void copy(RestResponse response)
	{
		this.groups = 	response.groups;
		this.groupKeys = 	response.groupKeys;
		this.results = 	response.results;
		this.internalMap = response.internalMap;;
	}

	public boolean read(String json)
	{
		// A JSON text that parses to null makes load return false.
		return load((Map) JSONValue.parse(json));
	}

	public boolean load(Map<String, Object> json)
	{

		// Runs before the null check, so results and groups are fresh empty maps even when false
		// is returned.
		initialize();

		if (json == null)
		{
			return false;
		}

		// getJson, getMap and getJSON return this map, so messages added later
		// through the add and set methods never appear in it.
		internalMap = json;

		// trasforma risultati e gruppi di messaggi
		for (Object jsonKey : json.keySet())
		{
			String key = Converter.toString(jsonKey);
			if (key == null)
			{
				continue;
			}

			Object value = json.get(key);
			if (value == null)
			{
				continue;
			}

			// Only the seven group keys holding a list become message groups; a group key with any
			// other value lands in results like an ordinary entry.
			if (groupKeys.contains(key) && value instanceof List)
			{
				groups.put(key, AdvancedUtility.toMessageGroup((List) value));
			}
			else if (value instanceof List)
			{
				results.put(key, (List) value);
			}
			else if (value instanceof Map)
			{
				results.put(key, (Map) value);
			}
			else
			{
				results.put(key, value);
			}
		}
		return true;
	}

	public String getJson()
	{
		return Converter.toJson(internalMap);
	}
	public Map<String, Object> getMap()
	{
		return internalMap;
	}
	public Map<String, Object> getJSON()
	{
		return internalMap;
	}


	public Map<String, Object> getResults()
	{
		return results;
	}
	public ExtendedMap getResult()
	{
		return getResultAsExtendedMap(KEY_DEFAULT_RESULT);
	}
	public ExtendedMap getResultsAsExtendedMap()
	{
		return getResultAsExtendedMap(null);
	}
	/**
	 * A blank key means the whole results map. A missing or non-map value gives an empty map,
	 * never null, and the entries are copied into a new map.
	 */
	public ExtendedMap getResultAsExtendedMap(String key)
	{
		ExtendedMap result = new ExtendedMap();

		Object object;
		if (StringUtils.isBlank(key))
		{
			object = this.results;
		}
		else
		{
			object = getResult(key);
		}
		if (object != null && (object instanceof Map))
		{
			result.putAll((Map) object);
		}
		return result;
	}

	public Object getResult(String resultKey)
	{
		return this.results.get(resultKey);
	}

	public ZoneErrorMessageList getErrors()
	{
		return getMessageGroup(KEY_MSGS_ERROR);
	}

	public void setErrors(ZoneErrorMessageList errors)
	{
		setMessagesGroup(KEY_MSGS_ERROR, errors);
	}

	public void addError(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_ERROR, key, value);
	}

	public ZoneErrorMessageList getGlobals()
	{
		return getMessageGroup(KEY_MSGS_GLOBAL);
	}

	public void setGlobals(ZoneErrorMessageList errors)
	{
		setMessagesGroup(KEY_MSGS_GLOBAL, errors);
	}

	public void addGlobal(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_GLOBAL, key, value);
	}

	public ZoneErrorMessageList getInfos()
	{
		return getMessageGroup(KEY_MSGS_INFO);
	}

	public void setInfos(ZoneErrorMessageList infos)
	{
		setMessagesGroup(KEY_MSGS_INFO, infos);
	}

	public void addInfo(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_INFO, key, value);
	}

	public ZoneErrorMessageList getMessages()
	{
		return getMessageGroup(KEY_MSGS_MESSAGE);
	}

	public void setMessages(ZoneErrorMessageList messages)
	{
		setMessagesGroup(KEY_MSGS_MESSAGE, messages);
	}

	public void addMessage(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_MESSAGE, key, value);
	}
	
	public ZoneErrorMessageList getSuccesses()
	{
		return getMessageGroup(KEY_MSGS_SUCCESS);
	}

	public void setSuccesses(ZoneErrorMessageList successes)
	{
		setMessagesGroup(KEY_MSGS_SUCCESS, successes);
	}

	public void addSuccess(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_SUCCESS, key, value);
	}

	public ZoneErrorMessageList getValidations()
	{
		return getMessageGroup(KEY_MSGS_VALIDATION);
	}

	public void setValidations(ZoneErrorMessageList validations)
	{
		setMessagesGroup(KEY_MSGS_VALIDATION, validations);
	}

	public void addValidation(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_VALIDATION, key, value);
	}

	public ZoneErrorMessageList getWarnings()
	{
		return getMessageGroup(KEY_MSGS_WARNING);
	}

	public void setWarnings(ZoneErrorMessageList warnings)
	{
		setMessagesGroup(KEY_MSGS_WARNING, warnings);
	}

	public void addWarning(String key, String value)
	{
		addMessageToGroup(KEY_MSGS_WARNING, key, value);
	}





	// analisi

	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasErrors()
	{
		// A group that was never created counts as having no messages.
		return getErrors() != null ? !getErrors().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasGlobals()
	{
		return getGlobals() != null ? !getGlobals().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasInfos()
	{
		return getInfos() != null ? !getInfos().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasMessages()
	{
		return getMessages() != null ? !getMessages().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasSuccesses()
	{
		return getSuccesses() != null ? !getSuccesses().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasValidations()
	{
		return getValidations() != null ? !getValidations().isEmpty() : false;
	}
	/**
	 * @return TRUE se sono presenti messaggi di errore
	 */
	public boolean hasWarnings()
	{
		return getWarnings() != null ? !getWarnings().isEmpty() : false;
	}

	/**
	 * True only if messages are filed under this property key. An empty list counts as absent.
	 */
	private boolean hasKeyInZone(String zoneName, String key)
	{
		boolean found = false;
		ZoneErrorMessageList zone = getMessageGroup(zoneName);
		if (zone != null)
		{
			List<ErrorMessage> zeml = zone.get(key);
			found = zeml != null && !zeml.isEmpty();
		}
		return found;
	}

	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasErrors(String key)
	{
		return hasKeyInZone(KEY_MSGS_ERROR, key);
	}

	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasGlobals(String key)
	{
		return hasKeyInZone(KEY_MSGS_GLOBAL, key);
	}

	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasWarnings(String key)
	{
		return hasKeyInZone(KEY_MSGS_WARNING, key);
	}

	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasMessages(String key)
	{
		return hasKeyInZone(KEY_MSGS_MESSAGE, key);
	}
	
	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasInfos(String key)
	{
		return hasKeyInZone(KEY_MSGS_INFO, key);
	}
	
	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasSuccesses(String key)
	{
		return hasKeyInZone(KEY_MSGS_SUCCESS, key);
	}
	
	/**
	 * @return TRUE se sono presenti messaggi di errore per la chiave specificata
	 */
	public boolean hasValidations(String key)
	{
		return hasKeyInZone(KEY_MSGS_VALIDATION, key);
	}
	
	/**
	 * Unlike hasKeyInZone, this looks inside every property's messages for one whose own key
	 * matches, and stops at the first match. StringUtils.equals makes a null key match a message
	 * with a null key.
	 */
	private boolean hasErrorKeyInZone(String zoneName, String key)
	{
		boolean found = false;
		ZoneErrorMessageList zone = getMessageGroup(zoneName);
		if (zone != null)
		{
			String zoneKey = null;
			
			Iterator<String> zoneKeyIterator = zone.getProperties();			
			while(zoneKeyIterator.hasNext() && !found)
			{
				zoneKey = zoneKeyIterator.next();
				
				List<ErrorMessage> zeml = zone.get(zoneKey);
				if(zeml!= null && !zeml.isEmpty())
				{
					Iterator<ErrorMessage> iterator = zeml.iterator();
					ErrorMessage error = null;
					while(iterator.hasNext() && !found)
					{
						error = iterator.next();
						found = StringUtils.equals(error.getKey(), key);
					}
				}
			}
		}
		return found;
	}

	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasError(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_ERROR, key);
	}

	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasGlobal(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_GLOBAL, key);
	}

	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasWarning(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_WARNING, key);
	}
	
	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasMessage(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_MESSAGE, key);
	}
	
	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasInfo(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_INFO, key);
	}
	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasSuccess(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_SUCCESS, key);
	}
	/**
	 * @return TRUE se e' presente il messaggio di errore coniderando l'errorKey come filtro
	 */
	public boolean hasValidation(String key)
	{
		return hasErrorKeyInZone(KEY_MSGS_VALIDATION, key);
	}

	private ZoneErrorMessageList getMessageGroup(String group)
	{
		// Gives null both when groups is unset and when the group was never filled.
		return groups != null ? groups.get(group) : null;
	}

	/**
	 * An existing group absorbs the given list through add. Otherwise the caller's own instance is
	 * stored, so later changes to it show here.
	 */
	private void setMessagesGroup(String group, ZoneErrorMessageList list)
	{
		ZoneErrorMessageList current = getMessageGroup(group);
		if (current == null)
		{
			groups.put(group, list);
		}
		else
		{
			current.add(list);
		}
	}

	/**
	 * Creates the group on first use, so add calls work on a freshly initialized response.
	 */
	private void addMessageToGroup(String group, String key, String value)
	{
		ZoneErrorMessageList list = getMessageGroup(group);
		if (list == null)
		{
			list = new ZoneErrorMessageList();
			groups.put(group, list);
		}
		list.add(new ErrorMessage(key,value));
	}

	protected void initialize()
	{
		this.results = new HashMap<String, Object>();
		this.groups = new HashMap<String, ZoneErrorMessageList>();

		initializeMessageKeys();
	}

	/**
	 * These are the only keys that load diverts from results into groups.
	 */
	private void initializeMessageKeys()
	{
		groupKeys = new ArrayList<String>();
		groupKeys.add(KEY_MSGS_ERROR);
		groupKeys.add(KEY_MSGS_GLOBAL);
		groupKeys.add(KEY_MSGS_INFO);
		groupKeys.add(KEY_MSGS_MESSAGE);
		groupKeys.add(KEY_MSGS_SUCCESS);
		groupKeys.add(KEY_MSGS_VALIDATION);
		groupKeys.add(KEY_MSGS_WARNING);
	}

	/**
	 * Ritorna una stringa di errori, vuota se non ce ne sono. il formato dei messaggi sara key: messaggio, ognuno
	 * seguito dal separatore ;
	 */
	public String getErrorsAsString()
	{
		ZoneErrorMessageList errorsList = getErrors();
		StringBuilder sb = new StringBuilder();
		if (errorsList != null)
		{
			ErrorMessage error = null;
			Iterator<ErrorMessage> iterator = errorsList.getIterator();
			while(iterator.hasNext())
			{								
				error = iterator.next();
				
				if (error != null && error.getKey()!=null && error.getValues() != null
						&& error.getValues().length > 0)
				{
					sb.append(error.getKey()).append(": ").append(error.getValues()[0]);
				}
				else
				{
					sb.append("errore generico, probabile timeout");
				}
				
				sb.append(";");
				
			}
		}
		return sb.toString();
	}

}
