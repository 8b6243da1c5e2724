/*
 * Modal progress dialog for recording and identifying. The type passed to the constructor picks,
 * in onStart, the status text and the animation set as the image background. The animation starts
 * once the window gains focus and stops in onStop. Both the cancel button and the back key first
 * ask UserInteraction whether input may act. If it may, they call the cancel listener, which only
 * the third constructor sets, and then dismiss.
 */
package com.sonyericsson.trackid3.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.utils.DialogContainer;
import com.sonyericsson.trackid3.client.utils.UserInteraction;

public class RecognitionDialog extends AlertDialog {
    private static final boolean DOLOG = false;
    private OnCancelListener mOnCancelListener;
    private TextView mRecordingStateText;
    private int mDialogType;
    private AnimationDrawable mRecognitionAnim;
    private ImageView animationImage;

    public RecognitionDialog(Context context, int dialogType) {
        super(context);
        mDialogType = dialogType;
    }

    public RecognitionDialog(Context context, int dialogType, int theme) {
        super(context, theme);
        mDialogType = dialogType;
    }

    public RecognitionDialog(Context context, int dialogType, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mDialogType = dialogType;
        // Kept because the cancel button and back key call it by hand, since dismiss on its own
        // does not fire an OnCancelListener.
        mOnCancelListener = cancelListener;

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged(boolean hasFocus)" + hasFocus);

        if (hasFocus) {
            // Null until onStart has fetched the animation, so focus gained before that starts
            // nothing.
            if (mRecognitionAnim != null) {
                mRecognitionAnim.start();

            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate - type: " + mDialogType);
        setContentView(R.layout.recognition);
        mRecordingStateText = (TextView) findViewById(R.id.recognition_text);
        // Touches outside do not close the dialog, so leaving it goes through the cancel button or
        // the back key handling below.
        setCanceledOnTouchOutside(false);
        animationImage = (ImageView) findViewById(R.id.animation_image);
        Button cancelButton = (Button) findViewById(R.id.ti_button_cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	    // When UserInteraction refuses, the click does nothing and the dialog stays open.
        	    if(UserInteraction.getInstance().isAllowedToExecute()) {
        		if (mOnCancelListener != null) {
        		    mOnCancelListener.onCancel(RecognitionDialog.this);
        		}
        		dismiss();
        	    }
        	}
        });

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;

        // 4 is the back key
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            log("onKeyDown Back");

        	if(UserInteraction.getInstance().isAllowedToExecute()) {        	
        	    log("return true");
        	    if (mOnCancelListener != null) {
        	        mOnCancelListener.onCancel(this);
        	    }
        	    dismiss();
        	    ret = true;
    
        	} else {
        	    // Returning false without calling super leaves the back press unconsumed here and
        	    // the dialog open.
        	    log("return false");
        	    ret = false;
        	}
        } else {
            ret = super.onKeyDown(keyCode, event);

        }
        return ret;
    }

    /*
     * Called when dialog is shown
     */
    @Override
    protected void onStart() {
        log("onStart");
        // For any other type, the text and background stay as the layout defines them.
        if (mDialogType == DialogContainer.RECORDING_DIALOG) {

            mRecordingStateText.setText(R.string.ti_dialog_recording_txt);
            animationImage.setBackgroundResource(R.anim.recording);

        } else if (mDialogType == DialogContainer.IDENTIFYING_DIALOG) {

            mRecordingStateText.setText(R.string.ti_dialog_identifying_txt);
            animationImage.setBackgroundResource(R.anim.identifying);
        }

        // Get the background, which has been compiled to an AnimationDrawable object.
        mRecognitionAnim = (AnimationDrawable) animationImage.getBackground();

        super.onStart();
    }

    @Override
    protected void onStop() {
        log("onStop");
        // Relies on onStart having run, because that is where mRecognitionAnim is assigned.
        mRecognitionAnim.stop();
        super.onStop();
    }

    private void log(String s) {
    }

}
