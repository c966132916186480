package jp.drarito.bps.client.cypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.drarito.bps.client.util.HexUtil;

/**
 * HMACの処理を簡便実装するユーティリティ。<br>
 * <br>
 * 基本的な使い方は以下の通り。
 * 
 * <pre>
 * Hmac hmac = Hmac.getInstance();
 * 
 * // インスタンス初期化（16進数文字列のキー）
 * hmac.init(&quot;キー&quot;);
 * 
 * // ハッシュ算出
 * hmac.update(byte[]);
 * hmac.update(byte[]);
 * :
 * :
 *   String hash = hmac.doFinal();
 * 
 * // データを渡してハッシュ算出
 * String hash = hmac.doFinal(byte[]);
 * </pre>
 */
public final class Hmac {

	/**
	 * デフォルトHMACアルゴリズム
	 */
	public static final String DEFAULT_ALGORITHM = "HmacSHA1";

	/**
	 * javax.crypto.Macのインスタンス
	 */
	private Mac mac = null;

	private Hmac(String algorithm) throws NoSuchAlgorithmException {
		mac = Mac.getInstance(algorithm);
	}

	private Hmac(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		mac = Mac.getInstance(algorithm, provider);
	}

	private Hmac(String algorithm, Provider provider)
			throws NoSuchAlgorithmException {
		mac = Mac.getInstance(algorithm, provider);
	}

	/**
	 * デフォルトアルゴリズムで初期化を行う
	 * 
	 * @throws NoSuchAlgorithmException
	 *             不正なアルゴリズムが指定された場合
	 */
	public static Hmac getInstance() throws NoSuchAlgorithmException {
		return new Hmac(DEFAULT_ALGORITHM);
	}

	/**
	 * 引数で指定したアルゴリズムで初期化を行う
	 * 
	 * @param algorithm
	 *            アルゴリズム文字列
	 * @throws NoSuchAlgorithmException
	 *             不正なアルゴリズムが指定された場合
	 */
	public static Hmac getInstance(String algorithm)
			throws NoSuchAlgorithmException {
		return new Hmac(algorithm);
	}

	/**
	 * 引数で指定したアルゴリズムとセキュリティプロバイダで初期化を行う
	 * 
	 * @param algorithm
	 *            アルゴリズム文字列
	 * @param provider
	 *            セキュリティプロバイダ
	 * @throws NoSuchAlgorithmException
	 *             不正なアルゴリズムが指定された場合
	 * @throws NoSuchProviderException
	 *             不正なセキュリティプロバイダが指定された場合
	 */
	public static Hmac getInstance(String algorithm, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return new Hmac(algorithm, provider);
	}

	/**
	 * 引数で指定したアルゴリズムとセキュリティプロバイダで初期化を行う
	 * 
	 * @param algorithm
	 *            アルゴリズム文字列
	 * @param provider
	 *            セキュリティプロバイダ
	 * @throws NoSuchAlgorithmException
	 *             不正なアルゴリズムが指定された場合
	 */
	public static Hmac getInstance(String algorithm, Provider provider)
			throws NoSuchAlgorithmException {
		return new Hmac(algorithm, provider);
	}

	/**
	 * 認証キーの設定を行う
	 * 
	 * @param key
	 *            認証キー（16進数文字列）
	 * @throws InvalidKeyException
	 *             キーの指定に誤りがある場合
	 */
	public void init(String key) throws InvalidKeyException {
		try {
			byte[] keyBytes = HexUtil.asByteArray(key);
			Key secretKey = new SecretKeySpec(keyBytes, mac.getAlgorithm());
			mac.init(secretKey);
		} catch (NumberFormatException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * ハッシュ値算出対象データを1バイトづつ追加する
	 * 
	 * @param input
	 *            ハッシュ算出対象のデータ(byte)
	 */
	public void update(byte input) {
		mac.update(input);
	}

	/**
	 * ハッシュ値算出対象データを配列で追加する
	 * 
	 * @param input
	 *            ハッシュ算出対象のデータ(byte)
	 */
	public void update(byte[] input) {
		mac.update(input);
	}

	/**
	 * ハッシュ値算出対象データを指定の位置から指定のデータ数のみ追加する
	 * 
	 * @param input
	 *            ハッシュ算出対象のデータ(byte)
	 * @param offset
	 *            開始位置
	 * @param len
	 *            データ長
	 */
	public void update(byte[] input, int offset, int len) {
		mac.update(input, offset, len);
	}

	/**
	 * ハッシュ値の算出を行う
	 */
	public String doFinal() {
		return HexUtil.asHex(mac.doFinal());
	}

	/**
	 * ハッシュ算出対象を追加した後に、ハッシュ値の算出を行う
	 * 
	 * @param input
	 *            ハッシュ算出対象データ
	 */
	public String doFinal(byte[] input) {
		return HexUtil.asHex(mac.doFinal(input));
	}

	/**
	 * ハッシュ値算出対象データをリセットする
	 */
	public void reset() {
		mac.reset();
	}

}
