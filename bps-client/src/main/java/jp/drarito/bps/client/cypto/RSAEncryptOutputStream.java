/*
 * Encrypts a byte stream with RSA by cutting it into chunks that each fit one PKCS#1 v1.5 block
 * and writing each chunk's ciphertext to the wrapped stream. The single-byte and whole-array
 * writes feed the range write. The range write fills a pending buffer and encrypts it as soon as
 * it reaches the chunk size. Leftover bytes wait in unwrittenBuf until a later write completes
 * them or flush encrypts them as a short chunk. All writes, flush and close share cipher, point
 * and unwrittenBuf under the instance lock.
 */
package jp.drarito.bps.client.cypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.drarito.bps.client.exception.CryptoException;

public class RSAEncryptOutputStream extends FilterOutputStream {

	private Cipher cipher = null;

	/**
	 * Largest plaintext per RSA block: modulus bytes minus the 11 bytes that PKCS#1 v1.5 padding
	 * needs.
	 */
	private int maxChunkSize = 0;

	/**
	 * Number of bytes held in unwrittenBuf as set by write; added to the incoming length to decide
	 * when a chunk is full.
	 */
	private int point = 0;

	byte[] unwrittenBuf = null;

	public RSAEncryptOutputStream(OutputStream output, PublicKey publicKey)
			throws IOException {
		super(output);

		if (publicKey == null) {
			throw new NullPointerException("PublicKey is null.");
		}
		// For a 2048-bit modulus, (2048+7)>>>3 = 256 bytes, and minus 11 gives 245 plaintext bytes
		// per block. A key that is not an RSAPublicKey fails here with ClassCastException.
		maxChunkSize = ((((RSAPublicKey)publicKey).getModulus().bitLength()+7) >>> 3) - 11;

		cipher = createCipher(publicKey);
	}

	/**
	 * One Cipher in encrypt mode is reused for every chunk, since doFinal returns it to its
	 * initialized state after each block.
	 */
	private Cipher createCipher(Key key)
			throws IOException {
		Cipher cipher = null;
		try {
			// Checked exceptions become CryptoException, which is an IOException.
			cipher = Cipher.getInstance(RSAKeyManager.PAIR_KEY_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher;
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	synchronized public void write(int data)
			throws IOException {
		byte[] bytes = { (byte)data };
		write(bytes, 0, bytes.length);
	}

	@Override
	synchronized public void write(byte[] buf)
			throws IOException {
		write(buf, 0, buf.length);
	}

	@Override
	synchronized public void write(byte[] buf, int offset, int length)
			throws IOException {
		byte[] writeBuf = null;
		try {
			int writeLen = 0;
			int end = offset + length;
			// A zero or negative length leaves the loop at once and writes nothing.
			while (0 < (end - offset)) {
				int remain = end - offset;

				//dataを分割して下書き保存
				if (maxChunkSize <= point + remain) {
					writeLen = maxChunkSize - point;

					if (unwrittenBuf != null) {
						writeBuf = new byte[unwrittenBuf.length + writeLen];
						System.arraycopy(
								unwrittenBuf, 0, writeBuf, 0, unwrittenBuf.length);
						//下書き保存されているデータをコピー
						System.arraycopy(buf, offset, writeBuf, unwrittenBuf.length, writeLen);
						//dataをコピー
					} else {
						writeBuf = new byte[writeLen];
						System.arraycopy(buf, offset, writeBuf, 0, writeLen);
						//暗号化するデータを作成。下書き保存されているデータはないため、dataのみをコピー。
					}
					// Each full chunk becomes one ciphertext block of modulus length, 256 bytes
					// for a 2048-bit key.
					out.write(cipher.doFinal(writeBuf, 0, writeBuf.length));
					//暗号化データを書き込み
					point = 0;
					offset += writeLen;
					unwrittenBuf = null;
					//初期化
				} else {
					writeLen = remain;

					if (unwrittenBuf != null) {
						writeBuf = new byte[unwrittenBuf.length + writeLen];
						System.arraycopy(
								unwrittenBuf, 0, writeBuf, 0, unwrittenBuf.length);
						//下書き保存されているデータをコピー
						System.arraycopy(buf, offset, writeBuf, unwrittenBuf.length, writeLen);
						//dataをコピー
					} else {
						writeBuf = new byte[writeLen];
						System.arraycopy(buf, offset, writeBuf, 0, writeLen);
						//暗号化するデータを作成。下書き保存されているデータはないため、dataのみをコピー。
					}
					// The merged array replaces the buffer, because this branch is reached only
					// when the remaining input cannot fill a chunk.
					unwrittenBuf = writeBuf;
					point = writeBuf.length;
					//下書き保存
					offset += writeLen;
				}
			}
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	synchronized public void flush()
			throws IOException {
		try {
			// Pending bytes are encrypted as one chunk shorter than maxChunkSize, then dropped so
			// they are not encrypted twice.
			if (unwrittenBuf != null) {
				out.write(cipher.doFinal(unwrittenBuf, 0, unwrittenBuf.length));
				//下書き保存されているデータの暗号化
				unwrittenBuf = null;

			} else {
				out.write(cipher.doFinal());
			}
			out.flush();
			//cipher.doFinal()の呼び出し/out.flush()の呼び出し。書込みエラーは呼出し元へ通知する
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Write emits only full chunks, so the flush that closing triggers is what encrypts the final
	 * partial chunk.
	 */
	@Override
	synchronized public void close()
			throws IOException {
		// FilterOutputStream.close flushes once, closes the underlying stream even when flush
		// throws, reports that error, and does nothing when called again.
		super.close();
	}
}
