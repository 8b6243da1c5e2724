/*
 * Parses a properties-style text stream into key/value pairs kept in first-seen key order.
 * initProperties builds a reader in the chosen encoding and parses it. readLines splits the stream
 * into logical lines, with readLine joining backslash-continued lines. parseLine then skips
 * comments, splits each line at its earliest separator, unescapes both parts and trims spaces. add
 * stores each result. table and keyVector change together, so getProperty(int) can index keys in
 * order. pendingChar carries one pushed-back character between readChar calls.
 */
package com.sonyericsson.mobile.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class for parsing all properties from a file.
 */ 
public class PropertiesParser {

    /**
     * Maps each key to its latest value.
     */
    private Hashtable table = null;
    /**
     * Holds keys in order of first appearance; only add and clear change it, always together with
     * table, so every key here is present in table.
     */
    private Vector keyVector = null;
    private String encoding = null;

    private static final int EOS = -1;
    /**
     * -2 cannot clash with end of stream (-1) or with any char value, 0 to 65535, that read()
     * returns.
     */
    private static final int NO_CHAR = -2;

    /**
     * Filled only when readLine looks past a '\r' after a continuation and finds something other
     * than '\n'.
     */
    private int pendingChar = NO_CHAR;


    /**
     * Constructor with default settings, no parsing.
     */
    public PropertiesParser() {
        table = new Hashtable();
        keyVector = new Vector();
    }

    /**
     * Constructor that parses InputStream.
     * @param stream the InputStream.
     */
    public PropertiesParser(final InputStream stream) {
        this();
        // encoding is still null here, so the reader uses the platform default.
        initProperties(stream);       
    }
     
    /**
     * Constructor, parses property file.
     * @param file name of the file.
     * @param enc encoding.
     */    
    public PropertiesParser(final String file, final String enc) {
        this();
        // encoding must be set before initProperties, because createReader reads it when the
        // reader is built.
        encoding = enc;
        initProperties(file);
    }    

    /**
     * Constructor, parses property file.
     * @param stream the InputStream
     * @param enc encoding.
     */    
    public PropertiesParser(final InputStream stream, final String enc) {
        this();
        encoding = enc;
        initProperties(stream);
    }   
                 
   /**
    * Initializes the properties declared in the specified file.
    * @param fileName the file associated with the properties.
    * @return True if initialization succeeded, false otherwise.
    */
    public final boolean initProperties(final String fileName) {
        InputStream stream = getInputStream(fileName);
        // A missing resource gives a null stream and so false, leaving the current properties
        // untouched.
        return ((stream != null) ? initProperties(stream) : false);
    }

   /**
    * Initializes the properties declared in the specified stream.
    * @param stream the InputStream associated with the properties.
    * @return True if initialization succeeded, false otherwise.
    */       
    public final boolean initProperties(final InputStream stream) {
        boolean retval = false;
        if (stream != null) {
            // An unsupported encoding yields a null reader, so nothing is parsed and the result is
            // false.
            InputStreamReader reader = createReader(stream);
            if (reader != null) {
                // Parsing adds to the properties already held; call clear first to replace them.
                retval = parse(reader);
            }
        } 
        return retval;                
    }
    
    private InputStreamReader createReader(final InputStream stream) {
    	InputStreamReader reader = null;
    	// A null or empty encoding falls back to the default-encoding reader.
    	if ((encoding != null) && (encoding.length() > 0)) {
    		try {
    			reader = new InputStreamReader(stream, encoding);
    		} catch (UnsupportedEncodingException e) {  
    		    reader = null;
            }
    	} else { 
    	    reader = new InputStreamReader(stream); // Default encoding.  
    	}
    	return reader;
    }    
        
   /**
    * Get the number of properties in the file.
    * @return the total number of properties.
    */
    public final int getNumberOfProperties() {
        return table.size();    
    }
 
   /**
    * The first property has index 0.
    * @param element element index.
    * @return the property object or null, if index is out of bounds.
    */    
    public final Property getProperty(final int element) {
        // table.size() equals keyVector.size(), because the two change together, so this check
        // also bounds keyVector.
        if (element >= 0 && element < getNumberOfProperties()) {
            String key = (String) keyVector.elementAt(element);
            return new Property(key, (String) table.get(key));
        } else {
            return null;
        }
    }
    
   /**
    * Get the property associated with the specified key.
    * If the property does not exist, a null object is returned.
    * @param key the property key.
    * @return the property object.
    */
    public final Property getProperty(final String key) {
        Property prop = null;
        if (key != null) {
            String value = (String) table.get(key);
            if (value != null) {
                prop = new Property(key, value);
            }
        }
        return prop;
    }    
         
   /**
    * Removes all properties.
    */         
    public synchronized void clear() {
    	table.clear();
    	keyVector.removeAllElements();    	
    }    
    
   /**
   	* Get the encoding string used internally by this parser.
   	* @return the encoding string.
   	*/
	public final String getEncoding() {
    	return encoding;	
    }
         
   /**
   	* Set the encoding used by this parser.
   	* If the encoding is null or empty, a default encoding is used.
   	* @param enc the encoding string.
   	*/
    public final void setEncoding(final String enc) {
    	encoding = enc;
    }
    
    //----private methods-----

    private InputStream getInputStream(String fileName) {
        // Loads through the Class of the runtime object, so the name is looked up among bundled
        // resources; getResourceAsStream gives null when nothing is found.
        return Runtime.getRuntime().getClass().getResourceAsStream(fileName);
    }

    /***
    * Parse the stream.
    *
    * @param reader the stream.
    * @return False if reading failed, true otherwise.
    */
    private  boolean parse(final InputStreamReader reader) {        
        if (reader != null) {
            boolean retval = true;
            try {
                // All lines are read before any is added, so an IOException part-way adds nothing
                // from this stream.
                Vector lines = readLines(reader);
                if (lines != null) {
	                for (int i = 0; i < lines.size(); i++) {
	                    String line = (String) lines.elementAt(i);
	                    this.add(parseLine(line));                    
	                }
                }
            } catch (IOException e) {
                retval = false;
            } finally {
            	try {
            		// Closing the reader also closes the stream passed to initProperties.
            		reader.close();
            	} catch (IOException e) {
            		// Closing failures do not affect the result.
            	} 
            }                                    
            return retval;
        } else {
        	return true;
        }
    }
    
    private  Vector readLines(final InputStreamReader reader) throws IOException {
        Vector vec = new Vector();        
        // readLine returns null only at end of stream with nothing buffered; blank lines come back
        // as a single space, so they do not stop this loop.
        while (true) {
            String line = readLine(reader);                
            if (line == null) {
                break;
            }
            vec.addElement(line);
        }
        return vec;
    }
    
    private  String readLine(final InputStreamReader reader) throws IOException {
        // lbEscaped is true right after an unpaired backslash and decides whether the next line
        // break continues the line.
        boolean lbEscaped = false;
        
        StringBuffer lineBuffer = new StringBuffer();
        while (true) {
            int c = readChar(reader);
            if (c == EOS) {
                break;
            } else {
	            char curr = (char) c;                        
	            if (curr == '\n' || curr == '\r') {
	                if (lbEscaped) {
	                    // A continuation ending in \r\n must also consume the \n, or that \n would
	                    // end the joined line at once; any other character is pushed back for the
	                    // next read.
	                    if (curr == '\r') {
	                        int next = readChar(reader);
	                        if (next != '\n') {
	                            pendingChar = next;
	                        }
	                    }
	                	// The next physical line is read recursively, stripped of leading spaces
	                	// and appended; for example a=b followed by a backslash, a newline and "
	                	// c" yields "a=bc".
	                	String tmp = trimStart(readLine(reader));
	                    if (tmp != null) {
	                        lineBuffer.append(tmp);
	                	}                    
	                } else if (lineBuffer.length() == 0) {
	                    // An empty line returns a single space instead of null, so readLines keeps
	                    // going, and parseLine drops it because its only separator is at index 0.
	                    // With \r\n endings, the \n after each \r also reads as such an empty
	                    // line.
	                    lineBuffer.append(" ");                    
	                }
	                break;
	            }
	
	            if (curr == '\\' && !lbEscaped) {
	                lbEscaped = true;
	            } else {
	                // A backslash before an ordinary character is kept along with it, so escapes
	                // such as \t are left for parseString to resolve.
	                if (lbEscaped) {
	                    lineBuffer.append('\\');
	                }
	                lineBuffer.append(curr);
	                lbEscaped = false;
	            }
            }
        }
        return (lineBuffer.length() > 0) ? lineBuffer.toString() : null;
    }
    
    private int readChar(final InputStreamReader reader) throws IOException {
        int c = pendingChar;
        if (c == NO_CHAR) {
            c = reader.read();
        } else {
            pendingChar = NO_CHAR;
        }
        return c;
    }

    private void add(final Property property) {        
        if (property != null && property.getKey() != null
            && property.getValue() != null) {            
            // Only a key's first occurrence goes into keyVector; later duplicates overwrite the
            // value but keep the original index, so a=1, b=2, a=3 gives index 0 as key a with
            // value 3.
            if (table.get(property.getKey()) == null) {
                keyVector.addElement(property.getKey());
            }
            table.put(property.getKey(), property.getValue());  
        }                
    }
    
    private Property parseLine(final String line) {               
        Property property = null;

        // A comment is detected only by a first character of '!' or '#'.
        if (line != null && !isComment(line)) {
            // Key.
            int separator = separatorIndex(line);
            // separator > 0 requires a non-empty key, and separator < length - 1 requires at least
            // one character after it; for example "k=" (length 2, separator 1) is dropped.
            if (separator > 0 && separator < line.length() - 1) {
	            String unTrimKey = parseString(line.substring(0, separator));
	            // The key is unescaped, then trimmed of spaces at both ends.
	            String key = trimEnd(trimStart(unTrimKey));                
	
	            // Value.
	            String unTrimValue = parseString(line.substring(
	            		separator + 1, line.length()));
	            // The value loses only leading spaces, so its trailing spaces are kept.
	            String value = trimStart(unTrimValue);
	            
	            property = createPropertyQuietly(key, value);
        	}
        } 
        
        return property;
    }
    
    private Property createPropertyQuietly(String key, String value) {
        Property property;
        try {
            // Any NullPointerException from constructing Property becomes null, which add ignores.
            property = new Property(key, value);
        } catch (NullPointerException e) {
            property = null;
        }
        return property;
    }    
        
    private String trimEnd(final String inputString) {
        String trimmedEnd = null;      
        if (inputString != null) {
            int spaceCounter = 0;
            
            // Only the space character counts here and in trimStart; tabs and other whitespace
            // remain.
            for (int i = inputString.length() - 1; i >= 0; i--) {
                if (inputString.charAt(i) == ' ') {
                    spaceCounter++;
                } else {
                    break;
                }
            }
            
            trimmedEnd = inputString.substring(0, inputString.length()
                                                - spaceCounter);
        }        
        return trimmedEnd;
    }
    
    private String trimStart(final String inputString) {
        String trimmedStart = null;
        if (inputString != null) {
            int spaceCounter = 0;
            
            for (int i = 0; i < inputString.length(); i++) {
                if (inputString.charAt(i) == ' ') {
                    spaceCounter++;
                } else {
                    break;
                }
            }  
            
            trimmedStart = inputString.substring(spaceCounter, 
                                                 inputString.length());
        }
        return trimmedStart;
    }     
       
    private boolean isComment(final String lineString) {             
        return (lineString != null) && (lineString.startsWith("!") || lineString
                .startsWith("#"));
    }
    
    private int separatorIndex(final String line) {
        int separatorIndex = -1;        
        char[] separators = {'=', ':', ' ', '\t', '\r', '\n', '\f'};
        
        if (line != null) {       
            int localIndex;
            
            for (int i = 0; i < separators.length; i++) {
                localIndex = line.indexOf(separators[i]);
                // The first separator's result is taken even when it is -1; after that only a
                // smaller non-negative index replaces it, giving the earliest separator. For
                // "a:b", '=' gives -1, then ':' replaces it with 1.
                if ((separatorIndex == -1) || (localIndex < separatorIndex 
                		&& localIndex > -1)) {                	
                    separatorIndex = localIndex;
                }
            }
        }
        return separatorIndex;
    }
    
    private String parseString(final String string) {
        String propertyStr = null;        
        if (string != null) {    
            StringBuffer stringBuffer = new StringBuffer(); 
            boolean bEscape = false;        
            for (int i = 0; i < string.length(); i++) {
                char curr = string.charAt(i);

                // A backslash is dropped and the next character goes through escape, so
                // backslash-t becomes a tab and backslash-= becomes '='; a lone trailing backslash
                // is dropped.
                if (bEscape) { 
                    curr = escape(curr);
                    bEscape = false;
                    stringBuffer.append(curr);
                } else if (string.charAt(i) == '\\') {
                    bEscape = true;                
                } else {
                    stringBuffer.append(curr);
                }  
            }
            propertyStr = stringBuffer.toString();
        }
        
        return propertyStr;
    }
    
    private char escape(final char c) {
    	char retval = c;
        // n, t, r and f map to their control characters; every other character is returned as is.
        switch (c) {
            case 'n': retval = '\n'; break;
            case 't': retval = '\t'; break;
            case 'r': retval = '\r'; break;
            case 'f': retval = '\f';
            default:
                break;
        }
        return retval;
    }

  
}
