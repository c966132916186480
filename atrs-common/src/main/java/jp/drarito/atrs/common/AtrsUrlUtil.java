package jp.drarito.atrs.common;

import org.apache.commons.lang.StringUtils;

/**
 * URLの編集などのユーティリティ。
 */
public class AtrsUrlUtil {

    /**
     * ドメインを置換する。
     * 
     * @param url URL
     * @param domainName 置換後のドメイン
     * @return ドメイン置換後の文字列
     */
    public static String replaceDomainName(String url, String domainName) {
        // A null or empty URL or domain returns the URL unchanged.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(domainName)) {
            return url;
        }
        return url.replaceAll("(https?://)[^/]+(.*)", "$1" + domainName + "$2");
    }

}
