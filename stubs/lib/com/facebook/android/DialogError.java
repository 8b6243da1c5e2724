// Stands in for the Facebook Android SDK's error of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Exception {
}
