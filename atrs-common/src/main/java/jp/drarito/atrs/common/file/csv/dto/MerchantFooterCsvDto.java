/*
 * Footer record DTO, kind "3", holding the data count; its fields are public so that AbstractDto
 * can set and read them by name.
 */
package jp.drarito.atrs.common.file.csv.dto;

import jp.drarito.atrs.common.file.dto.AbstractDto;

public class MerchantFooterCsvDto extends AbstractDto {

    // レコード区分（半角）
    public String dataKind = "3";

    // データ件数（半角）
    public String dataNum;
}
