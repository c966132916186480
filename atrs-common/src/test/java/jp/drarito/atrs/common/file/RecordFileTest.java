/*
 * Reads record files into DTOs and writes them back, for CSV and for fixed-length text, and checks
 * that each round trip reproduces the input exactly. It also checks that CSV validation errors
 * report their code and the line number in the message. The CSV reader is given only a data DTO,
 * while the fixed-length reader is given one DTO per record kind and null for kinds the file does
 * not have.
 */
package jp.drarito.atrs.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.drarito.atrs.common.example.MemberCsvDto;
import jp.drarito.atrs.common.file.csv.AbstractCsvReader;
import jp.drarito.atrs.common.file.csv.AbstractCsvWriter;
import jp.drarito.atrs.common.file.dto.AbstractDto;
import jp.drarito.atrs.common.file.txt.AbstractTxtReader;
import jp.drarito.atrs.common.file.txt.AbstractTxtWriter;
import jp.drarito.atrs.common.file.txt.dto.MerchantFooterTxtDto;
import jp.drarito.atrs.common.file.txt.dto.MerchantHeaderTxtDto;
import jp.drarito.atrs.common.validator.AtrsValidateException;
import jp.drarito.atrs.common.validator.AtrsValidateResultCode;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/** CSV record files, fixed-length text record files */
public class RecordFileTest {

    private static final Charset MS932 = Charset.forName("MS932");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void initContainer() {
        SingletonS2ContainerFactory.init();
    }

    private File write(String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(MS932));
        return file;
    }

    private List<AbstractDto> readCsv(File file) throws Exception {
        // Only the data record type is supplied, yet the list collects every record the reader
        // returns.
        AbstractCsvReader reader = new AbstractCsvReader(file.getPath()) {
            @Override
            protected AbstractDto getDataDto() {
                return new MemberCsvDto();
            }
        };
        List<AbstractDto> records = new ArrayList<AbstractDto>();
        try {
            for (AbstractDto dto = reader.readLine(); dto != null; dto = reader.readLine()) {
                records.add(dto);
            }
        } finally {
            // close in finally, so a validation error thrown by readLine still releases the file.
            reader.close();
        }
        return records;
    }

    @Test
    public void csvBlocksAreReadIntoDtosAndWrittenBack() throws Exception {
        File in = new File(getClass().getResource("/example/members.csv").toURI());
        List<AbstractDto> records = readCsv(in);

        // The count covers every line read, so records.get(2) comes from the third line of the
        // file.
        assertEquals(7, records.size());
        MemberCsvDto member = (MemberCsvDto) records.get(2);
        assertEquals("U0002", member.userId);
        // The kana name keeps its full-width inner space.
        assertEquals("スズキ　ハナコ", member.kanaName);

        File out = tmp.newFile();
        AbstractCsvWriter writer = new AbstractCsvWriter(out.getPath()) {
        };
        for (AbstractDto dto : records) {
            writer.writeLine(dto);
        }
        writer.close();
        // Byte equality shows the writer restores the same separators, line endings and MS932
        // encoding.
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void csvErrorsGiveTheirCodeAndLine() throws Exception {
        String[][] cases = {
            { "1,M0001\r\n1,M0002\r\n", "INVALID_RECORD_POSITION", "2" },
            { "1,M0001\r\n\r\n", "EMPTY_LINE", "2" },
            { "1,M0001\r\n2,U0001,ヤマダ\r\n3,2\r\n", "NOT_EQUALS_DATACOUNT", "3" },
            { "1,M0001\r\n2,U-0001,ヤマダ\r\n", "NOT_ALPHANUMERIC", "2" },
            { "1,M0001\r\n2,U0001,ヤマダ\r\n", "INVALID_RECORD_END", "2" },
        };
        for (String[] c : cases) {
            try {
                readCsv(write(c[0]));
                fail(c[1]);
            } catch (AtrsValidateException e) {
                assertSame(AtrsValidateResultCode.valueOf(c[1]), e.getResultCode());
                // Messages begin with the line number followed by 行目.
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[2] + "行目"));
            }
        }
    }

    @Test
    public void fixedLengthLinesAreCutAndPaddedByByteLength() throws Exception {
        // The lines end with the platform separator, and the writer's output is compared with this
        // same text.
        String nl = System.getProperty("line.separator");
        // Header: kind 1, the 10-digit entruster code 0000012345, then M0001 padded with spaces;
        // data: kind 2, the user id padded to 10; footer: kind 3 and an 8-digit count.
        String content = "10000012345M0001               " + nl
                + "2U0001     ヤマダ　タロウ　　　" + nl
                + "300000001" + nl;
        File in = write(content);
        AbstractTxtReader reader = new AbstractTxtReader(in.getPath()) {
            protected AbstractDto getHeaderDto() {
                return new MerchantHeaderTxtDto();
            }

            // the same record as the CSV's, laid out by byte length: カナ氏名 is 10 double-byte characters
            protected AbstractDto getDataDto() {
                return new MemberCsvDto();
            }

            protected AbstractDto getFooterDto() {
                return new MerchantFooterTxtDto();
            }

            // The file has no trailer or end records, so these getters return null.
            protected AbstractDto getTrailerDto() {
                return null;
            }

            protected AbstractDto getEndDto() {
                return null;
            }
        };
        List<AbstractDto> records = new ArrayList<AbstractDto>();
        for (AbstractDto dto = reader.readLine(); dto != null; dto = reader.readLine()) {
            records.add(dto);
        }
        reader.close();

        assertEquals("0000012345", ((MerchantHeaderTxtDto) records.get(0)).entrusterCode);
        assertEquals("M0001", ((MerchantHeaderTxtDto) records.get(0)).merchantCode);
        // Padding is trimmed on read: the trailing full-width spaces are gone, but the inner one
        // stays.
        assertEquals("ヤマダ　タロウ", ((MemberCsvDto) records.get(1)).kanaName);
        assertEquals("00000001", ((MerchantFooterTxtDto) records.get(2)).dataNum);

        File out = tmp.newFile();
        AbstractTxtWriter writer = new AbstractTxtWriter(out.getPath()) {
        };
        for (AbstractDto dto : records) {
            writer.writeLine(dto);
        }
        writer.close();
        // The rewritten text equals the input, so each field is padded back to its layout width.
        assertEquals(content, new String(Files.readAllBytes(out.toPath()), MS932));
    }
}
