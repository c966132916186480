/*
 * Runs a command-line client as a fixed sequence: execLogic calls beforeLogic, then the subclass's
 * doLogic, then afterLogic, and turns any exception or Error into a result code. beforeLogic
 * collects the subclass's options plus the result-file option, parses the arguments into
 * commandLine, and checks the result-file path. getOptionValue and addParameter read commandLine,
 * so they only work after that parse, which in practice means inside doLogic. On any non-success
 * code, afterLogic writes that code as JSON to the result file.
 */
package jp.drarito.atrs.client;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.io.IOException;

import jp.drarito.atrs.client.constants.AtrsClientParameterName;
import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.file.AtrsFileUtils;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;

/**
 * 事業者向け自動審査サービスアクセスクライアント
 */
public abstract class AtrsClient implements AtrsCommonSettingConstants {
  /** 実行結果 */
  protected AtrsResultCode result = AtrsResultCode.SUCCESS;

  /** コマンドオプション */
  protected Options options = new Options();

  /** コマンド引数 */
  protected CommandLine commandLine = null;

  /** コマンド引数コンテナ */
  protected AtrsClientParameter param = new AtrsClientParameter();

  /** JSON形式の結果ファイルパス */
  protected String resultFile = null;

  /**
   * ロジックを実行する
   *
   * @param args String[]
   * @return AtrsResultCode
   */
  public AtrsResultCode execLogic(String[] args) {
    AtrsLog.logInfo(Level.INFO, String.format("%s Start", this.getClass().getName()));
    AtrsLog.logDetail(Level.DEBUG, String.format("parameters : %s", StringUtils.join(args, " ")));
    try {
      // beforeLogic must come first because it sets commandLine and resultFile, which doLogic
      // relies on; if it throws, doLogic is skipped.
      this.beforeLogic(args);
      this.doLogic();
    } catch (AtrsException e) {
      // 業務例外キャッチ
      AtrsLog.logInfo(Level.ERROR, e);
      // A business exception carries its own code, so that code is returned instead of the generic
      // COMMON_ERROR.
      this.result = e.getResultCode();
    } catch (Exception e) {
      // 予期ぬ例外キャッチ
      AtrsLog.logInfo(Level.ERROR, e);
      this.result = AtrsResultCode.COMMON_ERROR;
    } catch (Error e) {
      // 予期ぬエラーキャッチ
      AtrsLog.logInfo(Level.ERROR, e);
      // Errors are caught too, so the code is still returned and afterLogic still writes the
      // result file.
      this.result = AtrsResultCode.COMMON_ERROR;
    } finally {
      try {
        // Exceptions from afterLogic are only logged, so the code already set in result is the one
        // returned.
        this.afterLogic();
      } catch (Exception e) {
        AtrsLog.logInfo(Level.ERROR, e);
      }
    }
    AtrsLog.logInfo(Level.INFO, String.format("%s End", this.getClass().getName()));
    // This stays SUCCESS, its initial value, unless one of the catch blocks replaced it.
    return this.result;
  }

  /**
   * オプションの追加を行う。<br/>
   * オプションの追加は{@link #addOption(AtrsClientParameterName)}メソッドを使用して
   * 実装すること。
   *
   * @throws AtrsException ユーザ定義例外
   */
  protected abstract void addOptions() throws AtrsException;

  /**
   * ロジックの実行の前処理
   *
   * @param args String[]
   * @throws AtrsException ユーザ定義例外
   */
  protected void beforeLogic(String[] args) throws AtrsException {
    // Every option must be registered before parsing, because BasicParser rejects options it does
    // not know.
    this.addOptions();
    this.addOption(AtrsClientParameterName.RESULT_FILE);
    CommandLineParser parser = new BasicParser();
    try {
      commandLine = parser.parse(this.options, args);
      // This is null when the option is absent, and checkWriteFilePath then rejects it.
      this.resultFile = this.getOptionValue(AtrsClientParameterName.RESULT_FILE);
    } catch (ParseException e) {
      // On a parse error, resultFile is never assigned.
      throw new AtrsException(AtrsResultCode.CLIENT_ARG_PARSE_ERROR, e);
    }
    this.checkWriteFilePath(this.resultFile, AtrsResultCode.CLIENT_INVALID_RESULT_FILE_ERROR);
  }

  /**
   * ロジックの実行
   *
   * @throws AtrsException ユーザー定義例外
   */
  protected abstract void doLogic() throws AtrsException;

  /**
   * ロジックの実行後処理
   *
   * @throws AtrsException ユーザー定義例外
   */
  protected void afterLogic() throws AtrsException {
    // クライアント異常関連例外処理
    if (this.result != AtrsResultCode.SUCCESS) {
      // エラーコードをJSON形式で出力する。
      AtrsClientResult acr = new AtrsClientResult(this.result);
      acr.toFile(this.resultFile);
    }
  }

  /**
   * コマンドオプション設定を追加する
   *
   * @param parameterName コマンドパラメータ名
   */
  protected void addOption(AtrsClientParameterName parameterName) {
    // Each option takes an argument, and its name is also used as its description.
    this.options.addOption(
        parameterName.getParameterName(),
        true,
        parameterName.getParameterName());
  }

  /**
   * コマンドオプションの値を取得する
   *
   * @param parameterName AtrsClientParameterName
   * @return オプション値
   */
  protected String getOptionValue(AtrsClientParameterName parameterName) {
    // Returns null when the option was not given.
    return this.commandLine.getOptionValue(parameterName.getParameterName());
  }

  /**
   * 出力ファイルパスのチェックを行う
   *
   * @param filePath ファイルパス
   * @param errorCode AtrsResultCode
   * @throws AtrsException ユーザー定義例外
   */
  protected void checkWriteFilePath(String filePath, AtrsResultCode errorCode) throws AtrsException {
    // A null or empty path fails with the caller's error code.
    if (StringUtils.isEmpty(filePath)) {
        throw new AtrsException(errorCode);
    }

    File file = new File(filePath);
    if (!file.exists()) {
        try {
            // Creating the file confirms the path is writable; a false return is also treated as
            // failure.
            if (!file.createNewFile()) {
                throw new AtrsException(errorCode);
            }
            
        } catch (IOException e) {
            throw new AtrsException(errorCode, e);
        }
    } else if (file.isDirectory()) {
        // An existing directory cannot be a result file.
        throw new AtrsException(errorCode);
    }

    try {
        // The file is deleted after the check, so a successful run leaves no result file;
        // afterLogic writes one only when result is not SUCCESS.
        AtrsFileUtils.delete(file.getAbsolutePath());
    } catch (Exception e) {
        throw new AtrsException(errorCode, e);
    }
  }

  /**
   * コマンド引数のコンテナに項目を追加する。
   *
   * @param parameterName AtrsClientParameterName
   * @throws AtrsException ユーザー定義例外
   */
  protected void addParameter(AtrsClientParameterName parameterName) throws AtrsException {
      this.addParameter(parameterName, false);
  }
  
  /**
   * コマンド引数のコンテナに項目を追加する。
   *
   * @param parameterName AtrsClientParameterName
   * @param toFile boolean ファイルパスの場合、ファイルに変換
   * @throws AtrsException ユーザー定義例外
   */
  protected void addParameter(AtrsClientParameterName parameterName, boolean toFile) throws AtrsException {
      Object value = this.getOptionValue(parameterName);
      // An absent option stores nothing, so param holds only the options that were actually given.
      if (value != null) {
          if (toFile) {
              try {
                  // The path is replaced by the File returned from zip, so the stored value is a
                  // File rather than a String.
                  value = AtrsFileUtils.zip(new File((String) value));
              } catch (AtrsException e) {
                  // Zip failures are reported under their own code, whatever the inner cause was.
                  throw new AtrsException(AtrsResultCode.CLIENT_UPLOAD_FILE_ZIP_ERROR, e);
              }
              ((File) value).deleteOnExit();
          }
          // Putting the same name again overwrites the earlier value.
          this.param.put(parameterName, value);
      }
  }
}
