/*
 * Checks the item validator one rule at a time, then the string conversion and URL host helpers.
 * The check helper turns a validation exception into its code, with OK meaning none was thrown, so
 * each case is a single assertion.
 */
package jp.drarito.atrs.common.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import jp.drarito.atrs.common.AtrsUrlUtil;
import jp.drarito.atrs.common.text.AtrsStringUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

/** AtrsItemValidator, AtrsStringUtil, AtrsUrlUtil */
public class AtrsItemValidatorTest {

    @BeforeClass
    public static void initContainer() {
        SingletonS2ContainerFactory.init();
    }

    /** Returns the code of validate(value, type, length, line 1, item, notNull, count check, count 2, minLength). */
    private static AtrsValidateResultCode check(String value, AtrsItemType type, int length, boolean notNull,
            boolean countCheck, int minLength) {
        // The line and item name are fixed because only the code is compared; 2 is the expected
        // value when the count check is on.
        try {
            new AtrsItemValidator().validate(value, type, length, 1, "項目", notNull, countCheck, 2, minLength);
            return AtrsValidateResultCode.OK;
        } catch (AtrsValidateException e) {
            return e.getResultCode();
        }
    }

    private static AtrsValidateResultCode check(String value, AtrsItemType type) {
        // Defaults: a 20-byte limit, not required, no count check and no minimum length.
        return check(value, type, 20, false, false, 0);
    }

    @Test
    public void eachRuleGivesItsCode() {
        // An empty value passes when it is not required, but gives NOT_NULL when it is.
        assertSame(AtrsValidateResultCode.OK, check("", AtrsItemType.NUMBERS_ONLY));
        assertSame(AtrsValidateResultCode.NOT_NULL, check("", AtrsItemType.NUMBERS_ONLY, 20, true, false, 0));
        // lengths are bytes of MS932, and double-byte types count 2 bytes a character
        assertSame(AtrsValidateResultCode.LENGTH_OVER, check("ｱｲｳ", AtrsItemType.ALPHA_NUMERIC_KANA, 2, false, false, 0));
        // ヤマダ is 6 bytes in MS932; a limit of 3 passes and a limit of 2 fails, so for this type
        // the limit allows 3 × 2 bytes.
        assertSame(AtrsValidateResultCode.OK, check("ヤマダ", AtrsItemType.DOUBLE_BYTE_KANA, 3, false, false, 0));
        assertSame(AtrsValidateResultCode.LENGTH_OVER, check("ヤマダ", AtrsItemType.DOUBLE_BYTE_KANA, 2, false, false, 0));
        // 2 bytes fall under the minimum of 3.
        assertSame(AtrsValidateResultCode.LENGTH_SHORT, check("12", AtrsItemType.NUMBERS_ONLY, 5, false, false, 3));
        assertSame(AtrsValidateResultCode.OK, check("0123", AtrsItemType.NUMBERS_ONLY));
        assertSame(AtrsValidateResultCode.NOT_NUMERIC, check("12a", AtrsItemType.NUMBERS_ONLY));
        assertSame(AtrsValidateResultCode.NOT_ALPHANUMERIC, check("ab-1", AtrsItemType.ALPHA_NUMERIC));
        assertSame(AtrsValidateResultCode.OK, check("a-1!~", AtrsItemType.ALPHA_NUMERIC_SYMBOLS));
        assertSame(AtrsValidateResultCode.NOT_ALPHANUMERICSYMBOL, check("a 1", AtrsItemType.ALPHA_NUMERIC_SYMBOLS));
        assertSame(AtrsValidateResultCode.OK, check("ﾔﾏﾀﾞ ﾀﾛｳ", AtrsItemType.ALPHA_NUMERIC_KANA));
        assertSame(AtrsValidateResultCode.NOT_ALPHANUMERICKANA, check("やまだ", AtrsItemType.ALPHA_NUMERIC_KANA));
        assertSame(AtrsValidateResultCode.NOT_ALPHANUMERICKANASENSITIVE, check("ｷｬﾛﾙ", AtrsItemType.ALPHA_NUMERIC_KANA_SENSITIVE));
        assertSame(AtrsValidateResultCode.NOT_DOUBLEBYTEKANA, check("やまだ", AtrsItemType.DOUBLE_BYTE_KANA));
        assertSame(AtrsValidateResultCode.OK, check("ＡＢ１２（カ）", AtrsItemType.DOUBLE_BYTE_ALPHA_NUMERIC_KANA));
        assertSame(AtrsValidateResultCode.NOT_DOUBLEBYTEALPHANUMERICKANA, check("山田", AtrsItemType.DOUBLE_BYTE_ALPHA_NUMERIC_KANA));
        assertSame(AtrsValidateResultCode.OK, check("山田　花子", AtrsItemType.DOUBLE_BYTE_CHAR));
        assertSame(AtrsValidateResultCode.NOT_DOUBLEBYTE, check("山田ｶ", AtrsItemType.DOUBLE_BYTE_CHAR));
        assertSame(AtrsValidateResultCode.OK, check("20261231235959", AtrsItemType.YYYYMMDDHHMISS));
        assertSame(AtrsValidateResultCode.INVALID_DATETIME, check("20261301000000", AtrsItemType.YYYYMMDDHHMISS));
        assertSame(AtrsValidateResultCode.OK, check("-12", AtrsItemType.NUMBERS_AND_MINUS));
        // A minus sign alone has no digit and gives NOT_NUMERIC.
        assertSame(AtrsValidateResultCode.NOT_NUMERIC, check("-", AtrsItemType.NUMBERS_AND_MINUS));
        // A FILEITEM value passed to validate gives EXCEPTION.
        assertSame(AtrsValidateResultCode.EXCEPTION, check("x", AtrsItemType.FILEITEM));
        assertSame(AtrsValidateResultCode.OK, check("2", AtrsItemType.NUMBERS_ONLY, 8, true, true, 0));
        // With the count check on, the value must equal the expected count of 2: 2 passes and 3
        // gives NOT_EQUALS_DATACOUNT.
        assertSame(AtrsValidateResultCode.NOT_EQUALS_DATACOUNT, check("3", AtrsItemType.NUMBERS_ONLY, 8, true, true, 0));
        try {
            // A null file is reported as FILE_NOT_UPLOAD.
            new AtrsItemValidator().validateFileItem(null, "ファイル");
            fail();
        } catch (AtrsValidateException e) {
            assertSame(AtrsValidateResultCode.FILE_NOT_UPLOAD, e.getResultCode());
        }
    }

    @Test
    public void stringConversions() throws Exception {
        // Full-width katakana, spaces, letters, digits and the minus sign become half-width, and ガ
        // becomes the two characters ｶﾞ.
        assertEquals("ｶﾞｯｺｳ ABC123-", AtrsStringUtil.convertWideAlphaNumericKanaToHalf("ガッコウ　ＡＢＣ１２３－"));
        // The limit counts half-width output characters: ｶ, ﾞ and ｯ make 3, so ｺｳ is cut off.
        assertEquals("ｶﾞｯ", AtrsStringUtil.convertWideAlphaNumericKanaToHalf("ガッコウ", 3));
        assertEquals("ｷﾔﾂﾁ", AtrsStringUtil.convertHalfSmallKanaToHalfLargeKana("ｷｬｯﾁ"));
        // あいう is 6 bytes, and a 5-byte cut leaves あい (4 bytes) rather than split う.
        assertEquals("あい", AtrsStringUtil.getCutStringByBytes("あいう", 5));
        assertEquals("1,234,567", AtrsStringUtil.convertToAmountFormat(1234567));
        // Numbers are zero-padded on the left, so 42 padded to 5 becomes 00042.
        assertEquals("00042", AtrsStringUtil.atrsPadding("42", AtrsItemType.NUMBERS_ONLY, 5));
        // Other types are padded with spaces on the right.
        assertEquals("ab   ", AtrsStringUtil.atrsPadding("ab", AtrsItemType.ALPHA_NUMERIC, 5));
        // For DOUBLE_BYTE_CHAR a length of 3 means 6 bytes: 山 (2) + a (1) + a half-width space (1)
        // + a full-width space (2).
        assertEquals("山a 　", AtrsStringUtil.atrsPadding("山a", AtrsItemType.DOUBLE_BYTE_CHAR, 3));
        assertEquals("ab", AtrsStringUtil.atrsTrimPadding("ab   ", AtrsItemType.ALPHA_NUMERIC));
        // An index past the end gives null instead of an exception.
        assertNull(AtrsStringUtil.getAt(new String[] { "a" }, 1));
    }

    @Test
    public void replaceDomainNameKeepsSchemeAndPath() {
        // The port goes along with the old host, while the path and query stay.
        assertEquals("https://new.example/atp/api/?a=1", AtrsUrlUtil.replaceDomainName("https://old.example:8443/atp/api/?a=1", "new.example"));
        // An ftp URL comes back unchanged.
        assertEquals("ftp://old.example/", AtrsUrlUtil.replaceDomainName("ftp://old.example/", "new.example"));
        // An empty new host leaves the URL unchanged.
        assertEquals("http://old.example/", AtrsUrlUtil.replaceDomainName("http://old.example/", ""));
    }
}
