/*
 * IOException subtype that wraps crypto errors so stream and file methods can throw them through
 * their IOException signatures.
 */
package jp.drarito.bps.client.exception;

import java.io.IOException;

public class CryptoException extends IOException {

	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = -6594173084093317903L;

	public CryptoException(String message) {
		super(message);
	}

	/**
	 * Copies only the cause's message and stack trace; a null cause throws NullPointerException.
	 */
	public CryptoException(Throwable cause) {
		super(cause.getMessage());
		setStackTrace(cause.getStackTrace());
	}

	public CryptoException(String message, Throwable cause) {
		super(message);
		setStackTrace(cause.getStackTrace());
	}

}
