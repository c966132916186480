/*
 * Checks that every AtrsResultCode and AtrsValidateResultCode yields a non-empty message, that
 * validation messages carry the line number and item name, and that codes can be looked up and
 * grouped by their number.
 */
package jp.drarito.atrs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jp.drarito.atrs.common.validator.AtrsValidateException;
import jp.drarito.atrs.common.validator.AtrsValidateResultCode;

import org.junit.Test;

/** result codes and their messages */
public class AtrsMessageTest {

    @Test
    public void everyResultCodeHasAMessage() {
        for (AtrsResultCode code : AtrsResultCode.values()) {
            // The code's name is the failure message, so an empty message points straight at its
            // code.
            assertFalse(code.name(), new AtrsException(code).getMessage().isEmpty());
        }
        assertEquals("正常終了", AtrsMessageUtil.getMessage(AtrsResultCode.SUCCESS));
        assertEquals("ZIP展開エラー", AtrsMessageUtil.getMessage(AtrsResultCode.COMMON_UNZIP_ERROR));
    }

    @Test
    public void everyValidateResultCodeHasAMessageWithItemAndLine() {
        for (AtrsValidateResultCode code : AtrsValidateResultCode.values()) {
            AtrsValidateException e = new AtrsValidateException(code, 12, "加盟店ID");
            assertTrue(e.getMessage(), e.getMessage().contains("12") && e.getMessage().contains("加盟店ID"));
        }
        assertEquals("加盟店ID：必須項目が入力されていません。",
                new AtrsValidateException(AtrsValidateResultCode.NOT_NULL, 0, "加盟店ID").getMessage());
    }

    @Test
    public void findAndCategoryGoByTheNumber() {
        assertSame(AtrsResultCode.CLIENT_REQUEST_ERROR, AtrsResultCode.find(60009));
        // A number no code uses gives null rather than an exception.
        assertNull(AtrsResultCode.find(60099));
        assertTrue(AtrsResultCode.BATCH_ACCOUNT_ARG_CONFLICT_ERROR.isSameCategoryResultCode(AtrsResultCode.BATCH_INTERNET_ADDRESS_ERROR));
        // SUCCESS falls in the same category as the COMMON codes, while a WEBAPI code and a CLIENT
        // code fall in different ones.
        assertTrue(AtrsResultCode.SUCCESS.isSameCategoryResultCode(AtrsResultCode.COMMON_FILECOPY_ERROR));
        assertFalse(AtrsResultCode.WEBAPI_COMMON_ERROR.isSameCategoryResultCode(AtrsResultCode.CLIENT_REQUEST_ERROR));
    }

    @Test
    public void wrappingAnAtrsExceptionKeepsItsCode() {
        AtrsException inner = new AtrsException(AtrsResultCode.COMMON_ZIP_ERROR);
        // Wrapping an AtrsException keeps its code, and any other cause maps to COMMON_ERROR.
        assertSame(AtrsResultCode.COMMON_ZIP_ERROR, new AtrsException(inner).getResultCode());
        assertSame(AtrsResultCode.COMMON_ERROR, new AtrsException(new RuntimeException()).getResultCode());
    }
}
