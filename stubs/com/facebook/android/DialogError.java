// Stand-in for the old Facebook Android SDK (com.facebook.android): a dialog that failed to load.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
