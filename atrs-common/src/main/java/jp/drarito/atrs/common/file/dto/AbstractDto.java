package jp.drarito.atrs.common.file.dto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.drarito.atrs.common.AtrsException;
import jp.drarito.atrs.common.AtrsResultCode;
import jp.drarito.atrs.common.AtrsSettingUtil;
import jp.drarito.atrs.common.text.AtrsStringUtil;
import jp.drarito.atrs.common.validator.AtrsItemType;
import jp.drarito.atrs.common.validator.AtrsItemValidator;
import jp.drarito.atrs.common.validator.AtrsValidateException;

/**
 * Base class for record DTOs. The field layout is loaded from settings keyed by the class's simple
 * name. Values move in and out of public String fields by reflection.
 */
public abstract class AbstractDto {

    /** 入力値チェックを行うバリデータ  */
    protected final AtrsItemValidator validator = new AtrsItemValidator();

    /** プロパティ定義のリスト */
    protected final List propertyDefList;

    /**
     * <p>コンストラクタ</p>
     * プロパティ定義のリストを取得
     */
    public AbstractDto() {

        // Uses the runtime subclass's simple name, so renaming a subclass changes which definition
        // is loaded.
        propertyDefList = AtrsSettingUtil.getDtoPropertyDefSetting(getClass().getSimpleName());
    }

    /**
     * <p>
     * 1行分の文字列の配列を読み込み、 DTOクラスに値を設定する。
     * </p>
     *
     * @param line           1行分の文字列の配列。
     * @param doValidate     入力値チェックを行う場合はtrue。
     * @param lineNo         行番号。
     * @throws AtrsException データ読込処理に問題があった場合。
     * @throws AtrsValidateException 入力値の桁数、フォーマットに問題があった場合。
     */
    public void readLine(String[] line, boolean doValidate, int lineNo) throws AtrsValidateException, AtrsException {

        readLine(line, doValidate, lineNo, 0);
    }

    /**
     * <p>
     * 1行分の文字列の配列を読み込み、 DTOクラスに値を設定する。
     * </p>
     *
     * @param line           1行分の文字列の配列。
     * @param doValidate     入力値チェックを行う場合はtrue。
     * @param lineNo         行番号。
     * @param dataCount      行数（ヘッダ行0、はじめの明細行1、以後インクリメント）。
     * @throws AtrsValidateException 入力値の桁数、フォーマットに問題があった場合。
     * @throws AtrsException データ読込処理に問題があった場合。
     */
    public void readLine(String[] line, boolean doValidate, int lineNo, int dataCount)
            throws AtrsValidateException, AtrsException {

        Class clazz = getClass();
        // The column index follows the order of the property definitions, not the order in which
        // fields are declared.
        int index = 0;
        try {

            for (Iterator i = propertyDefList.iterator(); i.hasNext(); ) {

                // データ項目プロパティ定義を取得。
                AtrsDtoPropertyDef prop = (AtrsDtoPropertyDef) i.next();

                // データ項目の値を取得。
                String value = getAt(line, index++, prop.itemName,
                        prop.itemType, prop.length, doValidate, lineNo,
                        prop.notNull, prop.dataCountCheck, dataCount, prop.minLength);

                // リフレクションでコンポーネントに値をセット。
                Field field = clazz.getField(prop.propertyName);
                // getField finds only public fields. A missing or non-String field becomes
                // COMMON_ERROR. Fields already set before a failing column keep their values.
                field.set(this, value);
            }

        } catch (AtrsValidateException e) {

            // Rethrown as is, so the error keeps its line number and item name instead of being
            // wrapped as COMMON_ERROR below.
            throw e;

        } catch (Exception e) {

            throw new AtrsException(AtrsResultCode.COMMON_ERROR, e);
        }
    }

    /**
     * <p>
     * DTOクラスの値をString配列に設定して返す。
     * </p>
     * 
     * @return String配列
     * @throws AtrsException
     */
    public String[] writeLine() throws AtrsException {

        Class clazz = this.getClass();

        List<String> l = new ArrayList<String>();

        try {

            for (Iterator i = propertyDefList.iterator(); i.hasNext(); ) {

                // データ項目プロパティ定義を取得。
                AtrsDtoPropertyDef prop = (AtrsDtoPropertyDef) i.next();

                // リフレクションでプロパティ名からプロパティの値を取得。
                Field field = clazz.getField(prop.propertyName);
                // A non-String field fails the cast and is reported as COMMON_ERROR. A null field
                // is passed on as a null entry.
                String value = (String) field.get(this);

                l.add(value);
            }

        } catch (Exception e) {

            throw new AtrsException(AtrsResultCode.COMMON_ERROR, e);
        }

        // Values come out in definition order, the same order readLine() reads them in.
        return l.toArray(new String[l.size()]);
    }

    /**
     * <p>
     * データのセット。
     * </p>
     * 
     * @param line        文字列を保持する配列。
     * @param index       配列から取得するデータの番号。
     * @param item        項目名。
     * @param itemType    項目種別。
     * @param length      値の長さ。
     * @param doValidate  入力値チェックを行う場合はtrue
     * @param lineNo      行番号。
     * @param notNull     null値チェックを行う場合はtrue
     * @return 項目に設定された値。
     * @throws AtrsValidateException 入力値の桁数、フォーマットに問題があった場合。
     */
    protected String getAt(final String[] line, int index, String item,
                           final AtrsItemType itemType, int length, boolean doValidate, int lineNo, boolean notNull,
                           boolean dataCountCheck, int dataCount, int minLength) throws AtrsValidateException {

        // データを取得。
        String value = AtrsStringUtil.getAt(line, index);

        // データをチェック。
        if (doValidate) {
            // When doValidate is false, the value is returned without any check.
            validator.validate(value, itemType, length, lineNo, item, notNull, dataCountCheck, dataCount, minLength);
        }
        return value;
    }

    public List getPropertyDefList() {

        return this.propertyDefList;
    }
}
