package com.sonyericsson.trackid3.client.model.android.manager.toasts;

import android.content.Context;
import android.widget.Toast;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.domain.ToastMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Process-wide singleton that picks toast texts from three pools: common, chart and history.
 * init(Context) must run before any show, add or remove call, because the maps and context stay
 * null until then.
 */
public class AdaptivToastManager {
	private Context c = null;
	
	private static AdaptivToastManager instance;
	
	public static boolean showToasts = false;
	
	private HashMap<String, ToastMessage> common = null;
	private HashMap<String, ToastMessage> history = null;
	private HashMap<String, ToastMessage> chart = null;
	
	public final static int CHART_TOAST		= 0;
	public final static int HISTORY_TOAST		= 1;
	public final static int FAVORITE_TOAST		= 2;
	
	static {
		instance = new AdaptivToastManager();
		// Read showtoasts config
		try{
			String showToastsConfig = ApplicationManager.getInstance().getConfigProperty("ShowToasts");
			showToasts = Boolean.parseBoolean(showToastsConfig);
		} catch (Exception e) {
			showToasts = false;
		}
	}
	
	private AdaptivToastManager() {}
	
	public static AdaptivToastManager getInstance() {
		return instance;
	}
	
	/**
	 * Calling init again replaces all three maps, so every toast added before is dropped.
	 */
	public void init(Context c) {
		log("init()");
		this.c = c;
		
		common = new HashMap<String, ToastMessage>();
		chart = new HashMap<String, ToastMessage>();
		history = new HashMap<String, ToastMessage>();
	}
	
	
	/**
	 * Only FAVORITE_TOAST is acted on here. The "ToastFavorites" setting is read again on every
	 * call, and a null message shows nothing.
	 */
	public void showToast(int type, String message) {
		log("showToast("+type+")");
		
		if (type == FAVORITE_TOAST && (showToasts && showFavoriteToast())) {
			if (message != null) {
				Toast.makeText(c, message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Check config settings if Favorite toast should be shown
	 * @return - True/False
	 */
	private boolean showFavoriteToast() {
		boolean showToast = false;
		try {
			showToast = Boolean.parseBoolean(ApplicationManager.getInstance().getConfigProperty("ToastFavorites"));
		} catch (Exception e) { }
		return showToast;
	}

	/**
	 * Chart and history messages take priority; if none is unshown, a common message is used. Any
	 * other type goes straight to common. Showing a toast does not mark it shown; that is done by
	 * removeToastMessage.
	 */
	public void showToast(int type) {
		log("showToast("+type+")");
		String message = null;

		if (showToasts) {
			if(type == CHART_TOAST && shouldDisplayChartToast()) {
				message = getToastMessage(chart);
			} else if (type == HISTORY_TOAST) {
				message = getToastMessage(history);
			}
				
			
			if (message == null) {
				message = getToastMessage(common);	
			}
			
			if (message != null) {
				Toast.makeText(c, message, Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Logic for ToastRegionsList
	 * It should not appear more than once in the lifetime of the app and only
	 * if config is on.
	 * @return true if the chart toast should be shown
	 */
	private boolean shouldDisplayChartToast() {
		// True only when "ToastRegionsList" parses as true and the stored "chartToastHasBeenShown"
		// flag is not true.
		boolean showToast = false;
		
		// Add an extra check for ToastRegionsList here
		try{
			showToast = Boolean.parseBoolean(ApplicationManager.getInstance().getConfigProperty("ToastRegionsList"));
		} catch (Exception e){}
		
		if (showToast) {
			if (!Storage.getBoolean(c, "chartToastHasBeenShown")) {
				showToast = true;
			} else {
				showToast = false;
			}
		}
		return showToast;
	}

	public void showRandomToast(int type) {
		log("showRandomToast("+type+")");
		String message = null;
		
		if (showToasts) {
			if (type == CHART_TOAST) {
				message = getRandomChartToastMessage();
			} else if (type == HISTORY_TOAST) {
				message = getRandomHistoryToastMessage();
			}
			
			if (message != null) {
				Toast.makeText(c, message, Toast.LENGTH_LONG).show();
			}
		}

	}
		
	/**
	 * Returns the text of an unshown message in the given map, or null if all were shown
	 * @param messages
	 * @return
	 */
	private String getToastMessage(HashMap<String, ToastMessage> messages) {
		// The last unshown entry met is returned, so which one wins depends on HashMap iteration
		// order.
		log("getToastMessage()");
		
		String message = null;
		String temp = null;
		Set set = messages.entrySet(); // Get a set of the entries
		Iterator i = set.iterator(); // Get an iterator
		
		while(i.hasNext()) {
			temp = (String) ((Map.Entry)i.next()).getKey();
			if (!messages.get(temp).isShown()) {
				message = messages.get(temp).getMessage();
			}
		}
		
		return message;
	}
	
	/**
	 * Pools unshown chart and common messages and picks one with equal chance. Returns null when
	 * the pool is empty.
	 */
	private String getRandomChartToastMessage() {
		Vector<ToastMessage> messages = new Vector<ToastMessage>();
		
		String temp = null;

		Set set = chart.entrySet(); // Get a set of the entries
		Iterator i = set.iterator(); // Get an iterator
		
		while(i.hasNext()) {
			temp =  (String) ((Map.Entry)i.next()).getKey();
			if (!chart.get(temp).isShown()) {
				messages.add(chart.get(temp));
			}
		}
		
		set = common.entrySet(); // Get a set of the entries
		i = set.iterator(); // Get an iterator
		while(i.hasNext()) {
			temp = (String) ((Map.Entry)i.next()).getKey();
			if (!common.get(temp).isShown()) {
				messages.add(common.get(temp));
			}
		}
		
		if (messages.size() > 0) {
			return messages.get(getRandom(messages.size())).getMessage();
		}
		
		return null;
	}
	

	/**
	 * Same as the chart variant, but draws on history and common.
	 */
	private String getRandomHistoryToastMessage() {
		Vector<ToastMessage> messages = new Vector<ToastMessage>();
		
		String temp = null;

		Set set = history.entrySet(); // Get a set of the entries
		Iterator i = set.iterator(); // Get an iterator
		
		while(i.hasNext()) {
			temp = (String) ((Map.Entry)i.next()).getKey();
			if (!history.get(temp).isShown()) {
				messages.add(history.get(temp));
			}
		}
		
		set = common.entrySet(); // Get a set of the entries
		i = set.iterator(); // Get an iterator
		while(i.hasNext()) {
			temp = (String) ((Map.Entry)i.next()).getKey();
			if (!common.get(temp).isShown()) {
				messages.add(common.get(temp));
			}
		}
		
		if (messages.size() > 0) {
			return messages.get(getRandom(messages.size())).getMessage();
		}
		
		return null;
	}
	
	
	
	/**
	 * The maps are checked in order: common, chart, history. If a key sits in more than one map,
	 * only the first match is marked.
	 */
	public void removeToastMessage(String type) {
		log("removeToastMessage("+type+")");
		
		if (common.containsKey(type)) {
			common.get(type).setShown(true);
		} else if (chart.containsKey(type)) {
			chart.get(type).setShown(true);
		} else if (history.containsKey(type)) {
			history.get(type).setShown(true);
		} else {
			log("Toast message with type "+type+" is not found!");
		}
	}
	

	/**
	 * Use this if you want to add a toast which can be used in both Chart and History
	 * @param msg
	 * @param type
	 */
	public void addCommonToast(String msg, String type) {
		log("addCommonToast()");
		
		if (type == null) {
			throw new IllegalArgumentException("The message type can not be null!");
		}
		
		// The shown state starts from the stored boolean under the same type key. Adding an
		// existing type replaces that entry.
		common.put(type, new ToastMessage(msg, type, Storage.getBoolean(c, type)));
	}
	

	public void addHistoryToast(String msg, String type) {
		log("addHistoryToast()");
		
		if (type == null) {
			throw new IllegalArgumentException("The message type can not be null!");
		}
		
		history.put(type, new ToastMessage(msg, type, Storage.getBoolean(c, type)));
	}
	

	public void addChartToast(String msg, String type) {
		log("addChartToast()");
		
		if (type == null) {
			throw new IllegalArgumentException("The message type can not be null!");
		}
		
		chart.put(type, new ToastMessage(msg, type, Storage.getBoolean(c, type)));
	}
	

    /**
     * Math.random() is in [0,1), so the result is in 0..max-1. For example, max 3 gives 0, 1 or 2,
     * and max 0 gives 0.
     */
    private int getRandom(int max) {
		return (int)Math.floor(Math.random()*max) ;
	}
	
	private void log(String s) {
		ModelImpl.log("AdaptivToastHandler", s);
	}
}
