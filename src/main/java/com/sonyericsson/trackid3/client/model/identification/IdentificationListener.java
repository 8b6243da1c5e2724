package com.sonyericsson.trackid3.client.model.identification;

import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;

import java.util.Vector;

/**
 * Receives results from IdentificationImpl. failure is passed the ServiceHelloItem when hello
 * returns "denied", "noservice" or "error".
 */
public interface IdentificationListener {

	
	/**
     * Called when status changes in pipeline
     * 
     * @param statusId
     */
    void statusChanged(int statusId);
    
    /**
     * Called when at track have been found including all meta-data
     * 
     * @param track
     */
    void success(MediaItem track);
    
    /**
     * Called when no track was found
     * 
     * @param serviceHelloItem
     */
    void failure(ServiceHelloItem serviceHelloItem);
    
    /**
     * Called when serviceHello has returned stores.
     * 
     * @param storesVector The vector of stores
     */
    void storesLoaded(Vector storesVector);
    
    /**
     * Called when engine has exited due to an error
     * 
     * @param message
     */
    void error(String message);

}
