/*
 * Reads a text file line by line and takes the record kind from each line's first character.
 * Besides header "1", data "2" and footer "3", it knows trailer "8" and end "9", and next holds
 * the kinds allowed for the following line. The chosen DTO's property definitions split the line
 * into fields, and the DTO then validates and fills itself. Subclasses supply every DTO and can
 * turn off the order check, after which each line is read as data. Callers loop on readLine until
 * it returns null, then call close.
 */
package jp.drarito.atrs.common.file.txt;

import ch.qos.logback.classic.Level;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.file.dto.AbstractDto;
import jp.drarito.atrs.common.text.AtrsStringUtil;
import jp.drarito.atrs.common.validator.AtrsValidateException;
import jp.drarito.atrs.common.validator.AtrsValidateResultCode;

import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractTxtReader implements AtrsCommonSettingConstants {

    private BufferedReader reader = null;

    protected int currentLine = 0;

    protected static Map<String, String[]> nextMap = new HashMap<String, String[]>();
    static {
        // A header or data line may be followed by data, a footer or a trailer. A footer may be
        // followed only by a header, a trailer by a header or an end record, and an end record
        // only by a header.
        nextMap.put("1", new String[] { "2", "3", "8" });
        nextMap.put("2", new String[] { "2", "3", "8" });
        nextMap.put("3", new String[] { "1" });
        nextMap.put("8", new String[] { "1", "9" });
        nextMap.put("9", new String[] { "1" });
    }

    /**
     * Starts as if a footer had just been read, so with the check on, the first line must be a
     * header.
     */
    protected String[] next = nextMap.get("3");

    /**
     * Reset at each header and incremented for each data line; for example, 1, 2, 2, 8 gives 1, 2,
     * then 2 for the trailer.
     */
    protected int dataCount = 0;

    /**
     * <p>
     * コンストラクタ。
     * </p>
     * 
     * @param file ファイル名
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     */
    public AbstractTxtReader(String file) throws AtrsException {

        try {

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    AtrsSettingUtil.getSetting(Common設定, ファイル文字コード)));

        } catch (UnsupportedEncodingException e) {

            throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR, e);
        } catch (FileNotFoundException e) {

            throw new AtrsException(AtrsResultCode.COMMON_TXTREAD_ERROR, e);
        }

    }

    /**
     * <p>
     * 1行読み込み、DTOクラスにデータを設定して返す。
     * </p>
     * 
     * @return DTOクラス
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     * @throws AtrsValidateException 入力値の桁数、フォーマットに問題があった場合。
     */
    public <T extends AbstractDto> T readLine() throws AtrsException, AtrsValidateException {

        try {

            String line = reader.readLine();

            // Incremented before the null test, so at end of file it is one past the last line.
            currentLine++;

            AbstractDto dto = null;

            if (line != null) {

                // 空行チェック。
                if (line.length() == 0) {

                    // A zero-length line is rejected, which also ensures the substring below has a
                    // first character.
                    throw new AtrsValidateException(AtrsValidateResultCode.EMPTY_LINE, currentLine, null);
                }

                // レコード区分チェック。
                String dataKind = line.substring(0, 1);

                // With the check on, unknown first characters fail here too, so one of the kind
                // branches always assigns dto.
                if (this.needCheckRecordPosition() && !ArrayUtils.contains(next, dataKind)) {

                    throw new AtrsValidateException(AtrsValidateResultCode.INVALID_RECORD_POSITION, currentLine, "レコード区分");
                }

                if (!this.needCheckRecordPosition()) {

                    // With the check off, the kind does not choose the DTO, and dataCount is not
                    // changed here.
                    dto = this.getDataDto();

                } else if ("1".equals(dataKind)) {

                    // ヘッダ。
                    AtrsLog.logDetail(Level.DEBUG, "read header.");
                    dto = this.getHeaderDto();
                    dataCount = 0;

                } else if ("2".equals(dataKind)) {

                    // データ。
                    AtrsLog.logDetail(Level.DEBUG, "read data.");
                    dto = this.getDataDto();
                    dataCount++;
                } else if ("3".equals(dataKind)) {

                    // フッダ。
                    AtrsLog.logDetail(Level.DEBUG, "read footer.");
                    dto = this.getFooterDto();
                } else if ("8".equals(dataKind)) {

                    // トレーラ。
                    AtrsLog.logDetail(Level.DEBUG, "read trailer.");
                    dto = this.getTrailerDto();
                } else if ("9".equals(dataKind)) {

                    // エンド。
                    AtrsLog.logDetail(Level.DEBUG, "read end.");
                    dto = this.getEndDto();
                } else if (!ArrayUtils.contains(next, "1")) {

                    throw new AtrsValidateException(AtrsValidateResultCode.INVALID_RECORD_END, currentLine, "レコード区分");
                }

                // The DTO's property definitions decide how the line is cut into fields, so the
                // DTO must be chosen before splitting.
                String[] strAry = AtrsStringUtil.convertStringToArray(dto.getPropertyDefList(), line);
                // 各項目チェック。
                dto.readLine(strAry, true, currentLine, dataCount);

                // 次のレコード区分をセット。
                next = nextMap.get(dataKind);
            }

            // At end of file dto is still null, so null is returned; unlike the CSV reader,
            // nothing checks which record kind ended the file.
            return (T) dto;

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_TXTREAD_ERROR, e);
        }

    }

    /**
     * <p>
     * ファイルを閉じる。
     * </p>
     * 
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     */
    public void close() throws AtrsException {

        try {

            reader.close();

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_TXTREAD_ERROR, e);
        }
    }

    /**
     * <p>
     * ヘッダDTO取得用メソッド。
     * </p>
     * 
     * @return ヘッダDTO
     */
    protected abstract AbstractDto getHeaderDto();

    /**
     * <p>
     * データDTO取得用メソッド。
     * </p>
     * 
     * @return データDTO
     */
    protected abstract AbstractDto getDataDto();

    /**
     * <p>
     * フッダDTO取得用メソッド。
     * </p>
     * 
     * @return フッダDTO
     */
    protected abstract AbstractDto getFooterDto();

    /**
     * <p>
     * トレーラDTO取得用メソッド
     * </p>
     * 
     * @return トレーラDTO
     */
    protected abstract AbstractDto getTrailerDto();

    /**
     * <p>
     * エンドDTO取得用メソッド
     * </p>
     * 
     * @return エンドDTO
     */
    protected abstract AbstractDto getEndDto();

    /**
     * <p>
     * レコード区分のチェックを行うかどうか。チェックしない場合はサブクラスで上書きする。
     * </p>
     * 
     * @return チェックする場合はtrue
     */
    protected boolean needCheckRecordPosition() {

        // Called twice per line, so an override should give the same answer for a given reader.
        return true;
    }
}
