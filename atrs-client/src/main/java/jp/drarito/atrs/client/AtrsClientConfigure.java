package jp.drarito.atrs.client;

import ch.qos.logback.classic.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import jp.drarito.atrs.client.constants.AtrsClientConfigureName;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsResultCode;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 事業者向け自動審査サービスクライアント設定
 */
public abstract class AtrsClientConfigure {

  /**
   * コンストラクター
   */
  public AtrsClientConfigure() {
    super();
  }

  /**
   * 初期化
   *
   * @throws AtrsException ユーザー定義例外
   */
  public void buildUp() throws AtrsException {
    Class<? extends AtrsClientConfigure> clazz = this.getClass();
    // The file is named after the concrete subclass at the classpath root, e.g. class
    // SampleConfigure reads /SampleConfigure.conf.
    String configureFileName = String.format("/%s.conf", clazz.getSimpleName());
    File configureFile = null;
    try {
      // A missing resource yields null and fails inside this block. So does a resource inside a
      // jar, since File accepts only file: URIs. Both report CLIENT_CONFIG_FILE_NOT_FOUND_ERROR.
      configureFile = new File(
        clazz.getResource(configureFileName).toURI());
    } catch (Exception e) {
      throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_FILE_NOT_FOUND_ERROR, e);
    }
    BufferedReader reader = null;
    try {
      // FileReader decodes the file with the platform default charset.
      reader = new BufferedReader(new FileReader(configureFile));
      ResourceBundle rs = new PropertyResourceBundle(reader);
      this.createConfigure(rs);
    } catch (FileNotFoundException e) {
      throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_FILE_NOT_FOUND_ERROR, e);
    } catch (IOException e) {
      throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_FILE_NOT_FOUND_ERROR, e);
    } finally {
      IOUtils.closeQuietly(reader);
    }
  }

  /**
   * クライアント設定を作る。<br/>
   * {@link #getStringFromResourceBundle(ResourceBundle, AtrsClientConfigureName, boolean)}
   * などのメソッドを使用することで<br/>
   * 設定ファイルから値を取得
   *
   * @param rs 設定ファイル
   * @throws AtrsException ユーザー定義例外
   */
  protected abstract void createConfigure(ResourceBundle rs) throws AtrsException;

  /**
   * "{@code key=value}"で説定ファイルの内容から値を取得。
   *
   * <ul>
   * <li>2. configure ファイルの項目が存在するが値が無い場合、
   * <li>{@code notNull}が設定されるなら、設定ファイル項目未設定誤り
   * <li>その以外の場合、空文字が返す。
   * </ul>
   *
   * @param rs ResourceBundle
   * @param configureName 設定ファイルの項目
   * @param notNull 必須
   * @return 属性値
   * @throws AtrsException ユーザー定義例外
   */
  protected String getStringFromResourceBundle(ResourceBundle rs, AtrsClientConfigureName configureName, boolean notNull) throws AtrsException {
    try {
      // A key present with no value yields an empty string, not an exception.
      String value = rs.getString(configureName.getConfigureName());
      if (notNull && StringUtils.isEmpty(value)) {
        // 設定ファイル項目未設定誤り
        throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_NOTNULL_ITEM_UNSET_ERROR);
      }
      return value;
    } catch (MissingResourceException e) {
      // 設定ファイル項目未設定誤り
      if (notNull) {
        throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_NOTNULL_ITEM_UNSET_ERROR, e);
      }
    }
    // This is reached only for a missing optional key, while an empty value returns an empty
    // string above.
    return null;
  }

  /**
   * "{@code key=value}"で説定ファイルの内容から値を取得
   *
   * <ul>
   * <li>1. configure ファイルの項目が存在しない場合、
   * <li>{@code notNull}が設定されるなら、設定ファイル項目未設定誤り
   * <li>その以外の場合、{@code defaultValue}が返す。
   * <li>2. configure ファイルの項目が存在するが値が無い場合、
   * <li>{@code notNull}が設定されるなら、設定ファイル項目未設定誤り
   * <li>その以外の場合、{@code defaultValue}が返す。
   * </ul>
   *
   * @param rs ResourceBundle
   * @param configureName 設定ファイルの項目
   * @param notNull 必須
   * @param defaultValue デフォルト値
   * @return 属性値
   * @throws AtrsException ユーザー定義例外
   */
  protected String getStringFromResourceBundle(ResourceBundle rs, AtrsClientConfigureName configureName, boolean notNull, String defaultValue) throws AtrsException {
    String value = this.getStringFromResourceBundle(rs, configureName, notNull);
    // Missing (null) and empty values both fall back to the default. With notNull set, the call
    // above has already thrown.
    if (StringUtils.isEmpty(value)) {
      // 設定ファイル項目未設定のため、デフォルトを使用
      AtrsLog.logInfo(Level.WARN,
          String.format("%s is not set. Default value '%s' will be used.",
              configureName.getConfigureName(), defaultValue));
      value = defaultValue;
    }
    return value;
  }

  /**
   * "{@code key=value}"で説定ファイルの内容から値を取得
   *
   * <ul>
   * <li>1. configure ファイルの項目が存在しない場合、
   * <li>{@code notNull}が設定されるなら、設定ファイル項目未設定誤り
   * <li>その以外の場合、{@code defaultValue}が返す。
   * <li>2. configure ファイルの項目が存在するが値が無い場合、
   * <li>{@code notNull}が設定されるなら、設定ファイル項目未設定誤り
   * <li>その以外の場合、{@code defaultValue}が返す。
   * <li>3. configure ファイルの項目が存在するが数字でない時、設定ファイル項目の不正誤り
   * </ul>
   *
   * @param rs ResourceBundle
   * @param configureName 設定ファイルの項目
   * @param notNull 必須
   * @param defaultValue デフォルト値
   * @return 属性値
   * @throws AtrsException ユーザー定義例外
   */
  protected int getIntFromResourceBundle(ResourceBundle rs, AtrsClientConfigureName configureName, boolean notNull, int defaultValue) throws AtrsException {
    String value = this.getStringFromResourceBundle(rs, configureName, notNull);
    int iValue = defaultValue;
    // A missing or empty value keeps the default. Otherwise only plain digits pass: "30" gives 30,
    // while "-1", " 30" or "3.0" raise CLIENT_CONFIG_INVALID_ERROR.
    if (StringUtils.isEmpty(value)) {
      AtrsLog.logInfo(Level.WARN,
          String.format("%s is not set. Default value '%s' will be used.",
              configureName.getConfigureName(), defaultValue));
    } else if (!StringUtils.isNumeric(value)) {
      // 設定ファイル項目の不正誤り
      throw new AtrsException(AtrsResultCode.CLIENT_CONFIG_INVALID_ERROR);
    } else {
      iValue = Integer.parseInt(value);
    }
    return iValue;
  }
}
