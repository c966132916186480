/*
 * Reports one validation failure by its result code, building the message at construction from the
 * "atrs-validation-message" bundle. The code's string is looked up as the base text, which is then
 * formatted into a whole-message template together with the item name and line number.
 */
package jp.drarito.atrs.common.validator;

import java.util.ResourceBundle;

public class AtrsValidateException extends Exception {
    private static final long serialVersionUID = 1L;
    AtrsValidateResultCode resultCode;
    
    public AtrsValidateException(AtrsValidateResultCode resultCode, int lineNo, String item) {
        super(createMessage(resultCode, lineNo, item));
        this.resultCode = resultCode;
    }
    
    public static String createMessage(AtrsValidateResultCode resultCode, int lineNo, String item) {
        ResourceBundle rs = ResourceBundle.getBundle("atrs-validation-message");
        String baseMsg = rs.getString(resultCode.getResultCode());
        // A line number of 0 or less selects the template without a line number, yet all three
        // arguments are still passed to String.format.
        String wholeMsg =
                lineNo > 0 ? rs.getString("WHOLE_MESSAGE") : rs.getString("WHOLE_MESSAGE_WITHOUT_LINENO");
        return String.format(wholeMsg, item, baseMsg, lineNo);
    }
        
    public AtrsValidateResultCode getResultCode() {
        return resultCode;
    }

}
