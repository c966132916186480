/*
 * Downloads result data for one transfer management ID from the configured result endpoint. It
 * checks that the download path can be written, posts the credentials and the ID, and on a 200
 * reply unpacks the response into that path.
 */
package jp.drarito.atrs.client.http.ssl;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;

/**
 * 送客クライアントの口座振替結果データのダウンロード処理です。
 */
public class DownloadAccountTransferResultData extends AtrsHttpsClient {
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void addOptions() throws AtrsException {
		addOption(AtrsClientParameterName.MERCHANT_ID);
		addOption(AtrsClientParameterName.MERCHANT_PASSWORD);
		addOption(AtrsClientParameterName.ACCOUNT_TRANSFER_MANAGEMENT_ID);
		addOption(AtrsClientParameterName.DOWNLOAD_FILE);
	}	
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void beforeLogic(String[] args) throws AtrsException {
		super.beforeLogic(args);
		
		// The target path is checked after the parent setup, so an unwritable path gets
		// CLIENT_INVALID_DOWNLOAD_FILE_ERROR.
		checkWriteFilePath(getOptionValue(AtrsClientParameterName.DOWNLOAD_FILE), 
				AtrsResultCode.CLIENT_INVALID_DOWNLOAD_FILE_ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doLogic() throws AtrsException {
		addParameter(AtrsClientParameterName.MERCHANT_ID);
		addParameter(AtrsClientParameterName.MERCHANT_PASSWORD);
		// DOWNLOAD_FILE is not sent; it is read locally when the reply is moved.
		addParameter(AtrsClientParameterName.ACCOUNT_TRANSFER_MANAGEMENT_ID);

		int statusCode = post(configure.downloadAccountTransferResultData);
		
		// Unpacking happens only for status 200.
		unzipAndMoveResponse(statusCode);
	}
}
