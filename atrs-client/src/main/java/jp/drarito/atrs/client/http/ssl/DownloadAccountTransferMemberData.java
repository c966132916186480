/*
 * Downloads member data from the configured member endpoint. It declares nine command-line options
 * and checks that the download path can be written. It then posts the eight credential and filter
 * values and, on a 200 reply, unpacks the response into that path.
 */
package jp.drarito.atrs.client.http.ssl;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;

/**
 * 送客クライアントの口座振替メンバーデータのダウンロード処理です。
 */
public class DownloadAccountTransferMemberData extends AtrsHttpsClient {
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void addOptions() throws AtrsException {
		// DOWNLOAD_FILE is declared as an option but never sent; it only names the local target.
		addOption(AtrsClientParameterName.MERCHANT_ID);
		addOption(AtrsClientParameterName.MERCHANT_PASSWORD);
		addOption(AtrsClientParameterName.USER_ID);
		addOption(AtrsClientParameterName.BRANCH_NUMBER);
		addOption(AtrsClientParameterName.STATUS);
		addOption(AtrsClientParameterName.UPDATE_DATE_FROM);
		addOption(AtrsClientParameterName.UPDATE_DATE_TO);
		addOption(AtrsClientParameterName.OFFSET);
		addOption(AtrsClientParameterName.DOWNLOAD_FILE);
	}	
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	protected void beforeLogic(String[] args) throws AtrsException {
		// The parent setup runs first, which includes building the configure.
		super.beforeLogic(args);
		
		// A download path that cannot be written is reported with its own result code, before any
		// request is made.
		checkWriteFilePath(getOptionValue(AtrsClientParameterName.DOWNLOAD_FILE), 
				AtrsResultCode.CLIENT_INVALID_DOWNLOAD_FILE_ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doLogic() throws AtrsException {
		// The eight values are added as request parts; DOWNLOAD_FILE is left out, so it is used
		// only by unzipAndMoveResponse.
		addParameter(AtrsClientParameterName.MERCHANT_ID);
		addParameter(AtrsClientParameterName.MERCHANT_PASSWORD);
		addParameter(AtrsClientParameterName.USER_ID);
		addParameter(AtrsClientParameterName.BRANCH_NUMBER);
		addParameter(AtrsClientParameterName.STATUS);
		addParameter(AtrsClientParameterName.UPDATE_DATE_FROM);
		addParameter(AtrsClientParameterName.UPDATE_DATE_TO);
		addParameter(AtrsClientParameterName.OFFSET);
		
		int statusCode = post(configure.downloadAccountTransferMemberData);
		
		// On a reply other than 200 nothing is unzipped, and the result file keeps the server's
		// JSON.
		unzipAndMoveResponse(statusCode);
	}
}
