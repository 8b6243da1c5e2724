/*
 * Pulls values out of JSON response text by splitting it on braces, commas and colons instead of
 * building a tree. parse flattens every object into one map, parseFriendsLastName maps each array
 * object's "id" to its "name", and parseMyLastName returns the first "last_name" value. Every key
 * and value goes through trim, which strips one pair of surrounding quotes and then whitespace.
 */
package com.sonyericsson.mobile.json;

import com.sonyericsson.mobile.logging.Log;
import com.sonyericsson.mobile.utils.StringTokenizer;
import com.sonyericsson.mobile.utils.StringUtils;

import java.util.Hashtable;

public class FacebookJsonParser implements JsonParser {

	/**
	 * Parses a JSON array of friend objects and maps each "id" to its "name".
	 */
	public Hashtable parseFriendsLastName(String response){
		
		Hashtable result = new Hashtable();
		
		log("response: "+response);
		
		// If "]" is missing, the end index is -1 and substring throws. Example:
		// {"data":[{"id":"1","name":"A B"}]} gives {"id":"1","name":"A B"}.
		String data = response.substring(response.indexOf("[")+1, response.indexOf("]"));
		
		// Printed directly to standard output, so Log's level check does not apply.
		System.out.println("facebook data: "+data);
		
		StringTokenizer friends = new StringTokenizer(data, "{");
		while(friends.hasMoreTokens()){
			String friend = trim(friends.nextToken());
			if (friend.length()>0){
				// Cuts at the first "}". A token without one makes indexOf return -1, and
				// substring throws.
				friend = friend.substring(0, friend.indexOf("}"));//remove '}' character at the end of the friend object
				
				StringTokenizer friendValue = new StringTokenizer(friend, ",");
				String id = null;
				String lastName = null;
				while(friendValue.hasMoreTokens()){
					StringTokenizer valuePair = new StringTokenizer(friendValue.nextToken(), ":");
					String key = trim(valuePair.nextToken());
					String value = trim(valuePair.nextToken());
					if (key.equalsIgnoreCase("id")){
						id = value;
					}else if (key.equalsIgnoreCase("name")){
						lastName = value;
					}
				}
				// Objects missing either key are skipped. A repeated id overwrites the earlier
				// name.
				if (id != null && lastName != null)
					result.put(id, lastName);
			}
		}
		
		return result;
	}
	
	public String parseMyLastName(String input){
		
		StringTokenizer objects = new StringTokenizer(input, ",");//comma "," is the delimiter
		while(objects.hasMoreTokens()){
			String object = objects.nextToken();
			
			StringTokenizer valuePair = new StringTokenizer(object, ":");//colon ":" is the delimiter
			String key = trim(valuePair.nextToken());
			String value = trim(valuePair.nextToken());       

			// The first matching pair wins. Null is returned when no pair has this key.
			if("last_name".equalsIgnoreCase(key))
				return value;
		}		
		return null;
	}
			
	public Hashtable parse(String input){

		Hashtable responseMap = new Hashtable();
		
		// Once "}" is removed, only "{" separates objects, so nested objects' pairs land in the
		// same flat map and later keys overwrite earlier ones.
		String s = StringUtils.replace(input,"}","");
		
		StringTokenizer objects = new StringTokenizer(s, "{");
		while(objects.hasMoreTokens()){
			String object = objects.nextToken();
			
			StringTokenizer valuePairs = new StringTokenizer(object, ",");
			while(valuePairs.hasMoreTokens()){
				String vp = valuePairs.nextToken();
				
				String[] split = StringUtils.split(vp,":");
				
				if (split.length > 1){
					String name = trim(split[0]);
					String value = trim(vp.substring(vp.indexOf(":")+1));
					// Skips array openers. Splitting {"data":[{... on "{" leaves the token
					// "data":[, whose value is "[".
					if (value!=null && value.length()>0 && !value.equals("[")){
						responseMap.put(name,value);
					}
				}
			}
			
			Log.log(object);
		}
		return responseMap;
	}
	
	/**
	 * A quote is removed only when it is the very first or last character, and whitespace is
	 * trimmed afterwards.
	 */
	private String trim(String string){
		
		if (string.length()>1){
			if (string.startsWith("\""))
				string = string.substring(1);
			if (string.endsWith("\""))
				string = string.substring(0,string.length()-1);
		}//if
		
		return string.trim();

	}

	private void log(final String msg){
		Log.log(msg);
	}
}
