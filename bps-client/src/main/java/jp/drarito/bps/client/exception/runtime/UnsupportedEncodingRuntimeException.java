/*
 * Exception type that adds no state or behavior. Each of its four constructors passes its message
 * and cause straight to IORuntimeException, so callers can catch it as either type.
 */
package jp.drarito.bps.client.exception.runtime;

public class UnsupportedEncodingRuntimeException extends IORuntimeException {

	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = -5131556084828636355L;

	public UnsupportedEncodingRuntimeException() {
	}

	public UnsupportedEncodingRuntimeException(String message) {
		super(message);
	}

	public UnsupportedEncodingRuntimeException(Throwable cause) {
		super(cause);
	}

	public UnsupportedEncodingRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
