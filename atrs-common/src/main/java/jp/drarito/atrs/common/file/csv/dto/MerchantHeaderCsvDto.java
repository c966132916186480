/*
 * Header record DTO, kind "1", holding the merchant ID; its fields are public so that AbstractDto
 * can set and read them by name.
 */
package jp.drarito.atrs.common.file.csv.dto;

import jp.drarito.atrs.common.file.dto.AbstractDto;

public class MerchantHeaderCsvDto extends AbstractDto {

    // レコード区分（半角）
    public String dataKind = "1";

    // 加盟店ID（半角）
    public String merchantId;
}
