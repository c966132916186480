package jp.drarito.bps.client.cypto;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Gives at most 100 bytes a read, as a socket or a pipe may.
 */
final class FewBytesAtATime extends FilterInputStream {

	FewBytesAtATime(byte[] data) {
		super(new ByteArrayInputStream(data));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return super.read(b, off, Math.min(len, 100));
	}
}
