/*
 * Writes DTOs to a CSV file, one row per writeLine call, in the character set from the common
 * settings. Each DTO turns its public fields into a string array in property-definition order, and
 * this class hands that array to opencsv. close must be called so that buffered rows are flushed
 * and the file is released.
 */
package jp.drarito.atrs.common.file.csv;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.file.dto.AbstractDto;

public abstract class AbstractCsvWriter implements AtrsCommonSettingConstants {

    private CSVWriter writer = null;

    /**
     * <p>
     * コンストラクタ。
     * </p>
     * 
     * @param file ファイル名
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     */
    public AbstractCsvWriter(String file) throws AtrsException {

        try {

            // Fields are written without enclosing quotes, and every row ends with CRLF whatever
            // the platform.
            writer = new CSVWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                    AtrsSettingUtil.getSetting(Common設定, ファイル文字コード))), ',', '\0', '"',
                    "\r\n");

        } catch (UnsupportedEncodingException e) {

            throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR, e);
        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_CSVWRITE_ERROR, e);
        }
    }

    /**
     * <p>
     * ファイルに書き込む。
     * </p>
     * 
     * @param dto
     * @throws AtrsException
     */
    public <T extends AbstractDto> void writeLine(T dto) throws AtrsException {

        try {

            String[] line = dto.writeLine();

            writer.writeNext(line);

        } catch (Exception e) {

            // Every failure, including an AtrsException already thrown by the DTO, is wrapped
            // again as a CSV write error.
            throw new AtrsException(AtrsResultCode.COMMON_CSVWRITE_ERROR, e);
        }

    }

    /**
     * <p>
     * ファイルを閉じる。
     * </p>
     * 
     * @throws AtrsException
     */
    public void close() throws AtrsException {

        try {

            // Closing flushes the buffered writer, so rows still in the buffer reach the file only
            // here.
            writer.close();

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_CSVWRITE_ERROR, e);
        }
    }
}
