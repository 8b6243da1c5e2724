package com.sonyericsson.trackid3.client.model;

import com.sonyericsson.trackid3.client.AbstractApplication;

/**
 * The model implementation. Other model objects should extend this object to be able to use log
 * methods as well as being able to get its application.
 */
public class ModelImpl implements Model {

    /**
     * DoLog tells if log messages should be logged.
     */
    public static final boolean DOLOG = true;

    /**
     * The AbstractApplication used for logging.
     */
    protected static AbstractApplication application;

    /**
     * Default constructor.
     */
    public ModelImpl() {
    }

    /**
     * Sets the application for this model object.
     * 
     * @param app The application.
     */
    @Override
    public void setApplication(final AbstractApplication app) {
        // The field is static, so setting it on any model object sets the logging target for all
        // of them, and the last call wins.
        application = app;
    }

    /**
     * Log message. This is logged through AbstractApplication.
     * 
     * @param t The tag.
     * @param s The message.
     */
    public static void log(final String t, final String s) {
        // Messages logged before any application is set are dropped without notice.
        if (application != null) {
            application.log(t, s);
        }
    }
}
