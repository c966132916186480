/*
 * Checks one field value at a time against an item type. An empty value either fails with NOT_NULL
 * or passes at once. A non-empty value goes through a byte-length check in the configured file
 * encoding, then a per-type pattern or date round trip, then, optionally, an equality test against
 * an expected count. Each failure becomes an AtrsValidateException carrying the result code, line
 * number and item name, and any other exception is logged at debug level and becomes EXCEPTION.
 * The shorter validate overloads delegate to the full one with the extra checks off, and
 * validateFileItem only tests that an uploaded object is present.
 */
package jp.drarito.atrs.common.validator;

import ch.qos.logback.classic.Level;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsLog;
import jp.drarito.atrs.common.AtrsSettingUtil;

import org.apache.commons.lang.StringUtils;

public class AtrsItemValidator implements AtrsCommonSettingConstants {

    /**
     * Read from the common settings when each instance is created and used as the charset for byte
     * lengths; an unsupported name makes getBytes throw, which validate reports as EXCEPTION.
     */
    String encode = AtrsSettingUtil.getSetting(Common設定,
        ファイル文字コード);

    public AtrsItemValidator() {
    }

    public void validate(String value, AtrsItemType itemType,
        int length, int lineNo, String item) throws AtrsValidateException {
        // With notNull false, a null or empty value returns without any further check.
        this.validate(value, itemType, length, lineNo, item, false);
    }

    public void validate(String value, AtrsItemType itemType,
        int length, int lineNo, String item, boolean notNull)
        throws AtrsValidateException {
        // Count check off and minimum length 0, so only the upper length bound applies.
        this.validate(value, itemType, length, lineNo, item, notNull, false, 0, 0);

    }

    /**
     * Passes line number 0, so the message uses the template without a line number.
     */
    public void validateFileItem(Object value, String item) throws AtrsValidateException {
        AtrsValidateResultCode resultCode;
        try {
            resultCode = validateFileItem(value);
            if (resultCode != AtrsValidateResultCode.OK) {
                throw new AtrsValidateException(resultCode, 0, item);
            }

        } catch (AtrsValidateException e) {
            // Rethrown as is so the generic catch below does not turn a specific result code into
            // EXCEPTION.
            throw e;

        } catch (Exception e) {
            AtrsLog.logDetail(Level.DEBUG, e);
            throw new AtrsValidateException(AtrsValidateResultCode.EXCEPTION, 0, item);
        }

    }

    public void validate(String value, AtrsItemType itemType,
        int length, int lineNo,
        String item, boolean notNull,
        boolean dataCountCheck, int dataCount, int minLength)
        throws AtrsValidateException {

        AtrsValidateResultCode resultCode;
        try {
            // StringUtils.isEmpty is true only for null or ""; a value of spaces is not empty and
            // goes on to the length and type checks.
            if (StringUtils.isEmpty(value)) {
                if (notNull) {
                    // not null check
                    throw new AtrsValidateException(
                        AtrsValidateResultCode.NOT_NULL, lineNo, item);
                } else {
                    // 必須ではない場合は終了
                    return;
                }
            }

            // length check
            resultCode = validateLength(value, itemType, length, minLength);
            // Length is checked before content, so a value that is both too long and of the wrong
            // characters reports LENGTH_OVER.
            if (resultCode != AtrsValidateResultCode.OK) {
                throw new AtrsValidateException(resultCode, lineNo,
                    item);
            }

            // FILEITEM has no case here, so it reaches default and ends up as EXCEPTION through
            // the catch below.
            switch (itemType) {
            case NUMBERS_ONLY:
                resultCode = validateNumeric(value);
                break;
            case ALPHA_NUMERIC:
                resultCode = validateAlphaNumeric(value);
                break;
            case ALPHA_NUMERIC_SYMBOLS:
                resultCode = validateAlphaNumericSymbol(value);
                break;
            case ALPHA_NUMERIC_KANA:
                resultCode = validateAlphaNumericKana(value);
                break;
            case ALPHA_NUMERIC_KANA_SENSITIVE:
                resultCode = validateAlphaNumericKanaSensitive(value);
                break;
            case DOUBLE_BYTE_KANA:
                resultCode = validateDoubleByteKana(value);
                break;
            case DOUBLE_BYTE_ALPHA_NUMERIC_KANA:
                resultCode = validateDoubleByteAlphaNumericKana(value);
                break;
            case DOUBLE_BYTE_CHAR:
                resultCode = validateDoubleByteChar(value);
                break;
            case YYYYMMDDHHMISS:
                resultCode = validateYyyymmddhhmiss(value);
                break;
            case NUMBERS_AND_MINUS:
                resultCode = validateNumericAndMinus(value);
                break;
            default:
                throw new Exception();
            }

            // check item type
            if (resultCode != AtrsValidateResultCode.OK) {
                throw new AtrsValidateException(resultCode, lineNo,
                    item);
            }

            // 件数チェックONの場合
            if (dataCountCheck && Integer.parseInt(value) != dataCount) {
                // Integer.parseInt runs only after the type check; a value it cannot parse or that
                // overflows int throws and becomes EXCEPTION rather than NOT_EQUALS_DATACOUNT,
                // while "012" with dataCount 12 passes.
                throw new AtrsValidateException(
                    AtrsValidateResultCode.NOT_EQUALS_DATACOUNT, lineNo, item);
            }

        } catch (AtrsValidateException e) {
            throw e;

        } catch (Exception e) {
            AtrsLog.logDetail(Level.DEBUG, e);
            throw new AtrsValidateException(AtrsValidateResultCode.EXCEPTION, lineNo, item);
        }

    }

    private AtrsValidateResultCode validateLength(String value,
        AtrsItemType itemType, int length, int minLength) throws UnsupportedEncodingException {
        if (itemType == AtrsItemType.DOUBLE_BYTE_KANA
            || itemType == AtrsItemType.DOUBLE_BYTE_ALPHA_NUMERIC_KANA
            || itemType == AtrsItemType.DOUBLE_BYTE_CHAR) {
            // For the double-byte types the limits are in characters and are doubled into bytes,
            // e.g. length 5 allows 10 bytes, so six characters of two bytes each (12) give
            // LENGTH_OVER.
            length *= 2;
            minLength *= 2;
        }

        int valueLength = value.getBytes(encode).length;

        // Both bounds are inclusive and the upper one is tested first; minLength 0 never fails
        // because the value is non-empty here.
        if (length < valueLength) {
            return AtrsValidateResultCode.LENGTH_OVER;

        } else if (minLength > valueLength) {
            return AtrsValidateResultCode.LENGTH_SHORT;
        }

        return AtrsValidateResultCode.OK;
    }

    private AtrsValidateResultCode validateNumeric(String value) {
        return value.matches("^[0-9]*$") ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_NUMERIC;
    }

    private AtrsValidateResultCode validateAlphaNumeric(String value) {
        return value.matches("^[0-9a-zA-Z]*$") ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_ALPHANUMERIC;
    }

    private AtrsValidateResultCode validateAlphaNumericSymbol(String value) {
        // The range !-~ is printable ASCII from 0x21 to 0x7E, which already holds the digits and
        // letters; a space is rejected.
        return value.matches("^[0-9a-zA-Z!-~]*$") ? AtrsValidateResultCode.OK
            : AtrsValidateResultCode.NOT_ALPHANUMERICSYMBOL;
    }

    private AtrsValidateResultCode validateAlphaNumericKana(String value) {
        // Adds the half-width katakana block ｡ to ﾟ and a plain space to printable ASCII.
        return value.matches("^[0-9a-zA-Z｡-ﾟ!-~ ]*$") ? AtrsValidateResultCode.OK
            : AtrsValidateResultCode.NOT_ALPHANUMERICKANA;
    }

    private AtrsValidateResultCode validateAlphaNumericKanaSensitive(String value) {
        // Same as the kana rule, but the kana range is split at ｦ and ｰ, so the small half-width
        // kana ｧ to ｯ are rejected.
        return value.matches("^[0-9a-zA-Z｡-ｦｰ-ﾟ!-~ ]*$") ? AtrsValidateResultCode.OK
            : AtrsValidateResultCode.NOT_ALPHANUMERICKANASENSITIVE;
    }

    private AtrsValidateResultCode validateDoubleByteKana(String value) {
        // Allows only full-width katakana from ァ to ヶ and the full-width space; ー lies outside
        // that range.
        return value.matches("^[ァ-ヶ　]*$") ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_DOUBLEBYTEKANA;
    }

    private AtrsValidateResultCode validateDoubleByteAlphaNumericKana(String value) {
        // Unlike the kana-only rule, this set lists ー and a few full-width symbols explicitly
        // besides full-width digits, letters and katakana.
        return value.matches("^[０-９ａ-ｚＡ-Ｚァ-ヶ￥，．（）ー－／＊「」＄＋＆　]*$")
            ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_DOUBLEBYTEALPHANUMERICKANA;
    }

    private AtrsValidateResultCode validateDoubleByteChar(String value) {
        // A negated class: anything except CR, LF, ASCII space through tilde and half-width kana
        // passes, including tabs and any other non-ASCII character.
        return value.matches("^[^\r\n -~｡-ﾟ]*$") ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_DOUBLEBYTE;
    }

    private AtrsValidateResultCode validateFileItem(Object value) {
        return value != null ? AtrsValidateResultCode.OK : AtrsValidateResultCode.FILE_NOT_UPLOAD;
    }

    private AtrsValidateResultCode validateYyyymmddhhmiss(String value) {
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Parsing is lenient and may stop before the end of the text, so formatting the result
            // back and comparing it rejects out-of-range fields that roll over (such as day 32)
            // and any trailing characters.
            return value.equals(sdf.format(sdf.parse(value)))
                 ? AtrsValidateResultCode.OK : AtrsValidateResultCode.INVALID_DATETIME;
        }catch( ParseException e){
            return AtrsValidateResultCode.INVALID_DATETIME;
        }
    }

    private AtrsValidateResultCode validateNumericAndMinus(String value) {
        // A leading minus needs at least one digit after it, so "-" alone fails, while the second
        // alternative still matches an empty string.
        return value.matches("^(-?[0-9]+|[0-9]*)$") ? AtrsValidateResultCode.OK : AtrsValidateResultCode.NOT_NUMERIC;
    }
}
