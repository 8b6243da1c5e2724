package com.sonyericsson.trackid3.client.model.android.manager.recognition;

/**
 * Contract for starting and cancelling a recognition whose progress is reported to a
 * RecognitionUI.
 */
public interface RecognitionManager {

    /*
     * Description: start recognition
     * Side effect: recognitionUI is set
     */
    public void start(RecognitionUI recognitionUI);

    /*
     * Description: cancel recognition
     */ 
    public void cancel();
 
    public RecognitionUI getRecognitionUI();
    
    public boolean isRunning();
    
    public void vibrate(int milliseconds);
    
    public int getRecordingTime();
    
}
