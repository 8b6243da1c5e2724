package com.sonyericsson.mobile.net;

import java.io.ByteArrayOutputStream;

public class Base64 {

	private static String map =  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	/**
	 * Standard Base64 with '=' padding, adding CRLF after every 54 input bytes, which is 72 output
	 * characters.
	 */
	public static String encodeToString(byte[] ba, int offset, int length){
		int last=0;             // holds the leftover bits of the unfinished sextet
		
		// Only a size hint; the buffer grows as needed.
		StringBuffer b=new StringBuffer(length*4/3+3+(length*3)/74+3);
		
		int i=0, j=0;
		
		// run through the whole input array of bytes
		while(i < length) {
			// state j is the byte within the atom which we are currently processing.
			switch(j){
			// The masks after each shift drop the sign bits Java adds when a negative byte is
			// widened to int.
			case 0:
				//this sextet is the top six bits of the first byte; save the
				//bottom two bits for use in the next sextet.
				b.append(map.charAt((ba[i+offset]>>2) & 0x3f));
				last = (ba[i+offset] << 4) & 0x30;   // 00110000
				j=1;
				break;
			case 1:
				//two bits from the last byte were buffered.. merge in four bits from
				//this byte and output the sextet... save four bits for the next sextet
				b.append(map.charAt(((ba[i+offset]>>4) & 0x0f)|last));	   // 00001111
				last = (ba[i+offset] << 2) & 0x3c;	// 00111100
				j=2;
				break;
			case 2:
				// four bits were left over from the second byte... merge in two more
				b.append(map.charAt(((ba[i+offset]>>6) & 0x03)|last));         // 00000011
				// and now the last six bits
				b.append(map.charAt(ba[i+offset]&0x3f));
				// start over on a fresh atom
				j=0;
				break;
			default:
				break;
			} //end case
			
			i++;
			
			// Break the output into lines after every 54 input bytes.
			if ((i%54==0) && !((i==length) && (j != 1))) {
				// Since 54 is a multiple of 3, the atom is complete at each break, so no CRLF is
				// added after the last byte.
				b.append('\r');
				b.append('\n');
			}
		} //end while
		
		// pad the final atom with '=' so it is four characters long
		if (j == 1) {
			// One leftover byte gives two characters and "==", e.g. 1 byte becomes 4 characters.
			b.append(map.charAt(last));
			b.append('=');
			b.append('=');
		} else if (j == 2) {
			// Two leftover bytes give three characters and one '='.
			b.append(map.charAt(last));
			b.append('=');
		}
		
		return b.toString();
	}
	
	public static byte[] decodeString(String s){
		// Expects one byte per character, since the character count is used as the byte count.
		return decodeByteArray(s.getBytes(), 0, s.length());
	}
	
	/**
	 * Decode Base64 data into bytes.
	 */
	public static byte[] decodeByteArray(final byte[] ba, int offset, int length){
		byte sbiCrop;  // temporary place to put the crop of source data
		byte sbiDecode;  // temporary place to put decoded sbiCrop
		
		// Decoded output is at most three quarters of the input, so length is enough to start
		// with.
		ByteArrayOutputStream bos=new ByteArrayOutputStream((length));
		
		int i=0, j=0, last=0;
		
		while (i < length) {
			// skip whitespace and control characters
			for(;;) {
				sbiCrop = ba[i+offset];
				
				// Bytes up to 32, including space, CR and LF, are skipped; bytes above 127 are
				// negative here and are skipped too.
				if (sbiCrop > 32) {
					break;
				}
				
				if(++i>=length) {
					// only whitespace left: stop here
					return bos.toByteArray();
				}
			}
			//need to convert base 64 character to index 
			if (sbiCrop >= 'A' && sbiCrop <= 'Z') {
				sbiDecode = (byte)(sbiCrop - 'A');
			}else if (sbiCrop >= 'a' && sbiCrop <= 'z') {  // lowercase
				// 'a' is 97 and 'G' is 71, so 'a' maps to 26.
				sbiDecode = (byte)(sbiCrop - 'G');
			}else if (sbiCrop >= '0' && sbiCrop <= '9') {
				// '0' is 48, so '0' maps to 52.
				sbiDecode = (byte)(sbiCrop + 4);
			}else {
				switch (sbiCrop) {
				case '+':
					sbiDecode = 62;
					break;
				case '/':
					sbiDecode = 63;
					break;
				case '=':
					// '=' decodes as 0, and states 2 and 3 write nothing for it.
					sbiDecode = 0;
					break;
				default:
					// Any other character aborts decoding with an unchecked exception.
					throw new RuntimeException("Illegal MIME character '" + (char)sbiCrop + "'");
				}
			} //end else
			
			// each sextet needs to map to a byte
			// in os
			//
			// state j cycles 0 1 2 3 0 1 2 3 ..
			switch (j) {
			// Four characters yield three bytes; j counts the character within the group.
			case 0:
				// first 6 bits fill up the top of the first byte
				last = (sbiDecode << 2) & 0xfc;   // 11111100 (for left shift of decoded base64 char)
				j=1;
				break;
			case 1:
				// 6 bits fill out last 2 bits from previous
				// byte plus first nibble from next byte
				bos.write(( (sbiDecode >> 4) & 0x03) | last);   // 00000011
				last = (sbiDecode << 4) & 0xf0; // 11110000
				j=2;
				break;
			case 2:
				// 4 bits complete the second byte, 2 bits start the third
				if (sbiCrop != '=') {
					bos.write(((sbiDecode >> 2) & 0x0f) | last);	  // 00001111
					last = (sbiDecode << 6) & 0xc0; // 11000000   
				}
				j=3;
				break;
			case 3:
				// last 6 bits complete the third byte
				if (sbiCrop!= '=') 
					bos.write((sbiDecode & 0x3f) | last);  // 00111111
				j=0;
			}
			
			i++;
			
		} //end while
		
		return bos.toByteArray();
	}
}
