/*
 * Receives single log messages and, on request, the whole ring buffer.
 */
package com.sonyericsson.mobile.logging;

public interface LogOwner {

    void printAllLogs(String [] logStrings, int start, int length, int capacity);
    void printLog(String logString);

}
