package com.sonyericsson.mobile.net;

import com.sonyericsson.mobile.logging.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Base64 from the wrapped stream lazily, one group of four characters into up to three
 * bytes. available and skip always report 0; reset always throws.
 */
public class Base64DecoderStream extends java.io.InputStream {

	private InputStream inputStream = null;
	private boolean ended = false;
	private boolean closed = false;
	
	/**
	 * Decoded bytes of the current group; tripletIndex is the next one to return and wraps to 0
	 * when the group is used up.
	 */
	byte[] triplet = new byte[3];
	int tripletLength = 0;
	int tripletIndex = 0;
	
	public Base64DecoderStream(InputStream inputStream) throws IOException{
		
		if(inputStream == null){
			throw new NullPointerException("null not allowed for Base64DecoderStream");
		}
		
		this.inputStream = inputStream;
	}
	
	@Override
	public int read() throws IOException {
		int b = 0;
		
		if (tripletIndex == 0 && tripletLength == 0 && !ended)  // time to read in a new triplet
			nextTriplet();
		// Once ended, every further read returns -1.
		if ((tripletLength == 0) || ended) {
			ended = true;
			b = -1;
		} else {
			b = triplet[tripletIndex++] & 0xff;
			// Wrapping to 0 makes the next call fetch a new group.
			tripletIndex = tripletIndex % tripletLength;
			if (tripletIndex == 0) {
				tripletLength = 0;
			}
		}
		
		return b;
	}

	@Override
	public int available() throws IOException {
		return 0;
	}

	@Override
	public synchronized void close() throws IOException {			

		if(!closed){
			
			inputStream.close();
			ended = true;
			closed = true;			

		}
	}

	@Override
	public synchronized void mark(int readlimit) {
		//do nothing
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override    
	public int read(byte[] b, int off, int len) throws IOException{
		
		// A range past the end of b is rejected and also marks the stream ended.
		if (off + len > b.length) {
			ended = true;
			throw new IndexOutOfBoundsException();
		}

		int resultCounter = 0;    	
		// A group is fetched only when none is pending.
		if (tripletIndex == 0 && tripletLength == 0 && !ended) // time to read in a new triplet
			nextTriplet();

		if ((tripletLength == 0) || ended) {
			ended = true;
			resultCounter = -1;
		} else {
			// Copies across group boundaries until len is met or the input ends, when nextTriplet
			// sets tripletLength to 0; -1 is returned only if nothing was read.
			while ((tripletLength != 0) && (len > 0 )) {
				// number of bytes to copy from triplet to byte array
				int copyLength = Math.min(len, tripletLength - tripletIndex);
				System.arraycopy(triplet, tripletIndex, b, off, copyLength);
				
				// increment number of bytes read
				resultCounter += copyLength; 
				off += copyLength;
				len -= copyLength;
				tripletIndex += copyLength;
				
				// if triplet is fully proccessed, read in next triplet
				tripletIndex = tripletIndex % tripletLength ;
				if(tripletIndex == 0) {
					nextTriplet();
				}
			} //end while	    		    		
		}
		
		return resultCounter;
	}
	
	@Override
	public int read(byte[] b) throws IOException{
		return read(b, 0, b.length);
	}

	@Override
	public synchronized void reset() throws IOException{
		throw new IOException("reset is not supported");
	}

	@Override
	public long skip(long n) throws IOException    {
    	return 0;
    }

    /*
     * read next 4 characters from inputstream, decode them and set the result to triplet member variable
     */
	private void nextTriplet() throws IOException{
		int b;	   
	    int last;

	    // Assumes a full group; padding below shortens it to 1 or 2.
	    tripletLength = 3;
	    	    
	    // Only LF, CR and space are skipped; a tab or other byte reaches decodeChar and is
	    // rejected.
	    do {	//read next character that is not space character or new line character
	    	b = inputStream.read();
	    } while((b == 10) || (b == 13) || (b == 32));	   	

	    // first character: end of stream is allowed here
	    int d = decodeChar(b, false);
	    
	    // End of stream is accepted only before the first character of a group. An illegal first
	    // character also ends the stream here without an exception.
	    if (d == -1) {
	    	ended = true;
	    	tripletLength = 0;
	    } else {	    	
	    	//the 6 bits of the first character become the top of octet 1
	        last = (d << 2) & 0xfc;   // 11111100

	        // octet 1 in decoded
		    do {	//read next character that is not space character or new line character
		    	b = inputStream.read();
		    } while((b == 10) || (b == 13) || (b == 32));	   	
		    
		    d = decodeChar(b, true);  
		    triplet[0] = (byte)(((d >> 4 ) & 0x03) | last);
			
		    last = (d << 4) & 0xf0;

		    // 4 bits of the second character start octet 2
			do {	//read next character that is not space character or new line character
		    	b = inputStream.read();
		    } while((b == 10) || (b == 13) || (b == 32));	   
			
		    d = decodeChar(b, true);
		    
		    // octet 2 of the triplet
			if(b != '=') { // octet 2 of triplet does not always appears
			    triplet[1] = (byte)(((d >> 2) & 0x0f) | last);
			    last = (d << 6) & 0xc0;
			} else {
				// '=' in the third position leaves one byte; the fourth character is still read
				// and must be present.
				tripletLength = 1;
			}

		    // 6 decoded bits left 
			do {	//read next character that is not space character or new line character
		    	b = inputStream.read();
		    } while((b == 10) || (b == 13) || (b == 32));	   
		    d = decodeChar(b, true);
		    
			// octet 3 of the triplet
			if(b != '=') {
			    triplet[2] = (byte)((d & 0x3f) | last);
			} else {
				// Only a full group drops to two; a group already cut to one stays at one.
				if (tripletLength == 3) {
					tripletLength--;
				}
			}
	    }
	}

	/**
	 * Maps a Base64 character to 0..63 and '=' to 0. At end of stream or on an illegal character
	 * it marks the stream ended, then throws if throwException is set, otherwise returns -1.
	 */
	private int decodeChar(int b, boolean throwException) 
		throws IOException 
	{
		int d;
		
		if (b == -1) {
			ended = true;
		    if (throwException) {
		    	Log.log("Base64DecoderStream.decodeChar(): Unexpected end of stream", Log.ERROR);
		    	throw new IOException("Base64DecoderStream.decodeChar(): Unexpected end of stream");
		    }
		    
		    d = -1;
		} else {
			if (b >= 'A' && b <= 'Z') {
				d = b - 'A';
			} else if (b >= 'a' && b <= 'z') {  // lowercase
				// 'a' is 97 and 'G' is 71, so 'a' maps to 26; digits shift by 4 so '0' maps to 52.
				d = b - 'G';
			} else if (b >= '0' && b <= '9') {
				d = b + 4;
			} else {
				switch (b) {
		    	case '+':
		    		d = 62;
		    		break;
		    	case '/':
		    		d = 63;
		    		break;
		    	case '=':
		    		d = 0;
		    		break;
		    	default:
		    		ended = true;
		        	if (throwException) {
		        		Log.log("Base64DecoderStream.decodeChar(): Illegal MIME character '" + (char)b + "'");
		        		throw new IOException("Illegal MIME character '" + b + "'");
		        	}
		        	
		        	d = -1;
		        	break;
		    	}			 	    	
			}
		}
		
	    return d;
	}
	
	public final boolean isClosed(){	
		return closed;
	}

}
