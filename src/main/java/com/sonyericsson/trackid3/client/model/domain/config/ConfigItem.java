package com.sonyericsson.trackid3.client.model.domain.config;

/**
 * Holds one server configuration: its name, the base url, the client id and the HTTP method
 * ("GET" or "POST") used for requests.
 */
public class ConfigItem {

    private String name = null;

    private String url = null;

    private String clientId = null;

    private String method = null;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final String getClientId() {
        return clientId;
    }

    public final void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public final String getMethod() {
        return method;
    }

    public final void setMethod(final String method) {
        this.method = method;
    }
}
