/*
 * Shows long Android toasts whose text is picked at random from one of two string arrays passed to
 * the constructor, one used by showSilentToast and the other by showNomatchToast.
 */
package com.sonyericsson.trackid3.client.model.android.manager.toasts;

import android.content.Context;
import android.widget.Toast;

import com.sonyericsson.trackid3.client.model.ModelImpl;

/**
 * Manager to handle our toasts in the Recognition UI
 */
public class RecognitionToastManager {
	
	private Context			c			= null;
	private String[]		silent		= null;
	private String[]		nomatch		= null;
	
	
	public RecognitionToastManager(Context c, String[] silent, String[] nomatch) {
		log("RecognitionToastHandler()");

		this.c = c;
		this.silent = silent;
		this.nomatch = nomatch;
	}
	
	
	public void showNomatchToast() {
		log("showNomatchToast()");
		
		Toast.makeText(c, nomatch[getRandom(nomatch.length)], Toast.LENGTH_LONG).show();
	}
	
	public void showSilentToast() {
		log("showSilentToast()");
		
		Toast.makeText(c, silent[getRandom(silent.length)], Toast.LENGTH_LONG).show();
	}
	
    /**
     * Returns an index from 0 to max - 1; with max 3 and Math.random() at 0.7, floor(2.1) gives 2.
     */
    private int getRandom(int max) {
		return (int)Math.floor(Math.random()*max) ;
	}
	
	private void log(String s) {
		ModelImpl.log("RecognitionToastHandler", s);
	}

}
