package jp.drarito.atrs.common.file.dto;

import jp.drarito.atrs.common.text.AtrsStringDefinition;

/**
 * <p>
 * データ項目プロパティ定義。
 * </p>
 */
public class AtrsDtoPropertyDef extends AtrsStringDefinition {

    /** プロパティ名（DTO内の変数名） */
    public String propertyName;

    /** 項目名（エラーメッセージに表示） */
    public String itemName;

    /** NULL値チェックを行う場合はtrue。デフォルトはtrue。 */
    public boolean notNull = true;

    /** データ件数チェックを行う場合はtrue。デフォルトはfalse。 */
    public boolean dataCountCheck = false;

    /** 最小文字数。デフォルトは0。 */
    public int minLength = 0;
}
