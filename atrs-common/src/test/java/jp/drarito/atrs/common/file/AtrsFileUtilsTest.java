/*
 * Tests AtrsFileUtils under the settings that the S2 container loads: RSA encryption in both
 * directions, SCP transfer to a real sshd or as a local copy, zip and unzip, and basic file
 * operations. Settings are fetched as mutable maps and changed in place before a call, which
 * points the utilities at each test's temp folders. The container is initialized once for the
 * class, so those changes stay in place for later tests in it.
 */
package jp.drarito.atrs.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.bps.client.cypto.RSAKeyManager;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/** AtrsFileUtils with the settings of atrs-common.dicon */
public class AtrsFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void initContainer() {
        SingletonS2ContainerFactory.init();
    }

    private static Map<String, String> setting(String name) {
        // Returns the container's map for one setting group; a put on it changes what
        // AtrsFileUtils reads afterwards.
        return AtrsSettingUtil.<HashMap<String, String>>getComponent(name);
    }

    private File write(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the data the same on every run, and a different size gives
        // different data.
        new Random(size).nextBytes(data);
        return data;
    }

    private static void exec(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        // The command line is the failure message, so a failing tool is named in the report.
        assertEquals(Arrays.toString(command), 0, process.waitFor());
    }

    @Test
    public void encryptThenDecryptGivesTheFileBackForEachDirection() throws Exception {
        File map = tmp.newFolder("map");
        File atrs = tmp.newFolder("atrs");
        // Each call writes a key pair into the given folder, as bps_enc_key.plk and
        // bps_dec_key.pvk, the names used below.
        RSAKeyManager.main(new String[] { map.getPath() });
        RSAKeyManager.main(new String[] { atrs.getPath() });
        // The MAP side and the ATRS side each get their own newly generated pair.
        Map<String, String> keys = setting("暗号化・復号化");
        keys.put("MAP側公開鍵", new File(map, "bps_enc_key.plk").getPath());
        keys.put("MAP側秘密鍵", new File(map, "bps_dec_key.pvk").getPath());
        keys.put("口振側公開鍵", new File(atrs, "bps_enc_key.plk").getPath());
        keys.put("口振側秘密鍵", new File(atrs, "bps_dec_key.pvk").getPath());
        byte[] data = randomBytes(3000);
        File plain = write("plain.csv", data);

        // Every kind must give back the same 3000 bytes; the file names are the kind name plus
        // ENC_EXT or DEC_EXT, so MapToAtrs.enc is reused below.
        for (AtrsFileEncryptKind kind : AtrsFileEncryptKind.values()) {
            File enc = new File(tmp.getRoot(), kind + AtrsFileUtils.ENC_EXT);
            File dec = new File(tmp.getRoot(), kind + AtrsFileUtils.DEC_EXT);
            AtrsFileUtils.encrypt(plain, enc, kind);
            AtrsFileUtils.decrypt(enc, dec, kind);
            assertArrayEquals(kind.name(), data, Files.readAllBytes(dec.toPath()));
        }

        // each direction has its own key pair
        try {
            // A file encrypted as MapToAtrs fails to decrypt as AtrsToMap and is reported as
            // COMMON_DECRYPT_ERROR.
            AtrsFileUtils.decrypt(new File(tmp.getRoot(), "MapToAtrs.enc"), new File(tmp.getRoot(), "x"), AtrsFileEncryptKind.AtrsToMap);
            fail();
        } catch (AtrsException e) {
            assertSame(AtrsResultCode.COMMON_DECRYPT_ERROR, e.getResultCode());
        }
    }

    @Test
    public void scpPutAndGetOverSsh() throws Exception {
        // The next test shows that SCP copies locally when the host is this machine's name, so
        // here that name must differ from localhost for the SSH branch to run.
        assertNotEquals("the SSH branch needs a host other than this one", "localhost",
                InetAddress.getLocalHost().getHostName());
        File keys = tmp.newFolder("keys");
        File hostKey = new File(keys, "host_rsa");
        File clientKey = new File(keys, "id_rsa");
        exec("ssh-keygen", "-q", "-t", "rsa", "-N", "", "-f", hostKey.getPath());
        // -m PEM writes the client key in PEM format, and -N "" gives it no passphrase.
        exec("ssh-keygen", "-q", "-t", "rsa", "-m", "PEM", "-N", "", "-f", clientKey.getPath());
        new File("/run/sshd").mkdirs();
        // -D keeps sshd in the foreground so the Process handle controls it, -e logs to standard
        // error, and AuthorizedKeysFile allows only the client key generated above.
        Process sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e",
                "-f", new File(getClass().getResource("/sshd_config").toURI()).getPath(), "-h", hostKey.getPath(),
                "-o", "AuthorizedKeysFile=" + clientKey.getPath() + ".pub").inheritIO().start();
        try {
            // Tries port 22 every 200 ms, up to 50 times (about 10 seconds), and fails early if
            // sshd has exited.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", 22)) {
                    break;
                } catch (Exception e) {
                    assertTrue("sshd did not start", i < 50 && sshd.isAlive());
                    Thread.sleep(200);
                }
            }
            setting("SCP").put("ホスト", "localhost");
            setting("SCP").put("ユーザID", System.getProperty("user.name"));
            setting("SCP").put("秘密鍵", clientKey.getPath());
            File remote = tmp.newFolder("remote");
            // Files of this kind go into the remote temp folder, so the put with id 42 must land
            // at remote/42.
            setting("ファイル配置ディレクトリ").put(AtrsFileKind.月次振替請求結果データVTAP.getFileKind(), remote.getPath() + "/");
            byte[] data = randomBytes(5000);

            AtrsFileUtils.scpPut(write("upload.csv", data).getPath(), AtrsFileKind.月次振替請求結果データVTAP, 42);
            assertArrayEquals(data, Files.readAllBytes(new File(remote, "42").toPath()));

            File local = tmp.newFolder("local");
            // scpGet fetches remote file 42 into the local folder and returns the local file.
            File got = AtrsFileUtils.scpGet(42, local.getPath() + "/", AtrsFileKind.月次振替請求結果データVTAP);
            assertEquals(new File(local, "42"), got);
            assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        } finally {
            // destroy and then waitFor in finally, so sshd has ended before the next test even
            // when this one fails.
            sshd.destroy();
            sshd.waitFor();
        }
    }

    @Test
    public void scpPutAndGetCopyLocallyWhenTheHostIsThisMachine() throws Exception {
        // This machine's host name as the SCP host makes put and get copy files locally.
        setting("SCP").put("ホスト", InetAddress.getLocalHost().getHostName());
        File dir = tmp.newFolder("placed");
        setting("ファイル配置ディレクトリ").put(AtrsFileKind.ワーク.getFileKind(), dir.getPath() + "/");
        byte[] data = randomBytes(100);

        AtrsFileUtils.scpPut(write("work.csv", data).getPath(), AtrsFileKind.ワーク, "work-1.csv");
        // getLocalFile resolves a name against the placement folder of its kind.
        assertEquals(new File(dir, "work-1.csv"), AtrsFileUtils.getLocalFile("work-1.csv", AtrsFileKind.ワーク));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "work-1.csv").toPath()));

        File local = tmp.newFolder("back");
        File got = AtrsFileUtils.scpGet("work-1.csv", local.getPath() + "/", AtrsFileKind.ワーク);
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        // The fetched file keeps its name and lies directly in the given folder.
        assertEquals(local, got.getParentFile());
    }

    @Test
    public void zipThenUnzipGivesTheFileBack() throws Exception {
        byte[] data = randomBytes(4000);
        File file = write("会員データ.csv", data);
        // zip writes <name>.zip next to the file; the original is then deleted, so unzip has to
        // recreate it.
        File zip = AtrsFileUtils.zip(file);
        assertEquals(file.getPath() + ".zip", zip.getPath());
        file.delete();

        File unzipped = AtrsFileUtils.unzip(zip);
        // unzip extracts into the archive's folder and returns the absolute path of the extracted
        // file.
        assertEquals(file.getAbsoluteFile(), unzipped);
        assertArrayEquals(data, Files.readAllBytes(unzipped.toPath()));
    }

    @Test
    public void zipOntoAFullDiskIsAnErrorAndLeavesNoArchive() throws Exception {
        File file = write("full.csv", randomBytes(100));
        File zip = new File(file.getPath() + ".zip");
        // the archive's central directory is written when the stream closes, and fails there
        Files.createSymbolicLink(zip.toPath(), new File("/dev/full").toPath());
        try {
            AtrsFileUtils.zip(file);
            fail();
        } catch (AtrsException e) {
            assertSame(AtrsResultCode.COMMON_ZIP_ERROR, e.getResultCode());
        }
        // NOFOLLOW_LINKS checks the link itself, so the failed zip must remove the link and not
        // only its target.
        assertFalse(Files.exists(zip.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void unzipRefusesAnEntryOutsideItsFolder() throws Exception {
        File dir = tmp.newFolder("in");
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry named ../evil.txt would land one level above the archive's folder, in the
            // temp root.
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write(1);
        }
        try {
            AtrsFileUtils.unzip(zip);
            fail();
        } catch (AtrsException e) {
            assertSame(AtrsResultCode.COMMON_UNZIP_ERROR, e.getResultCode());
        }
        // No file was written outside the folder.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void copyMoveMkdirAndDelete() throws Exception {
        File src = write("a.txt", new byte[] { 1, 2, 3 });
        String dir = new File(tmp.getRoot(), "x/y").getPath();
        AtrsFileUtils.mkdir(dir);
        AtrsFileUtils.copy(src.getPath(), dir + "/b.txt");
        AtrsFileUtils.move(dir + "/b.txt", dir + "/c.txt");
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "c.txt").toPath()));
        assertFalse(new File(dir, "b.txt").exists());
        try {
            // Moving onto an existing file fails with COMMON_FILEMOVE_ERROR.
            AtrsFileUtils.move(src.getPath(), dir + "/c.txt");
            fail();
        } catch (AtrsException e) {
            assertSame(AtrsResultCode.COMMON_FILEMOVE_ERROR, e.getResultCode());
        }
        // one file, named once by a relative and once by an absolute path, stays in place
        File self = new File("target", "move-self.txt");
        // The file lies under target relative to the working directory, so its relative and
        // absolute paths name the same file.
        Files.write(self.toPath(), new byte[] { 4 });
        // A move from a file onto itself leaves the content, byte 4, in place.
        AtrsFileUtils.move(self.getAbsolutePath(), self.getPath());
        assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(self.toPath()));
        self.delete();

        // delete removes the folder together with c.txt inside it, and deleting it again is an
        // error.
        AtrsFileUtils.delete(dir);
        assertFalse(new File(dir).exists());
        try {
            AtrsFileUtils.delete(dir);
            fail();
        } catch (AtrsException e) {
            assertSame(AtrsResultCode.COMMON_FILEDELETE_ERROR, e.getResultCode());
        }
    }
}
