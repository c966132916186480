/*
 * An unchecked exception that carries an input or output failure, with constructors for no
 * details, a message, a cause, or both.
 */
package jp.drarito.bps.client.exception.runtime;

/**
 * 入出力例外を実行時例外として通知する。
 */
public class IORuntimeException extends RuntimeException {

	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = 2310384412765239816L;

	public IORuntimeException() {
	}

	public IORuntimeException(String message) {
		super(message);
	}

	public IORuntimeException(Throwable cause) {
		super(cause);
	}

	public IORuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
