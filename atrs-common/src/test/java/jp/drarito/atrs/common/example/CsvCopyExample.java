/*
 * Copies a CSV record file line by line through the record reader and writer, then encrypts the
 * copy for the MapToAtrs direction and prints how many records were copied. The reader is given
 * only the DTO type for data lines, and every record it returns is passed to the writer in order.
 * The S2 container is initialized before any file work and destroyed at the end.
 */
package jp.drarito.atrs.common.example;

import java.io.File;

import jp.drarito.atrs.common.file.AtrsFileEncryptKind;
import jp.drarito.atrs.common.file.AtrsFileUtils;
import jp.drarito.atrs.common.file.csv.AbstractCsvReader;
import jp.drarito.atrs.common.file.csv.AbstractCsvWriter;
import jp.drarito.atrs.common.file.dto.AbstractDto;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/**
 * 共通ライブラリの使用例: CSVレコードファイル (ヘッダ・データ・フッタ) を読み込んで書き出し、
 * 設定された口振側公開鍵で暗号化する。
 * 
 * <pre>
 * CsvCopyExample 入力CSV 出力CSV (暗号化ファイルは 出力CSV.enc)
 * </pre>
 */
public class CsvCopyExample {

    public static void main(String[] args) throws Exception {
        SingletonS2ContainerFactory.init();
        AbstractCsvReader reader = new AbstractCsvReader(args[0]) {
            @Override
            protected AbstractDto getDataDto() {
                return new MemberCsvDto();
            }
        };
        AbstractCsvWriter writer = new AbstractCsvWriter(args[1]) {
        };
        int records = 0;
        // readLine returns null at end of file; every record read, header and footer included, is
        // counted and written back in order.
        for (AbstractDto dto = reader.readLine(); dto != null; dto = reader.readLine()) {
            writer.writeLine(dto);
            records++;
        }
        reader.close();
        // The writer is closed before encryption starts, so the whole copy is on disk when encrypt
        // reads it.
        writer.close();

        File encrypted = new File(args[1] + AtrsFileUtils.ENC_EXT);
        // The encrypted file is the output name plus ENC_EXT, for example out.csv becomes out.csv
        // + ENC_EXT.
        AtrsFileUtils.encrypt(new File(args[1]), encrypted, AtrsFileEncryptKind.MapToAtrs);
        System.out.println(records + " records copied to " + args[1] + ", encrypted to " + encrypted);
        SingletonS2ContainerFactory.destroy();
    }
}
