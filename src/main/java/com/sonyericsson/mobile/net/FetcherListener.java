package com.sonyericsson.mobile.net;

/**
 * This is the interface which classes must implement to be able to use
 * the Fetcher class
 */
public interface FetcherListener {
    
    /**
     * This method is called upon a successful connection
     * @param httpFetcher the #Fetcher# instance, calling the callback method
     */
    public void fetcherSucceeded(Fetcher httpFetcher);

    /**
     * This method is called upon a failed connection
     * @param httpFetcher the #Fetcher# instance, calling the callback method
     */
    public void fetcherFailed(Fetcher httpFetcher);
    
}
