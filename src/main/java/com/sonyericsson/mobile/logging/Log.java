/*
 * Static logger that drops messages above the current level, keeps accepted ones in a fixed-size
 * ring buffer, and prints them through a registered LogOwner or to standard output. Level starts
 * at NO_LOGGING and capacity at 0, so nothing is printed or buffered until setLogLevel and
 * setCapacity are called.
 */
package com.sonyericsson.mobile.logging;

public final class Log {

    /**
     * Ordered by severity. A message passes when its level is between FATAL and the current level.
     */
    public static final byte NO_LOGGING = 0;
    public static final byte FATAL  = 1;
    public static final byte ERROR   = 2;
    public static final byte WARNING = 3;
    public static final byte INFO  = 4;
    public static final byte DEBUG  = 5;

    private static final byte DEFAULT_CAPACITY = 0;

    private static byte capacity = DEFAULT_CAPACITY;
    private static String [] logStrings = new String[0];
    private static byte start = 0;
    /**
     * start indexes the oldest stored entry, and length counts the stored entries. Both are bytes,
     * so capacity is at most 127.
     */
    private static byte length = 0;
    private static byte currentLogLevel = NO_LOGGING;
    private static LogOwner owner = null;

    private Log() {
    }

    /**
     * Values outside NO_LOGGING..DEBUG are ignored.
     */
    public static synchronized void setLogLevel(byte logLevel) {
        if (logLevel >= NO_LOGGING && logLevel <= DEBUG) {
            currentLogLevel = logLevel;
        }
    }

    public static byte getLogLevel() {
        return currentLogLevel;
    }

    /**
     * Negative values are ignored. Any new capacity discards every buffered entry.
     */
    public static synchronized void setCapacity(byte newCapacity) {
        if (newCapacity >= 0) {
            for (int i = 0; i < capacity; i++) {
                logStrings[i] = null;
            }

            start = 0;
            length = 0;

            capacity = newCapacity;
            
            if(capacity>0){
            	logStrings = new String[capacity];
            }else{
            	// A zero capacity still gets a one-slot array, but log never writes to it.
            	logStrings = new String[1];
            }
        }
    }

    public static synchronized void setOwner(LogOwner owner) {
        Log.owner = owner;
    }

    public static synchronized void log(String logString) {
        log(logString, DEBUG, true);
    }

    public static synchronized void log(String logString, byte logLevel) {
        log(logString, logLevel, true);
    }

    public static synchronized void log(String logString, boolean printNow) {
        log(logString, DEBUG, printNow);
    }

    public static synchronized void log(String logString, byte logLevel, boolean printNow) {
        // Example: with the level at INFO (4), a DEBUG (5) message returns here, while a WARNING
        // (3) message goes on.
        if (logLevel <= NO_LOGGING || logLevel > currentLogLevel) {
            return;
        }

        if (capacity > 0) {
	      	 // With capacity 3 and three entries held (start 0), a fourth goes to slot 0,
	      	 // overwriting the oldest, and start moves to 1.
	      	 logStrings[(start + length) % capacity] = logString;
	
	            if (length == capacity) {
	                ++start;
	                start %= capacity;
	            } else {
	                ++length;
	            }
        }

        // Buffering happens regardless of printNow. A false printNow stores the message without
        // printing it.
        if (owner != null && printNow) {
            owner.printLog(logString);
        } else if(owner == null && printNow) {
            System.out.println(logString);
        }
    }

    public static synchronized void printAllLogs() {
        if (owner != null) {
            // The owner receives the raw array and must read length entries from start, wrapping
            // modulo capacity. Without an owner, nothing happens.
            owner.printAllLogs(logStrings, start, length, capacity);
        }
    }
}
