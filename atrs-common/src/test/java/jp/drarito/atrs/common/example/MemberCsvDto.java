package jp.drarito.atrs.common.example;

import jp.drarito.atrs.common.file.dto.AbstractDto;

/**
 * 呼び出し側のデータレコード。レイアウトは app.dicon の MemberCsvDto。
 */
public class MemberCsvDto extends AbstractDto {

    // レコード区分（半角）
    public String dataKind = "2";

    // ユーザーID（半角英数）
    public String userId;

    // カナ氏名（全角カナ）
    public String kanaName;
}
