/*
 * Fetches artist details for a track id by building a request URL from the configured server
 * address, the artist-info path property, an id parameter and generic parameters, then running it
 * on an ArtistInfoTask. Started tasks are kept in a list guarded by locking on itself, which
 * cancel() empties. Bad input and executor refusal are reported through the registered
 * ArtistInfoUI's error().
 */
package com.sonyericsson.trackid3.client.model.android.manager.artist;

import android.content.Context;
import android.os.AsyncTask;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.task.artist.ArtistInfoTask;
import com.sonyericsson.trackid3.client.model.handler.artist.ArtistInfoHandler;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ArtistInfoManagerImpl implements ArtistInfoManager {

	private static final String LOG_PREFIX = ArtistInfoManagerImpl.class.getName();
	
	// HTTP GET query params
	private static final String QUERY_PARAM_ARTIST = "id";
	/**
	 * Static, so one helper is shared by every instance of this manager.
	 */
	private static GenericParametersHelper parameterHelper = new GenericParametersHelper();
	
	// Task-keeping helpers
	private List<AsyncTask<String, Integer, ArtistInfoTask>> taskList = new ArrayList<AsyncTask<String, Integer, ArtistInfoTask>>();
	
	// UI registered
	private ArtistInfoUI artistUI;
	private Context context;
	private ApplicationManager applicationManager;
	
	public ArtistInfoManagerImpl(Context context, ApplicationManager aManager, ArtistInfoUI artistUI) {
		this.context = context;
		this.applicationManager = aManager;
		this.artistUI = artistUI;
	}
	
	@Override
	public ArtistInfoUI getUi() {
		return artistUI;
	}
		
	@Override
	public void loadArtistInfo(String id) {
		if (id == null) {
			// The error code comes from the errors properties and is then used as the key for the
			// message in the strings properties; the fixed text is used only when that lookup
			// yields null.
			String errorCode = applicationManager.getErrorsProperty("errorBadApiCallInput");
			String errorMessage = applicationManager.getStringsProperty(errorCode);
			if (errorMessage == null) {
				errorMessage = "Track id for artist info was null.";
			}
			log(errorMessage + " Code: "+errorCode);
			artistUI.error(errorCode, errorMessage);
		} else {
			String url = getArtistInfoUrl(id);
			log("Track Id = " + id);
			try {
				// The task is given the shared list and UI, and is added before execute so
				// cancel() can reach it.
				AsyncTask<String, Integer, ArtistInfoTask> task = new ArtistInfoTask(taskList, artistUI, new ArtistInfoHandler());
				synchronized (taskList) {
					taskList.add(task);
				}
				task.execute(url);
			} catch (RejectedExecutionException e) {
				log("The artist info task could not be started due to "+e.getClass().getName()+" and no artist info will be loaded");
				log("Exception message:\n"+e.getMessage());
				// Refusal by the executor is reported as an error with a fixed code, unlike a null
				// id whose code comes from properties.
				artistUI.error("700001", "Error starting an async task.");
			}
		}
	}

	private String getArtistInfoUrl(String trackId) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(ConfigurationHandler.getInstance().getConfigurationItem().getUrl());
		// A slash is added only when the preceding part does not already end with one, so for
		// example a base "api" and a property "info" become "api/info/artist".
		if(!ConfigurationHandler.getInstance().getConfigurationItem().getUrl().endsWith("/")){
			urlBuffer.append("/");
		}
		urlBuffer.append(applicationManager.getConfigProperty(ApplicationManager.BASE_ARTIST_INFO_URL_PROPERTY));
		if(!applicationManager.getConfigProperty(ApplicationManager.BASE_ARTIST_INFO_URL_PROPERTY).endsWith("/")){
			urlBuffer.append("/");
		}
		urlBuffer.append("artist");
		UrlBuilder urlBuilder = new UrlBuilder(urlBuffer.toString());
		addSpecificParameters(trackId, urlBuilder);
		parameterHelper.addGenericParameters(urlBuilder, context);
		return urlBuilder.toString();
	}
	
	private void addSpecificParameters(String id, UrlBuilder urlBuilder) {
		urlBuilder.addParameter(QUERY_PARAM_ARTIST, id);
	}

	@Override
	public void cancel() {
		log("Canceling the now running tasks");
		boolean exceptionLogged = false;
		synchronized (taskList) {
			// Removal happens even if cancel throws, so the loop always terminates with an empty
			// list and only the first exception is logged.
			while (!taskList.isEmpty()) {
				AsyncTask<String, Integer, ArtistInfoTask> task = taskList.get(0);
				try {
					task.cancel(true);
				} catch (Exception e) {
					if (!exceptionLogged) {
						log("Cancel gets this exception which we shall ignore " + e.getMessage());
						exceptionLogged = true;
					}
				}
				taskList.remove(task);
			}
		}
	}
	
	private static void log(String text) {
		ModelImpl.log(LOG_PREFIX, text);
    }

}
