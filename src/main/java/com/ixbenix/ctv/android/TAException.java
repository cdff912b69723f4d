package com.ixbenix.ctv.android;

/**
 * The app's checked exception: server, parsing, storage and device-id failures.
 */
public class TAException extends Exception {
	/**
	 * A fixed id keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public TAException(String message) {
		super(message);
	}

	public TAException(String message, Throwable cause) {
		super(message, cause);
	}
}
