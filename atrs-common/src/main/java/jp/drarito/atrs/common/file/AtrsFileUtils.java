/*
 * Handles files for transfer between systems. It encrypts and decrypts files with RSA key files
 * chosen by direction from the settings. It moves files to or from the directory set for each
 * AtrsFileKind: by a plain local copy when the configured SCP host is this machine, and otherwise
 * by SCP over an SSH session that logs in with a key. It also offers local delete, move, copy,
 * mkdir, and single-entry ZIP packing and unpacking. Settings are read through AtrsSettingUtil on
 * each call. Most failures become an AtrsException with an operation-specific result code, while
 * close failures in the ZIP methods are only logged.
 */
package jp.drarito.atrs.common.file;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.ConnectionInfo;
import ch.ethz.ssh2.SCPClient;
import ch.qos.logback.classic.Level;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.CRC32;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.bps.client.cypto.RSACrypto;
import jp.drarito.bps.client.cypto.RSAKeyManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * ファイルユーティリティ.
 *
 */
public class AtrsFileUtils implements AtrsCommonSettingConstants {
    /** 暗号化ファイル拡張子. */
    public static String ENC_EXT = ".enc";
    /** 復号化ファイル拡張子. */
    public static String DEC_EXT = ".dec";
    /** ZIPファイル拡張子. */
    public static String ZIP_EXT = ".zip";

    /**
     * ファイル暗号化.
     * @param input 入力ファイル
     * @param output 出力ファイル
     * @param encryptKind 暗号化方法種別
     * @throws AtrsException 業務エラー
     */
    public static void encrypt(File input, File output,
            AtrsFileEncryptKind encryptKind) throws AtrsException {
        AtrsLog.logDetail(Level.DEBUG, String.format("input File => %s",
                input));
        String publicKeyFile;
        // MapToAtrs uses the 口振側 key and AtrsToMap the MAP側 key, and decrypt uses the same
        // directions with the private keys. Given matching key pairs in the settings, a file must
        // be decrypted with the same kind it was encrypted with.
        if (encryptKind == AtrsFileEncryptKind.MapToAtrs) {
            publicKeyFile = AtrsSettingUtil.getSetting(暗号化復号化,
                    口振側公開鍵);
        } else if (encryptKind == AtrsFileEncryptKind.AtrsToMap) {
            publicKeyFile = AtrsSettingUtil.getSetting(暗号化復号化,
                    MAP側公開鍵);
        } else {
            // Only a null kind reaches here, since the enum has just these two constants.
            throw new AtrsException(AtrsResultCode.COMMON_PUBLICKEY_ERROR);
        }
        AtrsLog.logDetail(Level.DEBUG, String.format("Public Key File => %s",
                publicKeyFile));
        try {
            File pkf = new File(publicKeyFile);
            RSAKeyManager rkm = RSAKeyManager.getInstance();
            PublicKey key = rkm.loadPublicKey(pkf);
            RSACrypto rsacrypto = new RSACrypto();
            // RSACrypto is called with the output file first and the input second, the reverse of
            // this method's parameter order.
            rsacrypto.encrypt(output, input, key);
        } catch (IOException e) {
            // Only IOException is mapped to COMMON_ENCRYPT_ERROR.
            throw new AtrsException(AtrsResultCode.COMMON_ENCRYPT_ERROR, e);
        }
        AtrsLog.logDetail(Level.DEBUG, String.format("Encrypted File => %s",
                output));
    }

    /**
     * ファイル復号化.
     * @param input 入力ファイル
     * @param output 出力ファイル
     * @param decryptKind 暗号化方法種別
     * @throws AtrsException 業務エラー
     */
    public static void decrypt(File input, File output,
            AtrsFileEncryptKind decryptKind) throws AtrsException {
        String privateKeyFile;
        if (decryptKind == AtrsFileEncryptKind.MapToAtrs) {
            privateKeyFile = AtrsSettingUtil.getSetting(暗号化復号化,
                    口振側秘密鍵);
        } else if (decryptKind == AtrsFileEncryptKind.AtrsToMap) {
            privateKeyFile = AtrsSettingUtil.getSetting(暗号化復号化,
                    MAP側秘密鍵);
        } else {
            // As in encrypt, only a null kind reaches this branch.
            throw new AtrsException(AtrsResultCode.COMMON_PRIVATEKEY_ERROR);
        }
        AtrsLog.logDetail(Level.DEBUG, String.format("Private Key File => %s",
                privateKeyFile));
        try {
            File pkf = new File(privateKeyFile);
            RSAKeyManager rkm = RSAKeyManager.getInstance();
            PrivateKey key = rkm.loadPrivateKey(pkf);
            RSACrypto rsacrypto = new RSACrypto();
            // Same argument order as in encrypt: output before input.
            rsacrypto.decrypt(output, input, key);
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_DECRYPT_ERROR, e);
        }
        AtrsLog.logDetail(Level.DEBUG, String.format("input File => %s", input));
        AtrsLog.logDetail(Level.DEBUG, String.format("Decrypted File => %s",
                output));
    }

    /**
     * リモートSCP送信処理.
     * @param localFile ローカルファイル名
     * @param kind ファイル種別
     * @param fileManagementId ファイル管理ID（転送後ファイル名）
     * @throws AtrsException 業務エラー
     */
    public static void scpPut(String localFile, AtrsFileKind kind,
            int fileManagementId) throws AtrsException {
        // String.valueOf turns an id such as 42 into the remote name "42", with no extension
        // added.
        scpPut(localFile, kind, String.valueOf(fileManagementId));
    }

    /**
     * リモートSCP送信処理.
     * @param localFile ローカルファイルパス
     * @param kind ファイル種別
     * @param targetFileName 転送後ファイル名
     * @throws AtrsException 業務エラー
     */
    public static void scpPut(String localFile, AtrsFileKind kind,
            String targetFileName) throws AtrsException {
        Connection conn = null;
        try {
            // The file name is appended to this directory with no separator, so the setting must
            // end with one. For example, "/data/in/" + "42" gives "/data/in/42", while "/data/in"
            // would give "/data/in42".
            String targetDir = AtrsSettingUtil.getSetting(ファイル配置ディレクトリ,
                    kind.getFileKind());
            if (isSameAsSshHost()) {
                try {
                    // Any failure of the local copy, including its COMMON_FILECOPY_ERROR, is
                    // re-wrapped as COMMON_SCP_ERROR, so callers see one code whichever path ran.
                    copy(localFile, targetDir + targetFileName);
                } catch (Exception e) {
                    throw new AtrsException(AtrsResultCode.COMMON_SCP_ERROR, e);
                }
            } else {
                conn = getSshConnection();
                SCPClient scp = conn.createSCPClient();
                // Uploads into targetDir under targetFileName with mode 0644.
                scp.put(localFile, targetFileName, targetDir, "0644");
            }
        } catch (IOException e) {
            // Covers an UnknownHostException from the host check as well as SSH and SCP I/O
            // failures.
            throw new AtrsException(AtrsResultCode.COMMON_SCP_ERROR, e);
        } catch (AtrsException e) {
            // Rethrown unchanged, so codes already set by the connection setup or the local-copy
            // branch are kept.
            throw e;
        } finally {
            // Runs on success and on failure. conn is still null on the local branch and when
            // getSshConnection threw, and then nothing is closed.
            closeSshConnection(conn);
        }
    }

    /**
     * リモートSCP受信処理.
     * @param fileManagementId ファイル管理ID
     * @param localDir ローカルディレクトリ
     * @param kind ファイル種別
     * @return 転送済ファイル
     * @throws AtrsException 業務エラー
     */
    public static File scpGet(int fileManagementId, String localDir,
            AtrsFileKind kind) throws AtrsException {
        return scpGet(String.valueOf(fileManagementId), localDir, kind);
    }

    /**
     * リモートSCP受信処理.
     * @param targetFileName 転送元ファイル名
     * @param localDir ローカルディレクトリ
     * @param kind ファイル種別
     * @return 転送済ファイル
     * @throws AtrsException 業務エラー
     */
    public static File scpGet(String targetFileName, String localDir,
            AtrsFileKind kind) throws AtrsException {
        Connection conn = null;
        try {
            String targetDir = AtrsSettingUtil.getSetting(ファイル配置ディレクトリ,
                    kind.getFileKind());
            // Skips any transfer when both paths resolve to the same absolute path and the file is
            // present. For example, localDir "in/" with working directory /data matches targetDir
            // "/data/in/".
            if (isSameFilePath(targetDir + targetFileName,
                    localDir + targetFileName)
                    && new File(localDir + targetFileName).exists()) {
                // すでに同じディレクトリにあった場合
                return new File(localDir, targetFileName);
            }
            if (isSameAsSshHost()) {
                // 規定のディレクトリから配置されたディレクトリへファイルコピー
                try {
                    copy(targetDir + targetFileName, localDir
                            + targetFileName);
                } catch (Exception e) {
                    throw new AtrsException(AtrsResultCode.COMMON_SCP_ERROR, e);
                }
            } else {
                conn = getSshConnection();
                SCPClient scp = conn.createSCPClient();
                // The file is placed in localDir under its remote base name, which is why the
                // result is built from localDir and targetFileName.
                scp.get(targetDir + targetFileName, localDir);
            }
            // The returned File is not checked for existence.
            return new File(localDir, targetFileName);
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_SCP_ERROR, e);
        } catch (AtrsException e) {
            throw e;
        } finally {
            closeSshConnection(conn);
        }
    }

    /**
     * ファイルパス比較.
     * @param file1 ファイル1
     * @param file2 ファイル2
     * @return ファイルパスが同等の場合、true
     */
    private static boolean isSameFilePath(String file1, String file2) {
        // Compares absolute paths, not canonical ones. Relative paths are resolved against the
        // working directory, but "." or ".." segments and symbolic links are kept, so two such
        // spellings of one file compare unequal.
        return StringUtils.equals(new File(file1).getAbsolutePath(),
                new File(file2).getAbsolutePath());
    }

    /**
     * ホストが同じかどうか判定.
     * @return SSH接続先ホストが自ホストと同じ場合、true
     * @throws UnknownHostException 未定義ホストエラー
     */
    private static boolean isSameAsSshHost()
    throws UnknownHostException {
        // getLocalHost may throw UnknownHostException, which the SCP methods turn into
        // COMMON_SCP_ERROR.
        String myIpAddress = InetAddress.getLocalHost().getHostAddress();
        String myHostName = InetAddress.getLocalHost().getHostName();
        String remoteHost = AtrsSettingUtil.getSetting(SCP, ホスト);
        AtrsLog.logDetail(Level.DEBUG,
                String.format(
                "My IP Address : %s, My Host Name : %s, Remote Host : %s",
                myIpAddress, myHostName, remoteHost));
        // Plain string equality: a setting matches only if it is spelled exactly as the local
        // address or host name. A fully qualified name against a short host name does not match,
        // so the SSH path is taken.
        return remoteHost.equals(myIpAddress)
            || remoteHost.equals(myHostName);
    }

    /**
     * SSH接続生成.
     * @throws AtrsException 業務エラー
     * @return コネクション
     */
    private static Connection getSshConnection() throws AtrsException {
        String host = AtrsSettingUtil.getSetting(SCP, ホスト);
        String userId = AtrsSettingUtil.getSetting(SCP, ユーザID);
        String privateKey = AtrsSettingUtil.getSetting(SCP, 秘密鍵);
        // Connects on the library's default SSH port, 22.
        Connection conn = new Connection(host);
        try {
            ConnectionInfo info = conn.connect();
            AtrsLog.logDetail(Level.DEBUG, ToStringBuilder.reflectionToString(conn));
            AtrsLog.logDetail(Level.DEBUG, ToStringBuilder.reflectionToString(info));
            // Logs in with the key file from the settings. The null passphrase means that key file
            // must not be encrypted.
            boolean result = conn.authenticateWithPublicKey(userId, new File(privateKey), null);
            if (!result) {
                // The connection is closed here before throwing, because callers only close a
                // connection that was returned to them.
                conn.close();
                throw new AtrsException(AtrsResultCode.COMMON_SSHCONNECT_ERROR);
            }
            return conn;
        } catch (IOException e) {
            conn.close();
            throw new AtrsException(AtrsResultCode.COMMON_SSHCONNECT_ERROR, e);
        }
    }

    /**
     * SSH接続クローズ.
     * @param conn コネクション
     * @throws AtrsException 業務エラー
     */
    private static void closeSshConnection(Connection conn)
    throws AtrsException {
        // A null connection is accepted, since the local-copy path never opens one.
        if (conn != null) {
            try {
                // Close this connection
                conn.close();
            } catch (Exception e1) {
                // Callers run this in finally, so an exception here takes the place of any
                // exception already being thrown.
                throw new AtrsException(AtrsResultCode.COMMON_SSHCLOSE_ERROR, e1);
            }
        }
    }

    /**
     * ローカルファイル取得.
     * @param destFileName 宛先ファイル名
     * @param kind ファイル種別
     * @return ローカルファイル
     * @throws AtrsException 業務エラー
     */
    public static File getLocalFile(String destFileName, AtrsFileKind kind)
    throws AtrsException {
        String targetDir = AtrsSettingUtil.getSetting(ファイル配置ディレクトリ,
                kind.getFileKind());
        // Only builds the path. As in scpPut, the directory setting must end with a separator, and
        // the file is neither checked nor created.
        return new File(targetDir + destFileName);
    }

    /**
     * ファイル削除.
     * @param destFile 宛先ファイル
     * @throws AtrsException 業務エラー
     */
    public static void delete(String destFile) throws AtrsException {
        try {
            // forceDelete removes directories recursively and throws if the path does not exist,
            // so deleting a missing file gives COMMON_FILEDELETE_ERROR.
            FileUtils.forceDelete(new File(destFile));
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_FILEDELETE_ERROR, e);
        }
    }

    /**
     * ファイル移動.
     * @param srcFile 元ファイル
     * @param destFile 宛先ファイル
     * @throws AtrsException 業務エラー
     */
    public static void move(String srcFile, String destFile)
    throws AtrsException {
        try {
            // As in copy, two paths to the same file are a no-op. moveFile fails when the
            // destination already exists.
            if (new File(srcFile).exists()
                    && isSameFilePath(srcFile, destFile)) {
                return;
            }
            // A missing source makes moveFile throw, which gives COMMON_FILEMOVE_ERROR. When a
            // rename fails, moveFile falls back to copy and delete.
            FileUtils.moveFile(new File(srcFile), new File(destFile));
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_FILEMOVE_ERROR, e);
        }
    }

    /**
     * ファイルコピー.
     * @param srcFile 元ファイル
     * @param destFile 宛先ファイル
     * @throws AtrsException 業務エラー
     */
    public static void copy(String srcFile, String destFile)
    throws AtrsException {
        try {
            File fSrc = new File(srcFile);
            File fDest = new File(destFile);
            // Copying a file onto itself returns without touching it. A missing source skips the
            // same-path test and fails in copyFile, giving COMMON_FILECOPY_ERROR.
            if (fSrc.exists()
                    && isSameFilePath(srcFile, destFile)) {
                return;
            }
            // copyFile creates missing parent directories of the destination and overwrites a file
            // already there.
            FileUtils.copyFile(fSrc, fDest);
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_FILECOPY_ERROR, e);
        }
    }

    /**
     * ディレクトリ作成.
     * @param destDir 宛先ディレクトリ
     * @throws AtrsException 業務エラー
     */
    public static void mkdir(String destDir)
    throws AtrsException {
        try {
            // Creates missing parent directories too, and succeeds when the directory already
            // exists. It fails if a regular file already has that name.
            FileUtils.forceMkdir(new File(destDir));
        } catch (IOException e) {
            throw new AtrsException(AtrsResultCode.COMMON_MKDIR_ERROR, e);
        }
    }

    /**
     * ZIP解凍.
     * @param zipFile ZIPファイル
     * @return 解凍ファイル
     * @throws AtrsException アプリケーションエラー
     */
    public static File unzip(File zipFile) throws AtrsException {
        File unzippedFile = null;
        ZipFile zf = null;
        OutputStream os = null;
        InputStream is = null;
        boolean unzipError = false;
        try {
            // Entry names are decoded with the configured file charset, the same one zip uses to
            // write them, so names survive a round trip.
            zf = new ZipFile(zipFile,
                    AtrsSettingUtil.getSetting(Common設定, ファイル文字コード));
            // Only the first entry is extracted. On an empty archive, nextElement throws
            // NoSuchElementException, which is not an IOException and so is not turned into
            // COMMON_UNZIP_ERROR.
            ZipEntry ze = zf.getEntries().nextElement();

            // Extracts next to the archive. For example, /work/a.zip with entry "b.csv" gives
            // /work/b.csv.
            File baseDir = zipFile.getAbsoluteFile().getParentFile();
            File entryFile = new File(baseDir, ze.getName());
            // An entry such as "../x" resolves outside baseDir and is rejected before anything is
            // written. unzippedFile is still null at that point, so an existing file of that name
            // is never deleted by the cleanup in finally.
            if (!isInsideDirectory(baseDir, entryFile)) {
                throw new IOException(String.format(
                        "Invalid zip entry name : %s", ze.getName()));
            }
            unzippedFile = entryFile;

            byte[] buf = new byte[1024];
            int len;
            // Overwrites any existing file at the entry's path.
            os = new BufferedOutputStream(new FileOutputStream(unzippedFile));
            CRC32 crc = new CRC32();
            is = zf.getInputStream(ze);

            len = is.read(buf);
            while (len >= 0) {
                os.write(buf, 0, len);
                crc.update(buf, 0, len);
                len = is.read(buf);
            }

            // Compares the CRC stored in the entry with the CRC of the bytes actually written. A
            // mismatch is treated like an I/O error, so the output file is removed.
            if (ze.getCrc() != crc.getValue()) {
                AtrsLog.logDetail(Level.DEBUG, String.format("expected crc = %s",
                        crc.getValue()));
                AtrsLog.logDetail(Level.DEBUG, String.format("actual crc = %s",
                        ze.getCrc()));
                throw new IOException("CRC ERROR");
            }
            // Closed here, so a failure to write the last buffered bytes is an unzip error too.
            os.close();
        } catch (IOException e) {
            // Marks the failure so that the finally block deletes the partly written file.
            unzipError = true;
            throw new AtrsException(AtrsResultCode.COMMON_UNZIP_ERROR, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AtrsLog.logDetail(Level.ERROR, e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    AtrsLog.logDetail(Level.ERROR, e);
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    AtrsLog.logDetail(Level.ERROR, e);
                }
            }
            // Deletion happens only after an IOException. The streams are closed first so that the
            // file is no longer held open.
            if (unzipError && unzippedFile != null && unzippedFile.exists()) {
                unzippedFile.delete();
            }
        }
        return unzippedFile;
    }


    /**
     * ファイルがディレクトリ配下にあるか判定.
     * @param dir ディレクトリ
     * @param file ファイル
     * @return ファイルがディレクトリ配下にある場合、true
     * @throws IOException 入出力エラー
     */
    private static boolean isInsideDirectory(File dir, File file)
    throws IOException {
        // Canonical paths resolve ".", ".." and symbolic links. A separator is appended so that a
        // prefix test on "/work/" rejects "/workx/a", which a bare "/work" prefix would accept.
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // An entry that resolves to baseDir itself gives "/work", which does not start with
        // "/work/", so it is rejected as well.
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * ZIP圧縮.
     * @param file 圧縮対象ファイル
     * @return ZIPファイル
     * @throws AtrsException アプリケーションエラー
     */
    public static File zip(File file) throws AtrsException {
        File zipFile = null;
        ZipOutputStream zos = null;
        InputStream is = null;
        boolean zipError = false;
        try {
            // ZipOutputStreamを生成
            zipFile = new File(file.getAbsolutePath() + ZIP_EXT);
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // ZIP圧縮ファイルの文字コードを指定
            zos.setEncoding(AtrsSettingUtil.getSetting(Common設定, ファイル文字コード));

            // The entry holds only the base name, so unzip later writes it back beside the
            // archive. For example, /work/a.csv.zip gives /work/a.csv.
            ZipEntry ze = new ZipEntry(file.getName());
            zos.putNextEntry(ze);

            is = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int len = is.read(buf);
            while (len >= 0) {
                zos.write(buf, 0, len);
                len = is.read(buf);
            }
            // Closing zos writes the archive's central directory; it is closed here, so a failure
            // to write it is a zip error too.
            zos.close();

        } catch (IOException e) {
            zipError = true;
            // Marks the failure so that the finally block removes the archive.
            throw new AtrsException(AtrsResultCode.COMMON_ZIP_ERROR, e);
        } finally {
            // After an earlier failure zos is closed here; a second close does nothing.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    AtrsLog.logDetail(Level.ERROR, e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AtrsLog.logDetail(Level.ERROR, e);
                }
            }
            // Removes a partially written archive when the copy or the close failed.
            if (zipError && zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }
        }
        // The archive stays on disk on success. Deleting the input file is left to the caller.
        return zipFile;
    }
}
