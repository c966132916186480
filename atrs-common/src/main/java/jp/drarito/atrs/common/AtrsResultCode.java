/*
 * Enumerates the end codes used across the service, each carrying a fixed int whose ten-thousands
 * digit marks its area: 0 to 605 for common processing, 10001 onward for API, 20001 onward for
 * batch, 30001 onward for DB mapping, 40001 onward for web, 50001 onward for the web API and 60001
 * onward for the merchant-side client. Only the int leaves the enum: AtrsMessageUtil pads it into
 * a message key, isSameCategoryResultCode compares its area digit, and find maps an int back to
 * its constant. Some web and batch constants name successful outcomes, so a nonzero code does not
 * by itself mean failure.
 */
package jp.drarito.atrs.common;

/**
 * 終了コード
 */
public enum AtrsResultCode {

    /** 正常終了 */
    SUCCESS(0),
    /** Common処理エラー */
    COMMON_ERROR(1),
    /** エンコード不正のエラー */
    COMMON_BADENCODE_ERROR(2),
    /** コンポーネントが発見できなかった場合のエラー */
    COMMON_COMPONENT_NOT_FOUND_ERROR(3),
    /** 暗号用の公開鍵取得エラー */
    COMMON_PUBLICKEY_ERROR(101),
    /** 暗号化処理エラー */
    COMMON_ENCRYPT_ERROR(102),
    /** 暗号用の秘密鍵取得エラー */
    COMMON_PRIVATEKEY_ERROR(103),
    /** 復号化処理エラー */
    COMMON_DECRYPT_ERROR(104),
    /** SSHコネクションの取得エラー */
    COMMON_SSHCONNECT_ERROR(201),
    /** SSHコネクションの切断エラー */
    COMMON_SSHCLOSE_ERROR(202),
    /** SCPでのファイルアップロードエラー */
    COMMON_SCP_ERROR(203),
    /** ファイルの削除エラー */
    COMMON_FILEDELETE_ERROR(301),
    /** ディレクトリの作成エラー */
    COMMON_MKDIR_ERROR(302),
    /** ZIP展開エラー */
    COMMON_UNZIP_ERROR(303),
    /** ZIP圧縮エラー */
    COMMON_ZIP_ERROR(304),
    /** ファイルのmoveエラー */
    COMMON_FILEMOVE_ERROR(305),
    /** ファイルのcopyエラー */
    COMMON_FILECOPY_ERROR(306),
    /** HULFTサーバーへのファイル送信エラー */
    COMMON_HULFTSEND_ERROR(401),
    /** HULFTサーバーからのファイル取得エラー */
    COMMON_HULFTRECEIVE_ERROR(402),
    /** CSVファイルの読み込みエラー */
    COMMON_CSVREAD_ERROR(501),
    /** CSVファイルのバリエーションエラー */
    COMMON_CSVVALIDATION_ERROR(502),
    /** CSVファイルの出力エラー */
    COMMON_CSVWRITE_ERROR(503),
    /** テキストファイルの読み込みエラー */
    COMMON_TXTREAD_ERROR(601),
    /** テキストファイルのバリエーションエラー */
    COMMON_TXTVALIDATION_ERROR(602),
    /** テキストファイルの出力エラー */
    COMMON_TXTWRITE_ERROR(603),
    /** 固定長文字列の文字列長エラー */
    COMMON_FIXEDLENGTHSTRING_LENGTH_ERROR(604),
    /** 固定長文字列作成時のエラー */
    COMMON_FIXEDLENGTHSTRING_CREATE_ERROR(605),

    // ----------------------
    // API処理エラー
    // ----------------------
    /** 存在しない加盟店IDが指定された場合のエラー */
    API_NON_EXISTENCE_MERCHNAT_ERROR(10001),
    /** DB登録時に発生したエラー */
    API_REGIST_DB_ERROR(10002),
    /** ファイルをAtrsサーバにコピーする際のエラー */
    API_COPY_FILE_TO_ATRSSERVER_ERROR(10101),
    /** ファイルをAtrsサーバからコピーする際のエラー */
    API_COPY_FILE_FROM_ATRSSERVER_ERROR(10102),
    /** 存在しない口振ASPグループ(口振サービス申し込みリクエスト処理状況)が指定された場合のエラー */
    API_NULL_ATRSGROUP_ERROR(10103),
    /** 未処理の口振ASPグループ(口振サービス申し込みリクエスト処理状況)が指定された場合のエラー */
    API_ATRSGROUP_NOTDONE_ERROR(10104),
    /** 存在しない口振ASPグループ(口振サービス申し込み口数リクエスト書面＿処理状況)が指定された場合のエラー */
    API_NULL_ATRSSENDREQUESTPAPER_ERROR(10105),
    /** 未処理の口振ASPグループ(口振サービス申し込み口数リクエスト書面処理状況)が指定された場合のエラー */
    API_ATRSSENDREQUESTPAPER_NOTDONE_ERROR(10106),
    /** 口振ASPグループ(口振サービス申し込み口数リクエスト書面処理状況)に紐づく注文が一件ではない場合のエラー */
    API_ATRSSENDREQUESTPAPER_MERCHANTORDER_ERROR(10107),
    /**
     * 存在しない顧客に対して口振ASPグループ(口振サービス申し込み口数リクエスト書面処理状況)が送信された場合に発生する
     * エラー
     */
    API_ATRSSENDREQUESTPAPER_SENDTARGET_CONSUMER_ERROR(10108),

    /** メンバー作成時のエラー */
    API_CREATE_MEMBER_ERROR(10201),
    /** 口振サービス受付商品の申込メールアドレスが設定されない場合のエラー */
    API_MERCHANT_ADDRESS_NOT_SET_ERROR(10202),
    /** 口振サービスのリクエスト口数が0以下の場合のエラー */
    API_MEMBER_CREATE_NUM_UNDER_ZERO_ERROR(10203),
    /** 口座振替個別連携処理のエラー */
    API_BATCH_LINK_MEMBER_ERROR(10204),

    // ----------------------
    // Batch処理エラー
    // ----------------------
    /** InternetAddressのインスタンス生成時のエラー */
    BATCH_INTERNET_ADDRESS_ERROR(20001),
    /** メール通知時にエラーが発生した場合のエラー */
    BATCH_MAIL_MESSGING_ERROR(20002),
    /** 起動パラメータのパース時にエラーが発生した場合のエラー */
    BATCH_PARAMETER_PARSE_ERROR(20003),
    /** 起動パラメータにバッチ名が未設定の場合のエラー */
    BATCH_STARTER_NO_BATCH_NAME_ERROR(20004),
    /** 口座情報チェックリクエストテキストファイルvalidationエラー */
    BATCH_REQUEST_FILE_VALIDATION_ERROR(20101),
    /** 口座情報チェックリクエストテキストファイル送信時の通知メール送信エラー */
    BATCH_REQUEST_SEND_MAIL_FAIL_ERROR(20102),
    /** 口座情報チェックリクエストテキストファイル送信時の送信データ登録エラー */
    BATCH_REQUEST_SEND_REQUEST_DATA_REGIST_ERROR(20103),
    /** 口座情報チェックリクエストテキストファイル送信成功後の口座情報チェックリクエストアップロード済みデータ登録エラー */
    BATCH_FILE_SEND_SUCCESS_REQUEST_SEND_REQUEST_DATA_REGIST_ERROR(20104),
    /** 送信データ出力失敗時のfailデータvalidationエラー */
    BATCH_FILE_SEND_SUCCESS_REQUEST_FILE_VALIDATION_ERROR(20105),
    /** 送信データ出力成功時の失敗データ送信メール送信エラー */
    BATCH_FILE_SEND_SUCCESS_REQUEST_SEND_MAIL_FAIL_ERROR(20106),
    /**
     * validationエラー発生時の送信データファイル再送エラー
     */
    BATCH_FILE_REQUEST_VALIDATION_ERROR_SEND_FILE_RETRY_ERROR(20107),
    /**
     * 送信失敗しfailフォルダに出力した送信データファイル再送リクエストメール送信エラー発生時の送信データファイル再送エラー
     */
    BATCH_FILE_EQUEST_SEND_MAIL_FAIL_ERROR_SEND_FILE_RETRY_ERROR(20108),
    /**
     * 送信データ登録失敗時(口座情報チェックリクエストアップロード済み登録処理の失敗)の送信データファイル再送エラー
     */
    BATCH_REQUEST_DATA_REGIST_ERROR_SEND_FILE_RETRY_ERROR(20109),
    /** A口座振替サービスの委託者設定がない場合のエラー */
    BATCH_NO_ATRS_ENTRUSTER_ERROR(20110),
    /** 口座情報チェックリクエストテキストファイルの送信時のエラー */
    BATCH_REQUEST_SEND_FILE_ERROR(20111),

    /** 口振サービス申込受付結果ファイルValidationエラー */
    BATCH_REQUEST_SEND_PAPER_RESULT_FILE_VALIDATION_ERROR(20201),
    /** 営業担当者への口振サービス申込受付結果ファイル受信通知エラー */
    BATCH_REQUEST_SEND_PAPER_RESULT_NOTIFICATION_ERROR(20202),
    /** 口振サービス申込受付結果ファイルの受信失敗時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_REQUEST_SEND_PAPER_RESULT_ERROR(20203),
    /** 口振サービス申込受付結果ファイルの受信失敗時に当該注文番号の口振サービス申し込みリクエスト処理状況が作成できない場合のエラー */
    BATCH_CREATE_REQUEST_SEND_PAPER_RESULT_ERROR(20204),

    /** 口座振替リクエストファイルの赤残単票データ登録時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_ENTRY_DATA_ERROR(20301),
    /** 口座振替リクエストファイルのValidationエラー */
    BATCH_ENTRY_DATA_FILE_VALIDATION_ERROR(20302),

    /** 口座振替リクエスト結果ファイル作成時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_ENTRY_RESULT_ERROR(20401),
    /** 口座振替リクエストファイルの口座振替受付結果ファイルValidationエラー */
    BATCH_ENTRY_RESULT_FILE_VALIDATION_ERROR(20402),
    /** エントリー失敗リクエストファイルの作成エラー */
    BATCH_CREATE_FAILURE_REQUEST_FILE_ERROR(20403),
    /** エントリー失敗リクエストファイルの送信エラー */
    BATCH_SEND_FAILURE_REQUEST_FILE_ERROR(20404),
    /** A口座振替エントリー結果メール通知エラー */
    BATCH_SEND_ENTRY_RESULT_FAIL_ERROR(20405),
    /** 口座振替失敗メンバー情報が存在しない場合のエラー */
    BATCH_NO_FAILURE_REQUEST_MEMBER(20406),

    /** Web口座振替申し込み結果情報連携時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_WEB_ENTRY_RESULT_ERROR(20501),
    /** WebMATの口座振替結果ファイルValidationエラー */
    BATCH_WEB_ENTRY_RESULT_FILE_VALIDATION_ERROR(20502),
    /** Web口座振替申し込み結果情報連携エラー */
    BATCH_SEND_WEB_ENTRY_RESULT_FAIL_ERROR(20503),

    /** 口座振替依頼リクエストファイル生成エラー */
    BATCH_CREATE_ACCOUNT_TRANSFER_REQUEST_FILE_ERROR(20601),
    /** 口座振替依頼リクエストファイルを別のスレッドが処理中であるエラー */
    BATCH_OTHER_THREAD_PROCESSED_ACCOUNT_TRANSFER_REQUEST(20602),
    /** 口座振替依頼リクエストファイルを作成時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_ACCOUNT_TRANSFER_REQUEST_ERROR(20603),
    /** 口座振替依頼リクエストのファイルValidationエラー */
    BATCH_REQUEST_ACCOUNT_TRANSFER_FILE_VALIDATION_ERROR(20604),
    /** 口座振替依頼の契約メンバー情報連携リクエストファイル送信時の通知メール送信エラー */
    BATCH_ACCOUNT_TRANSFER_REQUEST_SEND_MAIL_ERROR(20605),
    /** 口座振替依頼の契約メンバー情報連携リクエスト送信処理結果ファイルの読み取り時にエラーが発生した場合のエラー */
    BATCH_ACCOUNT_TRANSFER_REQUEST_READ_ERROR(20606),
    /** 口座振替依頼の契約メンバー情報連携リクエスト送信成功 */
    BATCH_ACCOUNT_TRANSFER_REQUEST_SEND_SUCCESS(20607),
    /** 口座振替依頼の契約メンバー情報連携リクエスト送信時に複数のエラーが発生した場合のエラーメッセージ生成時のエラー */
    BATCH_ACCOUNT_TRANSFER_REQUEST_SEND_ERROR(20608),
    /** 口座振替依頼バッチ処理のバッチ指定引数重複エラー */
    BATCH_ACCOUNT_ARG_CONFLICT_ERROR(20609),

    /** 口座振替依頼結果ファイル作成時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_ATRESULT_ERROR(20701),
    /** 口座振替依頼結果情報作成時のエラー */
    BATCH_CREATE_ACCOUNT_TRANSFER_RESULT_FILE_ERROR(20702),
    /** 口座振替依頼結果ファイルの口座振替受付結果ファイルValidationエラー */
    BATCH_ACCOUNT_TRANSFER_RESULT_FILE_VALIDATION_ERROR(20703),
    /** 口座振替依頼結果報告バッチ通知エラー */
    BATCH_ACCOUNT_TRANSFER_RESULT_NOTIFICATION_ERROR(20704),

    /** 口振サービス個別連携リクエスト処理をバッチ処理と別スレッドが処理中であった場合のエラー */
    BATCH_OTHER_THREAD_PROCESSED_LINK_MENBER_REQUEST(20901),
    /** 口振サービス個別連携リクエストを生成時に加盟店IDが特定できない場合のエラー */
    BATCH_UNKNOWN_MERCHANT_LINK_MEMBER_REQUEST_ERROR(20902),
    /** 口振サービス連携リクエストファイルのValidationエラー */
    BATCH_LINK_MEMBER_FILE_VALIDATION_ERROR(20903),
    /** 口振サービス個別連携リクエスト送信結果メール送信エラー */
    BATCH_LINK_MEMBER_RESULT_MAIL_ERROR(20904),
    /** 口振サービス個別連携リクエスト送信結果メール送信、送信先エラー終了時のエラー */
    BATCH_LINK_MEMBER_REQUEST_SUCCESS_AND_ERROR(20905),

    /** 口座振替成約情報特別対応時に加盟店IDが特定できない場合のエラー */
    BATCH_SPECIAL_CORRESPONDENCE_UNKNOWN_MERCHANT_ID_ERROR(21001),
    /** 口座振替特別対応情報のvalidationチェックエラー */
    BATCH_SPECIAL_CORRESPONDENCE_VALIDATION_ERROR(21002),

    // ----------------------
    // DB (Mapping Issues)
    // ----------------------
    /** エンティティが発見されたエラー */
    DB_ENTITY_EXISTS_ERROR(30001),
    /** ユニークでないデータが存在した場合のエラー */
    DB_NON_UNIQUE_RESULT_ERROR(30002),
    /** データが取得されなかった場合のエラー */
    DB_DATA_NOT_EXIST(30003),
    /** 更新処理が失敗した場合のエラー */
    DB_UPDATE_FAIL_ERROR(30004),
    /** 登録処理が失敗した場合のエラー */
    DB_INSERT_FAIL_ERROR(30005),

    // ----------------------
    // WEB処理エラー
    // ----------------------
    /** リクエスト受付していない状態の時のエラー */
    WEB_NO_REQUEST_OPEN_AT_WEB_ERROR(40001),
    /** Atrs会員マスタのAtrsMemberRequestNoがnullだった場合のエラー */
    WEB_CREATED_MEMBER_DATA_ERROR(40101),
    /** 会員データ作成に失敗した場合のエラー */
    WEB_MEMBER_DATA_CREATION_FAILS_ERROR(40102),
    /** 遷移先URLの取得に失敗した場合のエラー */
    WEB_GET_TRANSITION_URL_FAILS_ERROR(40103),
    /** 不正データが存在する場合のエラー */
    WEB_PARAMETER_ERROR(40104),
    /** A口振サービス申し込み開始の正常処理 */
    WEB_OPEN_AT_WEB_SUCCESS(40105),
    /** A口振サービス申し込み正常処理 */
    WEB_POST_AT_WEB_SUCCESS(40201),
    /** A口座振替リクエストの複数回目のリクエストの場合のエラー */
    WEB_REGIST_MULTI_DATA_ERROR(40202),
    /** 送信データの出力に失敗した場合のエラー */
    WEB_CRRATE_SEND_DATA_FAIL_ERROR(40203),
    /** 会員データの状態が処理可能でないステータスのデータの場合のエラー */
    WEB_MEMBER_DATA_STATUS_ERROR(40204),
    /** A口座登録完了受け取り正常処理 */
    WEB_RESULT_AT_WEB_SUCCESS(40301),
    /** A口座登録結果情報の連携に失敗した場合のエラー */
    WEB_RECEIVE_BANK_DATA_FAIL_ERROR(40302),

    // ----------------------
    // WEBAPI処理エラー
    // ----------------------
    /** 口座振替お知らせWS 処理中の認証エラー */
    WEBAPI_PASSWORD_UNMATCH_ERROR(50001),
    /** 口座振替お知らせWS 共通エラー */
    WEBAPI_COMMON_ERROR(50002),
    /** 口座振替お知らせWS バリデーションエラー */
    WEBAPI_VALIDATION_ERROR(50003),
    /** 口座振替お知らせWS ファイル出力エラー */
    WEBAPI_FILE_OUTPUT_ERROR(50004),
    /** 口座振替お知らせWS アップロード禁止エラー */
    WEBAPI_UPLOAD_FORBIDDEN_ERROR(50101),
    /** 口座振替お知らせWS 実行時に発生したエラー */
    WEBAPI_SEARCH_MEMBER_CREATE_FILE_ERROR(50301),
    /** 口座振替スケジュール取得WS 実行時に発生したエラー */
    WEBAPI_GET_SCHEDULE_CREATE_FILE_ERROR(50401),

    // ----------------------
    // WEBCLIENT (From Merchant System) 処理エラー
    // ----------------------
    /** コマンド名が存在しない場合のエラー */
    CLIENT_NO_COMMAND_NAME_ERROR(60001),
    /** コマンド名以外のパラメータパース時のエラー */
    CLIENT_ARG_PARSE_ERROR(60002),
    /** サーバから受信した結果ファイルの内容が不正な場合のエラー */
    CLIENT_INVALID_RESULT_FILE_ERROR(60003),
    /** 設定ファイルが存在しない場合のエラー */
    CLIENT_CONFIG_FILE_NOT_FOUND_ERROR(60004),
    /** 設定ファイルのnullを許容しない項目が未設定の場合のエラー */
    CLIENT_CONFIG_NOTNULL_ITEM_UNSET_ERROR(60005),
    /** 設定ファイルの内容が不正な場合のエラー */
    CLIENT_CONFIG_INVALID_ERROR(60006),
    /** トラストストアファイルが存在しない場合のエラー */
    CLIENT_TRUSTSTORE_FILE_NOT_FOUND_ERROR(60007),
    /** トラストストアファイルが不正な場合のエラー */
    CLIENT_TRUSTSTORE_FILE_INVALID_ERROR(60008),
    /** サーバへのリクエスト実行時に例外が生じた場合のエラー */
    CLIENT_REQUEST_ERROR(60009),
    /** サーバから受信した数値の変換に失敗した場合のエラー */
    CLIENT_RESPONSE_READ_ERROR(60010),
    /** 送信データのzipへの圧縮エラー */
    CLIENT_UPLOAD_FILE_ZIP_ERROR(60011),
    /** サーバへのリクエストの応答が想定外の場合のエラー */
    CLIENT_RESPONSE_UNEXPECTED_ERROR(60012),
    /** ダウンロードファイルが想定外の場合のエラー */
    CLIENT_INVALID_DOWNLOAD_FILE_ERROR(60013);

    /** 終了コード */
    private int resultCode;

    /**
     * Each constant passes its literal code here, and nothing checks its range or uniqueness. A
     * new constant must take an unused number inside its area's range, or the category test will
     * place it elsewhere and find will return whichever duplicate is declared first.
     */
    private AtrsResultCode(int resultCode) {
        // Set once when the enum class initializes; no method shown reassigns it.
        this.resultCode = resultCode;
    }

    /**
     * This raw number is all the message lookup sees: SUCCESS gives key "00000" and 20601 gives
     * "20601". Each constant therefore needs a matching entry in the atrs-message bundle, or
     * ResourceBundle.getString throws MissingResourceException.
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 終了コードの上位桁(10000で割った値)が同じかを判定する。
     */
    public boolean isSameCategoryResultCode(AtrsResultCode atrsResultCode) {
        // Integer division drops the lower four digits. BATCH_NO_ATRS_ENTRUSTER_ERROR (20110) and
        // BATCH_SPECIAL_CORRESPONDENCE_VALIDATION_ERROR (21002) both give 2 and match, while
        // API_REGIST_DB_ERROR (10002) gives 1 and does not. Every common code gives 0, so SUCCESS
        // falls in the same category as COMMON_ERROR. The test is symmetric, and a null argument
        // throws NullPointerException.
        return atrsResultCode.getResultCode() / 10000 == getResultCode() / 10000;
    }

    /**
     * Reverse lookup from an int, such as one read back from storage or a response, to its
     * constant. It returns the first constant in declaration order whose code equals the argument.
     * The codes declared here are all distinct, so at most one can match.
     */
    public static AtrsResultCode find(int resultCode) {
        // values() returns a fresh copy of the constant array on each call, and the scan is
        // linear. An unknown code therefore costs one full pass over every constant.
        for (AtrsResultCode value : values()) {
            // Comparison is on the int value, so a textual code such as "00101" must first be
            // parsed to 101.
            if (value.getResultCode() == resultCode) {
                // Returns at the first hit, so SUCCESS, declared first, is found after a single
                // comparison.
                return value;
            }
        }

        // No constant matched, as with find(5) or find(20005). The caller gets null rather than an
        // exception and must check it before calling getResultCode. The same holds before passing
        // it to AtrsMessageUtil.getMessage or to the AtrsException constructor that takes only a
        // code, both of which would throw NullPointerException.
        return null;
    }

}
