/*
 * Contract for turning response text into maps or a last-name string.
 */
package com.sonyericsson.mobile.json;

import java.util.Hashtable;

public interface JsonParser {
	
	Hashtable parse(String input);
	
	Hashtable parseFriendsLastName(String pToken);
	
	String parseMyLastName(String pToken);
}
