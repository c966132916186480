package jp.drarito.atrs.common.file.txt.dto;

import jp.drarito.atrs.common.file.dto.AbstractDto;

/**
 * Trailerレコードに該当するDTOクラス。
 *
 */
public class MerchantFooterTxtDto extends AbstractDto {

    /** データ種別 */
    public String dataKind = "3";

    /** データレコード件数 */
    public String dataNum;

}
