/*
 * Tests the BPSHash tool. Setup hashes 5000 seeded random bytes through main and requires empty
 * stderr. The tests then recompute the HMAC-SHA1 independently and check the output layout. They
 * also check validation and data extraction against changed bytes, a different name, a different
 * password and a stream that delivers few bytes per read.
 */
package jp.drarito.bps.client.cypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BPSHash HEX_PASSWORD SRC DEST, validateHash / getData / getHash */
public class BPSHashTest {

	private static final String PASSWORD = "00112233445566778899aabbccddeeff";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src;
	private File dest;
	private byte[] data;

	@Before
	public void hashAFile() throws Exception {
		src = tmp.newFile("request.csv");
		dest = new File(tmp.getRoot(), "request.hashed");
		data = new byte[5000];
		new Random(7).nextBytes(data);
		Files.write(src.toPath(), data);
		ConsoleCapture console = ConsoleCapture.run(() -> BPSHash.main(new String[] { PASSWORD, src.getPath(), dest.getPath() }));
		assertEquals("", console.err);
	}

	@Test
	public void mainWritesTheHmacSha1OfNameAndHeadThenTheFile() throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(new byte[] { 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
				(byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff }, "HmacSHA1"));
		// The expected MAC covers the source file's name, not its path, followed by only the first
		// 2048 content bytes, so the remaining bytes of the 5000 are not part of it.
		mac.update("request.csv".getBytes(StandardCharsets.UTF_8));
		mac.update(data, 0, 2048);
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal()) {
			hex.append(String.format("%02x", b));
		}

		byte[] hashed = Files.readAllBytes(dest.toPath());
		// The destination is expected to hold the 40 hex digits of the 20-byte MAC, then a
		// newline, then the original bytes unchanged.
		byte[] head = (hex + "\n").getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(head, Arrays.copyOf(hashed, head.length));
		assertArrayEquals(data, Arrays.copyOfRange(hashed, head.length, hashed.length));
		assertEquals(hex.toString(), new BPSHash().getHash(new FileInputStream(dest), src, PASSWORD));
	}

	@Test
	public void aHashedFileValidatesOnlyUnchangedAndWithItsPassword() throws Exception {
		BPSHash hash = new BPSHash();
		assertTrue(hash.validateHash(new FileInputStream(dest), src, PASSWORD));
		assertArrayEquals(data, hash.getData(new FileInputStream(dest), src, PASSWORD));

		// a stream that gives the hashed head in several reads
		byte[] hashed = Files.readAllBytes(dest.toPath());
		assertTrue(hash.validateHash(new FewBytesAtATime(hashed), src, PASSWORD));
		assertArrayEquals(data, hash.getData(new FewBytesAtATime(hashed), src, PASSWORD));

		assertFalse(hash.validateHash(new FileInputStream(dest), src, "ff" + PASSWORD.substring(2)));
		// The stream is the same as in the passing case, so the failure comes only from the file
		// name being part of the MAC input.
		assertFalse(hash.validateHash(new FileInputStream(dest), new File("other.csv"), PASSWORD));

		byte[] changed = hashed.clone();
		// The file is 41 head bytes plus 5000 data bytes, 5041 in all, so counting 4000 back lands
		// at offset 1041. That is data byte 1000, inside the 2048 bytes the MAC covers.
		changed[changed.length - 4000] ^= 1;
		assertFalse(hash.validateHash(new ByteArrayInputStream(changed), src, PASSWORD));
		assertNull(hash.getData(new ByteArrayInputStream(changed), src, PASSWORD));
	}

	@Test(expected = InvalidKeyException.class)
	public void aPasswordThatIsNotHexIsAnInvalidKey() throws Exception {
		new BPSHash().createHash("0g", src, data);
	}
}
