package jp.co.brarara.callcontroller;

/** プロジェクトにあわせて自動生成する. */
public final class R {
    private R() {}

    /** ドロイワブルリソース定義. */
    public static final class drawable {
        private drawable() {
        }

        /** サービス用ノーティフィケーションアイコンのＩＤ. */
        public static final int ic_nortification = 2131230892;

        /** ビデオ一時停止時に表示する画像のＩＤ. */
        public static final int image_video_pause = 2131230897;
    }

    /** 文字列リソース定義. */
    public static final class string {
        private string() {
        }

        /** サービス初期異常時に表示するメッセージのＩＤ. */
        public static final int error_boot_failed = 2131689565;

        /** 通話キャンセル時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_cancelled = 2131689566;

        /** 認証局ファイル未定義時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_cert_file_not_found = 2131689567;

        /** 認証局ファイル読み込み時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_cert_file_read_error = 2131689568;

        /** 着信異常時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_incoming_error = 2131689569;

        /** 不正な電話番号時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_invalid_telephone_number = 2131689570;

        /** マナーモード時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_manner_mode = 2131689571;

        /** ネットワーク切断検出時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_network_disconnected = 2131689572;

        /** 発信異常時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_outgoing_error = 2131689573;

        /** サービス異常通知時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_unexpected = 2131689574;

        /** ビデオデバイスエラー時に表示するメッセージのＩＤ. */
        public static final int error_callcontroller_video_unavailable = 2131689575;

        /** リソース不足時に表示するメッセージのＩＤ. */
        public static final int error_insufficient_resource = 2131689576;

        /** ネットワークエラー時に表示するメッセージのＩＤ. */
        public static final int error_network_error = 2131689595;

        /** パーミッション未許可時に表示するメッセージのＩＤ. */
        public static final int error_permission_not_granted = 2131689596;

        /** オーディオデバイスエラー時に表示するメッセージのＩＤ. */
        public static final int error_sfae_device_error = 2131689604;

        /** オーディオデバイスファイル読込みエラー時に表示するメッセージのＩＤ. */
        public static final int error_sfae_file_read_error = 2131689605;

        /** オーディオデバイスファイル書込みエラー時に表示するメッセージのＩＤ. */
        public static final int error_sfae_file_write_error = 2131689606;

        /** 認証エラー時に表示するメッセージのＩＤ. */
        public static final int error_sflc_auth_error = 2131689607;

        /** プロモーションコード無効エラー時に表示するメッセージのＩＤ. */
        public static final int error_sflc_invalid_promotion_code = 2131689608;

        /** バージョンアップ要請時に表示するメッセージのＩＤ. */
        public static final int error_sflc_need_version_up = 2131689609;

        /** プロモーションコード重複エラー時に表示するメッセージのＩＤ. */
        public static final int error_sflc_promotion_code_already_used = 2131689610;

        /** サーバ非対応時に表示するメッセージのＩＤ. */
        public static final int error_sflc_server_unsupported = 2131689611;

        /** 試用期間終了時に表示するメッセージのＩＤ. */
        public static final int error_sflc_trial_expired = 2131689612;

        /** ビデオデバイスエラー時に表示するメッセージのＩＤ. */
        public static final int error_sfve_device_error = 2131689613;

        /** ビデオデバイス未提供時に表示するメッセージのＩＤ. */
        public static final int error_sfve_device_not_found = 2131689614;

        /** ビデオ非対応時に表示するメッセージのＩＤ. */
        public static final int error_sfve_incompatible = 2131689615;

        /** 不正リクエスト時に表示するメッセージのＩＤ. */
        public static final int error_supree_bad_request = 2131689616;

        /** ビジー時に表示するメッセージのＩＤ. */
        public static final int error_supree_busy = 2131689617;

        /** 内線番号重複時に表示するメッセージのＩＤ. */
        public static final int error_supree_ext_num_was_already_using = 2131689618;

        /** 拒否時に表示するメッセージのＩＤ. */
        public static final int error_supree_forbidden = 2131689619;

        /** HGWが見つからない場合に表示するメッセージのＩＤ. */
        public static final int error_supree_hgw_not_found = 2131689620;

        /** 暗号化方法不一致時に表示するメッセージのＩＤ. */
        public static final int error_supree_incompatible_crypt_type = 2131689621;

        /** プロトコル不一致時に表示するメッセージのＩＤ. */
        public static final int error_supree_incompatible_transport_protocol = 2131689622;

        /** ローカルIDが無効時に表示するメッセージのＩＤ. */
        public static final int error_supree_invalid_local_id = 2131689623;

        /** ポート異常時に表示するメッセージのＩＤ. */
        public static final int error_supree_invalid_port_number = 2131689624;

        /** リモートIDが無効時に表示するメッセージのＩＤ. */
        public static final int error_supree_invalid_remote_id = 2131689625;

        /** TLS証明書不正時に表示するメッセージのＩＤ. */
        public static final int error_supree_invalid_tls_param = 2131689626;

        /** メディア異常時に表示するメッセージのＩＤ. */
        public static final int error_supree_media_failed = 2131689627;

        /** ネットワーク接続異常時に表示するメッセージのＩＤ. */
        public static final int error_supree_network_error = 2131689628;

        /** 応答タイムアウト時に表示するメッセージのＩＤ. */
        public static final int error_supree_no_answer = 2131689629;

        /** 非受理時に表示するメッセージのＩＤ. */
        public static final int error_supree_not_acceptable = 2131689630;

        /** 送信内線番号未設定時に表示するメッセージのＩＤ. */
        public static final int error_supree_not_set_local_id = 2131689631;

        /** OP未設定時に表示するメッセージのＩＤ. */
        public static final int error_supree_not_set_sip_server_address = 2131689632;

        /** SIPサーバに登録失敗時に表示するメッセージのＩＤ. */
        public static final int error_supree_register_failed = 2131689633;

        /** SIPサーバへの登録要求タイムアウト時に表示するメッセージのＩＤ. */
        public static final int error_supree_register_timeout = 2131689634;

        /** 制限時に表示するメッセージのＩＤ. */
        public static final int error_supree_restricted = 2131689635;

        /** ネットワーク輻輳時に表示するメッセージのＩＤ. */
        public static final int error_supree_service_congestion = 2131689636;

        /** 認証失敗時に表示するメッセージのＩＤ. */
        public static final int error_supree_sip_auth_failed = 2131689637;

        /** SIPポート使用中時に表示するメッセージのＩＤ. */
        public static final int error_supree_sip_port_in_use = 2131689638;

        /** 非対応メディアタイプ時に表示するメッセージのＩＤ. */
        public static final int error_supree_unsupoorted_mediatype = 2131689639;

        /** ネットワーク切断検出時に表示するメッセージのＩＤ. */
        public static final int error_wifi_disconnected = 2131689640;

        /** 留守番電話応答中時に表示するメッセージのＩＤ. */
        public static final int notification_status_answering_machine_responding = 2131689668;

        /** ログイン認証実行中時に表示するメッセージのＩＤ. */
        public static final int notification_status_authenticating_user = 2131689669;

        /** 発信呼実行中時に表示するメッセージのＩＤ. */
        public static final int notification_status_calling = 2131689670;

        /** 接続設定中時に表示するメッセージのＩＤ. */
        public static final int notification_status_configuring = 2131689671;

        /** 切断処理中時に表示するメッセージのＩＤ. */
        public static final int notification_status_disconnecting = 2131689672;

        /** ネットワーク未接続時に表示するメッセージのＩＤ. */
        public static final int notification_status_network_down = 2131689673;

        /** オンコール録音動作中時に表示するメッセージのＩＤ. */
        public static final int notification_status_oncall_recording = 2131689674;

        /** 待ち受け待機中時に表示するメッセージのＩＤ. */
        public static final int notification_status_ready = 2131689675;

        /** 待ち受け接続失敗時に表示するメッセージのＩＤ. */
        public static final int notification_status_registration_failed = 2131689676;

        /** 着信中時に表示するメッセージのＩＤ. */
        public static final int notification_status_ringing = 2131689677;

        /** サービス未稼動時に表示するメッセージのＩＤ. */
        public static final int notification_status_service_down = 2131689678;

        /** 停止時に表示するメッセージのＩＤ. */
        public static final int notification_status_stopped = 2131689679;

        /** 通話中時に表示するメッセージのＩＤ. */
        public static final int notification_status_talking = 2131689680;
    }
}
