/*
 * Runs chart screen updates on a ChartActivity, chosen by msg.arg1. CHART_LOADED shows a Chart
 * unless loading was cancelled. CHART_COUNTRIES_LOADED expects obj as
 * Object[]{ArrayList<CountryListItem>, String code} and builds a single-choice country dialog.
 * Picking a country clears the cancel flags, starts a chart request, and shows the loading dialog
 * with the activity's timer. SHOW_ERROR expects obj as Object[]{code, message}, closes whichever
 * dialog matches the current state, and shows the error. The cancel flags, current state and timer
 * are shared with ChartActivity.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.ChartActivity;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.domain.CountryListItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.utils.UserInteraction;

import java.util.ArrayList;

public class ChartViewHandler extends Handler {

	private static final String TAG = ChartViewHandler.class.getSimpleName();

	public static final int CHART_LOADED = 1;

	public static final int CHART_COUNTRIES_LOADED = 2;

	public static final int SHOW_ERROR = 3;

	private static final boolean DOLOG = false;

	private ChartActivity mActivity;

	public ChartViewHandler(ChartActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Only arg1 is read; an unknown value falls through and nothing happens.
		switch (msg.arg1) {
			case CHART_LOADED:
				log("handleMessage(CHART_LOADED)");
				// The activity's cancel flag lets a chart that arrives after the user gave up be
				// dropped.
				if (!mActivity.isChartLoadingCancelled()) {
					mActivity.showChart((Chart) msg.obj);
				}
				break;
			case CHART_COUNTRIES_LOADED:
				if (mActivity != null && !mActivity.isCountriesLoadingCancelled()) {
					log("handleMessage(CHART_COUNTRIES_LOADED)");

					mActivity.removeDialog(ChartActivity.STATE_C_DIALOGS_LEGAL_OR_HELP);

					Object[] countriesData = (Object[]) msg.obj;

					@SuppressWarnings("unchecked")
					final ArrayList<CountryListItem> countryItems = (ArrayList<CountryListItem>) countriesData[0];
					final String cc = (String) countriesData[1];

					final ArrayAdapter<CountryListItem> adapter = new ArrayAdapter<CountryListItem>(
							mActivity.getApplicationContext(),
							R.layout.region_list_item,
							R.id.text1,
							countryItems);

					// Get selected country item index used for pre-selecting the item in the list.
					int selected = -1;
					int index = 0;
					// The match ignores case, so "se" selects "SE". If several items match, the
					// last one wins. With no match, selected stays -1 and no item is preselected.
					for (CountryListItem item : countryItems) {
						if (item.getCode().equalsIgnoreCase(cc)) {
							selected = index;
						}
						index++;
					}
					// User can leave the pane before the countries are loaded from the
					// cache or internet
					if (mActivity.getCurrentState() != 4) {
						AlertDialog.Builder countriesDialogBuilder = new AlertDialog.Builder(mActivity);

						countriesDialogBuilder
								.setTitle(R.string.ti_options_menu_region_txt)
								.setSingleChoiceItems(adapter, selected,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int whichButton) {
												// A click that UserInteraction refuses does nothing
												// and leaves the dialog open.
												if (UserInteraction.getInstance().isAllowedToExecute()) {
													dialog.dismiss();
													// The state and both cancel flags are reset before
													// getChart, so the new chart result passes the
													// cancel checks in handleMessage.
													mActivity.setCurrentState(ChartActivity.STATE_C_LOADING);
													mActivity.setChartLoadingCancelled(false);
													mActivity.setCountriesLoadingCancelled(false);
													mActivity.getChart(
															adapter.getItem(whichButton)
																	.getCode(), adapter
																	.getItem(whichButton)
																	.getCountry());
													mActivity.showDialog(ChartActivity.STATE_C_LOADING);
													mActivity.startTimer();
												}
											}
										});

						final AlertDialog dialog = countriesDialogBuilder.create();
						// The list view is styled after create, once the builder has built it.
						dialog.getListView().setBackgroundColor(
								mActivity.getResources().getColor(R.color.gray));
						// Setting dialog list items text direction
						MarketHelper.getInstance().setAutoDirectionality(dialog.getListView());

						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(final DialogInterface dialog) {
								// Backing out restores the loaded state and stops the timer, so no
								// loading is left pending.
								mActivity.setCurrentState(ChartActivity.STATE_C_LOADED);
								mActivity.stopTimer();
							}
						});

						// For right-to-left markets, an inflated title layout replaces the default
						// title.
						if (MarketHelper.getInstance().isReverseWritting()) {
							LayoutInflater inflater = (LayoutInflater) mActivity
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View titleView = inflater.inflate(R.layout.ti_dialog_title, null);
							TextView dialogTitle = (TextView) titleView.findViewById(R.id.title);
							dialogTitle.setText(R.string.ti_options_menu_region_txt);
							dialog.setCustomTitle(titleView);
						}
						// Stored statically so the activity can reach the open dialog later.
						ChartActivity.setCountriesDialog(dialog);
						// The dialog closes only through a choice or a cancel, not by touching
						// outside it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						// The timer stops once the list is on screen; a choice starts it again.
						mActivity.stopTimer();
					}
				}
				break;
			case SHOW_ERROR:
				log("handleMessage(SHOW_ERROR)");
				Object[] errorData = (Object[]) msg.obj;
				// String.valueOf turns a null entry into "null" instead of throwing.
				String errorCode = String.valueOf(errorData[0]);
				String errorMsg = String.valueOf(errorData[1]);
				// Close loading dialog
				if (mActivity.getCurrentState() == 5) {
					mActivity.removeDialog(ChartActivity.STATE_C_LOADING);
				} else if (mActivity.getCurrentState() == 3) {
					mActivity.removeDialog(ChartActivity.STATE_C_DIALOGS_LEGAL_OR_HELP);
				}

				// Show popup dialog with server err msg
				mActivity.setCurrentState(ChartActivity.STATE_ERROR);

				mActivity.showError(errorCode, errorMsg);

				break;
		}
	}

	private void log(final String msg) {
	}
}
