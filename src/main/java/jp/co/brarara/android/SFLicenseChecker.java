package jp.co.brarara.android;

import android.util.Log;

/*!
  @brief  認証モジュ?ル

  @note
  このクラ?はシングルトンで、インスタンスは getInstance() で取得する．

*/
public final class SFLicenseChecker {

  // ==================================================
  // 定数定義
  // ==================================================
  // 戻り値?局所コ?ド
  public static final int SFLC_RESULT_TRIAL       = 1000; // 全???能???体験
  public static final int SFLC_RESULT_TEMPORARY_TRIAL
                                                  = 1001; // 臨時?体験
  public static final int SFLC_RESULT_TRIAL_EXPIRED
                                                  = 1002; // ?体験期限?れ
  public static final int SFLC_RESULT_NEED_VERSION_UP
                                                  = 1003; // 要バ?ジョンアッ?

  public static final int SFLC_RESULT_AUTH_ERROR  = 1004; // 認証エラ?

  // 戻り値?正常系コ?ド
  public static final int SFLC_RESULT_SUCCESSFUL  = 0;    // 成功
  // 戻り値?エラ?系コ?ド
  public static final int SFLC_RESULT_UNKNOWN     = -65536; // ??エラ?
  /**
   * All error codes are negative, success is 0 and the 1000-range values are authentication
   * outcomes, so ret < 0 separates errors from results.
   */
  public static final int SFLC_RESULT_PROGRAM_ERROR = -1; // プログ?にエラ?あ?
  public static final int SFLC_RESULT_INVALID_PARAM = -2; // 無効???メ?タあ?
  public static final int SFLC_RESULT_INVALID_STATE = -3; // 不正???態????使用
  public static final int SFLC_RESULT_INSUFFICIENT_RESOURCE = -4;
                                                  // ??不足（メモリ等）
  public static final int SFLC_RESULT_UNSUPPORTED = -5; // サポ?ト??ない操作
  public static final int SFLC_RESULT_ABORTED     = -6; // ユ?ザ操作に??中
  public static final int SFLC_RESULT_SYSTEM_ERROR = -101; // システ?関?のエラ?
  public static final int SFLC_RESULT_NETWORK_ERROR = -105; // ネット??ークに接?
                                                  // ??ない
  public static final int SFLC_RESULT_REQUEST_TIMEOUT = -151; // リク?エスト?はタ
                                                  // イ?ア?ト
  public static final int SFLC_RESULT_SYNTAX_ERROR = -152; // JSONのエラ?
  public static final int SFLC_RESULT_SERVER_ERROR = -153; // サ?バ?側の??

  // 戻り値?サ?バ?復帰系エラ?
  public static final int SFLC_RESULT_BAD_REQUEST = -1001;// リク?エスト不正
  public static final int SFLC_RESULT_BAD_APIKEY  = -1002;// APIキ?ない
  public static final int SFLC_RESULT_BAD_WEBKEY  = -1003;// WEBキ?ない
  public static final int SFLC_RESULT_ILLEGAL_GUID= -1004;// UDIDやSFGUIDが条件を?た
                                                  // ない
  public static final int SFLC_RESULT_FORBIDDEN   = -1005;// 許可されていないUDID,SFGUIDの重複
  public static final int SFLC_RESULT_PAYMENT_REQUIRED
                                                  = -1006;// ?ー???が無い
  public static final int SFLC_RESULT_SERVER_UNSUPPORTED
                                                  = -1007;// APIサ?バ??側に?
                                                  // ?は不?の実行(JSONのver違い等)
  public static final int SFLC_RESULT_DB_ERROR    = -1008;// DB操作エラ?
  public static final int SFLC_RESULT_ILLEGAL_VERSION
                                                  = -1009;// バ?ジョン整合性が
                                                  // 無い
  public static final int SFLC_RESULT_OLD_VERSION = -1010;// アプ?とAPIの互換性が無い
  public static final int SFLC_RESULT_INVALID_PROMOTION_CODE
                                                  = -1011;// 無効??プ?モ?ョ?キ?
  public static final int SFLC_RESULT_PROMOTION_CODE_ALREADY_USED
                                                  = -1012;// ユ?ザがすでに使
                                                  // ??プ?モ?ョ?キ?

  // その他
  public static final int SFLC_RESULT_IN_PROGRESS = -51;  // 処理中
  public static final int SFLC_RESULT_NOT_FOUND   = -52;  // ???対象が?つか
                                                  // ない

  // ==================================================
  // パ?バ?変数定義
  // ==================================================
  private static final SFLicenseChecker theInstance;
  
  /*!
    @internal
    @brief ?バグ用識別?
  */
  private static final String TAG = "SFLicenseChecker";

  // ==================================================
  // パブリ? ??クラ?定義
  // ==================================================
  /*!
    @brief コ?バック??ンタ?フェ?ス
  */
  public interface CallbackListener {
    /*!
      @brief  完了コ?バック

      @param reason[in] 完了?由
    */
    public void onComplete(int reason);

    /*!
       @brief  パ?メ?タロ?
       @param key[in] キ?
       @param value[out] 値
    */
    public boolean onLoadParam(String key, String[] value);

    /*!
       @brief  パ?メ?タセ?

       @param key[in] キ?
       @param value[in] 値
       */
    public void onSaveParam(String key, String value);
  }

  // ==================================================
  // スタ?クコ??ストラクタ?ファインナライ?（シン?トン?タ?）
  // ==================================================
  /*!
    @brief コ??ストラクタ?
  */
  private SFLicenseChecker() {
    // Until initialize succeeds there is no listener and finalize skips the native cleanup.
    callbackListener = null;
    initialized = false;
  }
  
  /*!
    @internal
    @brief JNI呼び出し用にライ??ア?ド
  */
  static {
    // The native library is loaded before the instance is built, because every public method goes
    // straight to a native method; if loading fails, the class cannot be initialised at all.
    System.loadLibrary( "sflicensechecker" );
  
    // Built once when the class loads; the constructor is private, so getInstance always returns
    // this same object.
    theInstance = new SFLicenseChecker();
  }
  
  
  // ==================================================
  // パブリ? ?ンスタ?ス?ソッド定義
  // ==================================================


  /*!
    @internal
    @brief デストラクタ?

    初期化済みの場合はネイティブ側のクリーンアップを行う
  */
  @Override
  public void finalize() {
    // Native cleanup runs here only if initialize succeeded and cleanup has not reset the flag
    // since.
    if( this.initialized ) {
      Log.v( TAG, "<< finalize >> SFLicenseCheckerCleanup" );
      SFLicenseCheckerCleanup();
    }
  }

  /*!
    @brief  SFLicenseCheckerの初期化

    @param apiKey APIキ?

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
    @retval SFLC_RESULT_INVALID_STATE 初期化済み
  */
  public synchronized int initialize( final String apiKey,
                                      CallbackListener listener ) {
    int ret;
    // A second initialize without cleanup returns SFLC_RESULT_INVALID_STATE and keeps the listener
    // already set.
    if( this.initialized ) {
      ret = SFLC_RESULT_INVALID_STATE;
    } else {
      // The listener is set before the native call, so any callback the native side makes while
      // initializing already reaches it.
      this.callbackListener = listener;
      ret = SFLicenseCheckerInitialize( apiKey );
      if( ret != SFLC_RESULT_SUCCESSFUL ) {
        // On failure the listener is dropped and initialized stays false, so initialize can simply
        // be called again.
        this.callbackListener = null;
      } else {
        this.initialized = true;
      }
    }
    return ret;

  }

  /*!
    @brief  SFLicenseCheckerのクリ?ア?プ
  */
  public synchronized void cleanup() {
    // Native cleanup runs whether or not initialize succeeded; afterwards the state allows a fresh
    // initialize.
    SFLicenseCheckerCleanup();
    this.callbackListener = null;
    this.initialized = false;
  }

  /*!
    @brief  認証?行

    @param userId[in]   UDID / SFGUID
    @param promotionCode[in] プ?モ?ョ?コ?
    @param forceCheck[in]    強制チェックフラグ（trueで強制チェック??行）
    
    @return 認証結果コード
  */
  public synchronized int authenticate( final String userId, final String promotionCode, final boolean forceCheck ) {
    // Holds this object's monitor for the whole native call, so initialize and cleanup wait until
    // authentication returns.
    return SFLicenseCheckerAuthenticate( userId, promotionCode, forceCheck );
  }

  /*!
    @brief  認証処理を中断する
  */
  public void abort() {
    // Not synchronized, so it can run from another thread while authenticate holds the monitor.
    SFLicenseCheckerAbort();
  }

  /*!
    @brief  ユ?ザIDを設定

    @param userId[in] ユ?ザID

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setUserId( final String userId ) {
    // The setters are not synchronized and return the native result code unchanged.
    return SFLicenseCheckerSetUserId( userId );
  }
  

  /*!
    @brief  WEBキ?を設定

    @param webKey[in] WEBキ?

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setWebKey( final String webKey ) {
    return SFLicenseCheckerSetWebKey( webKey );
  }

  /*!
    @brief  UDIDを設定

    @param udId[in] UDID

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setUdId( final String udId ) {
    return SFLicenseCheckerSetUdId( udId );
  }

  /*!
    @brief  プロ?ト名を設定

    @param productName[in] プロ?ト名

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setProductName( final String productName ) {
    return SFLicenseCheckerSetProductName( productName );
  }

  /*!
    @brief  端末モデル名を設定

    @param hardwareModelName[in] 端末モデル名

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setHardwareModelName( final String hardwareModelName ) {
    return SFLicenseCheckerSetHardwareModelName( hardwareModelName );
  }

  /*!
    @brief  プ?モ?ョ?コ?を設定

    @param promotionCode[in] プ?モ?ョ?コ?

    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
  */
  public int setPromotionCode( final String promotionCode ) {
    return SFLicenseCheckerSetPromotionCode( promotionCode );
  }
  

  /*!
    @brief ?体験ユ?ザか否か

    @param trialUser[in] true:?体験，false:本ユ?ザ
    @return 戻り値
    @retval SFLC_RESULT_SUCCESSFUL 成功
    */
  public int setTrialUser( boolean trialUser ) {
    return SFLicenseCheckerSetTrialUser( trialUser );
  }

  /*!
    @brief  認証?行結?を返す
  */
  public int getAuthenticateResult() {
    return SFLicenseCheckerGetAuthenticateResult();
  }

  /*!
    @brief  認証?行結?文?列を返す
  */
  public String getAuthenticateResultString() {
    return SFLicenseCheckerGetAuthenticateResultString();
  }
  
  /*!
    @brief  拒?理?を返す
  */
  public String getDenyReasonString() {
    return SFLicenseCheckerGetDenyReasonString();
  }

  public String getCapabilityString() {
    return SFLicenseCheckerGetCapabilityString();
  }

  /*!
    @brief  ?体験期限を返す
  */
  public String getTrialExpireDate() {
    return SFLicenseCheckerGetTrialExpireDate();
  }

  public int getTrialExpireDateYear() {
    return SFLicenseCheckerGetTrialExpireDateYear();
  }

  public int getTrialExpireDateMonth() {
    return SFLicenseCheckerGetTrialExpireDateMonth();
  }

  public int getTrialExpireDateDay() {
    return SFLicenseCheckerGetTrialExpireDateDay();
  }

  
  /*!
    @internal
    @brief C言語から呼び出されるコ?バック関?
    
    @param reason[in] 完了?由
  */
  private void onComplete( int reason ) {
    // Called from native code by name and signature; renaming it or changing its parameters breaks
    // the callback even though no Java code calls it. With no listener the reason is only logged.
    Log.i( TAG, "onComplete: reason=" + reason );
    if( this.callbackListener != null ) {
      this.callbackListener.onComplete( reason );
    }
  }
  
  /*!
    @internal
    @brief C言語から呼び出されるコ?バック関?（ロ?する）
    
    @param key[in] キ?
    @param value[out] 値
  */
  private boolean onLoadParam( final String key, String[] value ) {
    // Returns false with value left untouched when no listener is set; the listener is expected to
    // write its result into the value array.
    boolean result = false;
    if( this.callbackListener != null ) {
      result = this.callbackListener.onLoadParam( key, value );
    }
    return result;
  }

  /*!
    @internal
    @brief C言語から呼び出されるコ?バック関?（セ?する）

    @param key[in] キ?
    @param value[in] 値
    */
  private void onSaveParam( final String key, final String value ) {
    // With no listener the value is discarded.
    if( this.callbackListener != null ) {
      this.callbackListener.onSaveParam( key, value );
    }
  }

  /*!
    @brief  インタンス??得

    @return インタンス
  */
  public static SFLicenseChecker getInstance() {
    return theInstance;
  }

  // ==================================================
  // データ??ンバ??義
  // ==================================================
  private CallbackListener callbackListener;
  /**
   * Becomes true only after a successful native initialize; finalize reads it.
   */
  private boolean initialized;

  // ==================================================
  // ネ???サ?ド??メ?ド定義
  // ==================================================
  private native int SFLicenseCheckerInitialize( final String apiKey );
  /**
   * Native methods are bound by name and signature to sflicensechecker; renaming one or changing
   * its parameters fails with UnsatisfiedLinkError when it is called.
   */
  private native void SFLicenseCheckerCleanup();
  private native int SFLicenseCheckerSetUserId( final String userId );
  private native int SFLicenseCheckerSetUdId( final String udId );
  private native int SFLicenseCheckerSetProductName( final String productName );
  private native int SFLicenseCheckerSetHardwareModelName( final String hardwareModelName );
  private native int SFLicenseCheckerSetPromotionCode( final String promotionCode );
  private native int SFLicenseCheckerSetWebKey( final String webKey );
  private native int SFLicenseCheckerSetTrialUser( boolean trialUser );
  private native int SFLicenseCheckerAuthenticate(
              final String userId, final String promotionCode, final boolean forceCheck );
  private native int SFLicenseCheckerGetAuthenticateResult();
  private native String SFLicenseCheckerGetAuthenticateResultString();
  private native String SFLicenseCheckerGetCapabilityString();
  private native String SFLicenseCheckerGetDenyReasonString();
  private native String SFLicenseCheckerGetTrialExpireDate();
  private native int SFLicenseCheckerGetTrialExpireDateYear();
  private native int SFLicenseCheckerGetTrialExpireDateMonth();
  private native int SFLicenseCheckerGetTrialExpireDateDay();
  private native void SFLicenseCheckerAbort();
}
