/*
 * Tests RSA file encryption with one key pair that class setup writes through RSAKeyManager into a
 * shared temporary folder. The tests cover main round trips across several sizes and the encrypt
 * stream keeping small writes. They also cover the decrypt stream gathering blocks from short
 * reads, a failing sink reported by flush and close, and main's error messages.
 */
package jp.drarito.bps.client.cypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RSACrypto -e / -d */
public class RSACryptoTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File publicKey;
	private static File privateKey;

	@BeforeClass
	public static void createKeys() throws Exception {
		publicKey = tmp.newFile("bps_enc_key.plk");
		privateKey = tmp.newFile("bps_dec_key.pvk");
		RSAKeyManager.getInstance().createKeyFile(publicKey, privateKey);
	}

	@Test
	public void decryptAfterEncryptGivesTheFileBackForAnySize() throws Exception {
		// empty, one byte short of a block, one block, more than the copy buffer
		for (int size : new int[] { 0, 244, 245, 20000 }) {
			byte[] data = new byte[size];
			// Seeding with the size makes every run produce the same bytes for that size, and
			// separate file names per size keep the rounds apart.
			new Random(size).nextBytes(data);
			final File src = tmp.newFile("src" + size);
			final File enc = new File(tmp.getRoot(), "enc" + size);
			final File dec = new File(tmp.getRoot(), "dec" + size);
			Files.write(src.toPath(), data);

			ConsoleCapture e = ConsoleCapture.run(() -> RSACrypto.main(new String[] { "-e", src.getPath(), enc.getPath(), publicKey.getPath() }));
			ConsoleCapture d = ConsoleCapture.run(() -> RSACrypto.main(new String[] { "-d", enc.getPath(), dec.getPath(), privateKey.getPath() }));

			// Both runs' stderr are joined, so an error printed by either one fails the test
			// before the content comparison.
			assertEquals("", e.err + d.err);
			assertArrayEquals("size " + size, data, Files.readAllBytes(dec.toPath()));
		}
	}

	@Test
	public void smallWritesToTheEncryptStreamAreAllKept() throws Exception {
		KeyPair pair = RSAKeyManager.getInstance().generateKeyPair();
		byte[] data = new byte[600];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		RSAEncryptOutputStream eos = new RSAEncryptOutputStream(encrypted, pair.getPublic());
		for (int i = 0; i < data.length; i += 100) {
			// Six separate 100-byte writes go through the stream, and decrypting the whole output
			// proves none of them was dropped or reordered.
			eos.write(data, i, 100);
		}
		eos.close();
		assertArrayEquals(data, new RSACrypto().decrypt(encrypted.toByteArray(), pair.getPrivate()));
	}

	@Test
	public void decryptWaitsForWholeBlocksFromAStreamThatGivesFewBytesAtATime() throws Exception {
		byte[] data = new byte[600];
		new Random(2).nextBytes(data);
		byte[] encrypted = new RSACrypto().encrypt(data, RSAKeyManager.getInstance().loadPublicKey(publicKey));
		RSADecryptInputStream dis = new RSADecryptInputStream(new FewBytesAtATime(encrypted),
				RSAKeyManager.getInstance().loadPrivateKey(privateKey));
		// FewBytesAtATime limits each read to 100 bytes, so encrypted data arrives in pieces that
		// the decrypt stream has to join before decrypting.
		assertArrayEquals(data, dis.readAllBytes());
	}

	@Test
	public void aFailedWriteOfTheHeldBytesIsReportedByFlushAndClose() throws Exception {
		OutputStream diskFull = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		RSAEncryptOutputStream eos = new RSAEncryptOutputStream(diskFull, RSAKeyManager.getInstance().loadPublicKey(publicKey));
		// This write of ten bytes is expected not to throw, so the stream holds them until flush
		// tries to pass them to the failing sink.
		eos.write(new byte[10]);
		try {
			eos.flush();
			fail();
		} catch (IOException expected) {
		}
		// Close is expected to throw as well, so the failure to write the held bytes is not lost
		// after the failed flush.
		try {
			eos.close();
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void mainRefusesABadOptionOrAMissingFile() throws Exception {
		final File src = tmp.newFile("plain");
		final File dest = new File(tmp.getRoot(), "out");

		ConsoleCapture console = ConsoleCapture.run(() -> RSACrypto.main(new String[] { "-x", src.getPath(), dest.getPath(), publicKey.getPath() }));
		assertEquals("コマンドオプションが不正です。", console.err.trim());

		// Appending x to an existing path gives a path that does not exist.
		console = ConsoleCapture.run(() -> RSACrypto.main(new String[] { "-e", src.getPath() + "x", dest.getPath(), publicKey.getPath() }));
		assertEquals("指定した入力元ファイルが存在しません。", console.err.trim());

		console = ConsoleCapture.run(() -> RSACrypto.main(new String[] { "-d", src.getPath(), dest.getPath(), privateKey.getPath() + "x" }));
		assertEquals("指定した鍵ファイルが存在しません。", console.err.trim());
		// The missing key file is reported before any output is created, so no destination file
		// appears.
		assertFalse(dest.exists());
	}
}
