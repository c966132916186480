/*
 * Uploads a request file with the merchant credentials to the configured upload endpoint. Nothing
 * is unzipped or moved, so the server's reply stays in the result file.
 */
package jp.drarito.atrs.client.http.ssl;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsException;

/**
 * 送客クライアントの口座振替依頼データのアップロード処理です。
 */
public class UploadAccountTransferRequestData extends AtrsHttpsClient {
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void addOptions() throws AtrsException {
		addOption(AtrsClientParameterName.MERCHANT_ID);
		addOption(AtrsClientParameterName.MERCHANT_PASSWORD);
		addOption(AtrsClientParameterName.FILE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doLogic() throws AtrsException {
		addParameter(AtrsClientParameterName.MERCHANT_ID);
		addParameter(AtrsClientParameterName.MERCHANT_PASSWORD);
		addParameter(AtrsClientParameterName.FILE, true);
		
		// The status code is not used here; a reply other than 200 that decodes as a non-empty
		// JSON object ends without an exception.
		post(configure.uploadAccountTransferRequestData);
	}
}
