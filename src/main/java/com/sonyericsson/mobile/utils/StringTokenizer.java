package com.sonyericsson.mobile.utils;

/**
 * Splits a string into tokens separated by any of the given delimiter
 * characters.
 * 
 */
public class StringTokenizer {

	private String string = null;
	private String delimiters = null;
	private int start = 0;

	public StringTokenizer(String string, String delimiters) {
		this.string = string;
		this.delimiters = delimiters;
	}

	/**
	 * Gets the next token from the string or null if no more tokens are left
	 * 
	 * @return string or null if all data from the string have been processed.
	 */
	public final String nextToken() {
		String aux;
		// A trailing delimiter moves start past the end, so it never yields an empty last token.
		if (start >= string.length()) {
			aux = null;
		} else {
			int end = start;
			while (end < string.length() && delimiters.indexOf(string.charAt(end)) < 0) {
				end++;
			}
			aux = this.string.substring(start, end);
			// Consecutive delimiters yield empty tokens, e.g. "a,,b" gives "a", "", "b".
			start = end + 1;
		}
		return aux;
	}

	public final boolean hasMoreTokens() {
		return start < string.length();
	}

	/**
	 * Counts the tokens contained in the whole string
	 * 
	 * @return elements contained in the string
	 */
	public final int countTokens() {
		int tokenCount = 1;
		for (int i = 0; i < string.length();) {
			if (delimiters.indexOf(string.charAt(i++)) >= 0) {
				tokenCount++;
			}
		}
		// Examples: "a,b," counts 2, "a,,b" counts 3, and "" counts 0.
		if (string.length() == 0 || delimiters.indexOf(string.charAt(string.length() - 1)) >= 0) {
			tokenCount--;
		}
		return tokenCount;
	}
}
