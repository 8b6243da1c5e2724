// Stands in for the device's Facebook proxy service: the factory of SemcFacebook.
package com.sonyericsson.facebook.proxy;

public class SemcFacebookFactory {

    public static SemcFacebook createSemcFacebook() {
        return new SemcFacebook();
    }
}
