/*
 * Holds a result code and its message as public fields and writes them to a file as JSON. The
 * file's character encoding comes from a setting, and write failures are only logged, never
 * thrown.
 */
package jp.drarito.atrs.client;

import ch.qos.logback.classic.Level;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsMessageUtil;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;

import net.arnx.jsonic.JSON;

/**
 * クライアント結果保存
 */
public class AtrsClientResult {
  /** 結果コード */
  public int resultCode;
  /** メッセージ */
  public String resultMessage;

  /**
   * コンストラクター
   *
   * @param result AtrsResultCode
   */
  public AtrsClientResult(AtrsResultCode result) {
    super();
    // The fields are public so that JSON.encode serializes them.
    this.resultCode = result.getResultCode();
    this.resultMessage = AtrsMessageUtil.getMessage(result);
  }

  /**
   * 結果をファイルに出力
   *
   * @param file ファイルパス
   */
  public void toFile(String file) {
    OutputStreamWriter osw = null;
    try {
      // The charset name is read from the common settings; an invalid name ends up in the catch
      // block below.
      osw = new OutputStreamWriter(
        new FileOutputStream(file),
        AtrsSettingUtil.getSetting("Common\u8a2d\u5b9a",
            "\u30d5\u30a1\u30a4\u30eb\u6587\u5b57\u30b3\u30fc\u30c9"));
      JSON.encode(this, osw);
    } catch (Exception e) {
      // The exception is swallowed, so a caller such as afterLogic cannot tell that the write
      // failed.
      AtrsLog.logInfo(Level.ERROR, e);
    } finally {
      if (osw != null) {
        try {
          osw.close();
        } catch (IOException e) {
          AtrsLog.logInfo(Level.ERROR, e);
        }
      }
    }
  }
}
