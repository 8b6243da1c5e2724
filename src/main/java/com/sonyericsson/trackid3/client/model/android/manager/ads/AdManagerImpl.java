/*
 * Builds an ad request URL from the configured server address, the ads path property and query
 * parameters, then runs it on an AdTask whose results go to the AdUI given to the constructor.
 * Each started task is added to a list that every method here locks on, and cancel() drains that
 * list, so tasks started by getAd remain reachable for cancellation.
 */
package com.sonyericsson.trackid3.client.model.android.manager.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.task.ad.AdTask;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.model.handler.ads.AdHandler;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 *Implementation of the ad manager interface. Responsible for loading the
 * ad from the server.
 */
public class AdManagerImpl implements AdManager{
	
	private static final String QUERY_PARAM_COUNTRY = "cc";
	private static final String QUERY_PARAM_LANG = "lc";
	private static final String QUERY_PARAM_MODEL = "model";
	private static final String QUERY_PARAM_LOC = "location";
	
	/**
	 * Static, so one helper is shared by every AdManagerImpl instance.
	 */
	private static GenericParametersHelper genericParameterHelper = new GenericParametersHelper();
	
	private Context context;
	private ApplicationManager applicationManager;
	private AdUI adUI;
	
	/**
	 * The same list is handed to each AdTask as well as being drained by cancel().
	 */
	private List<AsyncTask<String, Integer, AdTask>> taskList = new ArrayList<AsyncTask<String, Integer, AdTask>>();
	
	private static String LOG_PREFIX = AdManagerImpl.class.getName();
	
	/**
	 * Instantiates a new ads manager.
	 *
	 * @param context the android context
	 * @param aManager the trackId application manager
	 * @param adUI the ad ui listener
	 */
	public AdManagerImpl(Context context,ApplicationManager aManager,AdUI adUI) {
		this.context = context;
		this.applicationManager = aManager;
		this.adUI = adUI;
	}

	@Override
	public void getAd(AdLocation adLocation) {
		// A null location is reported through error() and no request is made.
		if (adLocation==null){
			log("AdLocation sent was null!");
			adUI.error(AdUI.UNRECOGNIZED_LOCATION_ERROR, AdUI.UNRECOGNIZED_LOCATION_ERROR_MSG);
		} else {
			String url = getAdsUrl(adLocation);
			AsyncTask<String, Integer, AdTask> task = null; 
			try{
				task = new AdTask(taskList, adUI, new AdHandler()); 
				// Adding before execute lets cancel() see the task as soon as it starts running.
				synchronized (taskList) {
					taskList.add(task);
				}
				task.execute(url);
			}catch (RejectedExecutionException e) {
				// If the executor refuses the task, it is cancelled and the UI gets noAdLoaded()
				// rather than error(), so the ad area can fall back to defaults.
				log("ERROR : got RejectedExecutionException : "+e.getMessage()+" I will call no addLoaded!");
				if (task!=null) task.cancel(true);
				adUI.noAdLoaded();
			}
		}
	}
	
	@Override
	public void cancel(){
		log("Canceling the now running tasks");
		boolean isCancelMessageLogged = false;
		synchronized (taskList) {
			// Takes the head and removes it even when cancel throws, so the loop always ends with
			// an empty list; only the first exception message is logged.
			while (!taskList.isEmpty()) {
				AsyncTask<String, Integer, AdTask> task = taskList.get(0);
				try{
					task.cancel(true);
				}catch (Exception e) {
					if(!isCancelMessageLogged){
						log("Cancel gets this exception which we shall ignore "+e.getMessage());
						isCancelMessageLogged = true;
					}
				}
				taskList.remove(task);
			}
		}		
	}

	@Override
	public AdUI getAdUI() {
		return adUI;
	}

	private String getAdsUrl(AdLocation adLocation){
		StringBuilder urlStringBuilder = new StringBuilder(ConfigurationHandler.getInstance().getConfigurationItem().getUrl());
		// Only one slash is inserted between server URL and ads path: a base "api" becomes "api/"
		// before the property value, and a base already ending in "/" is kept.
		if(!urlStringBuilder.toString().endsWith("/")){
			urlStringBuilder.append("/");
		}
		urlStringBuilder.append(applicationManager.getConfigProperty(ApplicationManager.BASE_ADS_URL_PROPERTY));
		String url = urlStringBuilder.toString();
		UrlBuilder urlBuilder = new UrlBuilder(url);
		addAdSpecificParameters(adLocation,urlBuilder);
		genericParameterHelper.addGenericParameters(urlBuilder, context);
		return urlBuilder.toString();
	}
	
	private void addAdSpecificParameters(AdLocation adLocation,
			UrlBuilder urlBuilder) {
		urlBuilder.addParameter(QUERY_PARAM_COUNTRY, LocalizationUtil.getSimCcIso(context));
		urlBuilder.addParameter(QUERY_PARAM_LANG, LocalizationUtil.getActiveLanguage(context));
		// The device model comes from the device info manager singleton, which is why getAd needs
		// it set up first.
		urlBuilder.addParameter(QUERY_PARAM_MODEL, AbstractDeviceInfoManager.getInfoManager().getModel());
		urlBuilder.addParameter(QUERY_PARAM_LOC, adLocation.getLocationParameter());
	}
	
	private static void log(String text) {
		ModelImpl.log(LOG_PREFIX, text);
    }

}
