package jp.drarito.atrs.common.file;

/**
 * 暗号化方法種別列挙型.
 *
 */
public enum AtrsFileEncryptKind {
    /** MAPからATRS方向. */
    MapToAtrs,
    /** ATRSからMAP方向. */
    AtrsToMap;
}
