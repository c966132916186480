package jp.drarito.atrs.common.file.txt.dto;

import jp.drarito.atrs.common.file.dto.AbstractDto;

/**
 * Headerレコードに該当するDTOクラス。
 *
 */
public class MerchantHeaderTxtDto extends AbstractDto {

    /** データ種別 */
    public String dataKind = "1";

    /** 委託者コード */
    public String entrusterCode;

    /** 加盟店コード */
    public String merchantCode;
}
