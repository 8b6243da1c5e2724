/*
 * Update-prompt dialog whose type, fixed at construction, decides in onCreate the wording and
 * button actions on one shared two-button layout. For the non-critical type, the right button
 * installs the update and then calls the cancel listener, while the left one only calls the
 * listener. For the critical type, the right button installs the critical update and just
 * dismisses, while the left one calls the listener. An IllegalArgumentException when starting the
 * install is reported through a status bar notification built by updateError.
 */
package com.sonyericsson.trackid3.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

/**
 * This class is responsible for handle the version update dialogs. With this dialog you can choose
 * to upgrade your application to a new version.
 */
public class SelfUpdateDialog extends AlertDialog {
	private static final boolean DOLOG = false;
	/**
	 * Any other type value leaves both buttons without listeners and the texts as the layout sets
	 * them.
	 */
	public static final int CRITICAL_UPDATE_DIALOG_TYPE = 110;
	public static final int NON_CRITICAL_UPDATE_DIALOG_TYPE = 111;
    /**
     * A no-op default so that the click handlers can call onCancel without a null check; only the
     * third constructor replaces it.
     */
    private OnCancelListener mOnCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(android.content.DialogInterface dialog) {
        }
    };
    private int mDialogType;
    private Context mContext;
    

    public SelfUpdateDialog(Context context, int dialogType) {
        super(context);
        mDialogType = dialogType;
        mContext = context;
    }

    public SelfUpdateDialog(Context context, int dialogType, int theme) {
        super(context, theme);
        mDialogType = dialogType;
        mContext = context;
    }
    public SelfUpdateDialog(Context context, int dialogType, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mDialogType = dialogType;
        mOnCancelListener = cancelListener;
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate - type: " + mDialogType);
        setContentView(R.layout.semc_popup4);
        
        TextView message = (TextView)findViewById(R.id.message);
        // In both types, the right button acts as confirm and the left as decline.
        Button ok = (Button)findViewById(R.id.buttonRight);
        Button cancel = (Button)findViewById(R.id.buttonLeft);

        if (mDialogType == NON_CRITICAL_UPDATE_DIALOG_TYPE) {
            message.setText(R.string.ti_popup_reminder_new_version_txt);            
            // When MarketHelper reports reverse writing, the message is right-aligned.
            if (MarketHelper.getInstance().isReverseWritting()) {                
                message.setGravity(Gravity.RIGHT);        
            }            
            // Text size is 20 (26 - 6), in the TextView default unit of scaled pixels.
            message.setTextSize(26 - 6);

            ok.setText(R.string.ti_button_yes_txt);
            cancel.setText(R.string.ti_button_no_txt);
        	
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
                public void onClick(View v) {

				  try {
				    ApplicationManager.getInstance().getSelfUpdateManager().installUpdate();
				  }
				  catch(IllegalArgumentException ex) {
				    log("Context is null");
				    updateError();
				  }

				  // Runs whether or not the install call threw, so the listener is called in both
				  // cases.
				  mOnCancelListener.onCancel(SelfUpdateDialog.this);

				  dismiss();
				}
			});
			
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
					mOnCancelListener.onCancel(SelfUpdateDialog.this);
					dismiss();
				}
			});
        }else if (mDialogType == CRITICAL_UPDATE_DIALOG_TYPE) {
            message.setText(R.string.ti_popup_reminder_critical_version_txt);
            message.setTextSize(26 - 6);
            if (MarketHelper.getInstance().isReverseWritting()) {                
                message.setGravity(Gravity.RIGHT);                
            }

            ok.setText(R.string.ti_button_ok_txt);
            cancel.setText(R.string.ti_button_cancel_txt);

			ok.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
                public void onClick(View v) {		

					try {
					  ApplicationManager.getInstance().getSelfUpdateManager().installCriticalUpdate();
					}
					catch(IllegalArgumentException ex) {
					  log("Context is null");
					  updateError();
					}

					// On confirm, the critical path does not call the cancel listener; only
					// decline does.
					dismiss();
				}
			});
			
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
					mOnCancelListener.onCancel(SelfUpdateDialog.this);
					dismiss();
				}
			});
            
        }
        
        // Applied for every dialog type, after the buttons are wired.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);        
    }    
    
    /**
     * Updates the notification if an error during update occurs.
     */
    protected void updateError() {
    	// Uses NotificationView's single SELF_UPDATE_NOTIFICATION id, so it replaces any
    	// self-update notification already shown. METHOD_CLEAR_NOTIFICATION is passed as the
    	// intent extra for AppVersionActivity.
    	NotificationView.notifyUser(mContext, 
    		R.drawable.ti_ic_update_failed, 
    		R.drawable.ti_ic_update_failed, 
    		mContext.getText(R.string.ti_application_name_txt), 
    		mContext.getText(R.string.ti_statusbar_update_failed_txt),
			NotificationView.METHOD_CLEAR_NOTIFICATION);
    }

    private void log(String s) {
    }
    
}
