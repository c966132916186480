/*
 * Runs each client command in-process against an AtrsApiServerStub that serves a copied data
 * folder on a free port, then checks the returned code, the JSON result file and the files
 * exchanged. Before each test a conf is written to the test classpath root that points the client
 * at the stub's host, port and trust store, and tests that need a broken setup rewrite it. Each
 * run initializes a new S2 container and destroys it afterwards, so a conf rewritten between two
 * runs of one test is in place when the next run starts.
 */
package jp.drarito.atrs.client.http.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.drarito.atrs.client.AtrsClient;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.stub.api.AtrsApiServerStub;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seasar.framework.container.SingletonS2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/** the four commands, as app.dicon registers them, against the API server stand-in */
public class AtrsHttpsClientTest {

	/**
	 * Conf, request and result files are read and written in MS932, so Japanese text such as 正常終了
	 * compares byte for byte.
	 */
	private static final Charset MS932 = Charset.forName("MS932");

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File data;
	private static AtrsApiServerStub server;
	private static int port;
	/** The conf ahead of the main one on the test classpath. */
	private static File conf;

	private File resultFile;

	@BeforeClass
	public static void startServer() throws Exception {
		data = tmp.newFolder("api");
		// The tests write into the copy, so the data folder they start from is left as it is; the
		// source path is relative to the module's working directory.
		FileUtils.copyDirectory(new File("../stubs/atrs-api-server/data"), data);
		server = new AtrsApiServerStub(data);
		// With port 0 the stub binds a free port, and start returns that port for the conf.
		port = server.start(0);
		// The conf is written into the root folder of the compiled test classes, next to this
		// class.
		conf = new File(new File(AtrsHttpsClientTest.class.getResource("/").toURI()), "AtrsHttpsClientConfigure.conf");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Deleting the generated conf keeps it out of later runs that share the same classpath
		// root.
		conf.delete();
	}

	@Before
	public void writeConf() throws Exception {
		// Each test starts from a valid conf, which undoes any rewrite an earlier test left
		// behind.
		writeConf(port, "");
		resultFile = new File(tmp.getRoot(), "result.json");
	}

	private static void writeConf(int apiPort, String extra) throws Exception {
		// extra is appended after the host, port and trust store lines; for example
		// writeConf(port, "SOCKET_TIMEOUT=30s\n") adds one line that the client is expected to
		// reject.
		Files.write(conf.toPath(), ("API_HOST_NAME=localhost\nAPI_PORT_NO=" + apiPort + "\nSSL_TRUSTSOTRE_FILE="
				+ server.trustStore().getAbsolutePath().replace('\\', '/') + "\nSSL_TRUSTSOTRE_PASSWORD="
				+ AtrsApiServerStub.STORE_PASSWORD + "\n" + extra).getBytes(MS932));
	}

	/** Runs a command as AtrsClientBatch does: the component of that name in app.dicon. */
	private AtrsResultCode run(String command, String... args) {
		// A new container for every run, and destroy in finally, so a run that throws still leaves
		// no singleton container for the next one.
		SingletonS2ContainerFactory.init();
		// The result file option goes first, so run("x", "-a", "1") passes -resultFile <path> -a 1
		// to execLogic.
		String[] withResult = new String[args.length + 2];
		withResult[0] = "-resultFile";
		withResult[1] = resultFile.getPath();
		System.arraycopy(args, 0, withResult, 2, args.length);
		try {
			return SingletonS2Container.<AtrsClient>getComponent(command).execLogic(withResult);
		} finally {
			SingletonS2ContainerFactory.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> result() throws Exception {
		// The result file is MS932 JSON decoded into a map, and its numbers come back as Number,
		// so the callers convert them with intValue.
		return JSON.decode(new String(Files.readAllBytes(resultFile.toPath()), MS932), Map.class);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), MS932);
	}

	private void assertSuccessResult() throws Exception {
		Map<String, Object> result = result();
		assertEquals(0, ((Number) result.get("resultCode")).intValue());
		assertEquals("正常終了", result.get("resultMessage"));
	}

	private void assertResultCode(AtrsResultCode expected, AtrsResultCode actual) throws Exception {
		assertSame(expected, actual);
		// Checks the returned enum and also that the same numeric code was written to the result
		// file.
		assertEquals(expected.getResultCode(), ((Number) result().get("resultCode")).intValue());
	}

	@Test
	public void uploadPostsTheZippedFileAndKeepsTheServersReply() throws Exception {
		File request = tmp.newFile("request.csv");
		// Lines of record kinds 1, 2 and 3, the last holding a count of 1 for the single data
		// line.
		Files.write(request.toPath(), "1,M0001\r\n2,振替依頼\r\n3,1\r\n".getBytes(MS932));

		assertSame(AtrsResultCode.SUCCESS, run("uploadAccountTransferRequestData",
				"-merchantId", "M0001", "-merchantPassword", "secret0001", "-file", request.getPath()));

		Map<String, Object> result = result();
		assertEquals(0, ((Number) result.get("resultCode")).intValue());
		// The stub keeps the upload under M0001/<accountTransferManagementId from the
		// result>/request.csv, and equal content shows the file arrived with the same bytes.
		assertEquals(read(request), read(new File(data, "M0001/" + result.get("accountTransferManagementId") + "/request.csv")));
	}

	@Test
	public void downloadResultUnpacksTheKeptFileToTheDownloadFile() throws Exception {
		// Places a result file under merchant M0001 and management id 700, so the download has a
		// file to return.
		File kept = new File(data, "M0001/700/result.csv");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "1,M0001\r\n2,結果\r\n3,1\r\n".getBytes(MS932));
		File download = new File(tmp.getRoot(), "downloaded-result.csv");

		assertSame(AtrsResultCode.SUCCESS, run("downloadAccountTransferResultData", "-merchantId", "M0001",
				"-merchantPassword", "secret0001", "-accountTransferManagementId", "700", "-downloadFile", download.getPath()));

		assertEquals(read(kept), read(download));
		assertSuccessResult();
	}

	@Test
	public void downloadMemberSendsEveryFilterAsAFormField() throws Exception {
		File download = new File(tmp.getRoot(), "members.csv");

		assertSame(AtrsResultCode.SUCCESS, run("downloadAccountTransferMemberData", "-merchantId", "M0001",
				"-merchantPassword", "secret0001", "-userId", "U0001", "-branchNumber", "001", "-status", "1",
				"-updateDateFrom", "20261201000000", "-updateDateTo", "20261231235959", "-offset", "0",
				"-downloadFile", download.getPath()));

		// The expected line comes from the copied stub data for these filters.
		assertEquals("U0001,001,1,20261201093000\r\n", read(download));
		assertSuccessResult();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("merchantId", "M0001");
		expected.put("merchantPassword", "secret0001");
		expected.put("userId", "U0001");
		expected.put("branchNumber", "001");
		expected.put("status", "1");
		expected.put("updateDateFrom", "20261201000000");
		expected.put("updateDateTo", "20261231235959");
		expected.put("offset", "0");
		// lastFields holds what the stub received on the latest request, so every option, the
		// credentials included, must arrive as a form field named after the option without its
		// dash.
		assertEquals(expected, server.lastFields());
	}

	@Test
	public void downloadScheduleUnpacksTheSchedule() throws Exception {
		File download = new File(tmp.getRoot(), "schedule.csv");

		assertSame(AtrsResultCode.SUCCESS, run("downloadAccountTransferScheduleData",
				"-merchantId", "M0001", "-merchantPassword", "secret0001", "-downloadFile", download.getPath()));

		assertEquals(read(new File(data, "M0001/schedule.csv")), read(download));
		assertSuccessResult();
	}

	@Test
	public void aFailedRunLeavesItsResultCodeInTheResultFile() throws Exception {
		File download = new File(tmp.getRoot(), "failed.csv");
		String[] schedule = { "-merchantId", "M0001", "-merchantPassword", "secret0001", "-downloadFile", download.getPath() };

		// the server's JSON error is kept as it came, and the run counts as done
		assertSame(AtrsResultCode.SUCCESS, run("downloadAccountTransferScheduleData",
				"-merchantId", "M0001", "-merchantPassword", "wrong", "-downloadFile", download.getPath()));
		// The run returned SUCCESS, yet the error code from the server's reply is written to the
		// result file and no download file is created.
		assertEquals(50001, ((Number) result().get("resultCode")).intValue());
		assertFalse(download.exists());

		// With no -downloadFile, the run returns CLIENT_INVALID_DOWNLOAD_FILE_ERROR and also
		// writes that code to the result file.
		assertResultCode(AtrsResultCode.CLIENT_INVALID_DOWNLOAD_FILE_ERROR,
				run("downloadAccountTransferScheduleData", "-merchantId", "M0001", "-merchantPassword", "secret0001"));

		// An upload file that does not exist fails at the zip step.
		assertResultCode(AtrsResultCode.CLIENT_UPLOAD_FILE_ZIP_ERROR, run("uploadAccountTransferRequestData",
				"-merchantId", "M0001", "-merchantPassword", "secret0001", "-file", new File(tmp.getRoot(), "none.csv").getPath()));

		// A timeout value with a unit suffix counts as an invalid configuration.
		writeConf(port, "SOCKET_TIMEOUT=30s\n");
		assertResultCode(AtrsResultCode.CLIENT_CONFIG_INVALID_ERROR, run("downloadAccountTransferScheduleData", schedule));

		// A socket bound to port 0 and then closed yields a port with nothing listening, so the
		// client's connection is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		writeConf(closedPort, "");
		assertResultCode(AtrsResultCode.CLIENT_REQUEST_ERROR, run("downloadAccountTransferScheduleData", schedule));

		// A wrong base path gives a reply the client does not accept, and no partial download file
		// is left behind.
		writeConf(port, "API_BASE_PATH=/wrong/\n");
		assertResultCode(AtrsResultCode.CLIENT_RESPONSE_UNEXPECTED_ERROR, run("downloadAccountTransferScheduleData", schedule));
		assertFalse(download.exists());

		// the result file's path is never parsed, so no result file is written
		resultFile.delete();
		assertSame(AtrsResultCode.CLIENT_ARG_PARSE_ERROR, run("downloadAccountTransferScheduleData", "-unknown", "x"));
		// The result file from the earlier runs was deleted first, so this check sees only this
		// run.
		assertFalse(resultFile.exists());
	}
}
