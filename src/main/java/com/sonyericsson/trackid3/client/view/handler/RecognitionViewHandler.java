/*
 * Turns recognition progress messages into changes on a HistoryActivity: recording and identifying
 * texts, swapping the recording header back to the record header, and the match, no-match, silence
 * and error outcomes. The Activity is fixed at construction, and each message's arg1 selects the
 * step while obj carries its payload. A match publishes the track globally, returns the
 * recognition state to idle and opens the track details screen.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.HistoryActivity;
import com.sonyericsson.trackid3.client.activity.MainActivity;
import com.sonyericsson.trackid3.client.activity.TrackDetailsActivity;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.utils.SoundUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;

/**
 * Handler bound to one HistoryActivity; its message codes are read from arg1, not what.
 */
public class RecognitionViewHandler extends Handler
{
    /* Only used for development */
    private static final boolean DOLOG = false;

    // Debug
    private static final String TAG = RecognitionViewHandler.class.getSimpleName();

    /**
     * This message is used to abort recognition.
     */
    public static final int CANCEL_IDENTIFYING = 1;

    /**
     * This message is used to recording state on RecognitionActivity.
     */
    public static final int MESSAGE_RECORDING = 2;

    /**
     * This message is used to identifying state on RecognitionActivity.
     */
    public static final int MESSAGE_IDENTIFY = 3;

    /**
     * This message is used when a song is recognized.
     */
    public static final int MESSAGE_MATCH = 4;

    /**
     * This message is used when a result is no matches.
     */
    public static final int MESSAGE_NO_MATCH = 5;

    /**
     * This message is used when device was silent.
     */
    public static final int MESSAGE_SILENT = 6;

    /**
     * This message is used when there is an error.
     */
    public static final int MESSAGE_ERROR = 7;

    private HistoryActivity mActivity;

    public RecognitionViewHandler(HistoryActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {

        // The Activity comes only from the constructor, so a handler built with null ignores every
        // message.
        if (mActivity != null)
        {

            switch (msg.arg1)
            {
                case CANCEL_IDENTIFYING:
                {
                    log("handleMessage(ABORT_RECOGNITION)");
                    // Cancelling hides the recording header and shows the record header again, the
                    // same swap used for every outcome except errors.
                    hideRecordingHeader();
                    showRecordHeader();
                    break;
                }

                case MESSAGE_RECORDING:
                {
                    log("handleMessage(MESSAGE_RECORDING)");
                    TextView identifying = (TextView)mActivity
                            .findViewById(R.id.tracks_slogan_recording_header);
                    if (identifying != null)
                    {
                        identifying.setText(R.string.ti_dialog_recording_txt);
                    }
                    mActivity.showRecordingAnimation();

                    // msg.obj must be a Long holding the recording start time, which is stored
                    // statically on HistoryActivity.
                    HistoryActivity.setRecognitionStartingTime((Long)msg.obj);
                    break;
                }

                case MESSAGE_IDENTIFY:
                {
                    log("handleMessage(MESSAGE_IDENTIFY)");

                    // The UserInteraction result is ignored; only the call itself is made before
                    // switching to the identifying text.
                    UserInteraction.getInstance().isAllowedToExecute();
                    TextView identifying = (TextView)mActivity
                            .findViewById(R.id.tracks_slogan_recording_header);
                    if (identifying != null)
                    {
                        identifying.setText(R.string.ti_dialog_identifying_txt);
                    }
                    mActivity.updateProgressBar(HistoryActivity.PROGRESS_IDENTIFYING);
                    break;
                }

                case MESSAGE_MATCH:
                {
                    log("handleMessage(MESSAGE_MATCH)");
                    // msg.obj must be a MediaItem; its track item is both published through
                    // MainActivity and used for the public id that opens the details screen.
                    MediaItem mediaItem = (MediaItem)msg.obj;
                    hideRecordingHeader();
                    showRecordHeader();
                    SoundUtils.playSuccessSound(mActivity.getApplicationContext());
                    // Update the global variable
                    MainActivity.setGlobalTrackItem(mediaItem.getTrackItem());
                    // The state goes back to idle before the details screen starts, so recognition
                    // is no longer shown as running.
                    RecognitionState.setState(RecognitionState.IDLE_STATE);
                    // Go to details
                    startTrackDetailsActivity(mediaItem.getTrackItem().getPublicId());
                    break;
                }

                case MESSAGE_NO_MATCH:
                {
                    log("handleMessage(MESSAGE_NO_MATCH)");
                    hideRecordingHeader();
                    showRecordHeader();
                    // msg.obj is the no-match text, and HistoryActivity shows it through its
                    // no-match dialog.
                    String nomatchString = (String)msg.obj;
                    mActivity.noMatchDialog(nomatchString);
                    break;
                }

                case MESSAGE_SILENT:
                {
                    log("handleMessage(MESSAGE_SILENT)");
                    hideRecordingHeader();
                    showRecordHeader();
                    // Silence is reported through the same no-match dialog; only the text in
                    // msg.obj differs.
                    String silenceString = (String)msg.obj;
                    mActivity.noMatchDialog(silenceString);
                    break;
                }

                case MESSAGE_ERROR:
                {
                    log("handleMessage(MESSAGE_ERROR)");
                    // msg.obj must be a String[] of at least two elements: the error code first
                    // and the message second. The record header is not restored here.
                    String msgString[] = (String[])msg.obj;
                    String errorCode = msgString[0];
                    String errorMessage = msgString[1];
                    mActivity.error(errorCode, errorMessage, false);
                    break;
                }
            }
        }
    }

    /**
     * Both header helpers look the view up on each call and skip the change when the current
     * layout lacks it.
     */
    private void hideRecordingHeader()
    {
        View recordHeader = mActivity.findViewById(R.id.recording_button_include);
        if (recordHeader != null)
        {
            recordHeader.setVisibility(View.GONE);
        }
    }

    private void showRecordHeader()
    {
        View recordHeader = mActivity.findViewById(R.id.record_button_include);
        if (recordHeader != null)
        {
            recordHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens track details for a fresh recognition: "history" is false, "artist" is true,
     * "favourite" is the inverse of whether Facebook is enabled, and "publicid" carries the
     * track's public id.
     */
    private void startTrackDetailsActivity(String publicID)
    {
        Intent intent = new Intent(mActivity, TrackDetailsActivity.class);
        intent.putExtra("history", false);
        if(MarketHelper.getInstance().isFacebookEnabled())
        {
            intent.putExtra("favourite", false);
        }
        else
        {
            intent.putExtra("favourite", true);
        }
        intent.putExtra("artist", true);
        intent.putExtra("publicid", publicID);
        mActivity.startActivity(intent);
    }

    /* Only used for development */
    private void log(String msg)
    {
    }
}
