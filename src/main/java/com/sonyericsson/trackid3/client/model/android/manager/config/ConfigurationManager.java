/*
 * Detects a hidden tap pattern and then shows a dialog for switching the active configuration. The
 * caller passes each touch to eventOccured, then calls isCodeApproved, and calls showSettings once
 * it returns true. The tap count is the only shared state between these calls.
 */
package com.sonyericsson.trackid3.client.model.android.manager.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.trackid3.client.model.domain.config.ConfigItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import java.util.Vector;

public class ConfigurationManager {

	private static final String LOG_TAG = "ConfigurationManager";
	/**
	 * Side length of each corner square, in the same units as screenWidth and the touch
	 * coordinates.
	 */
	private static final int MARGIN = 75;
	private int sequence = 0;
	private int screenWidth=0;
	
	public ConfigurationManager(int screenWidth){
		this.screenWidth = screenWidth;
	}

	// Tap sequence: first touch in the top-right corner, following touches in the top-left corner.
	public void eventOccured(float x, float y) {
		if (sequence == 0){
			// With screenWidth 1080, a touch counts here only if x > 1005 and y < 75.
			if ( ( x > (screenWidth-MARGIN) ) && ( y < MARGIN ) ) {
				sequence++;
			}
		} else {
			if ( (x < MARGIN) && ( y < MARGIN ) ) {
				sequence++;
			} else {
				// Any touch outside the top-left square restarts the pattern from the top-right
				// corner.
				sequence = 0;
			}
		}
	}

	public boolean isCodeApproved() {
		boolean approved = false;
		// True only for one top-right tap followed by exactly two top-left taps; the count then
		// resets, so the next approval needs the full pattern again.
		if (sequence == 3){
			approved = true;
			sequence = 0;
		}
		
		return approved;
	}
	
	public void showSettings(final Context context, String title){
		log("showSettings()");
		
			String currentConfig = ConfigurationHandler.getInstance().getConfigurationItem().getName();
			// Stays -1, meaning no row is preselected, if no item name matches the current one.
			int selectPosition = -1; 
			final Vector<ConfigItem> configItems = ConfigurationHandler.getInstance().getConfigurationItems();
			final CharSequence[] items = new CharSequence[configItems.size()];
			
			for ( int i=0 ; i<configItems.size() ; i++ ){
				ConfigItem item = configItems.elementAt(i);
				if ( currentConfig.equals(item.getName()) ){
					selectPosition = i;
				}
				items[i] = item.getName();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setSingleChoiceItems(items, selectPosition, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					        Toast.makeText(context, items[item], Toast.LENGTH_SHORT).show();
					        // The selection is applied by name, not by index.
					        ConfigurationHandler.getInstance().setConfigurationItem( configItems.get(item).getName() );
			        		dialog.dismiss();
					    }
					});
			AlertDialog alert = builder.create();
			
			alert.show();
	        		
	}
	
	private void log(String s){
		Log.i(LOG_TAG, s);
	}

	
}
