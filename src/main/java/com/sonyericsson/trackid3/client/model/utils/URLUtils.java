package com.sonyericsson.trackid3.client.model.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An class with utilities for encoding and converting URLs.
 *
 */
public class URLUtils {
    /** HTTP protocol string. */
    public static final String HTTP_PROTO = "http";
    /** HTTPS protocol string. */
    public static final String HTTPS_PROTO = "https";
    /** FILE protocol string. */
    public static final String FILE_PROTO = "file";
    
    /**
     * Characters kept literally even though they lie after the scheme, so path, query and
     * key/value separators survive encoding. Matched through Character equality.
     */
    private static List notEncode = new ArrayList();
    static {
        notEncode.add(new Character('/'));
        notEncode.add(new Character('?'));
        notEncode.add(new Character('&'));
        notEncode.add(new Character('='));
        // For HTTP URLs, it is required to leave the colon unencoded.
        notEncode.add(new Character(':'));
    }
    
    /**
     * Create an instance of URL from a valid UTF8 encoded url in string format.
     * 
     * @param urlAsString the URL in string form.
     * @return A valid URL instance.
     * @throws MalformedURLException If the urlAsString is not in the format for a URL.    
     * @throws UnsupportedEncodingException If the UTF-8 encoding is not supported.
     */
    public static URL stringToUTF8URL(final String urlAsString) 
        throws MalformedURLException, UnsupportedEncodingException {       
        // Same precondition as utf8EncodeUrlString: the string must start with a supported scheme
        // and be raw, unescaped text.
        return new URL(URLUtils.utf8EncodeUrlString(urlAsString));
    }
    
    /**
     * Give an string url this will encode it to utf8.
     * the given url should look something like: <protocol>://<url><parameters>.
     * 
     * <br> So a string that looks like this will become utf8 encoded:<br>
     * <br> http://www.example.com/submenu/submenu2/äöü.html?test=äöü&something=ö
     * 
     * <br> Note that you need to know if this URL has a protocol since otherwise
     * this routine will fail with an MalformedUrlException.
     * 
     * @param urlString the URL to encode.
     * @return an UTF8 encoded string.
     * @throws MalformedURLException If the url is not a valid URL.
     * @throws UnsupportedEncodingException If the UTF-8 encoding is not supported.
     */
    public static String utf8EncodeUrlString(final String urlString) throws 
        UnsupportedEncodingException,
        MalformedURLException {
        
        final StringBuffer encodedUrlBuffer = new StringBuffer();
        
        // Only a prefix test: "https" and "httpfoo" both pass as "http". A string that passes but
        // has no colon throws StringIndexOutOfBoundsException at the substring below, not
        // MalformedURLException.
        if (!urlString.toLowerCase().startsWith(HTTP_PROTO) 
            && !urlString.toLowerCase().startsWith(HTTPS_PROTO)
            && !urlString.toLowerCase().startsWith(FILE_PROTO)) {
            throw new MalformedURLException("URL " + urlString + 
                " is clearly malformed");
        } 
        
        // The scheme is copied unchanged; everything from the first colon on is rebuilt by the
        // steps below.
        int stringPosition = urlString.indexOf(":");
        Character curChar;
        encodedUrlBuffer.append(urlString.substring(0, stringPosition));
        
        if (encodedUrlBuffer.toString().toLowerCase().equals(HTTP_PROTO)
            || encodedUrlBuffer.toString().toLowerCase().equals(HTTPS_PROTO)) {
            encodedUrlBuffer.append("://");
            stringPosition += 3;
        } else if (encodedUrlBuffer.toString().toLowerCase().equals(FILE_PROTO)) {
            encodedUrlBuffer.append("://");
            stringPosition += 3;
        }
                
        // For any other scheme, nothing was appended and scanning starts at the colon itself,
        // which notEncode keeps.
        while (stringPosition < urlString.length()) {
            // Always in range, since the scheme check guarantees at least one character before the
            // colon. The preceding character comes from the input, not the output.
            final char bef = urlString.charAt(stringPosition - 1);
            final char ch = urlString.charAt(stringPosition);
            boolean encodeIt = true;
            
            // A reserved character directly after a space is encoded anyway, so "a =b" becomes
            // "a+%3Db".
            if (notEncode.contains(new Character(ch)) && bef != ' ') {
                encodeIt = false;
            }
            
            if (encodeIt) {
                curChar = new Character(ch);
                // Encodes one character at a time: 'ä' becomes "%C3%A4", a space becomes "+", and
                // '%' becomes "%25", so input that is already percent-encoded is encoded a second
                // time.
                encodedUrlBuffer.append(URLEncoder.encode(curChar.toString(), "UTF-8"));
            } else {
                encodedUrlBuffer.append(ch);
            }
            
            stringPosition++;
        }
     
        return encodedUrlBuffer.toString();
    }

    /**
     * Utility method for encoding a string.
     * 
     * @param toEncode the string to be encoded
     * @return A encoded string, if the encoding fail this will return an empty string
     */
    public static String utf8Encode(final String toEncode) {
        // On UnsupportedEncodingException the result is "", which looks the same as encoding an
        // empty string.
        String returnString = "";
        try {
            returnString = URLEncoder.encode(toEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 encoder should always be available; ignored.
        }
        
        return returnString;
        
    }
    
    /**
     * Adds a trailing slash to the url if needed.
     * 
     * @param baseUrl the URL.
     * @return the String that may have a slash added.
     */
    public static String addTrailingSlashIfNeeded(final String baseUrl) {
        // Null in gives null out. "" becomes "/", and "a/" stays "a/".
        String s = null;
        if (baseUrl == null) {
            s = null;
        } else {
            StringBuilder sb = new StringBuilder(baseUrl);
            if (!baseUrl.endsWith("/")) {
                sb.append('/');
            }
            s = sb.toString();
        }
        
        return s;
    }
}
