/*
 * Tests the key tool's main. Given a directory, it writes a public key in X.509 encoding and a
 * private key in PKCS#8 encoding under fixed file names. Given a missing path or a plain file, it
 * prints an error instead.
 */
package jp.drarito.bps.client.cypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RSAKeyManager [dir] */
public class RSAKeyManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesX509PublicAndPkcs8PrivateKeyOfOnePair() throws Exception {
		final File dir = tmp.newFolder();
		ConsoleCapture console = ConsoleCapture.run(() -> RSAKeyManager.main(new String[] { dir.getPath() }));
		assertEquals("", console.err);

		KeyFactory factory = KeyFactory.getInstance("RSA");
		RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(
				Files.readAllBytes(new File(dir, "bps_enc_key.plk").toPath())));
		RSAPrivateKey privateKey = (RSAPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(
				Files.readAllBytes(new File(dir, "bps_dec_key.pvk").toPath())));
		// Equal moduli show that both files belong to one key pair, and the bit length fixes the
		// key size at 2048.
		assertEquals(publicKey.getModulus(), privateKey.getModulus());
		assertEquals(2048, publicKey.getModulus().bitLength());
		// loadPublicKey must return the same encoded key that KeyFactory read, so the writer and
		// the loader agree on the format.
		assertArrayEquals(publicKey.getEncoded(),
				RSAKeyManager.getInstance().loadPublicKey(new File(dir, "bps_enc_key.plk")).getEncoded());
	}

	@Test
	public void mainRefusesAMissingOrNonDirectoryPath() throws Exception {
		final File missing = new File(tmp.getRoot(), "missing");
		ConsoleCapture console = ConsoleCapture.run(() -> RSAKeyManager.main(new String[] { missing.getPath() }));
		assertEquals("指定したディレクトリは存在しません。[" + missing.getPath() + "]", console.err.trim());
		// The error path must not create the missing directory.
		assertFalse(missing.exists());

		final File file = tmp.newFile();
		console = ConsoleCapture.run(() -> RSAKeyManager.main(new String[] { file.getPath() }));
		// Only the prefix is compared for the plain file, so the text after it may vary.
		assertTrue(console.err.startsWith("指定したディレクトリはディレクトリではありません。"));
	}
}
