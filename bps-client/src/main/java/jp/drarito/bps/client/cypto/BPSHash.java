package jp.drarito.bps.client.cypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.drarito.bps.client.util.ArrayUtil;
import jp.drarito.bps.client.util.StreamUtil;
import jp.drarito.bps.client.util.StringUtil;

/**
 * BPS用ハッシュユーティリティ。 下記のような構造を持つデータのハッシュを算出
 * 
 * <pre>
 * ＋－－－－－－－－＋　－　－　－　－
 * | ハッシュ     ｜ 改行｜ データ
 * ＋－－－－－－－－＋　－　－　－　－
 * </pre>
 * 
 * @see javax.crypto.Mac
 */
public class BPSHash {

	/**
	 * コピーバッファデフォルトサイズ
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * ハッシュ対象データ最大サイズ
	 */
	private static final int BYTE_ARRAY_MAX_SIZE = 2048;

	/**
	 * デフォルト文字コード
	 */
	public static final String DEFAULT_ENCODE = "utf-8";

	/**
	 * デフォルト改行コード
	 */
	public static final String DEFAULT_LINE_FEED = "\n";

	/**
	 * 指定したデータのハッシュを算出する。
	 * 
	 * @param password
	 *            パスワード
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param data
	 *            ハッシュ算出対象データ
	 * @return ハッシュ値
	 * @throws InvalidKeyException
	 *             パスワードが不正な場合
	 * @throws NoSuchAlgorithmException
	 *             想定外のエラーが発生した場合
	 */
	public String createHash(String password, File file, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException {
		if (password == null) {
			throw new NullPointerException("Password is null.");
		}

		if (file == null) {
			throw new NullPointerException("File is null.");
		}

		if (data == null) {
			throw new NullPointerException("Data is null.");
		}

		// ファイル名のバイト配列
		String strFileName = file.getName();
		byte[] bFileName = StringUtil.getBytes(strFileName, DEFAULT_ENCODE);

		// ファイル名とデータを結合
		byte[] buffer = null;
		if (BYTE_ARRAY_MAX_SIZE < data.length) {
			// ファイルサイズが一定サイズ以上の場合、結合後のサイズを一定サイズに合わせる
			buffer = new byte[bFileName.length + BYTE_ARRAY_MAX_SIZE];

			// ファイル名の結合
			System.arraycopy(bFileName, 0, buffer, 0, bFileName.length);

			// 一定サイズ以上の場合、先頭部分のみ結合
			System.arraycopy(data, 0, buffer, bFileName.length,
					BYTE_ARRAY_MAX_SIZE);
		} else {
			buffer = new byte[bFileName.length + data.length];

			// ファイル名の結合
			System.arraycopy(bFileName, 0, buffer, 0, bFileName.length);

			System.arraycopy(data, 0, buffer, bFileName.length, data.length);
		}

		// 結合したデータをハッシュ対象とする
		Hmac hmac = Hmac.getInstance();
		hmac.init(password);
		return hmac.doFinal(buffer);
	}

	/**
	 * 指定したデータのハッシュを算出する。
	 * 
	 * @param password
	 *            パスワード
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param data
	 *            ハッシュ算出対象データ
	 * @return ハッシュ値
	 * @throws InvalidKeyException
	 *             パスワードが不正な場合
	 * @throws NoSuchAlgorithmException
	 *             想定外のエラーが発生した場合
	 */
	public String createHash(String password, File file, String data)
			throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] bData = StringUtil.getBytes(data, DEFAULT_ENCODE);
		return this.createHash(password, file, bData);
	}

	/**
	 * 指定したデータに署名を埋め込む。
	 * 
	 * @param password
	 *            パスワード
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param data
	 *            ハッシュを埋め込むデータ
	 * @return ハッシュを埋め込んだデータ
	 * @throws InvalidKeyException
	 *             パスワードが不正な場合
	 * @throws NoSuchAlgorithmException
	 *             想定外のエラーが発生した場合
	 */
	public byte[] insertHash(String password, File file, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// データのハッシュ値を算出
		String strHash = this.createHash(password, file, data);

		// データの先頭にハッシュ値をセットする
		byte[] bHash = StringUtil.getBytes(strHash.concat(DEFAULT_LINE_FEED),
				DEFAULT_ENCODE);

		try {
			// ハッシュ+元データの連結
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(bHash);
			baos.write(data);
			return baos.toByteArray();
		} catch (IOException e) {
			// 想定外エラーの場合はnullを返す
			return null;
		}
	}

	/**
	 * 指定したデータに署名を埋め込む。
	 * 
	 * @param password
	 *            パスワード
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param data
	 *            ハッシュを埋め込むデータ
	 * @return ハッシュを埋め込んだデータ
	 * @throws InvalidKeyException
	 *             パスワードが不正な場合
	 * @throws NoSuchAlgorithmException
	 *             想定外のエラーが発生した場合
	 */
	public String insertHash(String password, File file, String data)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// 文字列の場合文字列で返す
		byte[] bData = StringUtil.getBytes(data, DEFAULT_ENCODE);
		// データのハッシュ値を算出
		byte[] result = this.insertHash(password, file, bData);
		// ハッシュを埋め込んだ文字列を返す
		return StringUtil.getString(result, DEFAULT_ENCODE);
	}

	/**
	 * ハッシュを埋め込んだファイルを生成。
	 * 
	 * @param output
	 *            ハッシュを埋め込んだファイルの出力先
	 * @param input
	 *            ハッシュ対象となるファイル(ファイル) 
	 * @param password
	 *            ハッシュ算出に使用するパスワード
	 * @throws IOException
	 *             ファイルの読取または書出に失敗した場合
	 * @throws InvalidKeyException
	 *             パスワードが不正な場合
	 * @throws NoSuchAlgorithmException
	 *             想定外のエラーが発生した場合
	 */
	public void insertHash(File output, File input, String password)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		byte[] buffer = new byte[BYTE_ARRAY_MAX_SIZE];
		int length;

		try {
			// ファイルの一定サイズを読込
			fis = new FileInputStream(input);
			length = fis.readNBytes(buffer, 0, buffer.length);
			// 空ファイルの場合はデータ無しとして扱う
			if (length < 0) {
				length = 0;
			}
			byte[] data = new byte[length];
			System.arraycopy(buffer, 0, data, 0, length);
			String strHash = this.createHash(password, input, data);
			fis.close();
			fis = new FileInputStream(input);
			bis = new BufferedInputStream(fis);

			fos = new FileOutputStream(output);
			bos = new BufferedOutputStream(fos);

			// ハッシュ値を出力
			bos.write(StringUtil.getBytes(strHash.concat(DEFAULT_LINE_FEED),
					DEFAULT_ENCODE));

			// ファイルを出力
			buffer = new byte[DEFAULT_BUFFER_SIZE];
			while (0 < (length = bis.read(buffer))) {
				bos.write(buffer, 0, length);
			}
		} finally {
			StreamUtil.close(new Object[] { bis, fis, bos, fos });
		}
	}

	/**
	 * ハッシュ値を取得する。
	 * InputStreamから改行までを読み込み、ハッシュ値として返す。
	 * 
	 * @param input
	 *            入力元のストリーム
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param password
	 *            パスワード
	 * @throws IOException
	 *             入出力エラーが発生した場合
	 * @throws InvalidKeyException
	 *             不正なキーが指定された場合
	 * @throws NoSuchAlgorithmException
	 *             SHA1が使用できない場合
	 * @return ハッシュ値
	 */
	public String getHash(InputStream input, File file, String password)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException {

		// 改行コード
		byte lf = StringUtil.getBytes(DEFAULT_LINE_FEED, DEFAULT_ENCODE)[0];

		int i = 0;
		byte b;

		ByteArrayOutputStream baos = null;
		try {
			// ハッシュ値の取得
			baos = new ByteArrayOutputStream();
			while (0 <= (i = input.read())) {
				b = (byte) i;
				if (b == lf) {
					// ハッシュ抽出後終了
					return StringUtil.getString(baos.toByteArray(),
							DEFAULT_ENCODE);
				} else {
					baos.write(b);
				}
			}
		} finally {
			StreamUtil.close(new Object[] { input, baos });
		}
		// 抽出出来なかった際は nullを返す
		return null;
	}

	/**
	 * ハッシュ検証を実行、その後InputStreamからファイル部分の取得を行う。
	 * 
	 * @param input
	 *            入力元ストリーム
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param password
	 *            パスワード
	 * @throws IOException
	 *             入出力エラーが発生した場合
	 * @throws InvalidKeyException
	 *             不正なキーが指定された場合
	 * @throws NoSuchAlgorithmException
	 *             SHA1が使用できない場合
	 * @return ハッシュ検証をパスした場合、入力元ストリームのファイル部分を返す
	 */
	public byte[] getData(InputStream input, File file, String password)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException {

		// 改行コード
		byte lf = StringUtil.getBytes(DEFAULT_LINE_FEED, DEFAULT_ENCODE)[0];

		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

		boolean manipulation = true;

		int i = 0;
		byte b;

		ByteArrayOutputStream hashBaos = null;
		ByteArrayOutputStream baos = null;

		try {
			// ハッシュ値の取得
			hashBaos = new ByteArrayOutputStream();
			baos = new ByteArrayOutputStream();
			while (0 <= (i = input.read())) {
				b = (byte) i;
				if (b == lf) {
					// ハッシュ抽出後終了
					String strHmac = StringUtil.getString(
							hashBaos.toByteArray(), DEFAULT_ENCODE);

					// 改行直下にファイルが来た場合の例外処理を追加
					// 1回のreadが少なく返すストリームでも、ハッシュ対象の先頭部分が揃うまで読む
					int size = input.readNBytes(buffer, 0, buffer.length);

					if (size < 0) {
						size = 0;
					}
					baos.write(buffer, 0, size);

					// ファイルサイズが一定サイズ以上の場合、
					// 一定サイズの結合後のサイズを一定サイズに合わせる
					if (BYTE_ARRAY_MAX_SIZE < size) {
						size = BYTE_ARRAY_MAX_SIZE;
					}

					byte[] buf = new byte[size];
					System.arraycopy(buffer, 0, buf, 0, size);

					// HMACチェック
					String tempHmac = createHash(password, file, buf);
					// ハッシュ値を比較して不正チェック
					manipulation = (!hashEquals(tempHmac, strHmac));
					// 残りはデータ部分として後続のループで読み込む
					break;
				}
				hashBaos.write(b);
			}
			// 改ざんが検出された場合はnullを返す
			if (manipulation) {
				return null;
			}
			// 残りのデータを読み込む
			int size = 0;
			while (0 < (size = input.read(buffer))) {
				baos.write(buffer, 0, size);
			}
			// 読み込んだデータを返す
			return baos.toByteArray();

		} finally {
			StreamUtil.close(new Object[] { input, baos });
		}
	}

	/**
	 * ハッシュ値の検証を行う。 対象のデータがハッシュ値を持つことを前提に、 ハッシュ値の検証のみを実行する
	 * 
	 * @param input
	 *            入力元ストリーム
	 * @param file
	 *            ハッシュ算出対象データのファイル
	 * @param password
	 *            パスワード
	 * @throws IOException
	 *             入出力エラーが発生した場合
	 * @throws InvalidKeyException
	 *             不正なキーが指定された場合
	 * @throws NoSuchAlgorithmException
	 *             SHA1が使用できない場合
	 * @return ハッシュ値が正しい場合trueを、不正の場合はfalseを返す
	 */
	public boolean validateHash(InputStream input, File file, String password)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException {

		// 改行コード
		byte lf = StringUtil.getBytes(DEFAULT_LINE_FEED, DEFAULT_ENCODE)[0];

		byte[] buffer = new byte[BYTE_ARRAY_MAX_SIZE];

		int i = 0;
		byte b;

		ByteArrayOutputStream baos = null;

		try {
			// ハッシュ値の取得
			baos = new ByteArrayOutputStream();
			while (-1 != (i = input.read())) {
				b = (byte) i;
				if (b == lf) {
					// ハッシュ抽出後終了
					String strHmac = StringUtil.getString(
							baos.toByteArray(), DEFAULT_ENCODE);

					// 読み込める最大ファイルサイズで読込（揃うか終端に達するまで読む）
					int size = input.readNBytes(buffer, 0, buffer.length);

					if (size < 0) {
						size = 0;
					}

					byte[] buf = new byte[size];
					System.arraycopy(buffer, 0, buf, 0, size);

					// HMACチェック
					String tempHmac = createHash(password, file, buf);

					// ハッシュ値を比較して不正チェック
					return hashEquals(tempHmac, strHmac);
				} else {
					baos.write(b);
				}
			}

			return false;
		} finally {
			StreamUtil.close(new Object[] { input, baos });
		}
	}

	/**
	 * ハッシュ値を一定時間で比較する。
	 * 
	 * @param expected
	 *            算出したハッシュ値
	 * @param actual
	 *            データから取得したハッシュ値
	 * @return 一致する場合true
	 */
	private static boolean hashEquals(String expected, String actual) {
		if (expected == null || actual == null) {
			return false;
		}
		return MessageDigest.isEqual(
				StringUtil.getBytes(expected, DEFAULT_ENCODE),
				StringUtil.getBytes(actual, DEFAULT_ENCODE));
	}

	/**
	 * メインメソッドです。
	 * 
	 * @param args
	 *            パラメータ0：パスワード パラメータ1：入力元ファイルパス パラメータ2：出力先ファイルパス
	 */
	public static void main(String[] args) {

		String strPassword = (String) ArrayUtil.get(args, 0);
		String strSrcFile = (String) ArrayUtil.get(args, 1);
		String strDestFile = (String) ArrayUtil.get(args, 2);

		if (StringUtil.isEmptyTrim(strPassword)) {
			System.err.println("パスワードが指定されていません。");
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

		File srcFile = new File(strSrcFile);
		File destFile = new File(strDestFile);

		if (!srcFile.exists()) {
			System.err.println("指定した入力元ファイルが存在しません。");
			return;
		}

		if (srcFile.isDirectory()) {
			System.err.println("指定した入力元ファイルはファイルではありません。");
			return;
		}

		try {
			BPSHash bpsHash = new BPSHash();
			bpsHash.insertHash(destFile, srcFile, strPassword);
			System.out.println("ハッシュ値を埋め込んだファイルを生成しました。");
		} catch (Exception e) {
			System.err.println("処理が異常終了しました。");
			e.printStackTrace();
		}
	}
}
