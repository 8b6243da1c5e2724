package com.sonyericsson.trackid3.client.model.android.manager.user.usage;

import android.content.Context;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.history.HistoryHandler;
import com.sonyericsson.trackid3.client.model.handler.user.usage.UsageHandler;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

/**
 * Controller for the GUI elements specific for sending user usage statistics.
 */
public class UsageManager {

	private static final String LOG_TAG = "UsageManager";
	
    private static UsageManager manager = null;

    /**
     * Get the instance of the UsageManager.
     * @return UsageManager
     */
    public static synchronized UsageManager getInstance() {
        // Created lazily; the synchronized getter ensures only one instance is ever made.
        if (manager == null) {
            manager = new UsageManager();
        }
        return manager;
    }
    
    /**
     * Private constructor.
     */
    private UsageManager() {
    }
	
	/**
	 * This method will send updates of the user's usage statistics.
	 * @param context context this method is called from
	 * @param id the id the usage refers to
	 * @param action the usage action
	 * @param actionDetails details depending on the action
	 */
	public void updateUserUsage(final Context context, final String id, final String action, final String actionDetails) {
		final ApplicationManager aManager = ApplicationManager.getInstance();
		final HistoryHandler historyHandler = new HistoryHandler();
		
		// Any IllegalArgumentException from user id retrieval or sending is logged and swallowed,
		// so no usage is sent and the caller is not told.
		try {
			final String userId = historyHandler.getUserId(getUserIdUrl(aManager, context));
			final String url = ConfigurationHandler.getInstance().getConfigurationItem().getUrl()
					+ aManager.getConfigProperty("UserApiURL")
					+ userId + "/usage";
			
			final UsageHandler usageHandler = new UsageHandler(url);
			usageHandler.updateUserUsage(id, action, actionDetails);
			
		} catch (final IllegalArgumentException ex) {
			log("userId is null. no usage statistic sent to server.");
		} 
			
	}
	
	/**
     * Provides the url to retrieve user id from.
     * @return the user id retrieval url, or null if there is no subscriber number.
     */
    private String getUserIdUrl(final ApplicationManager aManager, final Context context) {
        final String subscriberId = AbstractDeviceInfoManager
        	.getInfoManager().getSubscriberNumber();
        final String hashedSubscriberId;
        final String userIdUrl;
                
        // Without a subscriber number, nothing is stored and the caller gets a null URL.
        if (subscriberId == null) {
            userIdUrl = null;
        } else {
            // Only the SHA-1 hash of the subscriber number is stored and sent; it overwrites any
            // earlier "subscriberInfo" value and is URL-encoded before being appended.
            hashedSubscriberId = SHA1.encode(subscriberId);
            Storage.set(context, "subscriberInfo", hashedSubscriberId);
            userIdUrl = ConfigurationHandler.getInstance()
                .getConfigurationItem().getUrl()
                + aManager
                    .getConfigProperty("UserIdRetrievalURL")
                + Utils.encode(hashedSubscriberId);
        }
        return userIdUrl;
    }
	
	/**
     * Log the given message with provided application tag.
     * @param message the message
     */
    private void log(final String message) {
        ModelImpl.log(LOG_TAG, message);
    }
	
}
