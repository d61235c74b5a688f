/*
 * Calls REST endpoints through WebClient and turns each response body into a JSON map held by a
 * RestResponse. Every getResponse variant creates the RestResponse and runs validate on it first.
 * It performs the HTTP call and loads the parsed body only when hasGlobals() is false after
 * validation. The two authentication helpers write an Authorization entry into a header map that
 * the caller then passes to the header-taking variants.
 */
package it.misator.we.util;

import it.misator.utils.Settings;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONValue;

public class RestClient extends WebClient 
{	

	 public RestResponse getResponseGet(String host, String url)
	 {
		 return getResponse(host + url, "GET", null);
	 }
	 
	 public RestResponse getResponseGet(String host, String url, Map<String, String> headerParameters) throws UnsupportedEncodingException
	 {		 
		 return getResponse(host + url, "GET", null, headerParameters);
	 }
	 
	 public RestResponse getResponsePost(String host, String url, NameValuePair[] params)
	 {
		 return getResponse(host + url, "POST", params);
	 }
	 
	 public RestResponse getResponsePost(String host, String url, String jsonParameters, Map<String, String> headerParameters) throws UnsupportedEncodingException
	 {		 
		 return getResponse(host + url, "POST", jsonParameters, headerParameters);
	 }
	
	public void setBearerAuthentication(Map<String, String> headerAttribute, String token)
	{		
		// Overwrites any Authorization entry already in the map.
		headerAttribute.put("Authorization", " Bearer " + token);
	}
	
	public void setBasicAuthentication(Map<String, String> headerAttribute)
	{
		// Username and password are read from Settings under keys built by getPropertyKey, then
		// sent as Base64 of "username:password".
		String username = Settings.get(getPropertyKey("http", "basic" , "username"));
		String password = Settings.get(getPropertyKey("http", "basic" , "password"));
		String authenticationString = generateAuthorizationKey(username, password);
		
		headerAttribute.put("Authorization", " Basic " + authenticationString);		
	}

	private String generateAuthorizationKey(String username, String password)
	{
		StringBuilder authString = new StringBuilder();
		authString.append(username).append(":").append(password);
		// getBytes uses the platform default charset, so non-ASCII credentials encode according to
		// the running JVM.
		byte[] bytesEncoded = Base64.encodeBase64(authString.toString().getBytes());
		return new String(bytesEncoded);
	}
	
	public RestResponse getResponse(String host, String url) 
	{
		return getResponseGet(host, url);
	}	
	
	public RestResponse getResponse(String url, String methodMode, NameValuePair[] params) 
	{
		RestResponse response = new RestResponse();
		
		// The call is skipped if validation left globals on the response, which is then returned
		// without a body.
		validate(response);
		
		if ( ! response.hasGlobals() ) 
		{
			response.load(getJSON(url, methodMode, params));			
		}
		
        return response;
	}
	
	 public RestResponse getResponse(String url, String methodMode, String jsonParameters, Map<String, String> headerParameters) throws UnsupportedEncodingException
	 {		 
		RestResponse response = new RestResponse();
		
		validate(response);
		
		if ( ! response.hasGlobals() ) 
		{
			response.load(getJSON(url, methodMode, jsonParameters, headerParameters));
		}
		
        return response;
	 }
	 
	protected Map<String, Object> getJSON(String url, String methodMode, NameValuePair[] params)
	{
		Map<String, Object> json = null;

		String result = call(url, methodMode, params);

		// A blank body leaves the map null, and that null is what the response loads.
		if ( StringUtils.isNotBlank(result) )
		{
			// The cast assumes the body is a JSON object at the top level.
			json = (Map<String, Object>) JSONValue.parse(result);
		}
		
		return json;
	}
	 
	protected Map<String, Object> getJSON(String url, String methodMode, String jsonParameters, Map<String, String> headerParameters) throws UnsupportedEncodingException
	{
		Map<String, Object> json = null;

		String result = call(url, methodMode, jsonParameters, headerParameters);

		if ( StringUtils.isNotBlank(result) )
		{
			json = (Map<String, Object>) JSONValue.parse(result);
		}
		
		return json;
	 }
	
}
