/*
 * Writes DTOs to a text file, one line per writeLine call, in the character set from the common
 * settings. Each DTO yields its field values in property-definition order, and AtrsStringUtil
 * joins them into one line using those same definitions. close must be called so that the buffer
 * is flushed.
 */
package jp.drarito.atrs.common.file.txt;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.file.dto.AbstractDto;
import jp.drarito.atrs.common.text.AtrsStringUtil;

public abstract class AbstractTxtWriter implements AtrsCommonSettingConstants {

    private BufferedWriter writer = null;

    /**
     * <p>
     * コンストラクタ。
     * </p>
     * 
     * @param file ファイル名
     * @throws AtrsException ファイルIO時にエラーが起こった場合
     */
    public AbstractTxtWriter(String file) throws AtrsException {

        try {

            // Only IOException is caught, so an unknown character set, which raises
            // UnsupportedEncodingException, is reported as a text write error.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                    AtrsSettingUtil.getSetting(Common設定, ファイル文字コード)));

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_TXTWRITE_ERROR, e);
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

            String sLine = AtrsStringUtil.convertArrayToString(dto.getPropertyDefList(), line);

            writer.write(sLine);
            // Uses the platform's own line separator, unlike the CSV writer's fixed CRLF.
            writer.write(System.getProperty("line.separator"));

        } catch (Exception e) {

            // Any failure, including one raised by the DTO, becomes a text write error.
            throw new AtrsException(AtrsResultCode.COMMON_TXTWRITE_ERROR, e);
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

            writer.close();

        } catch (IOException e) {

            throw new AtrsException(AtrsResultCode.COMMON_TXTWRITE_ERROR, e);
        }
    }
}
