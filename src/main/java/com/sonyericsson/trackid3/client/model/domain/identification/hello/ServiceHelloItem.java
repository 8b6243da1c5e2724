package com.sonyericsson.trackid3.client.model.domain.identification.hello;

import java.util.Vector;

/**
 * ServiceHelloItem class which holds the reply to a hello request: the status ("authorized",
 * "denied", "noservice" or "error", set from string literals), the token and url for the
 * recognition, an error or message, and the stores.
 */
public class ServiceHelloItem {
    private String status = null;
    private String token = null;
    private String url = null;
    private String errorId = null;
    private String errorDescription = null;
    private String messageId = null;
    private String message = null;
    private Vector stores = null;

    /**
     * @return the status, null until a status element was read
     */
    public final String getStatus() {
        return status;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(final String token) {
        this.token = token;
    }

    /**
     * @return the url recognition requests are posted to
     */
    public final String getUrl() {
        return url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final String getErrorId() {
        return errorId;
    }

    public final void setErrorId(final String errorId) {
        this.errorId = errorId;
    }

    public final String getErrorDescription() {
        return errorDescription;
    }

    public final void setErrorDescription(final String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    /**
     * @return the StoreItems of the reply, null if it had no stores element
     */
    public final Vector getStores() {
        return stores;
    }

    public final void setStores(final Vector stores) {
        this.stores = stores;
    }

    public final String toString() {
        return "\n\tServiceHelloItem{" + status + ", " + token + ", " + url + ", " + errorId + ", "
                + errorDescription + ", " + messageId + ", " + message + "}";
    }
}
