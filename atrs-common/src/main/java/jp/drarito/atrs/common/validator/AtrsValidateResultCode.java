/*
 * Result codes for field and record checks. Each constant holds a string equal to its own name,
 * which getResultCode returns and AtrsValidateException uses as the key into the validation
 * message bundle, so a renamed constant or string needs a matching bundle key. OK is the value
 * every check compares against to decide success.
 */
package jp.drarito.atrs.common.validator;

public enum AtrsValidateResultCode {
    OK("OK"),
    EXCEPTION("EXCEPTION"),
    EMPTY_LINE("EMPTY_LINE"),
    INVALID_RECORD_POSITION("INVALID_RECORD_POSITION"),
    INVALID_RECORD_END("INVALID_RECORD_END"),
    NOT_NULL("NOT_NULL"),
    LENGTH_OVER("LENGTH_OVER"),
    LENGTH_SHORT("LENGTH_SHORT"),
    NOT_NUMERIC("NOT_NUMERIC"),
    NOT_ALPHANUMERIC("NOT_ALPHANUMERIC"),
    NOT_ALPHANUMERICSYMBOL("NOT_ALPHANUMERICSYMBOL"),
    NOT_ALPHANUMERICKANA("NOT_ALPHANUMERICKANA"),
    NOT_ALPHANUMERICKANASENSITIVE("NOT_ALPHANUMERICKANASENSITIVE"),
    NOT_DOUBLEBYTEKANA("NOT_DOUBLEBYTEKANA"),
    NOT_DOUBLEBYTEALPHANUMERICKANA("NOT_DOUBLEBYTEALPHANUMERICKANA"),
    NOT_DOUBLEBYTE("NOT_DOUBLEBYTE"),
    NOT_EQUALS_DATACOUNT("NOT_EQUALS_DATACOUNT"),
    UNKNOWN_MERCHANT("UNKNOWN_MERCHANT"),
    UNFINISHED_USER("UNFINISHED_USER"),
    FILE_NOT_UPLOAD("FILE_NOT_UPLOAD"),
    INVALID_DATETIME("INVALID_DATETIME"),
    DUPLICATE_MEMBER("DUPLICATE_MEMBER"),
    NOT_EXIST_MEMBER_CODE("NOT_EXIST_MEMBER_CODE"),
    NO_DATA_RECORD("NO_DATA_RECORD");
    
    
    String resultCode;
    private AtrsValidateResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
    
    public String getResultCode()
    {
        return resultCode;
    }
}
