package com.sonyericsson.mobile.utils;

/**
 * Splits a string into tokens separated by any of the given delimiter
 * characters.
 * 
 */
public class StringTokenizer {

	private String string = null;
	private byte[] delimiters = null;
	private int start = 0;

	public StringTokenizer(String string, String delimiters) {
		this.string = string;
		this.delimiters = delimiters.getBytes();
	}

	private final boolean existsIn(byte aByte, byte[] bytes) {
		boolean existsIn = false;
		// Stops at the first match.
		for (int i = 0; !existsIn && i < bytes.length;) {
			if (aByte == bytes[i++]) {
				existsIn = true;
			} else {
				existsIn = false;
			}
		}
		return existsIn;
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
			String delims = new String(delimiters);
			int end = start;
			while (end < string.length() && delims.indexOf(string.charAt(end)) < 0) {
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
		String delims = new String(delimiters);
		for (int i = 0; i < string.length();) {
			if (delims.indexOf(string.charAt(i++)) >= 0) {
				tokenCount++;
			}
		}
		// Examples: "a,b," counts 2, "a,,b" counts 3, and "" counts 0.
		if (string.length() == 0 || delims.indexOf(string.charAt(string.length() - 1)) >= 0) {
			tokenCount--;
		}
		return tokenCount;
	}
}
