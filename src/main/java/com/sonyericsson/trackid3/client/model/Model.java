package com.sonyericsson.trackid3.client.model;

import com.sonyericsson.trackid3.client.AbstractApplication;

/**
 * The generic interface used to define the object model. It should be extended by model objects.
 */
public interface Model {

    /**
     * Sets the application for this model object.
     * 
     * @param app The application.
     */
    void setApplication(AbstractApplication app);
}
