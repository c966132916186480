package jp.drarito.atrs.client.constants;

/**
 * クライアントパラメータ名定数です。
 */
public enum AtrsClientParameterName {
	/** 結果出力ファイルパス */
	RESULT_FILE("resultFile"),
	/** マーチャントコード */
	MERCHANT_ID("merchantId"),
	/** マーチャントパスワード */
	MERCHANT_PASSWORD("merchantPassword"),
	/** ファイル */
	FILE("file"),
	/** 銀ペイ口座振替管理ID */
	ACCOUNT_TRANSFER_MANAGEMENT_ID("accountTransferManagementId"),
	/** ダウンロードファイルパス */
	DOWNLOAD_FILE("downloadFile"),
	/** ユーザーID */
	USER_ID("userId"),
	/** 支店番号 */
	BRANCH_NUMBER("branchNumber"),
	/** 口座振替ステータス */
	STATUS("status"),
	/** 更新日(From時刻） */
	UPDATE_DATE_FROM("updateDateFrom"),
	/** 更新日(To時刻） **/
	UPDATE_DATE_TO("updateDateTo"),
	/** オフセット */
	OFFSET("offset");
	
	/** パラメータ名 */
	private String parameterName;
	/** コンストラクタ */
	private AtrsClientParameterName(String parameterName) {
		// This string becomes the multipart part name in setContentToHttpPost, so changing it
		// changes the field name the server receives.
		this.parameterName = parameterName;
	}
	/**
	 * @return parameterName パラメータ名
	 */
	public String getParameterName() {
		return parameterName;
	}
}
