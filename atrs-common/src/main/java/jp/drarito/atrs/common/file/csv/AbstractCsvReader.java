/*
 * Reads a CSV file one row at a time and turns each row into a DTO, rejecting rows that break the
 * record order. The first column is the record kind: "1" is a header, "2" is data and "3" is a
 * footer. After each row, next is set from nextMap to the kinds allowed for the following row.
 * Callers call readLine until it returns null, then call close. Subclasses supply the data DTO and
 * may replace the header and footer DTOs.
 */
package jp.drarito.atrs.common.file.csv;

import au.com.bytecode.opencsv.CSVReader;

import ch.qos.logback.classic.Level;

import java.io.BufferedReader;
import java.io.FileInputStream;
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
import jp.drarito.atrs.common.file.csv.dto.MerchantFooterCsvDto;
import jp.drarito.atrs.common.file.csv.dto.MerchantHeaderCsvDto;
import jp.drarito.atrs.common.file.dto.AbstractDto;
import jp.drarito.atrs.common.validator.AtrsValidateException;
import jp.drarito.atrs.common.validator.AtrsValidateResultCode;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractCsvReader implements AtrsCommonSettingConstants {

    protected CSVReader reader = null;

    protected int currentLine = 0;

    /**
     * Record-order table. A header or data row may be followed only by data or a footer, and a
     * footer only by a new header.
     */
    protected static Map<String, String[]> nextMap = new HashMap<String, String[]>();
    static {
        nextMap.put("1", new String[] { "2", "3" });
        nextMap.put("2", new String[] { "2", "3" });
        nextMap.put("3", new String[] { "1" });
    }

    /**
     * Starts as if a footer had just been read, so the first row must be a header; the arrays are
     * shared by every instance through the static map.
     */
    protected String[] next = nextMap.get("3");

    /**
     * Counts data rows since the last header and is passed to every DTO; for example, header,
     * data, data, footer gives 1, 2, then 2 for the footer.
     */
    protected int dataCount = 0;

    /** 入力ファイルを読み込み終わったかどうかのフラグ */
    protected boolean readCompleted = false;

    /**
     * <p>
     * コンストラクタ。
     * </p>
     * 
     * @param file ファイル名
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     */
    public AbstractCsvReader(String file) throws AtrsException {

        try {

            reader = new CSVReader(new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    AtrsSettingUtil.getSetting(Common設定, ファイル文字コード))));
        } catch (UnsupportedEncodingException e) {

            // This catch must stay before the IOException catch, because
            // UnsupportedEncodingException is a subclass of it and would otherwise be reported as
            // a read error.
            throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR, e);
        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_CSVREAD_ERROR, e);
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

            String[] line = reader.readNext();

            if (line != null) {

                AbstractDto dto = null;

                // Counts only rows actually read, so it is the 1-based number of the row being
                // checked, and at end of file it stays at the last row.
                currentLine++;

                // 空行チェック。
                if (ArrayUtils.getLength(line) == 1 && StringUtils.isEmpty(line[0])) {

                    // opencsv returns a blank line as one empty field, and that row is rejected
                    // rather than skipped.
                    throw new AtrsValidateException(AtrsValidateResultCode.EMPTY_LINE, currentLine, null);
                }

                // レコード区分チェック。
                if (!ArrayUtils.contains(next, line[0])) {

                    // Unknown kinds fail here too, since next only ever holds "1", "2" or "3", so
                    // one of the branches below always assigns dto.
                    throw new AtrsValidateException(AtrsValidateResultCode.INVALID_RECORD_POSITION, currentLine, "レコード区分");
                }

                if ("1".equals(line[0])) {

                    // ヘッダ。
                    AtrsLog.logDetail(Level.DEBUG, "read header.");
                    dto = getHeaderDto();
                    dataCount = 0;

                } else if ("2".equals(line[0])) {

                    // データ。
                    AtrsLog.logDetail(Level.DEBUG, "read data.");
                    dto = getDataDto();
                    dataCount++;
                } else if ("3".equals(line[0])) {

                    // フッダ。
                    AtrsLog.logDetail(Level.DEBUG, "read footer.");
                    dto = getFooterDto();
                }

                // 各項目チェック。
                dto.readLine(line, true, currentLine, dataCount);

                // 次のレコード区分をセット。
                next = nextMap.get(line[0]);

                // Unchecked cast: the type the caller expects must match the DTO chosen by the
                // record kind, or the cast fails in the caller.
                return (T) dto;
            }

            // readCompleted makes the end check run once; later calls just return null, even if
            // the first check threw.
            if (!this.readCompleted) {

                // 最終行チェック。
                this.readCompleted = true;
                // Passes only when the last row was a footer or no row was read, because only then
                // does next contain "1".
                if (!ArrayUtils.contains(next, "1")) {

                    throw new AtrsValidateException(AtrsValidateResultCode.INVALID_RECORD_END, currentLine, "レコード区分");
                }
            }

            return null;

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_CSVREAD_ERROR, e);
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

            throw new AtrsException(AtrsResultCode.COMMON_CSVREAD_ERROR, e);
        }
    }

    /**
     * <p>
     * ヘッダDTO取得用メソッド。
     * </p>
     * 
     * @return ヘッダDTO
     */
    protected AbstractDto getHeaderDto() {
        return new MerchantHeaderCsvDto();
    };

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
    protected AbstractDto getFooterDto() {
        return new MerchantFooterCsvDto();
    };

    /**
     * <p>
     * 現在の行数を返す。
     * </p>
     * 
     * @return 現在の行数
     */
    public int getCurrentLine() {

        return this.currentLine;
    }
}
