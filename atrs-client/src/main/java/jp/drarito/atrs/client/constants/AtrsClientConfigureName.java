/*
 * Lists the setting keys that the HTTPS client reads: endpoint host and port, the two timeouts,
 * proxy access, truststore file and password, SSL protocol, the API base path and the names of the
 * four transfer APIs. Each constant carries a key string that is spelled exactly like the constant
 * itself, and getConfigureName hands that string to the settings lookup.
 */
package jp.drarito.atrs.client.constants;

/**
 * 送客バッチ設定定数です。
 */
public enum AtrsClientConfigureName {

	/**接続先ホスト名*/
	API_HOST_NAME("API_HOST_NAME"),
	/**接続先ポート番号*/
	API_PORT_NO("API_PORT_NO"),
	/**接続タイムアウト*/
	CONNECTION_TIMEOUT("CONNECTION_TIMEOUT"),
	/**ソケットタイムアウト*/
	SOCKET_TIMEOUT("SOCKET_TIMEOUT"),
	
	/**プロキシホスト名*/
	PROXY_HOST_NAME("PROXY_HOST_NAME"),
	/**プロキシポート番号*/
	PROXY_PORT_NO("PROXY_PORT_NO"),
	/**プロキシ接続ユーザーID*/
	PROXY_USER_ID("PROXY_USER_ID"),
	/**プロキシ接続パスワード*/
	PROXY_PASSWORD("PROXY_PASSWORD"),
	
	/**TrustStoreファイル*/
	SSL_TRUSTSOTRE_FILE("SSL_TRUSTSOTRE_FILE"),
	/**TrustStoreパスワード*/
	SSL_TRUSTSOTRE_PASSWORD("SSL_TRUSTSOTRE_PASSWORD"),
	/**SSLプロトコル*/
	SSL_PROTOCOL("SSL_PROTOCOL"),
	/** APIベースパス */
	API_BASE_PATH("API_BASE_PATH"),
	/** 口座振替依頼データのアップロードコマンド */
	UPLOAD_ACCOUNT_TRANSFER_REQUEST_DATA("UPLOAD_ACCOUNT_TRANSFER_REQUEST_DATA"),
	/** 口座振替結果データのダウンロードコマンド */
	DOWNLOAD_ACCOUNT_TRANSFER_RESULT_DATA("DOWNLOAD_ACCOUNT_TRANSFER_RESULT_DATA"),
	/** 口座振替メンバーデータのダウンロードコマンド */
	DOWNLOAD_ACCOUNT_TRANSFER_MEMBER_DATA("DOWNLOAD_ACCOUNT_TRANSFER_MEMBER_DATA"),
	/** 口座振替予定データのダウンロードコマンド */
	DOWNLOAD_ACCOUNT_TRANSFER_SCHEDULE_DATA("DOWNLOAD_ACCOUNT_TRANSFER_SCHEDULE_DATA");
	
	/** 設定名 */
	private String configureName;
	/** コンストラクタ */
	private AtrsClientConfigureName(String configureName) {
		// The key is stored exactly as given, so a setting is found only when its key matches this
		// text, case included.
		this.configureName = configureName;
	}
	/**
	 * @return configureName 設定名
	 */
	public String getConfigureName() {
		// Callers use this string, not name(), when they read a setting.
		return configureName;
	}
}
