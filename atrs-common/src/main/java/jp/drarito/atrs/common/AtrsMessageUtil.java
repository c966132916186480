/*
 * Looks up the message text for a result code in the atrs-message resource bundle.
 */
package jp.drarito.atrs.common;

import java.util.ResourceBundle;

/**
 * 口振サービスのメッセージユーティリティ
 */
public class AtrsMessageUtil {

    /**
     * 終了コードに対応するメッセージを返す
     * 
     * @param resultCode 終了コード
     * @return メッセージ
     */
    public static String getMessage(AtrsResultCode resultCode) {
        ResourceBundle resources = ResourceBundle.getBundle("atrs-message");
        // Zero-pads the code to five digits, so code 101 gives the key "00101".
        String key = String.format("%05d", resultCode.getResultCode());
        return resources.getString(key);
    }
}
