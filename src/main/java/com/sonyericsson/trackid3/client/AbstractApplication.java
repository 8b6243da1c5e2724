package com.sonyericsson.trackid3.client;

/**
 * Interface to organize the public interface of the main MIDlet.
 * 
 */
public interface AbstractApplication {

    /**
     * Takes the name of the calling class and the message.
     */
    void log(String className, String message);

    void quit();
}
