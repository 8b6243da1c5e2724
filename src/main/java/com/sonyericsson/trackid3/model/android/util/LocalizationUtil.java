/*
 * Gathers locale data for the device: mobile country and network codes, ISO country code, active
 * language, airplane mode and a last-known location. Country lookups try the current network first
 * and fall back to the SIM, returning null when neither gives a usable value. On a device whose
 * model reports "sdk", the country and language methods return fixed constants instead of looking
 * anything up. The info managers are fetched from ApplicationManager on each call, so no state is
 * kept between calls, and most lookups log their outcome through ModelImpl.log tagged with this
 * class name.
 */
package com.sonyericsson.trackid3.model.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import java.util.Iterator;
import java.util.List;

public class LocalizationUtil {

	/**
	 * These three values are returned as-is, with no lookup, whenever the device model equals
	 * "sdk".
	 */
	private static final String EMU_COUNTRYCODE = "240";
	private static final String EMU_ISO_COUNTRYCODE = "se";
	private static final String EMU_ISO_LANGUAGECODE = "sv";
	/**
	 * Provider names accepted by getLocation as its preferred provider.
	 */
	public static final String LOC_PROV_NW = "network";
	public static final String LOC_PROV_GPS = "gps";
	private static final String LOG_SUFFIX = LocalizationUtil.class.getName();
	
	/**
	 * The result is chosen in this order: the fixed code for model "sdk", then the current
	 * network's MCC, then the SIM's MCC, then null. A missing device info manager is only logged;
	 * the network and SIM lookups still run.
	 */
	public  static String getCcRoaming(Context context) {
		
		AbstractDeviceInfoManager dim = ApplicationManager.getDeviceInfoManagerInstance(context);
		String crt = null;
		
		if(dim != null ){
			if("sdk".equals(dim.getModel())){
				return EMU_COUNTRYCODE;
			}
		} else {
			log("getCcRoaming() : How could this happen - we got no device info manager!");
		}
		
		crt = getNetworkMcc(context);
		
		// getNetworkMcc already turns empty strings into null, so here the empty check only
		// repeats that rule.
		if(crt == null || crt.length() <= 0){

			crt = getSimMcc(context);
			if(crt == null || crt.length() <= 0){
				log("MCC was NOT FOUND - neither on SIM or in network!");
				crt = null;
			}
		}
		
		return crt;
	}
	
	/**
	 * The ternary binds looser than the OR chain, so the result equals the chain itself: true if
	 * airplane mode is on, or if the SIM yields no MCC or no ISO country code. Each call also logs
	 * from getSimMcc and getSimCcIso.
	 */
	public static boolean isInAirplaneModeOrHaveAnIffySIM(Context context){
		
		return isInAirplaneMode(context) || 
		       getSimMcc(context) == null||
		       getSimCcIso(context) == null ? true : false;
	}
	
	/**
	 * Uses the same fallback order as getCcRoaming, but for the ISO country code.
	 */
	public static String getCcIsoRoaming(Context context) {
		
		AbstractDeviceInfoManager dim = ApplicationManager.getDeviceInfoManagerInstance(context);
		String crt = null;
		
		if(dim != null ){
			if("sdk".equals(dim.getModel())){
				return EMU_ISO_COUNTRYCODE;
			}
		} else {
			log("getCcIsoRoaming() : How could this happen - we got no device info manager!");
		}

		crt = getNetworkCcIso(context);
		
		// The threshold here is a length of 1, not 0, so a one-character code counts as missing
		// and the SIM is tried next.
		if(crt == null || crt.length() <= 1){

			crt = getSimCcIso(context);
			if(crt == null || crt.length() <= 1){
				log("CC ISO WAS NOT FOUND not in NW nor on SIM!");
				crt = null;
			}
		}
		
		return crt;
	}
	
	/**
	 * A null or empty MCC and a missing manager all end in the same null result.
	 */
	public static String getSimMcc(Context context){
		
		AbstractNetworkInfoManager nim = ApplicationManager.getNetworkInfoManagerInstance(context);
        String crt = null;
        
		if(nim != null){
			
			crt = nim.getMcc();
			if(crt != null && crt.length() > 0){
				log("MCC is found on SIM to be : "+crt+" (MCC)");
				return crt;
			}
		} else {
			log("getSimMcc() : How could this happen - we got no network info manager!");
		}
		
		log("MCC WAS NOT FOUND not on SIM!");
		return null;
	}
	
	public static String getNetworkMcc(Context context){
		
		AbstractNetworkInfoManager nim = ApplicationManager.getNetworkInfoManagerInstance(context);
        String crt = null;
        
		if(nim != null){
			
			// The network's code comes from getCmcc, while the SIM's code in getSimMcc comes from
			// getMcc.
			crt = nim.getCmcc();
			if(crt != null &&  crt.length() > 0){
				log("CMCC is found on the current network to be: "+crt);
				return crt;
			}
		} else {
			log("getNetworkMcc() : How could this happen - we got no network info manager!");
		}
		
		log("CMCC WAS NOT FOUND not in NW!");
		return null;
	}
	
	public static String getSimMnc(Context context){
		
		AbstractNetworkInfoManager nim = ApplicationManager.getNetworkInfoManagerInstance(context);
        String crt = null;
        
		if(nim != null){
			
			crt = nim.getMnc();
			if(crt != null && crt.length() > 0){
				log("MNC is found on SIM to be : "+crt+" (MNC)");
				return crt;
			}
		} else {
			log("getSimMnc() : How could this happen - we got no network info manager!");
		}
			
		log("MNC WAS NOT FOUND not on SIM!");
		return null;
	}
	
	
	/**
	 * Reads the TelephonyManager directly rather than the network info manager, and reports any
	 * value shorter than two characters as null.
	 */
	public static String getSimCcIso(Context context) {
		
		String spc = null;
		TelephonyManager mTm = getTelephoneManager(context);
		
		String cc = mTm.getSimCountryIso();
		
		if(cc != null && cc.length() > 1){
			log("CC found on the SIM is : "+cc+" (CC ISO)");
			spc = cc;
		} else {
			log("CC ISO WAS NOT FOUND!");
			spc = null;
		}
		
		return spc;
	}
	
	public static String getNetworkCcIso( Context context) {
		
		String spc = null;
		TelephonyManager mTm = getTelephoneManager(context);
		
		String cc = mTm.getNetworkCountryIso();
		
		if(cc != null && cc.length() > 1){
			log("CC found from the current network : "+cc+" (CC ISO)");
			spc = cc;
		} else {
			log("MCC ISO WAS NOT FOUND!");
			spc = null;
		}
		
		return spc;
	}
	
	/**
	 * Get the active language.
	 * @return String holding the active language, null if not found
	 */
	public static String getActiveLanguage(Context context){
		
		// Unlike the country lookups, any non-null language is accepted here, including an empty
		// string.
		AbstractDeviceInfoManager dim = ApplicationManager.getDeviceInfoManagerInstance(context);
		String lang = null;
		
		if(dim != null){
			if("sdk".equals(dim.getModel())){
				return EMU_ISO_LANGUAGECODE;
			}
			
			lang = dim.getLang();
			if(lang != null){
				log("Active LC is found to be: "+lang);
				return lang;
			}
		} else {
			log("getActiveLanguage() : How could this happen - we got no device info manager!");
		}
		
		
		log("Active language WAS NOT FOUND!");
		return null;
	}
	
	public static boolean isInAirplaneMode(Context context){
		return ApplicationManager.getInstance().isInAirplaneMode(context);
	}
	
	private static void log(String msg){
		ModelImpl.log(LOG_SUFFIX, msg);
	}
	
	private static TelephonyManager getTelephoneManager(Context context){
		return (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE ); 
	}
	
	/**
	 * Reads cached last-known fixes only and never requests new updates. Passing anything but an
	 * Activity throws IllegalArgumentException. The preferred provider is tried first if it is
	 * listed and enabled. Then every enabled provider is tried in getAllProviders order, the
	 * preferred one included again, and the first non-null fix is returned. For example, if
	 * "network" is disabled and "gps" is enabled with a fix, the result is the gps fix. The result
	 * is null when no enabled provider has a fix.
	 */
	public static Location getLocation(Object currentScreen, String prefferedLocation) {
		
		if(!(currentScreen instanceof Activity)){
			throw new IllegalArgumentException("Nono - object sent was not an activity..!");
		}
		
		LocationManager locMan = (LocationManager) ((Activity)currentScreen).getSystemService(Context.LOCATION_SERVICE);
    	List<String> providers = locMan.getAllProviders(); 	
    	Location location = null;
    	boolean providerEnabled = false;
    	
    	if(prefferedLocation != null && providers.contains(prefferedLocation)){
	    	providerEnabled = locMan.isProviderEnabled(prefferedLocation);
	    	if(providerEnabled){
	    		location = locMan.getLastKnownLocation(prefferedLocation);
	    		if(location != null){
	    			return location;
	    		}
	    	}
    	}
    	
    	for (String provider : providers) {
    		providerEnabled = locMan.isProviderEnabled(provider);
    		if(providerEnabled == false){
    			continue;
    		}
    		
    		location = locMan.getLastKnownLocation(provider);
    		if(location != null){
    			return location;
    		}
		}
		
		return null;
	}
}
