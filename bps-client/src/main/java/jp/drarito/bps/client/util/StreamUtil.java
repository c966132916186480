/*
 * Closes several streams in one call. It tries every element even after a failure and, once all
 * have been tried, rethrows only the first IOException. Elements that are neither InputStream nor
 * OutputStream, nulls included, are skipped.
 */
package jp.drarito.bps.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

	private StreamUtil() {
	}
	
	public static void close(Object streams[])
			throws IOException {
		IOException ex = null;
		for (int i = 0; i < streams.length; i++) {
			try {
				if (streams[i] instanceof InputStream) {
					((InputStream)streams[i]).close();
				} else if (streams[i] instanceof OutputStream) {
					((OutputStream)streams[i]).close();
				}
			} catch (IOException e) {
				if (ex == null) {
					ex = e;
				}
			}
		}
		if (ex != null) {
			throw ex;
		}
	}
}
