package com.sonyericsson.trackid3.client.model.identification;

/**
 * The engine may begin some time after start() returns, so callers should not assume work is under
 * way.
 */
public interface Identification {

    /**
     * Starts the identification.
     * <br>
     * The start method notifies the engine to start its job.
     * There could be a delay between the call of this method
     * and an actual start of the engine.
     * 
     */
    void start();
    
    /**
     * Stops the identification session.
     */
    void abort();
}
