/*
 * Converts between fixed-length record lines and arrays of field strings, and offers formatting
 * and kana-width helpers. A layout is a list of AtrsStringDefinition entries, either passed in
 * directly or loaded from a named setting. Reading turns a line into bytes in the configured file
 * encoding, cuts each field in layout order and strips its padding with atrsTrimPadding. Writing
 * pads each field with atrsPadding and joins the fields in the same order. The encoding name and
 * the amount formatter are static, so every caller shares them.
 */
package jp.drarito.atrs.common.text;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.util.List;

import jp.drarito.atrs.common.AtrsCommonSettingConstants;
import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.validator.AtrsItemType;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 文字列関連のユーティリティクラス。
 *
 */
public class AtrsStringUtil implements AtrsCommonSettingConstants {

    /** ファイルの文字列エンコーディング。 */
    static String encode = AtrsSettingUtil.getSetting(Common設定, ファイル文字コード);

    /** 金額を3桁区切りでフォーマットするクラス。 */
    static DecimalFormat amountFormat = new DecimalFormat("#,###");

    /** 小さいカナと大きいカナの変換用配列 */
    static String[][] halfKanaSmallLargeConvertTable = {
        //-- 半角小カナと半角大カナの対応表 --
        {"ｧ", "ｱ"}, {"ｨ", "ｲ"}, {"ｩ", "ｳ"}, {"ｪ", "ｴ"}, {"ｫ", "ｵ"}, {"ｯ", "ﾂ"}, {"ｬ", "ﾔ"},
        {"ｭ", "ﾕ"}, {"ｮ", "ﾖ"}};

    /** 全角英数字記号カナと半角英数字記号カナの変換用配列 TODO テーブルにまとめたほうがいいかも */
    final static String[][] wideHalfAlphaNumericKanaConvertTable = {
                // 全角 / 半角カナ変換表
                {"ァ", "ｧ"}, {"ア", "ｱ"}, {"ィ", "ｨ"}, {"イ", "ｲ"}, {"ゥ", "ｩ"}, {"ウ", "ｳ"}, {"ェ", "ｪ"},
                {"エ", "ｴ"}, {"ォ", "ｫ"}, {"オ", "ｵ"}, {"カ", "ｶ"}, {"ガ", "ｶﾞ"}, {"キ", "ｷ"}, {"ギ", "ｷﾞ"},
                {"ク", "ｸ"}, {"グ", "ｸﾞ"}, {"ケ", "ｹ"}, {"ゲ", "ｹﾞ"}, {"コ", "ｺ"}, {"ゴ", "ｺﾞ"}, {"サ", "ｻ"},
                {"ザ", "ｻﾞ"}, {"シ", "ｼ"}, {"ジ", "ｼﾞ"}, {"ス", "ｽ"}, {"ズ", "ｽﾞ"}, {"セ", "ｾ"}, {"ゼ", "ｾﾞ"},
                {"ソ", "ｿ"}, {"ゾ", "ｿﾞ"}, {"タ", "ﾀ"}, {"ダ", "ﾀﾞ"}, {"チ", "ﾁ"}, {"ヂ", "ﾁﾞ"}, {"ッ", "ｯ"},
                {"ツ", "ﾂ"}, {"ヅ", "ﾂﾞ"}, {"テ", "ﾃ"}, {"デ", "ﾃﾞ"}, {"ト", "ﾄ"}, {"ド", "ﾄﾞ"}, {"ナ", "ﾅ"},
                {"ニ", "ﾆ"}, {"ヌ", "ﾇ"}, {"ネ", "ﾈ"}, {"ノ", "ﾉ"}, {"ハ", "ﾊ"}, {"バ", "ﾊﾞ"}, {"パ", "ﾊﾟ"},
                {"ヒ", "ﾋ"}, {"ビ", "ﾋﾞ"}, {"ピ", "ﾋﾟ"}, {"フ", "ﾌ"}, {"ブ", "ﾌﾞ"}, {"プ", "ﾌﾟ"}, {"ヘ", "ﾍ"},
                {"ベ", "ﾍﾞ"}, {"ペ", "ﾍﾟ"}, {"ホ", "ﾎ"}, {"ボ", "ﾎﾞ"}, {"ポ", "ﾎﾟ"}, {"マ", "ﾏ"}, {"ミ", "ﾐ"},
                {"ム", "ﾑ"}, {"メ", "ﾒ"}, {"モ", "ﾓ"}, {"ャ", "ｬ"}, {"ヤ", "ﾔ"}, {"ュ", "ｭ"}, {"ユ", "ﾕ"}, {"ョ", "ｮ"},
                {"ヨ", "ﾖ"}, {"ラ", "ﾗ"}, {"リ", "ﾘ"}, {"ル", "ﾙ"}, {"レ", "ﾚ"}, {"ロ", "ﾛ"}, {"ワ", "ﾜ"}, {"ヮ", "ﾜ"},
                {"ヰ", "ｲ"}, {"ヱ", "ｴ"}, {"ヲ", "ｦ"}, {"ン", "ﾝ"}, {"ヴ", "ｳﾞ"}, {"ヵ", "ｶ"}, {"ヶ", "ｹ"},
                {"ー", "ｰ"},
                // 特殊記号
                {"－", "-"}, {"￥", "\\"}, {"，", ","}, {"．", "."}, {"（", "("}, {"）", ")"}, {"／", "/"},
                {"＊", "*"}, {"「", "｢"}, {"」", "｣"}, {"＄", "$"}, {"＋", "+"}, {"＆", "&"}, {"　", " "}
    };

    /**
     * ファイルの行文字列を配列に格納する。
     *
     * @param settingName 文字列の定義情報が記載されたプロパティ。「common.properties」の項目をセットすること。
     * @param readString 読み込んだ行文字列
     * @return 行文字列から切り出された文字列の配列
     * @throws AtrsException ファイル項目定義設定エラー
     */
    public static String[] convertStringToArray(String settingName, String readString) throws AtrsException {

        // プロパティファイルから文字列の定義情報を取得する。
        List<AtrsStringDefinition> defList = AtrsSettingUtil.getStringDefinitionSetting(settingName);

        // 文字列を取得する。
        return convertStringToArray(defList, readString);
    }

    /**
     * ファイルの行文字列を配列に格納する。
     *
     * @param defList 行文字列の定義情報
     * @param readString 読み込んだ行文字列
     * @return 行文字列から切り出された文字列の配列
     */
    public static String[] convertStringToArray(List<AtrsStringDefinition> defList, String readString)
    throws AtrsException {

        String[] result = null;

        try {
            int sum = 0;
            // Fields are cut by byte offsets in the configured encoding, not by character index,
            // so a layout length counts bytes for single-byte types.
            byte[] bytes = readString.getBytes(encode);
            result = new String[defList.size()];
            for (int i = 0; i < defList.size(); i++) {
                AtrsStringDefinition def = defList.get(i);
                int length = def.length;
                AtrsItemType itemType = def.itemType;

                // Double-byte types give their length in characters of two bytes each. For
                // example, layout (3, ALPHA_NUMERIC), (2, DOUBLE_BYTE_KANA) takes bytes 0 to 3 for
                // the first field and bytes 3 to 7 for the second.
                if (itemType == AtrsItemType.DOUBLE_BYTE_KANA
                        || itemType == AtrsItemType.DOUBLE_BYTE_ALPHA_NUMERIC_KANA
                        || itemType == AtrsItemType.DOUBLE_BYTE_CHAR) {
                    // 全角の場合は2倍の長さ。
                    length = length * 2;
                }
                // ArrayUtils.subarray clamps its bounds to the array, so a line shorter than the
                // layout yields shortened or empty trailing fields instead of an error.
                result[i] = new String(ArrayUtils.subarray(bytes, sum, sum + length), encode);
                // パディングされた文字列を空文字列にするため、TRIMする。
                result[i] = atrsTrimPadding(result[i], itemType);

                // Each field starts where the previous one ended, so the layout order must match
                // the order of fields in the line.
                sum += length;
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new AtrsException(AtrsResultCode.COMMON_FIXEDLENGTHSTRING_LENGTH_ERROR);
        } catch (UnsupportedEncodingException e) {
            // An encoding name the JVM does not know is reported as the common bad-encoding result
            // code.
            throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR);
        }

        // Holds one entry per definition, in layout order, each with its trailing padding removed.
        return result;
    }

    /**
     * 配列の文字列をファイル項目長に合わせて文字を連結する。
     *
     * @param settingName 文字列の定義情報が記載されたプロパティ。「common.properties」の項目をセットすること。
     * @param stringArray 書き込む行文字列の配列
     * @return ファイル項目長に合わせた文字列。
     * @throws AtrsException ファイル項目定義設定エラー
     */
    public static String convertArrayToString(String settingName, String[] stringArray)
    throws AtrsException {

        // 文字列の定義情報を取得する。
        List<AtrsStringDefinition> defList = AtrsSettingUtil.getStringDefinitionSetting(settingName);

        return convertArrayToString(defList, stringArray);
    }

    /**
     * 配列の文字列をファイル項目長に合わせて文字を連結する。
     *
     * @param defList 行文字列の定義情報。
     * @param stringArray 書き込む行文字列の配列
     * @return ファイル項目長に合わせた文字列。
     * @throws AtrsException 共通-固定長文字列作成エラー
     */
    public static String convertArrayToString(List<AtrsStringDefinition> defList, String[] stringArray)
    throws AtrsException {

        // パラメータチェック
        if (defList.size() != stringArray.length) {
            // The layout and the values are matched by index, so a count mismatch is rejected
            // before any field is padded.
            throw new AtrsException(AtrsResultCode.COMMON_FIXEDLENGTHSTRING_CREATE_ERROR);
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < stringArray.length; i++) {
            AtrsStringDefinition def = defList.get(i);
            // Padding only lengthens a value and never shortens it, so an overlong value makes the
            // line longer. The exception is the double-byte kana types, whose length check raises
            // an error.
            result.append(atrsPadding(stringArray[i], def.itemType, def.length));
        }

        return result.toString();
    }

    /**
     * 文字列の後ろのパディング文字を取り除く。
     *
     * @param str 文字列
     * @param itemType 文字の型
     * @return パディングを取り除いた文字列
     */
    public static String atrsTrimPadding(String str, AtrsItemType itemType) {

        String newStr = str;
        // Switching on a null itemType throws NullPointerException.
        switch (itemType) {
            case ALPHA_NUMERIC:
            case ALPHA_NUMERIC_SYMBOLS:
                // パディングは半角スペース。
                newStr = str.replaceFirst(" *$", "");
                break;
            case ALPHA_NUMERIC_KANA:
                // パディングは半角スペース。
                newStr = str.replaceFirst(" *$", "");
                break;
            case ALPHA_NUMERIC_KANA_SENSITIVE:
                // パディングは半角スペース。
                newStr = str.replaceFirst(" *$", "");
                break;
            case DOUBLE_BYTE_KANA:
                // パディングは全角スペース。
                newStr = str.replaceFirst("　*$", "");
                break;
            case DOUBLE_BYTE_ALPHA_NUMERIC_KANA:
                // パディングは全角スペース。
                newStr = str.replaceFirst("　*$", "");
                break;
            case DOUBLE_BYTE_CHAR:
                // 項目長の不一致が存在する可能性があるが、異なる文字同士（全角英数字とひらがな等）はパティングで混在しないため、
                // パティングされた文字列を汎用クラスで除去できるようにする。
                newStr = str.replaceFirst("　*$", "");
                break;
            // Numeric fields keep their leading zeros, because atrsPadding fills them with zeros
            // rather than spaces.
            case NUMBERS_ONLY:
                // パディングなし。
                break;
            // Any other type is returned exactly as read.
            default:
                break;
        }

        return newStr;
    }

    /**
     * ファイルに書き込む文字列に項目長に合わせ、文字を連結する。
     *
     * @param str 書き込む文字列
     * @param itemType 文字列のフォーマット
     * @param length 文字列の項目長
     * @return 項目長を合わせた文字列
     */
    public static String atrsPadding(String str, AtrsItemType itemType, int length)
    throws AtrsException {

        // null文字列の場合は空文字にする。
        str = (str == null) ? "" : str;

        String newStr = str;
        switch (itemType) {
            case NUMBERS_ONLY:
                // Zero-fills on the left up to a count of characters. For example, "42" with
                // length 5 becomes "00042", and a value already longer than length is returned
                // uncut.
                newStr = StringUtils.leftPad(newStr, length, "0");
                break;

            case ALPHA_NUMERIC:
            case ALPHA_NUMERIC_SYMBOLS:
                // Half-width types are left-aligned and filled with half-width spaces up to length
                // characters.
                newStr = StringUtils.rightPad(newStr, length, " ");
                break;
            case ALPHA_NUMERIC_KANA:
            case ALPHA_NUMERIC_KANA_SENSITIVE:
                newStr = StringUtils.rightPad(newStr, length, " ");
                break;
            case DOUBLE_BYTE_KANA:
            case DOUBLE_BYTE_ALPHA_NUMERIC_KANA:
                // Pads with full-width spaces to length characters. The byte check below then
                // rejects the value unless it is exactly length*2 bytes, which fails for
                // half-width characters and for input that is too long.
                newStr = StringUtils.rightPad(newStr, length, "　");
                try {
                    // 必ず固定長になっているかチェックする。
                    if (newStr.getBytes(encode).length != length * 2) {
                        throw new AtrsException(AtrsResultCode.COMMON_FIXEDLENGTHSTRING_CREATE_ERROR); 
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR, e);
                }
                break;
            case DOUBLE_BYTE_CHAR:
                try {
                    // 全角の文字列は必ずバイト数が偶数になる。
                    // もし奇数になる場合は、半角のスペースをつける。
                    if (newStr.getBytes(encode).length % 2 != 0) {
                        newStr = newStr + " ";
                    }
                    int strByteLength = newStr.getBytes(encode).length;
                    // ファイル項目の指定の長さに埋める。
                    // 例 ： 指定が6Byteで 1文字の場合は、*　の2文字を付加する。
                    length = newStr.length() + (length * 2 - strByteLength) / 2;
                } catch (UnsupportedEncodingException e) {
                    throw new AtrsException(AtrsResultCode.COMMON_BADENCODE_ERROR, e);
                }

                // If the value already exceeds the byte length, the target is no greater than its
                // size, so rightPad returns it unchanged.
                newStr = StringUtils.rightPad(newStr, length, "　");
                break;
            default:
                break;
        }

        return newStr;
    }

    /**
     * 配列から該当する項目を取得する。
     * 存在しない要素に対してはnullを返す。
     *
     * @param array 対象の文字列の配列
     * @param index 指定のインデックス
     * @return 指定の要素。存在しない場合はnull
     */
    public static String getAt(String[] array, int index) {

        String ret = null;
        // Returns null for a null array, a negative index or an index past the end, so callers can
        // read optional trailing fields without a bounds check.
        if (array != null && 0 <= index && index < array.length) {
            ret = array[index];
        }

        return ret;
    }

    /**
     * 指定のバイト以下で切り取った文字列を返す。
     *
     * @param value 切取元文字列
     * @param limit バイト数
     */
    public static String getCutStringByBytes(String value, int limit) {

        CharBuffer charBuffer = CharBuffer.wrap(value.toCharArray());
        Charset charset = Charset.forName(encode);
        CharsetEncoder charsetEncoder = charset.newEncoder();

        // If even the worst case of maxBytesPerChar bytes per character fits in limit, no cut is
        // needed and the original string is returned.
        if (limit >= (charsetEncoder.maxBytesPerChar() * charBuffer.limit())) {
            return value;
        }

        ByteBuffer out = ByteBuffer.allocate(limit);
        // The encoder writes whole characters until the limit-sized buffer is full, then stops.
        // This leaves charBuffer's position just after the last character that fit, so a multibyte
        // character is never split.
        charsetEncoder.encode(charBuffer, out, true);

        // flip sets the limit to that position and rewinds to zero, so toString gives exactly the
        // prefix of characters that was encoded.
        return charBuffer.flip().toString();
    }

    /**
     * 3桁ごとに「,」を入れる。
     *
     * @param value 変換対象オブジェクト
     * @return 3桁区切りにした文字列
     */
    public static synchronized String convertToAmountFormat(Object value) {

        // value.toString() must parse as a long, otherwise NumberFormatException. 1234567 becomes
        // "1,234,567". DecimalFormat is not thread-safe, so callers take turns on the shared one.
        return amountFormat.format(Long.parseLong(value.toString()));
    }

    /**
     * 半角小カナ→半角大カナ
     * @param value 変換元文字列
     * @return 変換済文字列
     */
    public static String convertHalfSmallKanaToHalfLargeKana(String value) {

        // Each row replaces every occurrence of its small kana, so "ｯ" becomes "ﾂ" and "ｬ" becomes
        // "ﾔ" while other characters pass through.
        for (String[] convertRow : halfKanaSmallLargeConvertTable) {
            value = value.replace(convertRow[0], convertRow[1]);
        }
        
        return value;
    }

    /**
     * 半角カナ系(全角英数字記号カナ→半角英数字記号カナ)
     * 1.全角英数字記号カナを半角英数記号カナに変換
     * 2.全角英数字を"Ａ"→"A","ｚ"→"z"のように半角英数字に変換
     * @return 変換済文字列
     */
    public static String convertWideAlphaNumericKanaToHalf(String value) {
        
        // Rows are applied in table order. Voiced katakana map to a base letter plus a separate
        // voicing mark, so "ガ" becomes the two characters "ｶﾞ" and the string can get longer.
        for (String[] convertRow : wideHalfAlphaNumericKanaConvertTable) {
            value = value.replace(convertRow[0], convertRow[1]);
        }

        // 英数字の全角半角変換
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<value.length(); i++) {
            char c = value.charAt(i);
            // Only full-width digits and Latin letters are shifted. Other full-width symbols not
            // in the table stay as they are.
            if (  ('０' <= c && c <= '９') || ('Ａ' <= c && c <= 'Ｚ') || ('ａ' <= c && c <= 'ｚ') ) {
                // The full-width forms sit at a fixed distance of 0xFEE0 above ASCII, so '１'
                // (U+FF11) becomes '1' (U+0031). For example, "ガＡ１" ends as "ｶﾞA1".
                c -= 0xFEE0;
            }
            sb.append(c);
        }
        value = sb.toString();

        return value;
    }
    
    /**
     * 半角カナ系に変換したのち、指定文字数で切り取る。
     */
    public static String convertWideAlphaNumericKanaToHalf(String value, int maxLen) {

        // The cut counts characters after conversion, so a voicing mark can be split from its
        // letter: "ガ" with maxLen 1 gives "ｶ". StringUtils.substring clamps, so a short result is
        // returned whole.
        return StringUtils.substring(convertWideAlphaNumericKanaToHalf(value), 0, maxLen);
    }

}
