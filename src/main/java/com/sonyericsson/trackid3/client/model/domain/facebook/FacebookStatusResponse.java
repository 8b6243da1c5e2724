package com.sonyericsson.trackid3.client.model.domain.facebook;

/**
 * Response of facebook status request.
 */
public class FacebookStatusResponse {

    /**
     * Flag to say weither we're allowed to access facebook.
     */
    private boolean allowed;

    /**
     * Optional URL that should be used to authenticate access with facebook.
     */
    private String url;

    /**
     * @return if we're allowed to access facebook
     */
    public final boolean isAllowed() {
        // False until setAllowed is called.
        return allowed;
    }

    /**
     * @param allowed if we're allowed to access facebook
     */
    public final void setAllowed(final boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * @return facebook authorization URL for the control object to handle
     */
    public final String getUrl() {
        // Null unless setUrl stored a value; nothing is checked.
        return url;
    }

    /**
     * @param url facebook authorization URL for the control object to handle
     */
    public final void setUrl(final String url) {
        this.url = url;
    }
}
