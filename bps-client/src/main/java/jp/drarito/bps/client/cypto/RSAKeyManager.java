/*
 * Creates, stores and reloads a 2048-bit RSA key pair kept as raw encoded bytes in files.
 * createKeyFile generates the pair and saves each key's getEncoded bytes. loadPublicKey and
 * loadPrivateKey read a file whole and rebuild the key through KeyFactory, reading public bytes as
 * X.509 and private bytes as PKCS#8, the encodings Java's RSA keys produce. Checked crypto errors
 * are rewrapped as CryptoException. main runs createKeyFile with the default file names in an
 * optional directory.
 */
package jp.drarito.bps.client.cypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import jp.drarito.bps.client.exception.CryptoException;
import jp.drarito.bps.client.util.ArrayUtil;
import jp.drarito.bps.client.util.StreamUtil;
import jp.drarito.bps.client.util.StringUtil;

/**
 *
 *
 * 概要
 * 公開鍵／非公開鍵を生成します。
 *
 *
 */
public final class RSAKeyManager {
	public static final String DEFAULT_PUBLIC_KEY_NAME = "bps_enc_key.plk";
	public static final String DEFAULT_PRIVATE_KEY_NAME = "bps_dec_key.pvk";
	/**
	 * The transformation that RSAEncryptOutputStream and RSADecryptInputStream use.
	 */
	static final String PAIR_KEY_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/**
	 * Algorithm name for KeyPairGenerator and KeyFactory; it matches the first part of
	 * PAIR_KEY_TRANSFORMATION, so the keys fit the ciphers.
	 */
	static final String PAIR_KEY_ALGORITHM = "RSA";

	private static final int PAIR_KEY_SIZE = 2048; //保護したい情報の種類や保護の期間を考慮して決める
	private static final RSAKeyManager SINGLETON = new RSAKeyManager();
	/**
	 * Shared by every generateKeyPair call as the randomness source for key generation.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private RSAKeyManager() {
	}

	public static RSAKeyManager getInstance() {
		return SINGLETON;
	}


	/**
	 * 公開鍵／非公開鍵の生成
	 *
	 * @param publicKeyFile
	 * @param privateKeyFile
	 * @throws CryptoException
	 */
	public void createKeyFile(File publicKeyFile, File privateKeyFile)
			throws CryptoException {
		try {
			KeyPair kp = generateKeyPair();
			// The public file is written first, so if saving the private key fails, the public
			// file stays on disk.
			saveKey(publicKeyFile, kp.getPublic().getEncoded());
			saveKey(privateKeyFile, kp.getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);

		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}


	public byte[] loadKey(File file)
			throws IOException {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int length = 0;
			// read on a non-empty buffer returns at least 1, or -1 at end of file, so the loop
			// stops only at end of file.
			while (0 < (length = fis.read(buffer))) {
				baos.write(buffer, 0, length);
			}
			// Closing here lets a close error reach the caller on success. The finally block
			// closes again, which has no effect on streams already closed, and it covers the
			// failure path.
			fis.close();
			baos.close();
			return baos.toByteArray();
		} finally {
			StreamUtil.close(new Object[] { baos, fis });
		}
	}


	public PublicKey loadPublicKey(File file)
			throws IOException {
		byte[] encodedKey = loadKey(file);
		return generatePublicKey(encodedKey);
	}


	public PrivateKey loadPrivateKey(File file)
			throws IOException {
		byte[] encodedKey = loadKey(file);
		return generatePrivateKey(encodedKey);
	}


	/**
	 * Each call makes a fresh pair; nothing is cached.
	 */
	public KeyPair generateKeyPair()
			throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(PAIR_KEY_ALGORITHM);
		kpg.initialize(PAIR_KEY_SIZE, RANDOM);
		return kpg.generateKeyPair();
	}


	public PublicKey generatePublicKey(byte[] encoded)
			throws CryptoException {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(PAIR_KEY_ALGORITHM);
			// The bytes must be X.509 encoded; anything else raises InvalidKeySpecException, which
			// is rewrapped below.
			EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
			return keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);

		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);

		}
	}


	public PrivateKey generatePrivateKey(byte[] encoded)
			throws CryptoException {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(PAIR_KEY_ALGORITHM);
			// The bytes must be PKCS#8 encoded; anything else raises InvalidKeySpecException,
			// which is rewrapped below.
			EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
			return keyFactory.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);

		} catch (InvalidKeySpecException e) {
			throw new CryptoException(e);

		}
	}


	public void saveKey(File file, byte[] data)
			throws IOException {
		FileOutputStream fos = null;
		try {
			// An existing file is truncated and overwritten.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} finally {
			StreamUtil.close(new Object[] { fos });
		}
	}

	/**
	 *
	 * 概要
	 * 公開鍵、非公開鍵を生成します。
	 *
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		String strDir = (String)ArrayUtil.get(args, 0);
		File dir = null;
		// When the argument is missing or StringUtil.isEmptyTrim rejects it, dir stays null, and
		// new File(null, name) resolves the key files against the working directory.
		if (!StringUtil.isEmptyTrim(strDir)) {
			dir = new File(strDir);
			if (!dir.exists()) {
				System.err.println(
						"指定したディレクトリは存在しません。[" + strDir + "]");
				return;
			}

			if (!dir.isDirectory()) {
				System.err.println(
						"指定したディレクトリはディレクトリではありません。[" + strDir + "]");
				return;
			}

		}

		try {
			RSAKeyManager rkm = RSAKeyManager.getInstance();
			rkm.createKeyFile(
					new File(dir, DEFAULT_PUBLIC_KEY_NAME),
					new File(dir, DEFAULT_PRIVATE_KEY_NAME));
			System.out.println("公開鍵と非公開鍵を生成しました。");

		} catch (Exception e) {
			System.err.println("公開鍵と非公開鍵の生成に失敗しました。");
			e.printStackTrace();
		}
	}
}
