/*
 * Downloads schedule data using only the merchant credentials. It checks that the download path
 * can be written, posts to the configured schedule endpoint, and on a 200 reply unpacks the
 * response into that path.
 */
package jp.drarito.atrs.client.http.ssl;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;

/**
 * 送客クライアントの口座振替予定データのダウンロード処理です。
 */
public class DownloadAccountTransferScheduleData extends AtrsHttpsClient {
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void addOptions() throws AtrsException {
		addOption(AtrsClientParameterName.MERCHANT_ID);
		addOption(AtrsClientParameterName.MERCHANT_PASSWORD);
		addOption(AtrsClientParameterName.DOWNLOAD_FILE);
	}	
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void beforeLogic(String[] args) throws AtrsException {
		super.beforeLogic(args);
		
		// An unwritable target path is reported with CLIENT_INVALID_DOWNLOAD_FILE_ERROR.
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

		// No filter values are sent, only the ID and the password.
		int statusCode = post(configure.downloadAccountTransferScheduleData);
		
		unzipAndMoveResponse(statusCode);
	}
}
