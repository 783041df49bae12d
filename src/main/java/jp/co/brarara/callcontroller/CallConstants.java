/*
 * Nested enums that convert call-control settings and results to and from plain int values:
 * controller and call state, results, direction, network, lifecycle, audio and video devices,
 * codecs, crypto, transport, certificate format, SIP options and license state. Each enum's
 * toValue returns its ordinal, and its static valueOf(int) indexes values() with that int. The int
 * form therefore depends on declaration order. Out-of-range input is handled per enum: most return
 * a fixed fallback constant, five return null, and ControllerState throws. Result also maps each
 * constant to a separate numeric error code and to an Android string resource id.
 */
package jp.co.brarara.callcontroller;

/**
 * コールコントローラーで利用される定数値を定義しています．
 */
public class CallConstants {

	/**
	 * The only constructor is private, so nothing outside the class can create an instance. The
	 * class serves purely as a namespace, and callers reach the enums as
	 * CallConstants.ControllerState, CallConstants.Result and so on.
	 */
	private CallConstants() {
		// インスタンス化を禁止
	}

	/**
	 * コールコントローラーの状態．
	 */
	public enum ControllerState {
		/** 初期状態 */
		INIT,
		/** 起動中 */
		STARTING,
		/** 待ち受け中 */
		IDLE,
		/** 起動失敗 */
		FAILED,
		/** 停止中 */
		STOPPED,
		/** 無効 */
		INVALID;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// The int form is the declaration index, so INIT is 0 and INVALID is 5. Inserting or
			// reordering constants changes the value of every constant after the change, including
			// values already stored or passed elsewhere. valueOf(int) below is the inverse.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static ControllerState valueOf(int value) {
			// This overloads, and does not replace, the compiler-generated valueOf(String).
			// values() builds a new array in declaration order on each call, so indexing it with
			// an ordinal returns the matching constant.
			ControllerState[] states = ControllerState.values();
			// The range is checked only in debug builds, where a value below 0 or at or above 6
			// raises a RuntimeException with the message AssertionError.
			if (BuildConfig.DEBUG) {
				if (value < 0 || value >= states.length) {
					throw new RuntimeException("AssertionError");
				}
			}
			// Unlike the other enums in this class, ControllerState has no fallback constant. In a
			// non-debug build, an out-of-range value such as -1 or 6 reaches this array access and
			// throws ArrayIndexOutOfBoundsException, so callers must pass only values produced by
			// toValue.
			return states[value];
		}
	}

	/**
	 * 通話状態．メインの状態を現します．
	 */
	public enum CallState {
		/** アイドル状態 */
		IDLE,
		/** 発信中 */
		OUTGOING,
		/** 発信中(呼び出し中) */
		OUTGOING_RINGING,
		/** 着信中 */
		INCOMING,
		/** 着信（タイムアウト） */
		INCOMING_EXPIRED,
		/** 応答中 */
		ANSWERING,
		/** 接続中 */
		CONNECTED,
		/** 切断中 */
		DISCONNECTING,
		/** 切断 */
		DISCONNECTED,
		/** 転送中 */
		TRANSFERING,
		/** 通常電話通話中 */
		IN3GCALL;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// The value is the ordinal: IDLE is 0, CONNECTED is 6 and IN3GCALL is 10. These are
			// the ints that valueOf(int) accepts back.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static CallState valueOf(int value) {
			CallState[] values = CallState.values();
			// Both bounds are checked, so a negative value, or any value from values.length (11)
			// upward, never reaches the array access.
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input returns IDLE instead of failing. For example, valueOf(11) and
			// valueOf(-1) both give IDLE, which callers cannot tell apart from a genuine 0.
			return IDLE;
		}
	}

	/**
	 * 結果の種別.
	 * 各コメントの数値はエラーコードです．
	 */
	public enum Result {
		/** 0：成功 */
		SUCCESSFUL,
		/** 1：プログラムエラー */
		PROGRAM_ERROR,
		/** 2：不正な引数 */
		INVALID_PARAM,
		/** 3：不正な状態（対象のインスタンスはこの状態の場合実行不可能） */
		INVALID_STATE,
		/** 5：無効な電話番号 */
		INVALID_TELEPHONE_NUMBER,
		/** 6：未サポート（対象の実装では未対応の場合） */
		UNSUPPORTED,
		/** 7：システムエラー */
		SYSTEM_ERROR,
		/** 8：権限なし */
		PERMISSION_DENIED,
		/** 9：致命的な内部エラー（再度はじめからやり直し必要な状態） */
		FATAL_ERROR,
		/** 10：サービスが停止した状態 */
		SERVICE_DISCONNECTED,
		/** 11：WiFiへのアクセスができない状態 */
		WIFI_DISCONNECTED,
		/** 99：不明 */
		UNKNOWN,
		/** 12：タイムアウト */
		TIMEOUT,
		/** 13：中断された */
		ABORTED,
		/** 14：中止された */
		CANCELLED,
		/** 4：映像チャネル確立エラー */
		VIDEO_UNAVAILABLE,
		/** 15：マナーモードなどで実行できない状態 */
		MANNER_MODE,
		/** 16：MAC アドレスが取得できなかった場合 */
		MAC_NOT_FOUND,
		/** 17：不正な証明証ファイルのパスが設定された場合 */
		CERT_FILE_NOT_FOUND,
		/** 18：証明書の読み込みに失敗した場合 */
		CERT_FILE_READ_ERROR,

		/** 101：Supree: プログラムエラー */
		SUPREE_PROGRAM_ERROR,
		/** 102：Supree: システムエラー */
		SUPREE_SYSTEM_ERROR,
		/** 103：Supree: 不正なパラメータ引数 */
		SUPREE_INVALID_PARAM,
		/** 104：Supree: 初期化されていない */
		SUPREE_NOT_INITIALIZED,
		/** 105：Supree: 不正なサービス状態 */
		SUPREE_INVALID_SERVICESTATE,
		/** 106：Supree: 不正なセッション状態 */
		SUPREE_INVALID_SESSIONSTATE,
		/** 107：Supree: 不正なMedia状態変更要求 */
		SUPREE_INVALID_CHANGEMEDIASTATE,
		/** 108：Supree: リソース不足 */
		SUPREE_INSUFFICIENT_RESOURCE,
		/** 109：Supree: ローカルIDが未設定 */
		SUPREE_NOT_SET_LOCAL_ID,
		/** 110：Supree: ローカルIDが不正 */
		SUPREE_INVALID_LOCAL_ID,
		/** 111：Supree: ローカルポート番号が不正 */
		SUPREE_INVALID_LOCAL_PORT,
		/** 112：Supree: SIPサーバアドレスが未設定 */
		SUPREE_NOT_SET_SIP_SERVER_ADDRESS,
		/** 113：Supree: SIPサーバポート番号が不正 */
		SUPREE_INVALID_SIP_SERVER_PORT,
		/** 114：Supree: ネットワークIFが見つからない */
		SUPREE_NETWORK_IF_NOT_FOUND,
		/** 115：Supree: 未対応アドレスファミリ */
		SUPREE_UNSUPPORTED_ADDRESSFAMILY,
		/** 116：Supree: 未対応SIP URIスキーム */
		SUPREE_UNSUPPORTED_SIPURISCHEME,
		/** 117：Supree: 不正なSIP REGISTER 有効期限 */
		SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME,
		/** 118：Supree: 不正なSIP 最小セッション有効期限 */
		SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME,
		/** 119：Supree: 不正なSIP セッション有効期限 */
		SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME,
		/** 120：Supree: 不正なTLSのパラメータ */
		SUPREE_INVALID_TLS_PARAM,
		/** 121：Supree: HGWが見つからない */
		SUPREE_HGW_NOT_FOUND,
		/** 122：Supree: HGWの電話番号が既に使用されている */
		SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING,
		/** 123：Supree: ネットワークリンクダウン */
		SUPREE_NETWORK_LINKDOWN,
		/** 124：Supree: SIPのポート番号が使用されている状態 */
		SUPREE_SIP_PORT_IN_USE,
		/** 125：Supree: SIP REGISTERエラー：SIP REGISTER 応答のタイムアウト */
		SUPREE_REGISTER_TIMEOUT,
		/** 126：Supree: SIP REGISTERエラー：SIP REGISTER 応答のエラー */
		SUPREE_REGISTER_FAILED,
		/** 127：Supree: SIP REGISTERエラー：SIP 認証エラー */
		SUPREE_SIP_AUTH_FAILED,
		/** 128：Supree: リモートＩＤが不正 */
		SUPREE_INVALID_REMOTE_ID,
		/** 129：Supree: Busyエラー */
		SUPREE_BUSY,
		/** 130：Supree: No Answerエラー */
		SUPREE_NO_ANSWER,
		/** 131：Supree: Not Acceptableエラー */
		SUPREE_NOT_ACCEPTABLE,
		/** 132：Supree: Bad Requestエラー */
		SUPREE_BAD_REQUEST,
		/** 133：Supree: Forbiddenエラー */
		SUPREE_FORBIDDEN,
		/** 134：Supree: Service-congestionエラー */
		SUPREE_SERVICE_CONGESTION,
		/** 135：Supree: Restrictedエラー */
		SUPREE_RESTRICTED,
		/** 136：Supree: 未登録のコーデックや暗号が構成されている */
		SUPREE_NOT_IN_CAPABILITIES,
		/** 137：Supree: Audio Encoding List の不正 */
		SUPREE_INVALID_AUDIO_ENCODING_LIST,
		/** 138：Supree: Audio Encoding情報の不正 */
		SUPREE_INVALID_AUDIO_ENCODING_INFO,
		/** 139：Supree: Audio CryptoList の不正 */
		SUPREE_INVALID_AUDIO_CRYPTO_LIST,
		/** 140：Supree: Video Encoding List の不正 */
		SUPREE_INVALID_VIDEO_ENCODING_LIST,
		/** 141：Supree: Video Encoding情報の不正 */
		SUPREE_INVALID_VIDEO_ENCODING_INFO,
		/** 142：Supree: Video CryptoList の不正 */
		SUPREE_INVALID_VIDEO_CRYPTO_LIST,
		/** 143：Supree: ユーザ暗号名の設定が不正 */
		SUPREE_INVALID_USER_CRYPTO_NAME,
		/** 144：Supree: Payload Type の重複 */
		SUPREE_DUPLICATED_PAYLOAD_TYPE,
		/** 145：Supree: 動的なPayload Typeの数が一杯 */
		SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE,
		/** 146：Supree: アプリケーションのフォーマットが不正 */
		SUPREE_INVALID_APPLICATION_FORMAT,
		/** 147：Supree: 対応していないアプリケーションのトランスポート */
		SUPREE_INVALID_APPLICATION_TRANSPORT,
		/** 148：Supree: アプリケーションの帯域幅が不正 */
		SUPREE_INVALID_APPLICATION_BANDWIDTH,
		/** 149：Supree: アプリケーションのユーザポートが不正 */
		SUPREE_INVALID_APPLICATION_USER_PORT,
		/** 150：Supree: ひかり電話UNI2用設定: 不正な音声フォールバックリスト */
		SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2,
		/** 151：Supree: ひかり電話UNI2用設定: 不正な映像フォールバックリスト */
		SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2,
		/** 152：Supree: ひかり電話UNI2用設定: 不正な音声・映像フォールバックリスト */
		SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2,
		/** 153：Supree: ひかり電話UNI2用設定: 不正な音声フォールバックリスト(PCMU) */
		SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2,
		/** 154：Supree: 未対応 MEDIA */
		SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2,
		/** 155：Supree: 未対応Bandwidth */
		SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2,
		/** 156：Supree: 緊急呼指定時のMedia Type設定が不正 */
		SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL,
		/** 157：Supree: 対応しているMediaの数を超えている */
		SUPREE_TOO_MANY_MEDIA_LINES,
		/** 158：Supree: Callback 登録に失敗した */
		SUPREE_MEDIA_CALLBACK_FAILED,
		/** 159：Supree: ネットワークプロトコルに互換性が無い */
		SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL,
		/** 160：Supree: ネットワークアドレスフォーマットに互換性が無い */
		SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS,
		/** 161：Supree: トランスポートプロトコルに互換性が無い */
		SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL,
		/** 162：Supree: 暗号タイプに互換性が無い */
		SUPREE_INCOMPATIBLE_CRYPTO_TYPE,
		/** 163：Supree: Mediaタイプが利用できない */
		SUPREE_MEDIA_TYPE_NOT_AVAILABLE,
		/** 164：Supree: Mediaフォーマットに互換性が無い */
		SUPREE_INCOMPATIBLE_MEDIA_FORMAT,
		/** 165：Supree: 帯域不足 */
		SUPREE_INSUFFICIENT_BANDWIDTH,
		/** 166：Supree: アプリケーションのメディアポートが使用中 */
		SUPREE_APPLICATION_MEDIA_PORT_IN_USE,
		/** 167：Supree: アプリケーションのメディアが切断された */
		SUPREE_APPLICATION_MEDIA_DISCONNECTED,
		/** 168：Supree: アプリケーションのメディアが中断された */
		SUPREE_APPLICATION_MEDIA_ABORTED,
		/** 199：Supree: 分類不能なエラー */
		SUPREE_UNKNOWN,

		// ///////////////////////////////
		// SFAE
		// ///////////////////////////////
		/** 201：SFAE: プログラムエラー */
		SFAE_PROGRAM_ERROR,
		/** 202：SFAE: システムエラー */
		SFAE_SYSTEM_ERROR,
		/** 203：SFAE: 不正な引数 */
		SFAE_INVALID_PARAM,
		/** 204：SFAE: 不正な状態 */
		SFAE_INVALID_STATE,
		/** 205：SFAE: 操作未サポート */
		SFAE_UNSUPPORTED,
		/** 206：SFAE: メモリ不足 */
		SFAE_INSUFFICIENT_MEMORY,
		/** 207：SFAE: バッファ不足 */
		SFAE_INSUFFICIENT_BUFFER,
		/** 208：SFAE: ネットワークエラー */
		SFAE_NETWORK_ERROR,
		/** 209：SFAE: コーデックエラー */
		SFAE_CODEC_ERROR,
		/** 210：SFAE: デバイスエラー */
		SFAE_DEVICE_ERROR,
		/** 211：SFAE: FORMAT未サポートやFORMAT構成不正などを含む */
		SFAE_FORMAT_ERROR,
		/** 212：SFAE: ファイルが見つからない */
		SFAE_FILE_NOT_FOUND,
		/** 213：SFAE: ファイル書き込みエラー */
		SFAE_FILE_WRITE_ERROR,
		/** 214：SFAE: ファイル読み込みエラー */
		SFAE_FILE_READ_ERROR,
		/** 215：SFAE: 数量制限 */
		SFAE_LIMITED,
		/** 290：SFAE: 致命的な内部エラー（再度はじめからやり直しの必要な状態） */
		SFAE_FATAL_ERROR,
		/** 299：SFAE: 上記以外のエラー */
		SFAE_OTHER,

		// ///////////////////////////////
		// SFVE
		// ///////////////////////////////
		/** 301：SFVE: プログラムエラー */
		SFVE_PROGRAM_ERROR,
		/** 302：SFVE: システムエラー */
		SFVE_SYSTEM_ERROR,
		/** 303：SFVE: 不正な引数 */
		SFVE_INVALID_PARAM,
		/** 304：SFVE: 不正な状態 */
		SFVE_INVALID_STATE,
		/** 305：SFVE: 操作未サポート */
		SFVE_UNSUPPORTED,
		/** 306：SFVE: メモリ不足 */
		SFVE_INSUFFICIENT_MEMORY,
		/** 307：SFVE: バッファ不足 */
		SFVE_INSUFFICIENT_BUFFER,
		/** 308：SFVE: ネットワークエラー */
		SFVE_NETWORK_ERROR,
		/** 309：SFVE: コーデックエラー */
		SFVE_CODEC_ERROR,
		/** 310：SFVE: デバイスエラー */
		SFVE_DEVICE_ERROR,
		/** 311：SFVE: FORMAT未サポートやFORMAT構成不正などを含む */
		SFVE_FORMAT_ERROR,
		/** 312：SFVE: ファイルが見つからない */
		SFVE_FILE_NOT_FOUND,
		/** 313：SFVE: ファイル書き込みエラー */
		SFVE_FILE_WRITE_ERROR,
		/** 314：SFVE: ファイル読み込みエラー */
		SFVE_FILE_READ_ERROR,
		/** 315：SFVE: 数量制限 */
		SFVE_LIMITED,
		/** 316：SFVE: タイムアウト */
		SFVE_TIMEOUT,
		/** 317：SFVE: バッファオーバーフロー */
		SFVE_OVERFLOW,
		/** 318：SFVE: デバイスなし */
		SFVE_DEVICE_NOT_FOUND,
		/** 319：SFVE: 描画エラー */
		SFVE_VIEW_ERROR,
		/** 320：SFVE: 互換性なし */
		SFVE_INCOMPATIBLE,
		/** 390：SFVE: 致命的な内部エラー（再度はじめからやり直しの必要な状態） */
		SFVE_FATAL_ERROR,
		/** 399：SFVE: 上記以外のエラー */
		SFVE_OTHER,

		// ///////////////////////////////
		// SFLC
		// ///////////////////////////////
		/** 401：SFLC: 試用版 */
		SFLC_TRIAL,
		/** 402：SFLC: 仮試用版 */
		SFLC_TEMPORARY_TRIAL,
		/** 403：SFLC: 試用期限切れ */
		SFLC_TRIAL_EXPIRED,
		/** 404：SFLC: バージョンアップが必要 */
		SFLC_NEED_VERSION_UP,
		/** 405：SFLC: 認証エラー */
		SFLC_AUTH_ERROR,
		/** 406：SFLC: プログラムエラー */
		SFLC_PROGRAM_ERROR,
		/** 407：SFLC: 無効なパラメータ */
		SFLC_INVALID_PARAM,
		/** 408：SFLC: 不正な状態 */
		SFLC_INVALID_STATE,
		/** 409：SFLC: リソース不足 */
		SFLC_INSUFFICIENT_RESOURCE,
		/** 410：SFLC: 未サポート */
		SFLC_UNSUPPORTED,
		/** 411：SFLC: 処理中断 */
		SFLC_ABORTED,
		/** 412：SFLC: 処理中 */
		SFLC_IN_PROGRESS,
		/** 413：SFLC: リソースまたはファイルが見つからない */
		SFLC_NOT_FOUND,
		/** 414：SFLC: システムエラー */
		SFLC_SYSTEM_ERROR,
		/** 415：SFLC: ネットワークエラー */
		SFLC_NETWORK_ERROR,
		/** 416：SFLC: リクエストタイムアウト */
		SFLC_REQUEST_TIMEOUT,
		/** 417：SFLC: 構文エラー */
		SFLC_SYNTAX_ERROR,
		/** 418：SFLC: サーバーエラー */
		SFLC_SERVER_ERROR,
		/** 419：SFLC: パラメーターが不正 */
		SFLC_BAD_REQUEST,
		/** 420：SFLC: APIKEYが間違っている */
		SFLC_BAD_APIKEY,
		/** 421：SFLC: WEBKEYが無効な値 */
		SFLC_BAD_WEBKEY,
		/** 422：SFLC: GUIDが無効な値 */
		SFLC_ILLEGAL_GUID,
		/** 423：SFLC: 認証不可 */
		SFLC_FORBIDDEN,
		/** 424：SFLC: 支払が必要 */
		SFLC_PAYMENT_REQUIRED,
		/** 425：SFLC: サーバー未サポート */
		SFLC_SERVER_UNSUPPORTED,
		/** 426：SFLC: サーバーのデータベースエラー */
		SFLC_DB_ERROR,
		/** 427：SFLC: アプリのバージョンが不正 */
		SFLC_ILLEGAL_VERSION,
		/** 428：SFLC: アプリのバージョンが古い */
		SFLC_OLD_VERSION,
		/** 429：SFLC: プロモーションコードが無効な値 */
		SFLC_INVALID_PROMOTION_CODE,
		/** 430：SFLC: プロモーションコードが使用済み */
		SFLC_PROMOTION_CODE_ALREADY_USED,
		/** 490：SFLC: 不明なエラー */
		SFLC_UNKNOWN,
		/** 499：SFLC: 上記以外のエラー */
		SFLC_OTHER,

		/** 500:許可されていない権限 */
		PERMISSION_NOT_GRANTED;

		/**
		 * エラーコードを取得します．
		 * 
		 * @return エラーコード
		 */
		public int getErrorCode() {
			// The code returned here comes from a fixed table, independent of the ordinal used by
			// toValue and valueOf(int). Declaration order and code differ:
			// INVALID_TELEPHONE_NUMBER has ordinal 4 but code 5, VIDEO_UNAVAILABLE has ordinal 15
			// but code 4, and UNKNOWN has ordinal 11 but code 99. The initial 0 is always
			// overwritten, because every case and the default assign errorCode.
			int errorCode = 0;
			// The codes fall into bands: 0 to 18 plus 99 for the controller itself, 101 to 199 for
			// Supree, 201 to 299 for SFAE, 301 to 399 for SFVE, 401 to 499 for SFLC, and 500 for
			// PERMISSION_NOT_GRANTED. A new constant needs a code inside its band's unused range.
			switch (this) {
			case SUCCESSFUL:
				errorCode = 0;
				break;

			case PROGRAM_ERROR:
				errorCode = 1;
				break;

			case INVALID_PARAM:
				errorCode = 2;
				break;

			case INVALID_STATE:
				errorCode = 3;
				break;

			// This case follows code order (4), although VIDEO_UNAVAILABLE is declared after
			// CANCELLED. The switch order therefore does not mirror the declaration order.
			case VIDEO_UNAVAILABLE:
				errorCode = 4;
				break;

			case INVALID_TELEPHONE_NUMBER:
				errorCode = 5;
				break;

			case UNSUPPORTED:
				errorCode = 6;
				break;

			case SYSTEM_ERROR:
				errorCode = 7;
				break;

			case PERMISSION_DENIED:
				errorCode = 8;
				break;

			case FATAL_ERROR:
				errorCode = 9;
				break;

			case SERVICE_DISCONNECTED:
				errorCode = 10;
				break;

			case WIFI_DISCONNECTED:
				errorCode = 11;
				break;

			case TIMEOUT:
				errorCode = 12;
				break;

			case ABORTED:
				errorCode = 13;
				break;

			case CANCELLED:
				errorCode = 14;
				break;

			case MANNER_MODE:
				errorCode = 15;
				break;

			case MAC_NOT_FOUND:
				errorCode = 16;
				break;

			case CERT_FILE_NOT_FOUND:
				errorCode = 17;
				break;

			case CERT_FILE_READ_ERROR:
				errorCode = 18;
				break;

			// UNKNOWN is the controller band's catch-all at 99, which leaves codes 19 to 98
			// unassigned.
			case UNKNOWN:
				errorCode = 99;
				break;

			// Supree
			case SUPREE_PROGRAM_ERROR:
				errorCode = 101;
				break;

			case SUPREE_SYSTEM_ERROR:
				errorCode = 102;
				break;

			case SUPREE_INVALID_PARAM:
				errorCode = 103;
				break;

			case SUPREE_NOT_INITIALIZED:
				errorCode = 104;
				break;

			case SUPREE_INVALID_SERVICESTATE:
				errorCode = 105;
				break;

			case SUPREE_INVALID_SESSIONSTATE:
				errorCode = 106;
				break;

			case SUPREE_INVALID_CHANGEMEDIASTATE:
				errorCode = 107;
				break;

			case SUPREE_INSUFFICIENT_RESOURCE:
				errorCode = 108;
				break;

			case SUPREE_NOT_SET_LOCAL_ID:
				errorCode = 109;
				break;

			case SUPREE_INVALID_LOCAL_ID:
				errorCode = 110;
				break;

			case SUPREE_INVALID_LOCAL_PORT:
				errorCode = 111;
				break;

			case SUPREE_NOT_SET_SIP_SERVER_ADDRESS:
				errorCode = 112;
				break;

			case SUPREE_INVALID_SIP_SERVER_PORT:
				errorCode = 113;
				break;

			case SUPREE_NETWORK_IF_NOT_FOUND:
				errorCode = 114;
				break;

			case SUPREE_UNSUPPORTED_ADDRESSFAMILY:
				errorCode = 115;
				break;

			case SUPREE_UNSUPPORTED_SIPURISCHEME:
				errorCode = 116;
				break;

			case SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME:
				errorCode = 117;
				break;

			case SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME:
				errorCode = 118;
				break;

			case SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME:
				errorCode = 119;
				break;

			case SUPREE_INVALID_TLS_PARAM:
				errorCode = 120;
				break;

			case SUPREE_HGW_NOT_FOUND:
				errorCode = 121;
				break;

			case SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING:
				errorCode = 122;
				break;

			case SUPREE_NETWORK_LINKDOWN:
				errorCode = 123;
				break;

			case SUPREE_SIP_PORT_IN_USE:
				errorCode = 124;
				break;

			case SUPREE_REGISTER_TIMEOUT:
				errorCode = 125;
				break;

			case SUPREE_REGISTER_FAILED:
				errorCode = 126;
				break;

			case SUPREE_SIP_AUTH_FAILED:
				errorCode = 127;
				break;

			case SUPREE_INVALID_REMOTE_ID:
				errorCode = 128;
				break;

			case SUPREE_BUSY:
				errorCode = 129;
				break;

			case SUPREE_NO_ANSWER:
				errorCode = 130;
				break;

			case SUPREE_NOT_ACCEPTABLE:
				errorCode = 131;
				break;

			case SUPREE_BAD_REQUEST:
				errorCode = 132;
				break;

			case SUPREE_FORBIDDEN:
				errorCode = 133;
				break;

			case SUPREE_SERVICE_CONGESTION:
				errorCode = 134;
				break;

			case SUPREE_RESTRICTED:
				errorCode = 135;
				break;

			case SUPREE_NOT_IN_CAPABILITIES:
				errorCode = 136;
				break;

			case SUPREE_INVALID_AUDIO_ENCODING_LIST:
				errorCode = 137;
				break;

			case SUPREE_INVALID_AUDIO_ENCODING_INFO:
				errorCode = 138;
				break;

			case SUPREE_INVALID_AUDIO_CRYPTO_LIST:
				errorCode = 139;
				break;

			case SUPREE_INVALID_VIDEO_ENCODING_LIST:
				errorCode = 140;
				break;

			case SUPREE_INVALID_VIDEO_ENCODING_INFO:
				errorCode = 141;
				break;

			case SUPREE_INVALID_VIDEO_CRYPTO_LIST:
				errorCode = 142;
				break;

			case SUPREE_INVALID_USER_CRYPTO_NAME:
				errorCode = 143;
				break;

			case SUPREE_DUPLICATED_PAYLOAD_TYPE:
				errorCode = 144;
				break;

			case SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE:
				errorCode = 145;
				break;

			case SUPREE_INVALID_APPLICATION_FORMAT:
				errorCode = 146;
				break;

			case SUPREE_INVALID_APPLICATION_TRANSPORT:
				errorCode = 147;
				break;

			case SUPREE_INVALID_APPLICATION_BANDWIDTH:
				errorCode = 148;
				break;

			case SUPREE_INVALID_APPLICATION_USER_PORT:
				errorCode = 149;
				break;

			case SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2:
				errorCode = 150;
				break;

			case SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2:
				errorCode = 151;
				break;

			case SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2:
				errorCode = 152;
				break;

			case SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2:
				errorCode = 153;
				break;

			case SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2:
				errorCode = 154;
				break;

			case SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2:
				errorCode = 155;
				break;

			case SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL:
				errorCode = 156;
				break;

			case SUPREE_TOO_MANY_MEDIA_LINES:
				errorCode = 157;
				break;

			case SUPREE_MEDIA_CALLBACK_FAILED:
				errorCode = 158;
				break;

			case SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL:
				errorCode = 159;
				break;

			case SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS:
				errorCode = 160;
				break;

			case SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL:
				errorCode = 161;
				break;

			case SUPREE_INCOMPATIBLE_CRYPTO_TYPE:
				errorCode = 162;
				break;

			case SUPREE_MEDIA_TYPE_NOT_AVAILABLE:
				errorCode = 163;
				break;

			case SUPREE_INCOMPATIBLE_MEDIA_FORMAT:
				errorCode = 164;
				break;

			case SUPREE_INSUFFICIENT_BANDWIDTH:
				errorCode = 165;
				break;

			case SUPREE_APPLICATION_MEDIA_PORT_IN_USE:
				errorCode = 166;
				break;

			case SUPREE_APPLICATION_MEDIA_DISCONNECTED:
				errorCode = 167;
				break;

			case SUPREE_APPLICATION_MEDIA_ABORTED:
				errorCode = 168;
				break;

			// The Supree band ends with its catch-all at 199, leaving 169 to 198 free for further
			// Supree results.
			case SUPREE_UNKNOWN:
				errorCode = 199;
				break;

			// SFAE
			case SFAE_PROGRAM_ERROR:
				errorCode = 201;
				break;

			case SFAE_SYSTEM_ERROR:
				errorCode = 202;
				break;

			case SFAE_INVALID_PARAM:
				errorCode = 203;
				break;

			case SFAE_INVALID_STATE:
				errorCode = 204;
				break;

			case SFAE_UNSUPPORTED:
				errorCode = 205;
				break;

			case SFAE_INSUFFICIENT_MEMORY:
				errorCode = 206;
				break;

			case SFAE_INSUFFICIENT_BUFFER:
				errorCode = 207;
				break;

			case SFAE_NETWORK_ERROR:
				errorCode = 208;
				break;

			case SFAE_CODEC_ERROR:
				errorCode = 209;
				break;

			case SFAE_DEVICE_ERROR:
				errorCode = 210;
				break;

			case SFAE_FORMAT_ERROR:
				errorCode = 211;
				break;

			case SFAE_FILE_NOT_FOUND:
				errorCode = 212;
				break;

			case SFAE_FILE_WRITE_ERROR:
				errorCode = 213;
				break;

			case SFAE_FILE_READ_ERROR:
				errorCode = 214;
				break;

			case SFAE_LIMITED:
				errorCode = 215;
				break;

			// The SFAE fatal error takes 290 and the catch-all takes 299, so SFAE codes 216 to 289
			// are still unassigned.
			case SFAE_FATAL_ERROR:
				errorCode = 290;
				break;

			case SFAE_OTHER:
				errorCode = 299;
				break;

			// SFVE
			case SFVE_PROGRAM_ERROR:
				errorCode = 301;
				break;

			case SFVE_SYSTEM_ERROR:
				errorCode = 302;
				break;

			case SFVE_INVALID_PARAM:
				errorCode = 303;
				break;

			case SFVE_INVALID_STATE:
				errorCode = 304;
				break;

			case SFVE_UNSUPPORTED:
				errorCode = 305;
				break;

			case SFVE_INSUFFICIENT_MEMORY:
				errorCode = 306;
				break;

			case SFVE_INSUFFICIENT_BUFFER:
				errorCode = 307;
				break;

			case SFVE_NETWORK_ERROR:
				errorCode = 308;
				break;

			case SFVE_CODEC_ERROR:
				errorCode = 309;
				break;

			case SFVE_DEVICE_ERROR:
				errorCode = 310;
				break;

			case SFVE_FORMAT_ERROR:
				errorCode = 311;
				break;

			case SFVE_FILE_NOT_FOUND:
				errorCode = 312;
				break;

			case SFVE_FILE_WRITE_ERROR:
				errorCode = 313;
				break;

			case SFVE_FILE_READ_ERROR:
				errorCode = 314;
				break;

			case SFVE_LIMITED:
				errorCode = 315;
				break;

			case SFVE_TIMEOUT:
				errorCode = 316;
				break;

			case SFVE_OVERFLOW:
				errorCode = 317;
				break;

			case SFVE_DEVICE_NOT_FOUND:
				errorCode = 318;
				break;

			case SFVE_VIEW_ERROR:
				errorCode = 319;
				break;

			case SFVE_INCOMPATIBLE:
				errorCode = 320;
				break;

			// SFVE follows the same layout as SFAE: 390 for the fatal error, 399 for the
			// catch-all, and 321 to 389 unassigned.
			case SFVE_FATAL_ERROR:
				errorCode = 390;
				break;

			case SFVE_OTHER:
				errorCode = 399;
				break;

			// SFLC
			case SFLC_TRIAL:
				errorCode = 401;
				break;

			case SFLC_TEMPORARY_TRIAL:
				errorCode = 402;
				break;

			case SFLC_TRIAL_EXPIRED:
				errorCode = 403;
				break;

			case SFLC_NEED_VERSION_UP:
				errorCode = 404;
				break;

			case SFLC_AUTH_ERROR:
				errorCode = 405;
				break;

			case SFLC_PROGRAM_ERROR:
				errorCode = 406;
				break;

			case SFLC_INVALID_PARAM:
				errorCode = 407;
				break;

			case SFLC_INVALID_STATE:
				errorCode = 408;
				break;

			case SFLC_INSUFFICIENT_RESOURCE:
				errorCode = 409;
				break;

			case SFLC_UNSUPPORTED:
				errorCode = 410;
				break;

			case SFLC_ABORTED:
				errorCode = 411;
				break;

			case SFLC_IN_PROGRESS:
				errorCode = 412;
				break;

			case SFLC_NOT_FOUND:
				errorCode = 413;
				break;

			case SFLC_SYSTEM_ERROR:
				errorCode = 414;
				break;

			case SFLC_NETWORK_ERROR:
				errorCode = 415;
				break;

			case SFLC_REQUEST_TIMEOUT:
				errorCode = 416;
				break;

			case SFLC_SYNTAX_ERROR:
				errorCode = 417;
				break;

			case SFLC_SERVER_ERROR:
				errorCode = 418;
				break;

			case SFLC_BAD_REQUEST:
				errorCode = 419;
				break;

			case SFLC_BAD_APIKEY:
				errorCode = 420;
				break;

			case SFLC_BAD_WEBKEY:
				errorCode = 421;
				break;

			case SFLC_ILLEGAL_GUID:
				errorCode = 422;
				break;

			case SFLC_FORBIDDEN:
				errorCode = 423;
				break;

			case SFLC_PAYMENT_REQUIRED:
				errorCode = 424;
				break;

			case SFLC_SERVER_UNSUPPORTED:
				errorCode = 425;
				break;

			case SFLC_DB_ERROR:
				errorCode = 426;
				break;

			case SFLC_ILLEGAL_VERSION:
				errorCode = 427;
				break;

			case SFLC_OLD_VERSION:
				errorCode = 428;
				break;

			case SFLC_INVALID_PROMOTION_CODE:
				errorCode = 429;
				break;

			case SFLC_PROMOTION_CODE_ALREADY_USED:
				errorCode = 430;
				break;

			// SFLC reserves 490 for unknown and 499 for other errors, leaving 431 to 489
			// unassigned.
			case SFLC_UNKNOWN:
				errorCode = 490;
				break;

			case SFLC_OTHER:
				errorCode = 499;
				break;

			case PERMISSION_NOT_GRANTED:
				errorCode = 500;
				break;

			// Any constant without its own case yields 999, a code that no listed case returns. A
			// constant added without a matching case here reports 999 instead of a code in its
			// band.
			default:
				errorCode = 999;
				break;
			}

			return errorCode;
		}

		/**
		 * エラーに対応する文字列リソースIDを取得します．
		 * 
		 * @return 文字列リソースID（成功の場合は -1）
		 */
		int getStringResourceId() {
			// -1 means "no message" and is returned only for SUCCESSFUL. Every other constant gets
			// an R.string id from one of the cases or from the default, so callers can test for -1
			// before looking up text.
			int resourceId = -1;
			// Several constants share one message. ABORTED and CANCELLED both use the cancelled
			// string, and network errors from different layers share strings, so the shown text
			// does not always identify the exact Result.
			switch (this) {
				case SUCCESSFUL:
					resourceId = -1;
					break;
				case WIFI_DISCONNECTED:
					resourceId = R.string.error_callcontroller_network_disconnected;
					break;
				case INVALID_TELEPHONE_NUMBER:
					resourceId = R.string.error_callcontroller_invalid_telephone_number;
					break;
				case VIDEO_UNAVAILABLE:
					resourceId = R.string.error_callcontroller_video_unavailable;
					break;
				case CANCELLED:
				case ABORTED:
					resourceId = R.string.error_callcontroller_cancelled;
					break;
				case MANNER_MODE:
					resourceId = R.string.error_callcontroller_manner_mode;
					break;
				case CERT_FILE_NOT_FOUND:
					resourceId = R.string.error_callcontroller_cert_file_not_found;
					break;
				case CERT_FILE_READ_ERROR:
					resourceId = R.string.error_callcontroller_cert_file_read_error;
					break;
				// MAC_NOT_FOUND is a controller-level result, but it shows the same Supree network
				// text as link-down, missing-interface, incompatible network protocol or address
				// format, and SFLC_NETWORK_ERROR.
				case MAC_NOT_FOUND:
				case SUPREE_NETWORK_LINKDOWN:
				case SUPREE_NETWORK_IF_NOT_FOUND:
				case SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL:
				case SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS:
				case SFLC_NETWORK_ERROR:
					resourceId = R.string.error_supree_network_error;
					break;
				// Both the local port result and the SIP server port result show the same
				// invalid-port text.
				case SUPREE_INVALID_LOCAL_PORT:
				case SUPREE_INVALID_SIP_SERVER_PORT:
					resourceId = R.string.error_supree_invalid_port_number;
					break;
				case SUPREE_NOT_SET_LOCAL_ID:
					resourceId = R.string.error_supree_not_set_local_id;
					break;
				case SUPREE_INVALID_LOCAL_ID:
					resourceId = R.string.error_supree_invalid_local_id;
					break;
				case SUPREE_NOT_SET_SIP_SERVER_ADDRESS:
					resourceId = R.string.error_supree_not_set_sip_server_address;
					break;
				case SUPREE_INVALID_TLS_PARAM:
					resourceId = R.string.error_supree_invalid_tls_param;
					break;
				case SUPREE_HGW_NOT_FOUND:
					resourceId = R.string.error_supree_hgw_not_found;
					break;
				case SUPREE_SERVICE_CONGESTION:
					resourceId = R.string.error_supree_service_congestion;
					break;
				case SUPREE_SIP_PORT_IN_USE:
					resourceId = R.string.error_supree_sip_port_in_use;
					break;
				case SUPREE_REGISTER_TIMEOUT:
					resourceId = R.string.error_supree_register_timeout;
					break;
				case SUPREE_REGISTER_FAILED:
					resourceId = R.string.error_supree_register_failed;
					break;
				case SUPREE_SIP_AUTH_FAILED:
					resourceId = R.string.error_supree_sip_auth_failed;
					break;
				case SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING:
					resourceId = R.string.error_supree_ext_num_was_already_using;
					break;
				case SUPREE_INVALID_REMOTE_ID:
					resourceId = R.string.error_supree_invalid_remote_id;
					break;
				case SUPREE_BUSY:
					resourceId = R.string.error_supree_busy;
					break;
				case SUPREE_NO_ANSWER:
					resourceId = R.string.error_supree_no_answer;
					break;
				case SUPREE_NOT_ACCEPTABLE:
					resourceId = R.string.error_supree_not_acceptable;
					break;
				case SUPREE_RESTRICTED:
					resourceId = R.string.error_supree_restricted;
					break;
				case SUPREE_BAD_REQUEST:
					resourceId = R.string.error_supree_bad_request;
					break;
				// Resource and memory shortages from four layers (Supree, SFAE, SFVE and SFLC)
				// share one insufficient-resource message.
				case SUPREE_INSUFFICIENT_RESOURCE:
				case SFAE_INSUFFICIENT_MEMORY:
				case SFVE_INSUFFICIENT_MEMORY:
				case SFLC_INSUFFICIENT_RESOURCE:
					resourceId = R.string.error_insufficient_resource;
					break;
				// An unavailable media type and an incompatible media format are both shown with
				// the unsupported media type text.
				case SUPREE_MEDIA_TYPE_NOT_AVAILABLE:
				case SUPREE_INCOMPATIBLE_MEDIA_FORMAT:
					resourceId = R.string.error_supree_unsupoorted_mediatype;
					break;
				case SUPREE_INCOMPATIBLE_CRYPTO_TYPE:
					resourceId = R.string.error_supree_incompatible_crypt_type;
					break;
				case SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL:
					resourceId = R.string.error_supree_incompatible_transport_protocol;
					break;
				case SUPREE_FORBIDDEN:
					resourceId = R.string.error_supree_forbidden;
					break;
				case SFAE_FILE_WRITE_ERROR:
					resourceId = R.string.error_sfae_file_write_error;
					break;
				case SFAE_FILE_READ_ERROR:
					resourceId = R.string.error_sfae_file_read_error;
					break;
				// SFAE and SFVE network errors share a generic network message. This is a
				// different string from the Supree network text used above.
				case SFAE_NETWORK_ERROR:
				case SFVE_NETWORK_ERROR:
					resourceId = R.string.error_network_error;
					break;
				case SFAE_DEVICE_ERROR:
					resourceId = R.string.error_sfae_device_error;
					break;
				case SFVE_DEVICE_ERROR:
					resourceId = R.string.error_sfve_device_error;
					break;
				case SFVE_DEVICE_NOT_FOUND:
					resourceId = R.string.error_sfve_device_not_found;
					break;
				case SFVE_INCOMPATIBLE:
					resourceId = R.string.error_sfve_incompatible;
					break;
				case SFLC_TRIAL_EXPIRED:
					resourceId = R.string.error_sflc_trial_expired;
					break;
				// A required version update and an outdated app version show the same message.
				case SFLC_NEED_VERSION_UP:
				case SFLC_OLD_VERSION:
					resourceId = R.string.error_sflc_need_version_up;
					break;
				case SFLC_SERVER_UNSUPPORTED:
					resourceId = R.string.error_sflc_server_unsupported;
					break;
				case SFLC_AUTH_ERROR:
					resourceId = R.string.error_sflc_auth_error;
					break;
				case SFLC_INVALID_PROMOTION_CODE:
					resourceId = R.string.error_sflc_invalid_promotion_code;
					break;
				case SFLC_PROMOTION_CODE_ALREADY_USED:
					resourceId = R.string.error_sflc_promotion_code_already_used;
					break;
				case PERMISSION_NOT_GRANTED:
					resourceId = R.string.error_permission_not_granted;
					break;
				// Everything not listed falls back to the generic unexpected-error message,
				// including PROGRAM_ERROR, TIMEOUT, FATAL_ERROR, UNKNOWN, SUPREE_UNKNOWN,
				// SFAE_OTHER, SFVE_OTHER and SFLC_OTHER. A new constant needs a case here only if
				// it should have its own text.
				default:
					resourceId = R.string.error_callcontroller_unexpected;
					break;
			}
			return resourceId;
		}

		/**
		 * 設定値によるEnumを返します．
		 * 
		 * @param value 設定値
		 * @return 対応するEnum（範囲外の場合は UNKNOWN）
		 */
		public static Result valueOf(int value) {
			// The int is treated as an ordinal, not as an error code from getErrorCode. valueOf(4)
			// returns INVALID_TELEPHONE_NUMBER, not VIDEO_UNAVAILABLE. valueOf(99) is in range and
			// returns the constant declared at index 99, not UNKNOWN. Input for this method must
			// come from toValue.
			Result[] values = Result.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Only a negative value, or one at or above the number of constants, reaches this line
			// and maps to UNKNOWN.
			return UNKNOWN;
		}

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// Ordinal and error code coincide for only a few constants. SUCCESSFUL (0) and TIMEOUT
			// (12) match, but MANNER_MODE has ordinal 16 and code 15. Never mix the two ints.
			return ordinal();
		}
	}

	/**
	 * 通話方向．
	 */
	public enum CallDirection {
		/** 発信・ローカル側 */
		LOCAL,
		/** 着信・リモート側・不明 */
		REMOTE;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// LOCAL is 0 and REMOTE is 1.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static CallDirection valueOf(int value) {
			CallDirection[] values = CallDirection.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// REMOTE also covers an unknown direction, so out-of-range input such as 2 or -1 maps
			// to it.
			return REMOTE;
		}
	}

	/**
	 * ネットワーク種別．
	 */
	public enum Network {
		/** 0：非接続 */
		DOWN,
		/** 1：Wifi接続 */
		WIFI,
		/** 2：Wimax接続 */
		WIMAX,
		/** 3：Mobile接続 */
		MOBILE,
		/** 4：Ethernet接続 */
		ETHERNET;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// The ordinals match the numbers in the constant comments, from 0 for DOWN to 4 for
			// ETHERNET.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static Network valueOf(int value) {
			Network[] values = Network.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An unrecognized network value, such as 5 or -1, is treated as not connected.
			return DOWN;
		}
	}

	/**
	 * ライフサイクル．
	 */
	protected enum Lifecycle {
		/** Service/Activityライフサイクル：create */
		ON_CREATE,
		/** Activityライフサイクル：start */
		ON_START,
		/** Activityライフサイクル：stop */
		ON_STOP,
		/** Activityライフサイクル：pause */
		ON_PAUSE,
		/** Activityライフサイクル：resume */
		ON_RESUME,
		/** Service/Activityライフサイクル：destroy */
		ON_DESTROY;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// ON_CREATE is 0 and ON_DESTROY is 5, in the order the constants are declared.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static Lifecycle valueOf(int value) {
			Lifecycle[] values = Lifecycle.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input maps to ON_DESTROY, the last stage, rather than to the initial
			// ON_CREATE.
			return ON_DESTROY;
		}
	}

	/**
	 * 音声出力デバイス．
	 */
	public enum AudioOutputDevice {
		/** 0：その他 */
		OTHER_SPEAKER,
		/** 1：Bluetoothデバイス */
		BLUETOOTH_SPEAKER,
		/** 2：外部スピーカー */
		OUT_SPEAKER,
		/** 3：受話器 */
		EAR_SPEAKER;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_SPEAKER is 0 and EAR_SPEAKER is 3, matching the numbers in the constant
			// comments.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static AudioOutputDevice valueOf(int value) {
			AudioOutputDevice[] values = AudioOutputDevice.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// The fallback is OTHER_SPEAKER, which is also ordinal 0, so valueOf(7) and valueOf(0)
			// return the same constant.
			return OTHER_SPEAKER;
		}
	}

	/**
	 * 音声入力デバイス．
	 */
	public enum AudioInputDevice {
		/** 0：その他 */
		OTHER_MIC,
		/** 1：Bluetoothデバイス */
		BLUETOOTH_MIC,
		/** 2：マイクデバイス */
		OUT_MIC;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_MIC is 0, BLUETOOTH_MIC is 1 and OUT_MIC is 2.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static AudioInputDevice valueOf(int value) {
			AudioInputDevice[] values = AudioInputDevice.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An unknown input device value is reported as OTHER_MIC, the same constant as a
			// genuine 0.
			return OTHER_MIC;
		}
	}

	/**
	 * メディアタイプ．
	 */
	public enum MediaType {
		/** 0：その他 */
		OTHER_MEDIA,
		/** 1：なし */
		BASIC,
		/** 2：音声のみ */
		AUDIO,
		/** 3：映像のみ */
		VIDEO,
		/** 4：映像・音声 */
		VIDEO_AUDIO;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_MEDIA is 0 and VIDEO_AUDIO is 4. BASIC (1) stands for no media, which is
			// distinct from OTHER_MEDIA.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static MediaType valueOf(int value) {
			MediaType[] values = MediaType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input becomes OTHER_MEDIA, not BASIC, so an invalid value is not read
			// as "no media".
			return OTHER_MEDIA;
		}
	}

	/**
	 * 音量操作．
	 */
	public enum AudioVolume {
		/** 0：音量up */
		VOLUME_RAISE,
		/** 1：音量down */
		VOLUME_LOWER;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// VOLUME_RAISE is 0 and VOLUME_LOWER is 1.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static AudioVolume valueOf(int value) {
			AudioVolume[] values = AudioVolume.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An out-of-range value, for example 2, maps to VOLUME_LOWER, so invalid input is
			// never turned into a raise.
			return VOLUME_LOWER;
		}
	}

	/**
	 * 映像コーデックの種別．
	 */
	public enum VideoCodecType {
		/** 0：その他 */
		OTHER_CODEC,
		/** 1：MP4V */
		MP4V,
		/** 2：H264 */
		H264;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_CODEC is 0, MP4V is 1 and H264 is 2.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static VideoCodecType valueOf(int value) {
			VideoCodecType[] values = VideoCodecType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An unknown video codec value maps to OTHER_CODEC, ordinal 0.
			return OTHER_CODEC;
		}
	}

	/**
	 * エコーキャンセラータイプ．
	 */
	public enum EchoCancellerType {
		/** 0：受話器 */
		HANDSET,
		/** 1：ハンズフリー */
		HANDSFREE,
		/**
		 * 2：AGCのみ
		 * <p>
		 * エコーキャンセラーなし音声機能
		 */
		AGC_ONLY,
		/** 3：その他 */
		OTHER;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// HANDSET is 0 and OTHER is 3. AGC_ONLY (2) is the setting without echo cancellation.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static EchoCancellerType valueOf(int value) {
			EchoCancellerType[] values = EchoCancellerType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Here the fallback OTHER is the last constant, unlike most enums in this class, whose
			// fallback is ordinal 0. valueOf(4) therefore returns OTHER.
			return OTHER;
		}
	}

	/**
	 * 音声コーデックの種別．
	 */
	public enum AudioCodecType {
		/** 0：未知のコーデック */
		OTHER_CODEC,
		/** 1：G.711 */
		G711,
		/** 2：G.711.1 */
		G711_1,
		/** 3：iLBC */
		iLBC,
		/** 4：SILK */
		SILK,
		/** 5：OPUS */
		OPUS;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_CODEC is 0, G711 is 1 and OPUS is 5. The constant iLBC keeps its mixed-case
			// name.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static AudioCodecType valueOf(int value) {
			AudioCodecType[] values = AudioCodecType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An unknown audio codec value maps to OTHER_CODEC, ordinal 0.
			return OTHER_CODEC;
		}
	}

	/**
	 * ビデオ解像度の種別．
	 */
	public enum VideoResolution {
		/** 0：その他 */
		OTHER_RESOLUTION,
		/** 1：320x240 */
		QVGA,
		/** 2：640x480 */
		VGA,
		/** 3：176x144 */
		QCIF,
		/** 4：352x288 */
		CIF,
		/** 5：1280x720 */
		HD720p,
		/** 6：1920x1080 */
		HD1080i;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// OTHER_RESOLUTION is 0, QVGA is 1 and HD1080i is 6. The sizes in the constant
			// comments are informational only, because no width or height is stored.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static VideoResolution valueOf(int value) {
			VideoResolution[] values = VideoResolution.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input such as 7 maps to OTHER_RESOLUTION, ordinal 0.
			return OTHER_RESOLUTION;
		}
	}

	/**
	 * ビデオ入力デバイス．
	 */
	public enum VideoInputDevice {
		/** 0：カメラ */
		CAMERA,
		/** 1：画像ファイル */
		IMAGE_FILE;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// CAMERA is 0 and IMAGE_FILE is 1.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static VideoInputDevice valueOf(int value) {
			VideoInputDevice[] values = VideoInputDevice.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input falls back to CAMERA, so an invalid value selects the camera
			// rather than an image file.
			return CAMERA;
		}
	}

	/**
	 * カメラ方向の種別．
	 */
	public enum CameraDirection {
		/** 0：その他 */
		UNKNOWWN_CAMERA,
		/** 1：フロントカメラ */
		FRONT_CAMERA,
		/** 2：リアカメラ */
		REAR_CAMERA;

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param index 設定値
		 * @return 設定内容
		 */
		public static CameraDirection valueOf(int index) {
			CameraDirection[] values = CameraDirection.values();
			if ((0 <= index) && (index < values.length)) {
				return values[index];
			}
			// Out-of-range input maps to UNKNOWWN_CAMERA, which is also ordinal 0. In this enum
			// valueOf is declared before toValue, but the pair works the same way as in the other
			// enums.
			return UNKNOWWN_CAMERA;
		}

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			return ordinal();
		}
	}

	/**
	 * 暗号化方式．
	 */
	public enum MediaCrypto {
		/** 0：AES-CM 128bit暗号＋HMAC-SHA1 認証32bit */
		AES_CM_128_HMAC_SHA1_32,
		/** 1：AES-CM 128bit暗号＋HMAC-SHA1 認証80bit */
		AES_CM_128_HMAC_SHA1_80,
		/** 2：AES-CM 128bit暗号＋認証なし */
		AES_CM_128_NULL_AUTH;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// AES_CM_128_HMAC_SHA1_32 is 0, AES_CM_128_HMAC_SHA1_80 is 1 and AES_CM_128_NULL_AUTH
			// is 2.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static MediaCrypto valueOf(int value) {
			MediaCrypto[] values = MediaCrypto.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// No fallback constant exists here. Out-of-range input such as 3 returns null, so
			// callers must check for null before calling toValue or switching on the result,
			// because a switch on null throws NullPointerException.
			return null;
		}
	}

	/**
	 * 通信プロトコル．
	 */
	public enum MediaTransport {
		/** 0：RTP */
		RTP,
		/** 1：SRTP */
		SRTP;

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static MediaTransport valueOf(int value) {
			MediaTransport[] values = MediaTransport.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// RTP is 0 and SRTP is 1. Any other value returns null, so a null check is needed
			// before use.
			return null;
		}

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// The ordinal is the value that valueOf(int) above accepts back.
			return ordinal();
		}
	}

	/**
	 * 証明書フォーマットの種別．
	 */
	public enum CertFormatType {
		/** 0：未チェック */
		NO_CHECK,
		/** 1：システム */
		SYSTEM,
		/** 2：Pem形式 */
		PEM,
		/** 3：ASN1形式 */
		ASN1,
		/** 4：ASN1 クライアント証明書のPKCS#7 */
		PKCS7_ASN1,
		/** 5：PEMクライアント証明書のPKCS#7 */
		PKCS7_PEM,
		/** 6：クライアント証明書のPKCS#12 */
		PKCS12;

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// NO_CHECK is 0 and PKCS12 is 6, matching the numbers in the constant comments.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static CertFormatType valueOf(int value) {
			CertFormatType[] values = CertFormatType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// An unknown certificate format returns null, not NO_CHECK, so a bad value cannot
			// silently turn into "no check". Callers must handle null.
			return null;
		}
	}

	/**
	 * UriSchemeの種別．
	 */
	public enum UriScheme {
		/** 0：トランスポートにより変化 */
		SUPREE_SIPURISCHEME_BY_TRANSPORT,
		/** 1：強制的にSIP */
		SUPREE_SIPURISCHEME_SIP,
		/** 2：強制的にSIPS */
		SUPREE_SIPURISCHEME_SIPS;
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// SUPREE_SIPURISCHEME_BY_TRANSPORT is 0, SUPREE_SIPURISCHEME_SIP is 1 and
			// SUPREE_SIPURISCHEME_SIPS is 2.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static UriScheme valueOf(int value) {
			UriScheme[] values = UriScheme.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input returns null rather than the by-transport default, so callers
			// must handle null.
			return null;
		}
	}

	/**
	 * GenericSipServiceTypeの種別．
	 */
	public enum GenericSipServiceType {
		/** 0：UDP */
		GENERIC_SIP_UDP,
		/** 1：TCP */
		GENERIC_SIP_TCP,
		/** 2：TLS */
		GENERIC_SIP_TLS,
		/** 3：TCP + TLS */
		GENERIC_SIP_TCP_TLS;
		
		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// GENERIC_SIP_UDP is 0 and GENERIC_SIP_TCP_TLS is 3.
			return ordinal();
		}

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static GenericSipServiceType valueOf(int value) {
			GenericSipServiceType[] values = GenericSipServiceType.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Values outside 0 to 3 return null, so callers must check for null before using the
			// result.
			return null;
		}
	}

	/**
	 * LicenseStateの種別．
	 */
	public enum LicenseState {
		/** 0：試用版 */
		IN_TRIAL,
		/** 1：完全版 */
		BOUGHT,
		/** 2：試用期間終了 */
		TRIAL_EXPIRED,
		/** 3：処理中 */
		IN_PROGRESS,
		/** 4：エラー */
		ERROR;

		/**
		 * 設定値を指定して設定内容を取得します．
		 * 
		 * @param value 設定値
		 * @return 設定内容
		 */
		public static LicenseState valueOf(int value) {
			LicenseState[] values = LicenseState.values();
			if ((0 <= value) && (value < values.length)) {
				return values[value];
			}
			// Out-of-range input maps to IN_TRIAL, ordinal 0, and not to ERROR (4). An invalid
			// stored value therefore reads as a trial license.
			return IN_TRIAL;
		}

		/**
		 * 設定値を返します．
		 * 
		 * @return 設定値
		 */
		public int toValue() {
			// IN_TRIAL is 0 and ERROR is 4. Inserting a state before ERROR would shift the values
			// already stored or exchanged for every later state.
			return ordinal();
		}
	}

}
