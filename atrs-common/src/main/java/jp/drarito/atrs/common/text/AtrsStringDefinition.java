/*
 * Holds the layout of one fixed-length field, its length and item type, which AtrsStringUtil reads
 * to cut, trim and pad record fields.
 */
package jp.drarito.atrs.common.text;

import jp.drarito.atrs.common.validator.AtrsItemType;

/**
 * ファイル関連で使用される文字列を定義するクラス。
 *
 */
public class AtrsStringDefinition {

    public AtrsStringDefinition() {}

    public AtrsStringDefinition(int length, AtrsItemType itemType) {
        this.length = length;
        this.itemType = itemType;
    }

    /** 文字列の長さ。 */
    public int length;
    /** 文字列の項目の型。 */
    public AtrsItemType itemType;
}
