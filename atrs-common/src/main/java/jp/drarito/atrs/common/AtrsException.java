package jp.drarito.atrs.common;

/**
 * 口振共通例外
 */
public class AtrsException extends Exception {
    private static final long serialVersionUID = 1L;
    /** 終了コード */
    private AtrsResultCode resultCode;

    /**
     * 例外でインスタンス化する場合に使用するコンストラクタ
     * 
     * @param e 元例外
     */
    public AtrsException(Throwable e) {
        // Wrapping an AtrsException keeps its result code, so rethrowing does not lose the
        // category. Any other cause, including null, becomes COMMON_ERROR.
        this(e instanceof AtrsException ? ((AtrsException) e).getResultCode() : AtrsResultCode.COMMON_ERROR, e);
    }

    /**
     * 例外と、終了コードを元にA口座振替例外を生成する。
     * 
     * @param resultCode 終了コード
     * @param e 元例外
     */
    public AtrsException(AtrsResultCode resultCode, Throwable e) {
        // With a cause, Throwable uses the cause's toString() as this exception's message.
        super(e);
        this.resultCode = resultCode;
    }

    /**
     * メッセージと、終了コードを元にA口座振替例外を生成する。
     * 
     * @param resultCode 終了コード
     * @param message 例外メッセージ
     */
    public AtrsException(AtrsResultCode resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    /**
     * 終了コードからA口座振替例外を生成する。
     * 
     * @param resultCode 終了コード
     */
    public AtrsException(AtrsResultCode resultCode) {
        // The message comes from the atrs-message bundle. A code with no entry there makes
        // ResourceBundle throw MissingResourceException while this exception is being built.
        super(AtrsMessageUtil.getMessage(resultCode));
        this.resultCode = resultCode;
    }

    /**
     * 終了コードを返す。
     * 
     * @return 終了コード
     */
    public AtrsResultCode getResultCode() {
        return resultCode;
    }
}
