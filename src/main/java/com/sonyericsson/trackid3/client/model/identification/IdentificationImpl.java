/*
 * Runs one identification by starting a hello engine and a recognition engine, with itself as the
 * engine listener of both. Start callbacks set flags that tell abort which engine to switch to its
 * abort state. The first engine to stop decides the outcome. A stopped hello engine either passes
 * its authorized result and stores on, or aborts recognition and reports failure. A failed
 * recognition engine aborts a hello engine that is still running. Stop callbacks after the first
 * are only logged.
 */
package com.sonyericsson.trackid3.client.model.identification;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.handler.identification.hello.HelloHandler;
import com.sonyericsson.trackid3.client.model.handler.identification.recognition.RecognitionHandler;

public class IdentificationImpl implements EngineListener, Identification {
	private static final String LOG_TAG = "IdentificationImpl";

	/**
	 * Set by engineStarted; abort only targets an engine whose start callback has already arrived.
	 */
	protected boolean helloHandlerStarted;
	protected boolean recognitionHandlerStarted;

	private String customerId = "";
	private String helloUrl = null;
	private IdentificationListener listener = null;
	private int recordingTime = 0;
	private String bitrate;
    private String versionName;

    protected RecognitionHandler recognitionHandler = null;
    protected HelloHandler helloHandler = null;
    /**
     * Set by the first engineStopped call; after that, stop callbacks from the other engine are
     * only logged and not acted on.
     */
    private boolean engineStopped = false;
	

    public IdentificationImpl(
            IdentificationListener listener, 
            String helloUrl,
            int recordingTime, 
            String bitrate, 
            String versionName, 
            String customerId
    ) {
        this.listener = listener;
        this.helloUrl = helloUrl;
        this.customerId = customerId ;
        this.recordingTime = recordingTime;
        this.bitrate = bitrate;
        this.versionName = versionName;
    }

	/**
	 * Both engines are created and started on each call without waiting for each other, and both
	 * report back through engineStarted and engineStopped.
	 */
	public void start() {
		helloHandler = getHelloHandler(this, helloUrl, customerId);
		helloHandler.start();
	
		recognitionHandler = getRecognitionHandler(this, listener, recordingTime, bitrate);
		recognitionHandler.start();
	}

	public void abort() {
		log("abort");
		HelloHandler hello = helloHandler;
		RecognitionHandler recognition = recognitionHandler;
		// Only one engine is aborted: the hello engine if its start was seen, otherwise the
		// recognition engine if its start was seen, else nothing.
		if (hello != null && helloHandlerStarted) {
			log("aborting hello handler");
			// abort state of the hello handler
			hello.switchState(HelloHandler.STATE_ABORT);
		} else if (recognition != null && recognitionHandlerStarted) {
			log("aborting recognition handler");
			// abort state of the recognition handler
			recognition.switchState(RecognitionHandler.STATE_ABORT);
		}
	}

	/**
	 * Synchronized so that two engines stopping at the same time cannot both pass the
	 * engineStopped check.
	 */
	public synchronized void engineStopped(Engine engine) {
		log(engine.getEngineName() + " has stopped!");
		if (!engineStopped) {
			engineStopped = true;

			if (engine == helloHandler) {
				helloHandlerStoped();
			} else if (engine == recognitionHandler) {
				recognitionHandlerStoped();
			}
			
		}
	}

	protected void recognitionHandlerStoped() {
		// Once recognition has failed, the hello result is no longer needed, so a hello engine
		// that is still running is aborted.
		if (!recognitionHandler.isSuccess() && helloHandler != null && helloHandler.isRunning()) {
			log("recognitionHandler failed, stoping helloHandler");
			helloHandler.switchState(HelloHandler.STATE_ABORT);
		}
		recognitionHandler = null;
	}

	protected void helloHandlerStoped() {
		ServiceHelloItem serviceHelloItem = helloHandler.getServiceHelloItem();
		log("last state: " + helloHandler.getLastState());
		
		
		// The status decides the handoff: authorized passes the item and its stores on, while
		// denied, noservice and error abort recognition and report the item as a failure; any
		// other status changes nothing.
		if (serviceHelloItem != null) {
			log(serviceHelloItem.toString());
			String status = serviceHelloItem.getStatus();
			
			if (status.equals("authorized") 
					&& recognitionHandler != null) {
				recognitionHandler.setServiceHelloItem(serviceHelloItem);
				
				listener.storesLoaded(serviceHelloItem.getStores());
				
			} else if (status.equals("denied") && recognitionHandler != null) {
				recognitionHandler.switchState(RecognitionHandler.STATE_ABORT);
				listener.failure(serviceHelloItem);
			} else if (status.equals("noservice") && recognitionHandler != null) {
				recognitionHandler.switchState(RecognitionHandler.STATE_ABORT);
				listener.failure(serviceHelloItem);
			} else if (status.equals("error") && recognitionHandler != null) {
                recognitionHandler.switchState(RecognitionHandler.STATE_ABORT);
                listener.failure(serviceHelloItem);
            }
		} else if (recognitionHandler != null && recognitionHandler.isRunning()) {
			recognitionHandler.doAbort();
		}
		helloHandler = null;
	}

	public void engineStarted(Engine engine) {
		log(engine.getEngineName() + " has started!");
		if (engine == helloHandler) {
            helloHandlerStarted = true;
        } else if (engine == recognitionHandler) {
        	recognitionHandlerStarted = true;
        }
	}

	/**
	 * Both engines are created through these protected methods, so a subclass can supply other
	 * handlers.
	 */
	protected RecognitionHandler getRecognitionHandler(EngineListener eListener, IdentificationListener iListener, int recordingTime, String bitrate) {
		return new RecognitionHandler(eListener, iListener, recordingTime, bitrate);
	}
	
	protected HelloHandler getHelloHandler(EngineListener listener, String url, String customerid) {
		return new HelloHandler(listener, url, versionName, customerid);
	}
	
	protected void log(String info) {
		ModelImpl.log(LOG_TAG, info);
	}

}
