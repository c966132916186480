package jp.drarito.atrs.client.http.ssl;

import java.util.ResourceBundle;

import jp.drarito.atrs.client.AtrsClientConfigure;
import jp.drarito.atrs.client.constants.AtrsClientConfigureName;
import jp.drarito.atrs.common.AtrsException;

/**
 * HTTPS方式のクライアント設定クラスです。
 */
public class AtrsHttpsClientConfigure extends AtrsClientConfigure {

	/** 接続先ホスト名 */
	public String apiHostName = "api.gateway.example";
	/** 接続先ポート番号 */
	public int apiPortNo = 443;
	/** 接続タイムアウト */
	public int connectionTimeout = 120;
	/** ソケットタイムアウト */
	public int socketTimeout = 120;
	
	/** プロキシホスト名 */
	public String proxyHostName = "";
	/** プロキシポート番号 */
	public int proxyPortNo = 0;
	/** プロキシ接続ユーザーID */
	public String proxyUserId  = "";
	/** プロキシ接続パスワード */
	public String proxyPassword = "";
	
	/** TrustStoreファイル */
	public String sslTruststoreFile = "";
	/** TrustStoreパスワード */
	public String sslTruststorePassword = "";
	/** SSLプロトコル */
	public String sslProtocol = "TLSv1.2";

	/** APIベースパス */
	public String apiBasePath = "/atp/api/";
	/** 口座振替依頼データのアップロードAPI */
	public String uploadAccountTransferRequestData = "uploadAccountTransferRequestData";
	/** 口座振替結果データのダウンロードAPI */
	public String downloadAccountTransferResultData = "downloadAccountTransferResultData";
	/** 口座振替メンバーデータのダウンロードAPI */
	public String downloadAccountTransferMemberData = "downloadAccountTransferMemberData";
	/** 口座振替予定データのダウンロードAPI */
	public String downloadAccountTransferScheduleData = "downloadAccountTransferScheduleData";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createConfigure(ResourceBundle rs) throws AtrsException {
		
		// 接続先ホスト名設定
		this.apiHostName = getStringFromResourceBundle(rs, AtrsClientConfigureName.API_HOST_NAME, false,
				this.apiHostName);

		// 接続先ポート番号設定
		this.apiPortNo = getIntFromResourceBundle(rs, AtrsClientConfigureName.API_PORT_NO, false,
				this.apiPortNo);

		// 接続タイムアウト設定
		this.connectionTimeout = getIntFromResourceBundle(rs, AtrsClientConfigureName.CONNECTION_TIMEOUT, false,
				this.connectionTimeout);

		// ソケットタイムアウト設定
		this.socketTimeout = getIntFromResourceBundle(rs, AtrsClientConfigureName.SOCKET_TIMEOUT, false,
				this.socketTimeout);

		// プロキシホスト名設定
		this.proxyHostName = getStringFromResourceBundle(rs, AtrsClientConfigureName.PROXY_HOST_NAME, false,
				this.proxyHostName);

		// プロキシポート番号設定
		this.proxyPortNo = getIntFromResourceBundle(rs, AtrsClientConfigureName.PROXY_PORT_NO, false,
				this.proxyPortNo);
		
		// プロキシ接続ユーザーID設定
		this.proxyUserId = getStringFromResourceBundle(rs, AtrsClientConfigureName.PROXY_USER_ID, false,
				this.proxyUserId);

		// プロキシ接続パスワード設定
		this.proxyPassword = getStringFromResourceBundle(rs, AtrsClientConfigureName.PROXY_PASSWORD, false,
				this.proxyPassword);


		// TrustStoreファイル設定
		this.sslTruststoreFile = getStringFromResourceBundle(rs, AtrsClientConfigureName.SSL_TRUSTSOTRE_FILE, false,
				this.sslTruststoreFile);
		
		// TrustStoreファイルパスワード設定
		this.sslTruststorePassword = getStringFromResourceBundle(rs, AtrsClientConfigureName.SSL_TRUSTSOTRE_PASSWORD, false,
				this.sslTruststorePassword);

		// SSLプロトコル設定
		this.sslProtocol = getStringFromResourceBundle(rs, AtrsClientConfigureName.SSL_PROTOCOL, false,
				this.sslProtocol);
		
		// APIベースパス設定
		this.apiBasePath = getStringFromResourceBundle(rs, AtrsClientConfigureName.API_BASE_PATH, false,
				this.apiBasePath);

		// 口座振替依頼データのアップロードAPI設定
		this.uploadAccountTransferRequestData = getStringFromResourceBundle(
				rs, AtrsClientConfigureName.UPLOAD_ACCOUNT_TRANSFER_REQUEST_DATA, false,
				this.uploadAccountTransferRequestData);

		// 口座振替結果データのダウンロードAPI設定
		this.downloadAccountTransferResultData = getStringFromResourceBundle(
						rs, AtrsClientConfigureName.DOWNLOAD_ACCOUNT_TRANSFER_RESULT_DATA, false,
						this.downloadAccountTransferResultData);

		// 口座振替メンバーデータのダウンロードAPI設定
		this.downloadAccountTransferMemberData = getStringFromResourceBundle(
						rs, AtrsClientConfigureName.DOWNLOAD_ACCOUNT_TRANSFER_MEMBER_DATA, false,
						this.downloadAccountTransferMemberData);

		// 口座振替予定データのダウンロードAPI設定
		this.downloadAccountTransferScheduleData = getStringFromResourceBundle(
						rs, AtrsClientConfigureName.DOWNLOAD_ACCOUNT_TRANSFER_SCHEDULE_DATA, false,
						this.downloadAccountTransferScheduleData);
	}

}
