/*
 * Base class for the HTTPS batch commands: beforeLogic builds the shared configure, and each
 * subclass then calls post with an API name. post builds a new HttpClient for every call, with a
 * TLS socket factory (using a truststore file if one is set), timeouts and an optional proxy. It
 * sends the collected parameters as multipart form data to apiBasePath followed by the API name,
 * and streams the response body into the result file. A reply other than 200 must decode as a
 * non-empty JSON object, or it is reported as unexpected. For downloads, unzipAndMoveResponse then
 * unpacks a saved 200 body into the download path and rewrites the result file.
 */
package jp.drarito.atrs.client.http.ssl;

import ch.qos.logback.classic.Level;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.drarito.atrs.client.AtrsClient;
import jp.drarito.atrs.client.AtrsClientParameter;
import jp.drarito.atrs.client.AtrsClientResult;
import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.file.AtrsFileUtils;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * HTTPS接続用クライアントです。
 */
public abstract class AtrsHttpsClient extends AtrsClient {

	/** コンフィグクラス */
	protected AtrsHttpsClientConfigure configure = new AtrsHttpsClientConfigure();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void beforeLogic(String[] args) throws AtrsException {
		super.beforeLogic(args);
		// Every configure field keeps its default until this runs, and post reads those fields, so
		// this must happen before any post call.
		configure.buildUp();
	}

	/**
	 * ATRSへのPOST処理を行います。
	 * @param apiName API名
	 * @return HTTPステータスコード
	 * @throws AtrsException 処理失敗
	 */
	protected int post(String apiName) throws AtrsException {
		
		// This is built before the client and outside the try, so a truststore or protocol failure
		// throws before there is a connection manager to shut down.
		SSLSocketFactory socketFactory = createSocketFactory();
		
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			setSSLSocketFactoryToHttpClient(httpClient,socketFactory);
			
			// Seconds from configure are multiplied by 1000 into milliseconds; for example, the
			// default of 120 becomes 120000.
			setTimeOutToHttpClient(httpClient);

			setProxyToHttpClient(httpClient);
			
			
			HttpHost targetHost = new HttpHost(
					configure.apiHostName, configure.apiPortNo, "https");

			// No separator is inserted, so the base path must end with a slash: "/atp/api/" plus
			// "uploadAccountTransferRequestData" gives
			// "/atp/api/uploadAccountTransferRequestData".
			HttpPost post = new HttpPost(String.format("%s%s", configure.apiBasePath, apiName));
			
			setContentToHttpPost(post, param);

			AtrsLog.logDetail(Level.DEBUG, String.format("Executing request : %s", post.getRequestLine()));

			HttpResponse response = request(httpClient, targetHost, post);

			HttpEntity httpEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			
			AtrsLog.logDetail(Level.DEBUG, String.format("Response status : %s", statusLine.toString()));
			
			// The body is saved before the status is checked, because checkResponseWithoutHttpOk
			// reads this file back for replies other than 200.
			writeResponseToFile(httpEntity);
			
			int statusCode = statusLine.getStatusCode();
			// A reply other than 200 that decodes as a non-empty JSON object does not throw; its
			// status code is returned to the caller.
			checkResponseWithoutHttpOk(statusCode);
			
			return statusCode;
		} finally {
			// When HttpClient instance is no longer needed, 
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * SSLSocketFactoryを作成します。
	 * @return SSLSocketFactory
	 * @throws AtrsException 処理失敗
	 */
	private SSLSocketFactory createSocketFactory() throws AtrsException {
		try {
			
			TrustManagerFactory tmf = null;
			// With the default empty path, no truststore is loaded and tmf stays null.
			if (StringUtils.isNotEmpty(configure.sslTruststoreFile)) {

				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				File trustStoreFile = new File(configure.sslTruststoreFile);

				FileInputStream instream  = new FileInputStream (trustStoreFile);
				try {
					trustStore.load(instream , configure.sslTruststorePassword.toCharArray());
				} finally {
					IOUtils.closeQuietly(instream);
				}

				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trustStore);
			}

			SSLContext sslContext = SSLContext.getInstance(configure.sslProtocol);
			// A null trust manager array makes the SSLContext fall back to the JVM's default trust
			// managers.
			sslContext.init(null, (tmf != null) ? tmf.getTrustManagers() : null, null);
			return new SSLSocketFactory(sslContext, new BrowserCompatHostnameVerifier());
			
		} catch (FileNotFoundException e) {
			throw new AtrsException(AtrsResultCode.CLIENT_TRUSTSTORE_FILE_NOT_FOUND_ERROR, e);
		} catch (Exception e) {
			// Any other failure also lands here and gets the INVALID code, including a wrong
			// password, an unreadable store format or an unknown protocol name in sslProtocol.
			throw new AtrsException(AtrsResultCode.CLIENT_TRUSTSTORE_FILE_INVALID_ERROR, e);
		}
	}
	
	/**
	 * HttpClientインスタンスにSSLSocketFactoryを適用します。
	 * @param httpClient HttpClient
	 * @param socketFactory SSLSocketFactory
	 */
	private void setSSLSocketFactoryToHttpClient(HttpClient httpClient, SSLSocketFactory socketFactory) {
		Scheme scheme = new Scheme("https", configure.apiPortNo, socketFactory);
		// Registering under "https" means the target host built in post, whose scheme is "https",
		// connects through this factory.
		httpClient.getConnectionManager().getSchemeRegistry().register(scheme);
	}

	/**
	 * HttpClientインスタンスにタイムアウトを適用します。
	 * @param httpClient HttpClient
	 */
	private void setTimeOutToHttpClient(HttpClient httpClient) {
		
		// Connection timeout
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, configure.connectionTimeout * 1000);
		// Socket timeout
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, configure.socketTimeout * 1000);
		
	}

	/**
	 * HttpClientインスタンスにプロキシを適用します。
	 * @param httpClient HttpClient
	 */
	private void setProxyToHttpClient(HttpClient httpClient) {
		
		// The proxy and its credentials are applied only when a host name is set; in that case the
		// user ID and password are sent even if they are empty.
		if (StringUtils.isNotEmpty(configure.proxyHostName)) {

			// Proxy settings
			((AbstractHttpClient )httpClient).getCredentialsProvider().setCredentials(
					new AuthScope(configure.proxyHostName, configure.proxyPortNo),
					new UsernamePasswordCredentials(configure.proxyUserId, configure.proxyPassword));
			
			// Every request from this client is routed through the proxy.
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(configure.proxyHostName, configure.proxyPortNo));
		}
	}
	
	/**
	 * HTTPボディにリクエストパラメータを設定します。
	 * @param httpPost HttpPost
	 * @param param リクエストパラメータ
	 * @throws AtrsException 処理失敗
	 */
	private void setContentToHttpPost(HttpPost httpPost, AtrsClientParameter param) throws AtrsException {
		try {
			Charset charset = Charset.forName(AtrsSettingUtil.getSetting(Common設定, ファイル文字コード));
			// The same charset encodes both the text parts and the multipart headers.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
			
			// Each parameter becomes one part named by its parameter name; for example,
			// MERCHANT_ID becomes "merchantId". A File value is sent as a file part and a String
			// value as a text part.
			for (Iterator<AtrsClientParameterName> iter = param.keySet().iterator(); iter.hasNext();) {
				AtrsClientParameterName key = iter.next();
				Object value = param.get(key);

				ContentBody contentBody = null;
				if (value instanceof File) {
					contentBody = new FileBody((File) value);
				} else if (value instanceof String) {
					contentBody = new StringBody((String) value, charset);
				}

				reqEntity.addPart(key.getParameterName(), contentBody);
			}
			
			httpPost.setEntity(reqEntity);
		} catch (UnsupportedEncodingException e) {
			throw new AtrsException(AtrsResultCode.CLIENT_REQUEST_ERROR, e);
		}
	}	
	
	/**
	 * HTTPリクエストを行います。
	 * @param httpClient HttpClient
	 * @param targetHost HttpHost
	 * @param post HttpPost
	 * @return HttpResponse
	 * @throws AtrsException 処理失敗
	 */
	private HttpResponse request(HttpClient httpClient, HttpHost targetHost, HttpPost post) throws AtrsException {
		try {
			return httpClient.execute(targetHost, post);
		} catch (Exception e) {
			// Connection failures, timeouts and protocol errors all map to CLIENT_REQUEST_ERROR.
			throw new AtrsException(AtrsResultCode.CLIENT_REQUEST_ERROR, e);
		}
	}	

	/**
	 * レスポンスを結果ファイルに書き出します。
	 * @param httpEntity レスポンス
	 * @throws AtrsException 処理失敗
	 */
	private void writeResponseToFile(HttpEntity httpEntity) throws AtrsException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = httpEntity.getContent();
			
			File resFile = new File(resultFile);
			// FileOutputStream truncates any existing result file, so only this response is kept.
			os = new BufferedOutputStream(new FileOutputStream(resFile));
			
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream; a read of zero bytes just loops again.
			for (int len = is.read(buf); len >= 0; len = is.read(buf)) {
				os.write(buf, 0, len);
			}			
			// The last buffered bytes are written here, so a failure such as a full disk is
			// reported rather than lost in the quiet close below.
			os.flush();
		} catch (Exception e) {
			throw new AtrsException(AtrsResultCode.CLIENT_RESPONSE_READ_ERROR, e);
		} finally {
			// closeQuietly accepts null, so this is also correct when opening failed.
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}		
	}
	
	/**
	 * ステータスコードが200以外のとき、結果ファイルがJSONとして読めるか確認します。
	 * @param statusCode ステータスコード
	 * @throws AtrsException 不正レスポンス
	 */
	private void checkResponseWithoutHttpOk(int statusCode) throws AtrsException {
		// A 200 body is not inspected here, because for downloads it holds the zipped data.
		if (statusCode != HttpStatus.SC_OK) {
			
			Reader reader = null;
			try {
				// JSONのオブジェクトとして、デコードされるはず
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(resultFile), AtrsSettingUtil.getSetting(Common設定,ファイル文字コード)));
				Map<String, String> decoded = JSON.decode(reader, Map.class);
				
				// An empty object such as {} counts as unexpected. The exception thrown here is
				// caught by the catch below, so the body is still logged.
				if (decoded.size() == 0) {
					throw new AtrsException(AtrsResultCode.CLIENT_RESPONSE_UNEXPECTED_ERROR);
				}
				
			} catch (Exception e) {
				
				// 不正レスポンス
				
				// レスポンス内容をログ出力
				BufferedReader logReader = null; 
				try {
					// The file is opened again to log the whole body at DEBUG. A failure while
					// logging is recorded at ERROR and does not replace the exception that
					// follows.
					logReader = new BufferedReader(new InputStreamReader(new FileInputStream(resultFile), AtrsSettingUtil.getSetting(Common設定, ファイル文字コード)));
					StringBuilder sb = new StringBuilder();
					sb.append("unexpected server response!!").append(SystemUtils.LINE_SEPARATOR);
					
					String line = logReader.readLine();
					while(line != null){
						sb.append(line).append(SystemUtils.LINE_SEPARATOR);
						line = logReader.readLine();
					}
					AtrsLog.logDetail(Level.DEBUG, sb.toString());
				} catch (Exception e2) {
					AtrsLog.logInfo(Level.ERROR, e2);
				} finally {
					IOUtils.closeQuietly(logReader);
				}
				
				// Every decoding failure ends with this same code, whatever the cause.
				throw new AtrsException(AtrsResultCode.CLIENT_RESPONSE_UNEXPECTED_ERROR);
			} catch (Error e) {
				e.printStackTrace();
				// execLogic reports it as COMMON_ERROR
				throw e;
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}		
	}

	/**
	 * レスポンスファイルをunzipして、
	 * コマンド引数として渡されたファイル名にリネームします。
	 * <br/>
	 * ステータスコードが200のときのみ実行されます。
	 * @param statusCode ステータスコード
	 * @throws AtrsException 処理失敗
	 */
	protected void unzipAndMoveResponse(int statusCode) throws AtrsException {
		
		// The unzip must happen before the result file is rewritten, because until then the result
		// file holds the zip.
		if (statusCode == HttpStatus.SC_OK) {
			
			// ファイル解凍
			File unzippedFile = AtrsFileUtils.unzip(new File(resultFile));
			
			// ダウンロードファイル名にリネーム
			AtrsFileUtils.move(unzippedFile.getAbsolutePath(), getOptionValue(AtrsClientParameterName.DOWNLOAD_FILE));
			
			// resultFileにResultJsonを書き出しなおす（メッセージを元にエラーファイル名称を表示することがあるため）
			AtrsClientResult clientResult = new AtrsClientResult(result);
			// After this, the result file holds the result JSON in place of the downloaded bytes.
			clientResult.toFile(resultFile);
		}
	}
}
