package jp.drarito.atrs.common;

/**
 * プロジェクト共通設定を取得する際の設定項目名を定義したインタフェース
 */
public interface AtrsCommonSettingConstants {
    /** Common設定 */
    String Common設定 = "Common設定";
    /** ファイル文字コード */
    String ファイル文字コード = "ファイル文字コード";
    /** 暗号化・復号化 */
    String 暗号化復号化 = "暗号化・復号化";
    /** MAP側公開鍵 */
    String MAP側公開鍵 = "MAP側公開鍵";
    /** MAP側秘密鍵 */
    String MAP側秘密鍵 = "MAP側秘密鍵";
    /** 口振側公開鍵 */
    String 口振側公開鍵 = "口振側公開鍵";
    /** 口振側秘密鍵 */
    String 口振側秘密鍵 = "口振側秘密鍵";
    /** SCP */
    String SCP = "SCP";
    /** ホスト */
    String ホスト = "ホスト";
    /** ユーザID */
    String ユーザID = "ユーザID";
    /** 秘密鍵 */
    String 秘密鍵 = "秘密鍵";
    /** ファイル配置ディレクトリ */
    String ファイル配置ディレクトリ = "ファイル配置ディレクトリ";
}
