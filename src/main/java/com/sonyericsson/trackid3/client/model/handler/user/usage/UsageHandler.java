package com.sonyericsson.trackid3.client.model.handler.user.usage;

import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.user.usage.UsageItem;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.user.usage.UsageSerializer;

/**
 * 
 * Sends a usage xml-feed to the usage url. No engine.
 *
 */
public class UsageHandler {
    
    /**
     * The complete posted usage xml
     */
    protected String usage;
    
    /**
     * The url to which the usage is posted.
     */
    private String url;
    
    /**
     * A errorcode given by the connection. Null if ok 
     */
    protected String errorCode=null;
    
    private static final String LOG_TAG = "UsageHandler";

    /**
     * A null or empty URL is rejected here, so updateUserUsage always has a non-empty target.
     */
    public UsageHandler(String usageUrl) {
    	if(usageUrl==null || usageUrl.equals("")) {
    		throw new IllegalArgumentException("url parameter is null or empty!");
    	}
    	
    	url = usageUrl;
    }
    
    /**
     * Builds a usage item with the current network info and timestamp.
     * 
     * @param trackid
     * @param datacollectionAction
     * @param actionDetails
     */
    protected UsageItem createUsageItem(String trackid, String datacollectionAction, String actionDetails){
    	// Network fields and the timestamp are read at call time, so each item reflects the state
    	// when the usage is recorded.
    	UsageItem usageItem = new UsageItem();
        
        AbstractNetworkInfoManager networkInfoManager = getNetworkInfoManager();
        usageItem.setMcc(networkInfoManager.getMcc());
        usageItem.setMnc(networkInfoManager.getMnc());
        usageItem.setTimestamp(getTimestamp());
        usageItem.setBearer(networkInfoManager.getBearer());
        
        usageItem.setTrackid(trackid);
        usageItem.setAction(datacollectionAction);
        usageItem.setActionDetails(actionDetails);
        
        return usageItem;

    }
    
    //Start, starts the post and returns a bool if successfull or not.
    public boolean updateUserUsage(String trackId, String action, String actionDetails) {
        UsageSerializer usageSerializer = getUsageSerializer();
        usage = usageSerializer.getUsageXML(createUsageItem(trackId, action, actionDetails));
        // Logs the full serialized XML.
        log("usage xml = " + usage);

        HttpConnectionManager connecitonManager = getConnectionManager(url);
        connecitonManager.post(usage);

        if (connecitonManager.isSuccess()) {
        	return true;
        } else {
        	// errorCode is only written on failure; a later success does not clear it.
        	errorCode = connecitonManager.getErrorCode();
        	return false;
        }
   }
    
    /**
     * Creates now-timestamp
     * @return time&date now
     */
    protected String getTimestamp() {
        // Uses the feed's Zulu format from FeedDateParser.
        return FeedDateParser.formatDate(System.currentTimeMillis());
    }

    /**
     * Protected factories let subclasses substitute network info, connection and serializer.
     */
    protected AbstractNetworkInfoManager getNetworkInfoManager() {
        return AbstractNetworkInfoManager.getInfoManager();
    }
    
    protected HttpConnectionManager getConnectionManager(String url) {
        return new HttpConnectionManager(url);
    }
    
    protected UsageSerializer getUsageSerializer() {
        return new UsageSerializer();
    }
    
    /**
     * Gets the errorcode from connectionManager, if a connection fail occurs.
     * Null if OK.
     * 
     * @return errorCode
     */
    public final String getErrorCode(){
    	return errorCode;
    }    
    
    protected void log(String info) {
        ModelImpl.log(LOG_TAG, info);
    }
}
