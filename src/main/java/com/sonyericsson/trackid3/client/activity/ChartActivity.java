package com.sonyericsson.trackid3.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.ChartListAdapter;
import com.sonyericsson.trackid3.client.helper.ErrorMessageHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.chart.ChartManager;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.to.ArtistInfoTO;
import com.sonyericsson.trackid3.client.utils.DrawableUtils;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.view.AdsView;
import com.sonyericsson.trackid3.client.view.ChartView;
import com.sonyericsson.trackid3.client.view.handler.MenuHandler;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ChartActivity sends a request for a chart and waits for the ChartManager to respond.
 * The response should contain the chart.
 */
public class ChartActivity extends ListActivity {

    /**
     * This log variable.
     */
    private static final boolean DOLOG = false;

    // ---- OptionsMenu ----

    /**
     * Menu entry for choosing region.
     */
    private static final int MENU_REGION = Menu.FIRST;

    /**
     * Menu entry for legal.
     */
    private static final int MENU_LEGAL = Menu.FIRST + 2;

    /**
     * Menu entry for help.
     */
    private static final int MENU_CHART_HELP = Menu.FIRST + 4;

    // ---- ChartActvitiy states ----

    /**
     * State loading chart.
     */
    public static final int STATE_C_LOAD = 0;

    /**
     * State chart loaded.
     */
    public static final int STATE_C_LOADED = 1;

    /**
     * State chart cancelled.
     */
    private static final int STATE_C_CANCELED = 2;

    /**
     * State loading regions.
     */
    public static final int STATE_R_LOAD = 3;

    /**
     * State error.
     */
    public static final int STATE_ERROR = 4;

    /**
     * State loading.
     */
    public static final int STATE_C_LOADING = 5;

    /**
     * Internal state which is returned when menu items are pressed. (e.g., when an alert dialog is
     * prepared to be shown. During this time the state of the activity should be exclusively for
     * this operation.)
     */
    public static final int STATE_C_DIALOGS_LEGAL_OR_HELP = 6;

    /**
     * Timeout value identifier passed to this activity by the calling activity as request
     * parameter extras.
     */
    public static final String CHART_TIMEOUT_KEY = "ChartTimeoutSeconds";

    /**
     * Current state.
     */
    private int mCurrentState = STATE_C_LOAD;

    /**
     * Indicates whether the countries loading is cancelled.
     */
    private boolean mCountriesLoadingCancelled = false;
    
    /**
     * Indicates whether the chart loading is cancelled.
     */
    private boolean mChartLoadingCancelled = false;

    /**
     * Adapter for handling tracks.
     */
    private ChartListAdapter mAdapter;

    /**
     * The Ad view at the top of the screen.
     */
    private AdsView mAdsView = null;

    /**
     * Used to handle the changing of views from this activity.
     */
    private ChartView mChartView = null;

    /**
     * The Charts manager.
     */
    private ChartManager mChartManager;

    /**
     * Text view with the name of the country whose chart is displayed.
     */
    private TextView mChartCountry;

    /**
     * Handles the showing of menu and error dialogs.
     */
    private MenuHandler mMenuHandler;

    /**
     * Timeout in seconds for loading the chart. When the timeout has passed and the data has not
     * been loaded, the loading should be cancelled and an error message shown to the user.
     */
    private int mTimeout;

    /**
     * Timer for the loading timeout.
     */
    private Timer mTimer;

    /**
     * Scheduled task that checks for the loading timeout.
     */
    private TimerTask mCancelTimerTask;

    /**
     * Footer of Gracenote logo inside the list.
     */
    private View mFooter;

    /**
     * Dialog for choosing the chart country.
     */
    private static AlertDialog countriesDialog = null;

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onCreate(final Bundle icicle) {

        super.onCreate(icicle);
        
        // The state and the timeout are passed in the extras of the intent.

        mCurrentState = getIntent().getExtras().getInt("STATE");
        mTimeout = getIntent().getExtras().getInt(CHART_TIMEOUT_KEY);

        log("on Create, mCurrentState: " + mCurrentState);

        setContentView(R.layout.charts);
        
        MarketHelper.getInstance().setAutoDirectionality((ListView)findViewById(android.R.id.list));
        mMenuHandler = new MenuHandler();
        
        // When the application manager is not ready, the activity finishes with mChartManager,
        // mAdapter and mAdsView still null. The later null checks on those fields rely on this.
        if (ApplicationManager.getInstance().isInitialized()) {

            mChartView = ChartView.getInstance();
            mChartView.init(this);

            mChartManager = ApplicationManager.getInstance().getChartManager(mChartView);

            mFooter = View.inflate(this, R.layout.gracenote_logo, null);
            
            mAdapter = new ChartListAdapter(getApplicationContext());
            mAdsView = new AdsView(this, findViewById(R.id.advertisement_frame));    

        } else {

            log("ApplicationManager is not properly initialized! Leave the application!");
            finish();

        }

    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // This runs every time the menu is shown. Clearing first keeps the inflated items from
        // piling up on each opening.
        menu.clear();
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        return true;
    }

    /**
     * Adds the given option to the menu.
     * 
     * @param i The menu option.
     * @param menu The menu.
     * @return False if the option is unknown.
     */
    protected boolean addMenuOption(final int i, final Menu menu) {

        // The order arguments 1, 3 and 2 place region first, help second and legal last, whatever
        // the constant values are.
        boolean returnValue = true;

        log("addMenuOption: " + i);

        switch (i) {

        case MENU_REGION:

            menu.add(Menu.NONE, MENU_REGION, 1, R.string.ti_options_menu_region_txt);
            break;

        case MENU_LEGAL:

            menu.add(Menu.NONE, MENU_LEGAL, 3, R.string.ti_options_menu_legal_txt);
            break;

        case MENU_CHART_HELP:

            menu.add(Menu.NONE, MENU_CHART_HELP, 2, R.string.ti_options_menu_help_txt);
            break;


        default:

            returnValue = false;
            break;
        }

        return returnValue;
    }

    /**
     * Describes what happens when an item in the option menu has been selected.
     * 
     * @param item The menu item selected.
     * @return Always true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        switch (item.getItemId()) {

        case R.id.select_help:

            if (mMenuHandler != null) {

                // Puts the activity into the dialog state while the help dialog is shown.
                mCurrentState = STATE_C_DIALOGS_LEGAL_OR_HELP;
                mMenuHandler.setActivity(this);
                mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_CHART_HELP));
            }
            break;
        case R.id.select_region:

            mCurrentState = STATE_R_LOAD;
            
            // Both cancel flags are reset so that an earlier cancel or timeout does not suppress
            // the response to this new request.
            mChartLoadingCancelled = false;
            mCountriesLoadingCancelled = false;
            
            // The timer is started before the request so the timeout covers the whole countries
            // load.
            startTimer();
            
            mChartManager.getCountries();
            // Dialog id 6 is also the id for the regions-loading progress dialog.
            showDialog(STATE_C_DIALOGS_LEGAL_OR_HELP);
            
            break;
        case R.id.legal:

            if (mMenuHandler != null) {

                mCurrentState = STATE_C_DIALOGS_LEGAL_OR_HELP;
                mMenuHandler.setActivity(this);
                mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_LEGAL));
            }
            break;

        default:
            break;
        }        
       
        return true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        log("onCreateDialog");
        
        Dialog dialog = null;
        
        // Despite its name, id STATE_C_DIALOGS_LEGAL_OR_HELP builds the regions-loading dialog.
        if (id == STATE_C_DIALOGS_LEGAL_OR_HELP) { // regions loading dialog

            // Right-to-left markets get an AlertDialog with a custom right-to-left layout instead
            // of a ProgressDialog.
            if (MarketHelper.getInstance().isReverseWritting()) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View theView = layoutInflater.inflate(R.layout.progress_dialog_rtl, null);

                TextView message = (TextView) theView.findViewById(R.id.message_dialog_rtl);
                message.setText(getString(R.string.ti_progress_charts_regions_loading_txt));

                builder.setView(theView);
                dialog = builder.create();

            } else {

                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(
                        R.string.ti_progress_charts_regions_loading_txt));
                ((ProgressDialog)dialog).setIndeterminate(true);
            }

            // The dialog can be dismissed with Back but not by touching outside it. Back triggers
            // the cancel listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    // The flag is read back through isCountriesLoadingCancelled, so a countries
                    // response that arrives late can be told apart.
                    mCountriesLoadingCancelled = true;
                    stopTimer();
                    // removeDialog, unlike dismiss, drops the cached dialog, so onCreateDialog
                    // builds it again next time.
                    removeDialog(STATE_C_DIALOGS_LEGAL_OR_HELP);
                }


            });

        } else if (id == STATE_C_LOADING) {

            if (MarketHelper.getInstance().isReverseWritting()) {

            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View theView = layoutInflater.inflate(R.layout.progress_dialog_rtl, null);

                TextView message = (TextView) theView.findViewById(R.id.message_dialog_rtl);
                message.setText(getString(R.string.ti_progress_charts_loading_txt));

                builder.setView(theView);
                dialog = builder.create();

            } else {

                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(
                		getString(R.string.ti_progress_charts_loading_txt));
                ((ProgressDialog)dialog).setIndeterminate(true);
            }

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                	
                	TextView mCancelTxt = (TextView) findViewById(android.R.id.empty);
            		mCancelTxt.setText(getString(R.string.ti_textview_error_msg_charts_txt));
                	
                    // STATE_C_CANCELED is turned back into STATE_C_LOAD in onPause, so the chart
                    // is requested again on the next resume.
                    mCurrentState = STATE_C_CANCELED; 
                    mChartLoadingCancelled = true;
                    stopTimer();
                    removeDialog(STATE_C_LOADING);
                }
            });
        }
        return dialog;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onPause() {

        log("onPause");
        
        // A cancelled load becomes a pending load again, so the following onResume retries it.
        if (mCurrentState == STATE_C_CANCELED) {
            mCurrentState = STATE_C_LOAD;
        }

        if (mAdsView != null) {
            mAdsView.cancel();
        }

        super.onPause();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onResume() {

        log("onResume, mCurrentState: " + mCurrentState);
        
        // This re-enables list clicks: onListItemClick only acts while the state is 0 and sets it
        // to 1 before opening track details.
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        
        View empty = findViewById(android.R.id.empty);

        // The chart is requested only when nothing is shown yet (the empty view is visible) and
        // the manager exists. A loaded chart is not fetched again on every resume.
        if ((mCurrentState == STATE_C_LOAD || mCurrentState == STATE_R_LOAD) && empty != null
                && empty.getVisibility() == View.VISIBLE && mChartManager != null) {

            mChartLoadingCancelled = false;
            mCountriesLoadingCancelled = false;
            
            startTimer();
            
            // Without a roaming country code, the chart for "ALL" is requested.
            if (LocalizationUtil.getCcRoaming(getApplicationContext()) == null) {
                mChartManager.getChart("ALL");
            } else {
                mChartManager.getChart();
            }

            // The state must be STATE_C_LOADING before the timeout check runs, or that check
            // ignores the load.
            mCurrentState = STATE_C_LOADING;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(STATE_C_LOADING);
                }
            });
        }

        if (mAdsView != null) {
            mAdsView.getAds(AdLocation.CHART_LOC, false);
        }
        
        ArtistInfoTO.getInstance().setArtistInfo(null);
        
        super.onResume();
    }

    /**
     * Presents the chart by putting it in a list adapter.
     * 
     * @param aChart The chart to display.
     */
    public void showChart(final Chart aChart) {
    	
    	// The loading dialog and the timeout are cleared first, whether or not the chart gets
    	// displayed.
    	removeDialog(STATE_C_LOADING);
        
        log("showChart(): " + aChart.getTitle());
        
        stopTimer();

    	// A null adapter means onDestroy has run or initialisation failed. Only the error text is
    	// shown.
    	if (mAdapter == null) {
    		
    		setListAdapter(null);
    	    
    	    // Add empty message to list adapter
    		TextView txtError = (TextView) findViewById(android.R.id.empty);
    		
    		runOnUiThread(new Runnable() {
                @Override
                public void run() {                
                    if (txtError != null) {
                        txtError.setText(R.string.ti_textview_error_msg_charts_txt);
                    }                                        
                }
            });
    		
    		getListView().setDividerHeight(2);
			
		} else {
			// A response that arrives after a user cancel, a timeout or an error is dropped, so
			// the error view stays in place.
			if (mChartLoadingCancelled || mCurrentState == ChartActivity.STATE_ERROR) {
				
				return;
			}
			
			mChartLoadingCancelled = false;
			
			mCurrentState = STATE_C_LOADED;
	
	        mChartCountry = (TextView)findViewById(R.id.charts_header);
	        mChartCountry.setText(getString(R.string.ti_textview_charts_title_txt) + " - " + aChart.getTitle());
	
	        final Enumeration<ChartItem> e = aChart.getItems().elements();
	        
	        mAdapter.clear();
	
	        while (e.hasMoreElements()) {
	            mAdapter.add(e.nextElement());
	        }
	
	        // Add footer message to list adapter
	
	        if (getListView().getFooterViewsCount() > 0) {
	            log("removing footer");
	            getListView().removeFooterView(mFooter);
	        }
	
	        // Passing false makes the logo footer unselectable.
	        getListView().addFooterView(mFooter, null, false);
	
	        // Add items message to list adapter
	
	        if (mAdapter != null && mAdapter.getCount() > 0) {
	
	            setListAdapter(mAdapter);
	            mAdapter.notifyDataSetChanged();
	        } else {
	        
	    		setListAdapter(null);
	    		
	    		// Add empty message to list adapter 
	    		TextView txtError = (TextView) findViewById(android.R.id.empty);
	    		
	    		runOnUiThread(new Runnable() {
	                @Override
	                public void run() {                
	                    if (txtError != null) {
	                        txtError.setText(R.string.ti_textview_error_msg_charts_txt);
	                    }                                        
	                }
	            });
	        }
	
	        getListView().setDividerHeight(2);
		}
    }

    /**
     * Called by the timeout timer; cancels a still running chart or region load.
     */
    private void checkIfLoadingShouldBeCancelled() {
    	
    	// This runs on the Timer's background thread, not the UI thread.
    	log("Checking if loading should be cancelled");
    	
    	// A null task means stopTimer has already run, so a task that was cancelled late does
    	// nothing.
    	if (mCancelTimerTask != null) {
        	if (STATE_C_LOADING == mCurrentState || STATE_R_LOAD == mCurrentState) {
        		// If the user has already cancelled, no timeout error is shown on top of that.
        		if (mChartLoadingCancelled || mCountriesLoadingCancelled) {
                    return;
                }
                log("Aborting download because of timeout.");        	
        		mCountriesLoadingCancelled = true;
        		mChartLoadingCancelled = true;
        		// Both flags are set before the error is shown, so a response arriving after the
        		// timeout is ignored.
        		showError(HttpConnectionManager.TIMEOUT_ERROR, null);
        	}
        }
    }
    
    /**
     * Start the timer for timeout. 
     */
    public void startTimer() {
    	
        // One Timer is kept for the activity's lifetime. Only its tasks are replaced.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mCancelTimerTask != null) {
            // Cancelling the previous task keeps at most one timeout pending.
            mCancelTimerTask.cancel();
        }

        if (mTimeout > 0) {
            log("Starting timer with timeout: " + mTimeout + " seconds");
            mCancelTimerTask = new TimerTask() {    
                @Override
                public void run() {
                    checkIfLoadingShouldBeCancelled();
                }
            };       
            
            // The delay is given in milliseconds, for example 30 seconds becomes 30000 ms.
            mTimer.schedule(mCancelTimerTask, mTimeout * 1000);
            
        } else {
            log("Cannot start timer, no timeout specified.");
        }
    }
    
	/**
     * Stops the running timer and clears out the the scheduled tasks.
     */
    public void stopTimer() {

        log("stop timer");

        if (mCancelTimerTask != null) {
            mCancelTimerTask.cancel();
        }

        // The Timer itself stays alive and is reused by the next startTimer.
        mCancelTimerTask = null;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onListItemClick(final ListView listView, 
    							   final View view, 
    							   final int position,
                                   final long id) {
    	
        // This guard blocks repeated clicks: the state is set to 1 before the details activity
        // starts and reset to 0 in onResume.
        if (UserInteraction.getInstance().isAllowedToExecute()) {
            
            ChartItem chartItem;
            log("onListItemClick");
    
            if (RecognitionState.getState() == RecognitionState.IDLE_STATE && mAdapter != null) {
                
                try {
    
                    chartItem = mAdapter.getItem(position);
                    MainActivity.setGlobalTrackItem(chartItem.getTrackItem());
    
                    final Intent detailsIntent = new Intent(this, TrackDetailsActivity.class);
    
                    detailsIntent.putExtra("history", false);
                    detailsIntent.putExtra("artist", true);
                    
                    // The favourite option is offered only when Facebook is disabled.
                    final boolean defaultFavourite = true;
                    // Evaluates to false when Facebook is enabled and true otherwise.
                    detailsIntent.putExtra("favourite", 
                    		MarketHelper.getInstance().isFacebookEnabled() ? !defaultFavourite 
                    				: defaultFavourite);
                    detailsIntent.putExtra("publicid", chartItem.getTrackItem().getPublicId());
    
                    RecognitionState.setState(RecognitionState.DETAIL_STATE);
    
                    // Request code 0 is what onActivityResult matches on.
                    startActivityForResult(detailsIntent, 0);
                    
                } catch (final IndexOutOfBoundsException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onActivityResult(final int requestCode, 
                                    final int resultCode, 
                                    final Intent data) {
    	
        // Result code 6 from the details activity is passed on to HistoryActivity as the track
        // having been added as a favourite.
        if (requestCode == 0 && resultCode == HistoryActivity.RESULT_FAVORITE) {
            HistoryActivity.setAddedAsFavourite(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void onDestroy() {

        log("chart activity is being destroyed.");

        if (mAdapter != null) {

            mAdapter.clear();

        }

        super.onDestroy();

        if (mAdsView != null) {

            mAdsView.cancel();
            mAdsView = null;

        }

        mAdapter = null;

        if (mTimer != null) {
            mTimer.cancel();
        }

        // Releases the drawables under the top frame once the activity is destroyed.
        DrawableUtils.unbindDrawables(findViewById(R.id.h_top_frame));
    }

    /**
     * Debug log; does nothing.
     * @param logMe The log message.
     */
    private void log(String logMe) {
    }

    /**
     * Returns the current state.
     * 
     * @return Returns the current state.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Sets the current state.
     * 
     * @param aState The current state.
     */
    public void setCurrentState(final int aState) {
        mCurrentState = aState;
    }

    /**
     * @return the isChartLoadingCancelled
     */
    public boolean isChartLoadingCancelled() {
        return mChartLoadingCancelled;
    }
    
    /**
     * @return the isCountriesLoadingCancelled
     */
    public boolean isCountriesLoadingCancelled() {
        return mCountriesLoadingCancelled;
    }
    
    /**
     * @param aCancelStatus the CancelStatus to set
     */
    public void setChartLoadingCancelled(final boolean aCancelStatus) {
        mChartLoadingCancelled = aCancelStatus;
    }
    
    /**
     * @param aCancelStatus the CancelStatus to set
     */
    public void setCountriesLoadingCancelled(final boolean aCancelStatus) {
        mCountriesLoadingCancelled = aCancelStatus;
    }
    
    private String countryAux = "";

    /**
     * Access method to the ChartManager in order to retrieve a Chart to show.
     * 
     * @param code Identifier of the country.
     * @param country Country name.
     */
    public void getChart(final String code, final String country) {

        startTimer();
        mChartManager.getChart(code);
        // The country name is stored for the chart header that showError sets for code 1006.
        countryAux = country;
    }
    /**
     * Show the specified message (or code) in the error handler dialog.
     * 
     * @param code Error code generated by the application.
     * @param message The text description of the error message.
     */
    public void showError(final String code, final String message) {

        log("Getting parsed error message");
        // Every error ends the pending timeout, including calls made from the timer thread.
        stopTimer();

        // Code 1006 shows an empty chart list titled with the selected country
        if (!"1006".equals(code)) {
            
            String errorMsg = ErrorMessageHelper.getInstance().getParsedErrorMessage(
                getClass().getSimpleName(),
                code,
                message);
    
            log("sending message to handler: " + errorMsg);
    
            if (mMenuHandler != null) {
    
                mMenuHandler.setOnDismissListener(new DialogInterface.OnDismissListener() {
    
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
    
                        log("dismissing error dialog");
                        // After the error dialog closes, the state returns to STATE_C_LOAD so the
                        // next onResume can retry.
                        mCurrentState = STATE_C_LOAD;
                        mMenuHandler.setDialogNull();
                    }
                });
    
                mMenuHandler.setActivity(this);
                mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_ERROR, errorMsg));
            }
        } else {
            
            TextView cHeader = (TextView) findViewById(R.id.charts_header);
        	if (cHeader != null) {
                cHeader.setText(getString(R.string.ti_textview_charts_title_txt) + " - " + countryAux);
            }
        	
            if (mAdapter != null) {
            	mAdapter.clear();
            	setListAdapter(mAdapter);
            } 
        }
        
        // Add empty message to list adapter 
        TextView txtError = (TextView) findViewById(android.R.id.empty);
        
        // The view update is posted to the UI thread because showError is also called from the
        // timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {                
                if (txtError != null) {
                    txtError.setText(R.string.ti_textview_error_msg_charts_txt);
                }                                        
            }
        });
    }
    
    /**
     * This field is static, so the dialog outlives any single ChartActivity instance.
     */
    public static AlertDialog getCountriesDialog() {
        return countriesDialog;
    }

    public static void setCountriesDialog(final AlertDialog countriesDialog) {
        ChartActivity.countriesDialog = countriesDialog;
    }
}
