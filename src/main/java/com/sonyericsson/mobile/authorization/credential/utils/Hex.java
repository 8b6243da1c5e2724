package com.sonyericsson.mobile.authorization.credential.utils;

/**
 * <p>Provides static functions used to convert String values which hold
 * hexadecimal data to byte[] and back. Characters that are not
 * hexadecimal digits are ignored by the conversion from hex.
 */
public class Hex {
	
    // hash to upper case hex chars
    private static char [] upperCaseOutput = new char[] {
	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    // hash to lower case hex chars
    private static char [] lowerCaseOutput = new char[] { 
	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Disallow instances
	 */
	private Hex() {}
	
	/**
	 * converts a hex string to a byte array. Requires an even number of
	 * characters. The characters can be upper or lower case.
	 * 
	 * for example, Hex.fromHex("A0B1") will be converted to the following byte array:
	 * {0xA0, 0xB1};
	 * 
	 * 
	 * @param hexString 	a hex string. Valid characters are (0 1 2 3 4 5 6 7 8 9 a b c d e f)
	 * @return associated byte array, or null if the number of hex digits is odd
	 */
	static public byte [] fromHex(String hexString) {

		byte [] bytes = null;
		
		// Stripping drops separators and any non-hex letters, and lets upper case match; a null
		// argument throws NullPointerException.
		String s = strip(hexString);
		
		// An odd digit count gives null rather than a partial array; an empty or digit-free string
		// gives an empty array.
		if (s.length() % 2 == 0) {
		
			bytes = new byte[s.length() / 2];
			
			for (int lcv=0; lcv < bytes.length; lcv++) {
				char c = s.charAt((lcv << 1) + 0);
				
				// Sets the high nibble. From '8' upward the values are negative because byte is
				// signed: 'a' gives -96, which is 0xA0.
				switch(c) { 
				case '0' : { bytes[lcv] =   0; break; }
				case '1' : { bytes[lcv] =  16; break; }
				case '2' : { bytes[lcv] =  32; break; }
				case '3' : { bytes[lcv] =  48; break; }
				case '4' : { bytes[lcv] =  64; break; }
				case '5' : { bytes[lcv] =  80; break; }
				case '6' : { bytes[lcv] =  96; break; }
				case '7' : { bytes[lcv] = 112; break; }
				case '8' : { bytes[lcv] = -128; break; }
				case '9' : { bytes[lcv] = -112; break; }
				case 'a' : { bytes[lcv] = -96; break; }
				case 'b' : { bytes[lcv] = -80; break; }
				case 'c' : { bytes[lcv] = -64; break; }
				case 'd' : { bytes[lcv] = -48; break; }
				case 'e' : { bytes[lcv] = -32; break; }
				case 'f' : { bytes[lcv] = -16; break; }
				}
				
				// Adding the low nibble stays in byte range: -96 + 11 = -85, which is the byte
				// 0xAB.
				c = s.charAt((lcv << 1) + 1);
				
				switch(c) {
				case '0' : { bytes[lcv] +=  0; break; }
				case '1' : { bytes[lcv] +=  1; break; }
				case '2' : { bytes[lcv] +=  2; break; }
				case '3' : { bytes[lcv] +=  3; break; }
				case '4' : { bytes[lcv] +=  4; break; }
				case '5' : { bytes[lcv] +=  5; break; }
				case '6' : { bytes[lcv] +=  6; break; }
				case '7' : { bytes[lcv] +=  7; break; }
				case '8' : { bytes[lcv] +=  8; break; }
				case '9' : { bytes[lcv] +=  9; break; }
				case 'a' : { bytes[lcv] += 10; break; }
				case 'b' : { bytes[lcv] += 11; break; }
				case 'c' : { bytes[lcv] += 12; break; }
				case 'd' : { bytes[lcv] += 13; break; }
				case 'e' : { bytes[lcv] += 14; break; }
				case 'f' : { bytes[lcv] += 15; break; }
				}
			}
		}
		
		return bytes;
	}
	
	/**
	 * bytes to hex takes a byte array and converts it to its hexadecimal
	 * String representation. 
	 * 
	 * for example, Hex.toHex(new byte[] {(byte) 0x10, (byte) 0xAB}, true) would
	 * return the following string: "10AB".
	 * 
	 * @param bytes
	 * @param useUpperCase 	If true, the hex string output will consist of upper case
	 * 						characters. If false, the hex string output will consist of
	 * 						lower case characters. 
	 * @return String of hex formatted input bytes
	 */
	static public String toHex(byte [] bytes, boolean useUpperCase) {

		String s;
		
		// null in gives null out; an empty array gives "".
		if (bytes == null) {
			s = null;

		} else {
			char [] output;
			
			if (useUpperCase)
				output = upperCaseOutput;
			else
				output = lowerCaseOutput;
		
			StringBuffer stringBuffer = new StringBuffer();
			for (int lcv=0; lcv<bytes.length; lcv++) {
				// >> sign-extends negative bytes, so the mask keeps one nibble. For example, 0xAB
				// is -85, -85 >> 4 = -6, and -6 & 0xf = 10, giving 'A'.
				stringBuffer.append(output[(bytes[lcv] >> 4) & 0xf]);
				stringBuffer.append(output[(bytes[lcv] >> 0) & 0xf]);
			}

			s = stringBuffer.toString();
		}
		
		return s;
}
	
	/**
	 * Lower-cases the input and removes every character that is
	 * not a hexadecimal digit
	 * 
	 * @param hexString
	 * @return sanitized hexString that should only contain hexadecimal characters
	 */
	static private String strip(String hexString) {
		// Lower-casing here lets the switches in fromHex list only lower-case letters.
		String s = hexString.toLowerCase();
		
		// remove all non-hex characters
		StringBuffer sb = new StringBuffer();
		
		for (int lcv=0; lcv<s.length(); lcv++) {
			char c = s.charAt(lcv);
			switch(c) {
			case '0' : case '1' : case '2' : case '3' :
			case '4' : case '5' : case '6' : case '7' :
			case '8' : case '9' : 
			case 'a' : case 'b' : case 'c' : case 'd' :
			case 'e' : case 'f' : { sb.append(c); break; }
			}
		}
		
		
		// return the sanitized input
		return sb.toString();
	}
}
