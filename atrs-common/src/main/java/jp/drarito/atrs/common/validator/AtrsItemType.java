/*
 * Lists the kinds of content a field can be checked against, each with a fixed integer code that
 * getItemType returns; the validator uses the constant itself to pick its length and character
 * rule.
 */
package jp.drarito.atrs.common.validator;

public enum AtrsItemType {
    NUMBERS_ONLY(0),
    ALPHA_NUMERIC(1),
    ALPHA_NUMERIC_SYMBOLS(2),
    ALPHA_NUMERIC_KANA(3),
    ALPHA_NUMERIC_KANA_SENSITIVE(4),
    DOUBLE_BYTE_KANA(5),
    DOUBLE_BYTE_ALPHA_NUMERIC_KANA(6),
    DOUBLE_BYTE_CHAR(7),
    FILEITEM(8),
    YYYYMMDDHHMISS(9),
    NUMBERS_AND_MINUS(10);
    
    
    private int itemType;
    private AtrsItemType(int itemType) {
        this.itemType = itemType;
    }
    
    public int getItemType()
    {
        return itemType;
    }
}
