/*
 * Stand-in for the account-transfer API server, which can't be had. Own code on the JDK's
 * com.sun.net.httpserver: HTTPS on 127.0.0.1, with a self-signed certificate for localhost. Its
 * contract comes from what AtrsHttpsClient sends and reads.
 */
package jp.drarito.atrs.stub.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves {@code POST /atp/api/{api name}} with multipart/form-data in the common charset. The data
 * folder holds {@code merchants.properties} (merchantId=password) and one folder per merchant with
 * {@code member.csv}, {@code schedule.csv} and the uploads, each under its accountTransferManagementId.
 * Start: {@code AtrsApiServerStub PORT DATA_DIR}.
 */
public class AtrsApiServerStub {

    /** The client's default API_BASE_PATH. */
    public static final String BASE_PATH = "/atp/api/";
    /** Password of the generated key store and trust store. */
    public static final String STORE_PASSWORD = "changeit";
    /** The client's common file charset (Common設定 / ファイル文字コード). */
    static final Charset CHARSET = Charset.forName("MS932");

    private final File dataDir;
    private HttpsServer server;
    private volatile Map<String, String> lastFields = new HashMap<String, String>();

    public AtrsApiServerStub(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        AtrsApiServerStub stub = new AtrsApiServerStub(new File(args[1]));
        int port = stub.start(Integer.parseInt(args[0]));
        System.out.println("https://localhost:" + port + BASE_PATH + " trust store " + stub.trustStore()
                + " (password " + STORE_PASSWORD + ")");
    }

    /** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), STORE_PASSWORD.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", e.toString().getBytes(CHARSET));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The trust store holding the server's certificate. */
    public File trustStore() {
        return new File(dataDir, "truststore.p12");
    }

    /** The text fields of the last request. */
    public Map<String, String> lastFields() {
        return lastFields;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        List<String> apis = Arrays.asList("uploadAccountTransferRequestData", "downloadAccountTransferResultData",
                "downloadAccountTransferMemberData", "downloadAccountTransferScheduleData");
        String api = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : "";
        if (!apis.contains(api)) {
            reply(exchange, 404, "text/html", "<html><body>Not Found</body></html>".getBytes(CHARSET));
            return;
        }
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = null;
        for (FileItemIterator items = parse(exchange); items.hasNext();) {
            FileItemStream item = items.next();
            byte[] content = item.openStream().readAllBytes();
            if (item.isFormField()) {
                fields.put(item.getFieldName(), new String(content, CHARSET));
            } else if ("file".equals(item.getFieldName())) {
                file = content;
            }
        }
        lastFields = fields;

        Properties merchants = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "merchants.properties"))) {
            merchants.load(in);
        }
        String merchantId = fields.get("merchantId");
        String password = merchantId == null ? null : merchants.getProperty(merchantId);
        if (password == null || !password.equals(fields.get("merchantPassword"))) {
            json(exchange, 401, 50001, "口座振替お知らせWS 処理中の認証エラー", null);
            return;
        }
        File merchantDir = new File(dataDir, merchantId);

        if (api.equals("uploadAccountTransferRequestData")) {
            ZipEntry entry = null;
            ZipInputStream zip = file == null ? null : new ZipInputStream(new ByteArrayInputStream(file), CHARSET);
            if (zip == null || (entry = zip.getNextEntry()) == null) {
                json(exchange, 400, 50003, "口座振替お知らせWS バリデーションエラー", null);
                return;
            }
            int id = 1;
            for (String name : merchantDir.list()) {
                if (name.matches("[0-9]+")) {
                    id = Math.max(id, Integer.parseInt(name) + 1);
                }
            }
            File kept = new File(new File(merchantDir, String.valueOf(id)), new File(entry.getName()).getName());
            kept.getParentFile().mkdirs();
            Files.copy(zip, kept.toPath());
            json(exchange, 200, 0, "正常終了", id);
        } else if (api.equals("downloadAccountTransferResultData")) {
            String id = String.valueOf(fields.get("accountTransferManagementId"));
            File[] kept = id.matches("[0-9]+") ? new File(merchantDir, id).listFiles() : null;
            if (kept == null || kept.length == 0) {
                json(exchange, 404, 50003, "口座振替お知らせWS バリデーションエラー", null);
                return;
            }
            zip(exchange, kept[0].getName(), Files.readAllBytes(kept[0].toPath()));
        } else if (api.equals("downloadAccountTransferMemberData")) {
            StringBuilder members = new StringBuilder();
            for (String line : Files.readAllLines(new File(merchantDir, "member.csv").toPath(), CHARSET)) {
                List<String> values = Arrays.asList(line.split(","));
                boolean keep = true;
                for (String filter : new String[] { "userId", "branchNumber", "status" }) {
                    keep &= fields.get(filter) == null || values.contains(fields.get(filter));
                }
                if (keep) {
                    members.append(line).append("\r\n");
                }
            }
            zip(exchange, "member.csv", members.toString().getBytes(CHARSET));
        } else {
            zip(exchange, "schedule.csv", Files.readAllBytes(new File(merchantDir, "schedule.csv").toPath()));
        }
    }

    private static FileItemIterator parse(final HttpExchange exchange) throws Exception {
        FileUpload upload = new FileUpload();
        upload.setHeaderEncoding(CHARSET.name());
        return upload.getItemIterator(new RequestContext() {
            public String getCharacterEncoding() {
                return CHARSET.name();
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
    }

    private KeyStore keyStore() throws Exception {
        File keyStore = new File(dataDir, "server.p12");
        if (!keyStore.exists()) {
            File cert = new File(dataDir, "server.cer");
            keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-keystore", keyStore.getPath());
            keytool("-exportcert", "-alias", "localhost", "-file", cert.getPath(), "-keystore", keyStore.getPath());
            keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", cert.getPath(),
                    "-keystore", trustStore().getPath());
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", STORE_PASSWORD));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private static void zip(HttpExchange exchange, String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, CHARSET)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        reply(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void json(HttpExchange exchange, int status, int resultCode, String message, Integer id)
            throws IOException {
        String body = "{\"resultCode\":" + resultCode + ",\"resultMessage\":\"" + message + "\""
                + (id == null ? "" : ",\"accountTransferManagementId\":" + id) + "}";
        reply(exchange, status, "application/json; charset=" + CHARSET.name(), body.getBytes(CHARSET));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
