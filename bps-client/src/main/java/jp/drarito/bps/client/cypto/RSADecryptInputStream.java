/*
 * Decrypts an RSA-encrypted stream block by block as it is read: each ciphertext block, one
 * modulus length in size, is read from the wrapped stream, decrypted with a cipher in decrypt
 * mode, and held in decBuffer, with point marking how much of it callers have taken. All three
 * read methods end up in read(byte[], int, int), which serves bytes from decBuffer and refills it
 * only when it is used up.
 */
package jp.drarito.bps.client.cypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.drarito.bps.client.exception.CryptoException;

/**
 * RSA復号化InputStream。
 */
public class RSADecryptInputStream extends FilterInputStream {

	/**
	 * 暗号/復号クラス
	 */
	private Cipher cipher = null;

	/**
	 * 暗号ブロックサイズ（byte）
	 */
	private int maxChunkSize = 0;

	/**
	 * 入力バッファ
	 */
	private byte[] buffer = null;

	/**
	 * 復号化済みバッファ
	 */
	private byte[] decBuffer = null;

	/**
	 * 復号バイトポインタ
	 */
	private int point = 0;

	/**
	 * コンストラクタ。
	 * 
	 * @param input
	 *            暗号化されたデータを持つInputStream
	 * @param key
	 *            秘密鍵
	 * @exception IOException
	 *                復号に必要な情報の取得に失敗した場合
	 */
	public RSADecryptInputStream(InputStream input, PrivateKey key)
			throws IOException {
		// The block size is the modulus length in whole bytes, rounded up: a 2048-bit modulus
		// gives (2048 + 7) >>> 3 = 256, and a 2047-bit one also gives 256.
		super(input);
		// 復号化ブロックサイズを秘密鍵より算出
		maxChunkSize = (((RSAPrivateKey) key).getModulus().bitLength() + 7) >>> 3;
		// byte配列作成
		buffer = new byte[maxChunkSize];
		// 暗号/復号クラス初期化
		cipher = createCipher(key);
	}

	/**
	 * 暗号/復号クラスを生成する。
	 * 
	 * @param key
	 *            秘密鍵
	 * @return 暗号/復号クラス
	 * @exception IOException
	 *                復号に必要な情報の取得に失敗した場合
	 */
	private Cipher createCipher(Key key) throws IOException {
		try {
			// 復号モードで初期化
			Cipher cipher = Cipher.getInstance(RSAKeyManager.PAIR_KEY_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher;
		} catch (InvalidKeyException e) {
			throw new CryptoException(e);
		} catch (NoSuchAlgorithmException e) {
			// ありえないエラー
			throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
			// ありえないエラー
			throw new CryptoException(e);
		}
	}

	/**
	 * この入力ストリームから、復号されたデータを1バイト読み込みます。
	 * 
	 * @see java.io.FilterInputStream#read()
	 */
	public synchronized int read() throws IOException {

		byte[] b = new byte[1];
		int size = this.read(b, 0, b.length);
		// 終端の場合は-1を返す
		if (size <= 0) {
			return -1;
		}
		// Masking keeps a decrypted 0xFF byte as 255 so it is not mistaken for the -1 end marker.
		return b[0] & 0xFF;

	}

	/**
	 * この入力ストリームから、最大で 復号された b.lengthバイトのデータを読み込みます。
	 * 読み込まれたデータを復号化します。
	 * 
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	public synchronized int read(byte[] b) throws IOException {

		return this.read(b, 0, b.length);
	}

	/**
	 * この入力ストリームから、最大でも len バイトを読み込みます。
	 * 読み込まれたデータを復号化します。
	 * 
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {

		int offset = off;

		try {
			boolean eof = false;
			// Loops until len bytes are copied; with len 0 it never runs and returns 0. Example: a
			// 245-byte decBuffer at point 100 with len 200 copies all 145 remaining bytes, then
			// the next pass refills decBuffer for the other 55.
			for (; 0 < ((off + len) - offset); ) {
				// 復号済みのバイト配列が存在し、未回収の場合
				if ((decBuffer != null) && (decBuffer.length > point)) {
					// 復号バッファの残りが全て要求範囲に収まる場合
					if ((decBuffer.length <= (point + ((off + len) - offset)))) {
						// 復号バッファ内全てをコピー
						int chunkSize = decBuffer.length - point;
						System.arraycopy(decBuffer, point, b, offset, chunkSize);
						// 次のチャンクが復号化されるように準備
						point += chunkSize;
						offset += chunkSize;
						continue;
					}

					// 要求された分のみ取得
					int remainder = (off + len) - offset;
					System.arraycopy(decBuffer, point, b, offset, remainder);

					// 未参照バイトのみ保持
					point += remainder;

					// This copy fills the request exactly, so offset reaches off + len and the
					// loop ends, leaving the rest of decBuffer for the next call.
					offset += remainder;
				} else {

					// 入力ストリーム読み込み（1ブロック分が揃うか終端に達するまで読む）
					int size = in.readNBytes(buffer, 0, buffer.length);

					// 読み込み成功の場合
					if (0 < size) {
						// 復号化実行
						decBuffer = cipher.doFinal(buffer, 0, size);
						// 復号バイトをリセット
						point = 0;
					} else {
						// 入力ストリームの終端
						eof = true;
						break;
					}
				}
			}

			// End of input gives -1 only when this call copied nothing; otherwise the bytes
			// gathered before the end are returned as a short read.
			if (eof && ((offset - off) <= 0)) {
				return -1;
			} else {
				return offset - off;
			}
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		}
	}
}
