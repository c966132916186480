/*
 * Lists the kinds of file exchanged between parties, and gives each constant a fixed label string.
 * The file utilities use that label, not the constant name, as the settings key under the file
 * placement directory section. The label therefore decides which directory a kind is read from or
 * written to.
 */
package jp.drarito.atrs.common.file;

/**
 * ファイル種別列挙型.
 *
 */
public enum AtrsFileKind {
    /** 口座振替依頼書送付依頼（MCT→VT）. */
    口座振替依頼書送付依頼MCTVT("口座振替依頼書送付依頼（MCT→VT）"),
    /** 口座振替依頼書送付依頼（VT→YS）. */
    口座振替依頼書送付依頼VTYS("口座振替依頼書送付依頼（VT→YS）"),
    /** 口座振替依頼書送付作業報告（YS→VT）. */
    口座振替依頼書送付作業報告YSVT("口座振替依頼書送付作業報告（YS→VT）"),
    /** 口座振替依頼書送付作業報告（VT→MCT）. */
    口座振替依頼書送付作業報告VTMCT("口座振替依頼書送付作業報告（VT→MCT）"),
    /** 会員コード一覧（VT→MCT）. */
    会員コード一覧VTMCT("会員コード一覧（VT→MCT）"),
    /** ID紐付け依頼書（MCT→VT）. */
    ID紐付け依頼書MCTVT("ID紐付け依頼書（MCT→VT）"),
    /** 口座振替依頼エントリーデータ（YS→VT）. */
    口座振替依頼エントリーデータYSVT("口座振替依頼エントリーデータ（YS→VT）"),
    /** 口座振替依頼エントリー結果データ（YS→VT）. */
    口座振替依頼エントリー結果データYSVT("口座振替依頼エントリー結果データ（YS→VT）"),
    /** 不備状発送依頼（VT→YS）. */
    不備状発送依頼VTYS("不備状発送依頼（VT→YS）"),
    /** web口座振替依頼金融機関受付結果データ（AP→VT）. */
    web口座振替依頼金融機関受付結果データAPVT("web口座振替依頼金融機関受付結果データ（AP→VT）"),
    /** 口座振替依頼エントリー結果データ（VT→MCT）. */
    口座振替依頼エントリー結果データVTMCT("口座振替依頼エントリー結果データ（VT→MCT）"),
    /** 月次振替データ（MCT→VT）. */
    月次振替データMCTVT("月次振替データ（MCT→VT）"),
    /** 月次振替請求結果データ（VT⇔AP）. */
    月次振替請求結果データVTAP("月次振替請求・結果データ（VT⇔AP）"),
    /** 月次振替データ処理結果（VT→MCT）. */
    月次振替データ処理結果VTMCT("月次振替データ処理結果（VT→MCT）"),
    /** ワーク. */
    ワーク("ワーク"),
    /** ダミー. */
    ダミー("ダミー");

    /** ファイル種別文字列. */
    private String fileKind;

    /**
     * コンストラクタ.
     * @param kind ファイル種別文字列
     */
    private AtrsFileKind(String kind) {
        // The label can differ from the constant name: 月次振替請求結果データVTAP holds a text with a "・" and
        // a "⇔" that its name lacks.
        this.fileKind = kind;
    }

    /**
     * ファイル種別文字列取得.
     * @return ファイル種別文字列
     */
    public String getFileKind() {
        // Returned as stored, and used by AtrsFileUtils as the settings key for the kind's
        // directory. Editing a label changes which setting is looked up, so the label and the
        // settings file must stay in step.
        return this.fileKind;
    }
}
