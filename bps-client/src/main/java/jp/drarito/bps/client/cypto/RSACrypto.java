/*
 * Encrypts and decrypts files or byte arrays by passing them through the RSA stream wrappers:
 * encryption writes plaintext into an RSAEncryptOutputStream built on the public key, and
 * decryption reads plaintext out of an RSADecryptInputStream built on the private key. Each method
 * stacks buffered and file or byte-array streams around the wrapper, copies in DEFAULT_BUFFER_SIZE
 * chunks until the source reports end, and hands the whole stack to StreamUtil.close in a finally
 * block. The command-line entry point checks the option and paths, loads the matching key through
 * RSAKeyManager, then calls the file form of encrypt or decrypt.
 */
package jp.drarito.bps.client.cypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import jp.drarito.bps.client.util.ArrayUtil;
import jp.drarito.bps.client.util.StreamUtil;
import jp.drarito.bps.client.util.StringUtil;

/**
 * RSA公開鍵暗号方式。
 */
public class RSACrypto {

	/**
	 * コピーバッファデフォルトサイズ
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	public void encrypt(File output, File input, PublicKey key)
			throws IOException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		RSAEncryptOutputStream eos = null;
		BufferedOutputStream bos = null;

		try {
			// 入力元ファイル読込用ストリーム
			fis = new FileInputStream(input);
			bis = new BufferedInputStream(fis);

			// 暗号化データ書出用ストリーム
			fos = new FileOutputStream(output);
			eos = new RSAEncryptOutputStream(fos, key);
			// The buffered layer sits above the encrypting stream here, so plaintext reaches eos
			// in the buffer's chunks rather than per write.
			bos = new BufferedOutputStream(eos);

			// バイト配列コピー
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int length;
			while (0 < (length = bis.read(buffer))) {
				bos.write(buffer, 0, length);
			}
		} finally {
			// Each chain is listed from its outermost stream to its innermost, so bos, which may
			// still hold plaintext, comes before eos and fos.
			StreamUtil.close(new Object[] { bis, fis, bos, eos, fos });
		}
	}

	public byte[] encrypt(byte[] input, PublicKey key) throws IOException {
		ByteArrayInputStream bais = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		RSAEncryptOutputStream eos = null;

		try {
			// 入力元データ読込用ストリーム
			bais = new ByteArrayInputStream(input);
			bis = new BufferedInputStream(bais);

			// 暗号化データ書出用ストリーム
			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos);
			// Unlike the file variant, the encrypting stream is outermost and writes ciphertext
			// into a buffered layer over the byte array, so the copy loop writes straight to eos.
			eos = new RSAEncryptOutputStream(bos, key);

			// バイト配列コピー
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int length;
			while (0 < (length = bis.read(buffer))) {
				eos.write(buffer, 0, length);
			}
		} finally {
			StreamUtil.close(new Object[] { bis, bais, eos, bos, baos });
		}

		// The array is read only after the finally block has passed eos and bos to
		// StreamUtil.close, so bytes still held in those layers have had the chance to reach baos
		// first.
		return baos.toByteArray();
	}

	public void decrypt(File output, File input, PrivateKey key)
			throws IOException {
		FileInputStream fis = null;
		RSADecryptInputStream dis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			fis = new FileInputStream(input);
			dis = new RSADecryptInputStream(fis, key);
			// The buffered layer sits above the decrypting stream, so bis asks dis for up to its
			// own buffer size at a time and dis decrypts whole blocks to meet that request.
			bis = new BufferedInputStream(dis);
			fos = new FileOutputStream(output);
			bos = new BufferedOutputStream(fos);

			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int length;
			while (0 < (length = bis.read(buffer))) {
				bos.write(buffer, 0, length);
			}

		} finally {
			StreamUtil.close(new Object[] { bis, dis, fis, bos, fos });
		}
	}

	public byte[] decrypt(byte[] input, PrivateKey key) throws IOException {
		ByteArrayInputStream bais = null;
		RSADecryptInputStream dis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
			bais = new ByteArrayInputStream(input);
			dis = new RSADecryptInputStream(bais, key);
			bis = new BufferedInputStream(dis);
			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos);

			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int length;
			while (0 < (length = bis.read(buffer))) {
				bos.write(buffer, 0, length);
			}
		} finally {
			StreamUtil.close(new Object[] { bis, dis, bais, bos, baos });
		}

		// As in the byte-array encrypt, the result is taken after the finally block so bos has
		// been closed before baos is read.
		return baos.toByteArray();
	}

	/**
	 * メインメソッド。
	 * 
	 * @param args
	 *            パラメータ0：-e（暗号化のみ）、-d（復号のみ） パラメータ1：入力元ファイルパス パラメータ2：出力先ファイルパス
	 *            パラメータ3：KEYファイルのパス
	 */
	public static void main(String[] args) {
		// find compares the first argument case-insensitively, so "-E" selects ENCRYPT; a null
		// argument or any other text yields null and ends the run at the next check.
		CommandOption option = CommandOption.find((String) ArrayUtil.get(args,
				0));
		String strSrcFile = (String) ArrayUtil.get(args, 1);
		String strDestFile = (String) ArrayUtil.get(args, 2);
		String strKey = (String) ArrayUtil.get(args, 3);

		if (option == null) {
			System.err.println("コマンドオプションが不正です。");
			return;
		}

		if (StringUtil.isEmptyTrim(strSrcFile)) {
			System.err.println("入力元となるファイルが指定されていません。");
			return;
		}

		if (StringUtil.isEmptyTrim(strDestFile)) {
			System.err.println("出力先となるファイルが指定されていません。");
			return;
		}

		if (StringUtil.isEmptyTrim(strKey)) {
			System.err.println("鍵ファイルが指定されていません。");
			return;
		}

		File srcFile = new File(strSrcFile);
		File destFile = new File(strDestFile);
		File keyFile = new File(strKey);

		if (!srcFile.exists()) {
			System.err.println("指定した入力元ファイルが存在しません。");
			return;
		}

		if (srcFile.isDirectory()) {
			System.err.println("指定した入力元ファイルはファイルではありません。");
			return;
		}

		if (!keyFile.exists()) {
			System.err.println("指定した鍵ファイルが存在しません。");
			return;
		}

		if (keyFile.isDirectory()) {
			System.err.println("指定した鍵ファイルはファイルではありません。");
			return;
		}

		RSAKeyManager rkm = RSAKeyManager.getInstance();
		Key key = null;

		// 公開鍵・秘密鍵読込
		try {
			// option is non-null here and can only be ENCRYPT or DECRYPT, so exactly one branch
			// loads a key: a public key to encrypt, a private key to decrypt.
			if (CommandOption.ENCRYPT.equals(option)) {
				// 暗号化用：公開鍵
				key = rkm.loadPublicKey(keyFile);
			} else if (CommandOption.DECRYPT.equals(option)) {
				// 復号用：秘密鍵
				key = rkm.loadPrivateKey(keyFile);
			}
		} catch (Exception e) {
			System.err.println("指定した鍵ファイルの読込みに失敗しました。");
			e.printStackTrace();

			return;
		}

		RSACrypto crypto = new RSACrypto();

		if (CommandOption.ENCRYPT.equals(option)) {
			try {
				// The cast matches the branch that loaded key above, since both choices follow the
				// same option.
				crypto.encrypt(destFile, srcFile, (PublicKey) key);
				System.out.println("ファイルの暗号化を行いました。");
			} catch (Exception e) {
				System.err.println("ファイルの暗号化に失敗しました。");
				e.printStackTrace();

				return;
			}
		} else if (CommandOption.DECRYPT.equals(option)) {
			try {
				crypto.decrypt(destFile, srcFile, (PrivateKey) key);
				System.out.println("ファイルの復号を行いました。");
			} catch (Exception e) {
				System.err.println("ファイルの復号に失敗しました。");
				e.printStackTrace();

				return;
			}
		}
	}

	/**
	 * Acts as a closed enumeration: the two constants are its only instances and are listed in
	 * values, and equals is the inherited identity check, which works because find returns those
	 * same instances.
	 */
	private static class CommandOption {
		/*********************************************************************
		 * 列挙型処理
		 *********************************************************************/
		/** 暗号化 */
		public static final CommandOption ENCRYPT = new CommandOption("-e");
		/** 復号 */
		public static final CommandOption DECRYPT = new CommandOption("-d");

		/** コード値リスト */
		private static CommandOption[] values = { ENCRYPT, DECRYPT };

		/*********************************************************************
		 * フィールド
		 *********************************************************************/
		/** コマンド */
		private String option = null;

		/**
		 * コンストラクタ。
		 * 
		 * @param option
		 *            コマンド
		 */
		private CommandOption(String option) {
			this.option = option;
		}

		/**
		 * コマンドを取得する。
		 */
		public String getOption() {
			return option;
		}

		/**
		 * 列挙対象に含まれるかチェックする。
		 * 
		 * @param str
		 *            列挙対象となる値
		 */
		public static boolean contains(String str) {
			return find(str) != null;
		}

		/**
		 * オプションリスト中から該当するオプションを検索する。 尚、検索にヒットしない場合はnullが返る。
		 * 
		 * @param str
		 *            列挙対象となる値
		 * @return オプションリスト中の該当オプション、無い場合にはnull
		 */
		public static CommandOption find(String str) {
			if (str == null) {
				return null;
			}

			for (int i = 0; i < values.length; i++) {
				// Returns the first match, so the order of values decides which option wins if two
				// ever compared equal.
				if (values[i].getOption().equalsIgnoreCase(str)) {
					return values[i];
				}
			}

			return null;
		}
	}
}
