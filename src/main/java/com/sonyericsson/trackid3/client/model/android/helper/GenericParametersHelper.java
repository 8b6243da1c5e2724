package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;
import com.sonyericsson.trackid3.client.model.utils.UrlParameter;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helper class for adding all generic parameters to trackid urls. Generic parameters included are:
 * <ul>
 * <li>mcc
 * <li>mnc
 * <li>application
 * <li>applicationversion
 * <li>cid
 * </ul>
 */
public class GenericParametersHelper {

	/**
	 * Query parameter names.
	 */
	public static final String QUERY_PARAM_MCC = "mcc";
	public static final String QUERY_PARAM_MNC = "mnc";
	public static final String QUERY_PARAM_CID = "cid";
	public static final String QUERY_PARAM_APPLICATION_NAME = "application";
	public static final String QUERY_PARAM_APPLICATION_VERSION = "applicationversion";

	/**
	 * Set of names (as strings) identifying the generic query parameters that should be ignored.
	 */
	private Set<String> parametersToIgnore = null;

	/**
	 * Constructs a new instance.
	 */
	public GenericParametersHelper() {
		// A set is used, so registering the same name twice has no extra effect.
		parametersToIgnore = new HashSet<String>();
	}

	/**
	 * Adds the generic parameters to the URL builder object. Parameters whose names have been registered with
	 * {@link #removeParameter(String)} are skipped.
	 * 
	 * @param urlBuilder the object to add parameters to
	 * @param context the application context to use
	 */
	public void addGenericParameters(UrlBuilder urlBuilder, Context context) {
		List<UrlParameter> parameterList = buildParameterList(context);

		// Remove any parameters to ignore
		Iterator<String> keyIterator = parametersToIgnore.iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			// Remove parameter with matching name, if any
			Iterator<UrlParameter> removeIterator = parameterList.iterator();
			while (removeIterator.hasNext()) {
				String name = removeIterator.next().getName();
				// Names must match exactly, case included. "MCC" would not remove "mcc".
				if (name != null && name.equals(key)) {
					removeIterator.remove();
				}
			}
		}

		// Add all remaining generic parameters to the URL
		Iterator<UrlParameter> paramIterator = parameterList.iterator();
		// Parameters are added in buildParameterList's order (mcc, mnc, cid, application,
		// applicationversion), minus any ignored ones.
		while (paramIterator.hasNext()) {
			UrlParameter param = paramIterator.next();
			urlBuilder.addParameter(param.getName(), param.getValue());
		}
	}

	/**
	 * Builds and returns a list containing all the generic parameters used by the client.
	 * 
	 * @param context the application context to use
	 * @return the list of generic parameters
	 */
	private List<UrlParameter> buildParameterList(Context context) {
		// The list is rebuilt on every call, so SIM and customer ID values reflect the state at
		// the moment the URL is built.
		ApplicationManager applicationManager = ApplicationManager.getInstance();
		List<UrlParameter> parameterList = new ArrayList<UrlParameter>();
		parameterList.add(new UrlParameter(QUERY_PARAM_MCC, LocalizationUtil.getSimMcc(context)));
		parameterList.add(new UrlParameter(QUERY_PARAM_MNC, LocalizationUtil.getSimMnc(context)));
		parameterList.add(new UrlParameter(QUERY_PARAM_CID, applicationManager.getCustomerID()));
		parameterList.add(new UrlParameter(QUERY_PARAM_APPLICATION_NAME, "TrackID"));
		parameterList.add(new UrlParameter(QUERY_PARAM_APPLICATION_VERSION, applicationManager.getVersionName()));
		return parameterList;
	}

	/**
	 * Adds the given parameter name to a list of parameters that should not be posted.
	 * 
	 * @param parameter the parameter name
	 */
	public void removeParameter(String parameter) {
		// Removal is per instance. The static instance in CountriesHelper applies its removals to
		// all countries requests.
		parametersToIgnore.add(parameter);
	}
}
