package jp.co.brarara.supree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link SupreeEmbedded}は、JNIインターフェース機能を提供します。
*/
public final class SupreeEmbedded
{
    static {
        System.loadLibrary("supree_jni");
    }

    /* Timer用定数 */
    private static final int TIMER_HANDLER_ID = 1;
    /**
     * Delay threshold in milliseconds that picks the timer mechanism. A delay of 5000 or less goes
     * to the main-thread Handler, and anything above goes to an exact AlarmManager alarm. For
     * example, 5000 ms posts a message and 5001 ms sets an alarm. Changing it moves timers between
     * the two paths.
     */
    private static final int TIMER_THRESHOLD = 5000;

    /**
     * The action string is shared by the receiver filter, setSIPuaTimer, cancelSIPuaTimer and
     * cleanup. All four must use the same value.
     */
    private final String SUPREE_ACTION_TIMER = "jp.co.brarara.supree.ACTION_TIMER";
    private final String SCHEME = "SUPREE_TIMER";
    /**
     * The host built into every timer URI must equal the one given to addDataAuthority in
     * setContext, or the receiver will not match.
     */
    private final String HOSTNAME = "timer.example";     // スキーマで必須な"://[host]/"のホスト部分はダミー(intent内でuriが設定されて値が無いのも無効？のでホスト部分も必要)

    /**
     * Default Port Number for SIP
     * <p/>
     * SIP用ポート番号デフォルト値
     *
     */
    public static final int SIP_PORT_DEFAULT = 5060;

    /**
     * Default value of the timer to re-register
     * <p/>
     * 登録更新のタイマーのデフォルト値
     *
     */
    public static final int SIP_REGISTER_EXPIRE_TIMER_DEFAULT = 3600;

    /**
     * Default value of the session-timer
     * <p/>
     * セッションタイマーのデフォルト値
     *
     */
    public static final int SIP_SESSION_TIMER_DEFAULT = 300;

    /**
     * INVALID ID
     * <p/>
     * 無効ID値
     *
     */
    public static final int INVALID_ID = 0x0000;

    /**
     * Max bandwidth [kb]
     * <p/>
     * 帯域の最大値[kb]
     *
     */
    public static final int DATA_BANDWIDTH_MAX = 1000;

    /**
     * Public Enum
     * <p/>
     * 公開Enum
     *
     */

    // -------------------------------------------------------------------
    // result from supreeGetString_SUPREE_RESULT()
    // -------------------------------------------------------------------
    public static final class RESULT
    {
        /**
         * Codes are grouped by hundreds. Single digits are general errors, -1xx are configuration,
         * -2xx are SIP signalling, -3xx are media capabilities, -4xx are negotiation and -5xx are
         * application media. SUCCESSFUL is 0 and UNKNOWN is -10000. The values come back from
         * native code, so each must keep its number.
         */
        public static final int PROGRAM_ERROR = -1;
        public static final int SYSTEM_ERROR = -2;
        public static final int INVALID_PARAM = -3;
        public static final int NOT_INITIALIZED = -4;
        public static final int INVALID_SERVICESTATE = -5;
        public static final int INVALID_SESSIONSTATE = -6;
        public static final int INVALID_CHANGEMEDIASTATE = -7;
        public static final int INSUFFICIENT_RESOURCE = -8;

        public static final int NOT_SET_LOCAL_ID = -101;
        public static final int INVALID_LOCAL_ID = -102;
        public static final int INVALID_LOCAL_PORT = -103;
        public static final int NOT_SET_SIP_SERVER_ADDRESS = -104;
        public static final int INVALID_SIP_SERVER_PORT = -105;
        public static final int NETWORK_IF_NOT_FOUND = -106;
        public static final int UNSUPPORTED_ADDRESSFAMILY = -107;
        public static final int UNSUPPORTED_SIPURISCHEME = -108;
        public static final int INVALID_SIP_REGISTER_EXPIRE_TIME = -109;
        public static final int INVALID_SIP_MIN_SESSION_EXPIRE_TIME = -110;
        public static final int INVALID_SIP_SESSION_EXPIRE_TIME = -111;
        public static final int INVALID_TLS_PARAM = -112;
        public static final int HGW_NOT_FOUND = -113;
        public static final int HGW_TEL_NUM_WAS_ALREADY_USING = -114;
        public static final int NETWORK_LINKDOWN                            = -115;

        public static final int SIP_PORT_IN_USE = -201;
        public static final int REGISTER_TIMEOUT = -202;
        /*
         * Authentication failure (user name or password does not match) on the PBX
         * 	server, or if the specified user name, password, realm cannot be found to make the request
         */
        public static final int SIP_AUTH_FAILED = -204;

        /*
         * @brief Registration is required on the PBX server before making the request
         */
        public static final int REGISTER_FAILED = -203;

        public static final int INVALID_REMOTE_ID = -205;
        public static final int BUSY = -206;
        public static final int NO_ANSWER = -207;
        public static final int NOT_ACCEPTABLE = -208;
        public static final int BAD_REQUEST = -209;
        public static final int FORBIDDEN = -210;
        public static final int SERVICE_CONGESTION = -211;
        public static final int RESTRICTED = -212;
        public static final int NOT_FOUND = -213;

        public static final int OPTIONS_TIMEOUT = -214;
        public static final int OPTIONS_FAILED = -215;

        // Hikari Denwa only
        public static final int DIALOG_NOT_EXIST = -216;
        public static final int METHOD_NOT_ALLOWED = -217;
        public static final int TEMPORARILY_UNAVAILABLE = -218;

        /**
         * The -319 to -323 group is declared ahead of -301 to -318. Look codes up by value.
         */
        public static final int UNSUPPORTED_MEDIA_HIKARIDENWAUNI2 = -319;
        public static final int UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2 = -320;
        public static final int INVALID_MEDIATYPE_IN_EMERGENCY_CALL = -321;
        public static final int TOO_MANY_MEDIA_LINES = -322;
        public static final int MEDIA_CALLBACK_FAILED = -323;

        public static final int INCOMPATIBLE_NETWORK_PROTOCOL = -401;
        public static final int INCOMPATIBLE_NETWORK_ADDRESS_FORMATS = -402;
        public static final int INCOMPATIBLE_TRANSPORT_PROTOCOL = -403;
        public static final int INCOMPATIBLE_CRYPTO_TYPE = -404;
        public static final int MEDIA_TYPE_NOT_AVAILABLE = -405;
        public static final int INCOMPATIBLE_MEDIA_FORMAT = -406;
        public static final int INSUFFICIENT_BANDWIDTH = -407;

        public static final int NOT_IN_CAPABILITIES = -301;
        /* The maximum number of dynamic payload types that can be assigned has been exceeded, or concurrent dynamic payload types were present */
        public static final int NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE = -310;

        public static final int DUPLICATED_PAYLOAD_TYPE = -309;

        public static final int INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2 = -315;

        public static final int INVALID_USER_CRYPTO_NAME = -308;

        public static final int INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 = -316;
        public static final int INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 = -317;
        public static final int INVALID_AUDIO_ENCODING_LIST = -302;
        public static final int INVALID_VIDEO_ENCODING_LIST = -305;
        public static final int INVALID_AUDIO_CRYPTO_LIST = -304;
        public static final int INVALID_AUDIO_ENCODING_INFO = -303;
        public static final int INVALID_VIDEO_CRYPTO_LIST = -307;
        public static final int INVALID_VIDEO_ENCODING_INFO = -306;

        public static final int INVALID_APPLICATION_FORMAT = -311;
        public static final int INVALID_APPLICATION_TRANSPORT = -312;
        public static final int INVALID_APPLICATION_BANDWIDTH = -313;
        public static final int INVALID_APPLICATION_USER_PORT = -314;
        public static final int INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2 = -318;

        public static final int APPLICATION_MEDIA_PORT_IN_USE = -501;

        public static final int APPLICATION_MEDIA_DISCONNECTED = -502;

        public static final int APPLICATION_MEDIA_ABORTED = -503;

        public static final int UNKNOWN = -10000;
        public static final int SUCCESSFUL = 0;

        private RESULT() {}
    }

    public static final class DTMFTYPE
    {
        public static final int INVALID = -1;
        /**
         * DEFAULT and INBAND are both 0, so the default DTMF type is in-band.
         */
        public static final int DEFAULT = 0;
        public static final int INBAND = 0;
        public static final int OUTBAND = 1;

        private DTMFTYPE() {}
    }

    /**
     * Plain holder with public mutable fields. Instances are handed to listener callbacks and can
     * be changed by them.
     */
    public static final class EncodingInfo
    {
        public int mediaType;
        public String encodingName;
        public int defaultPayloadType;
        public int clockRate;
        public int bandwidth;
        public String encodingParam;
        public String formatParam;
        public int ptime;
        public int frameRate;

        public EncodingInfo(int mediaType, String encodingName, int defaultPayloadType, int clockRate, int bandwidth, String encodingParam, String formatParam, int ptime, int frameRate)
        {
            this.mediaType = mediaType;
            this.encodingName = encodingName;
            this.defaultPayloadType = defaultPayloadType;
            this.clockRate = clockRate;
            this.bandwidth = bandwidth;
            this.encodingParam = encodingParam;
            this.formatParam = formatParam;
            this.ptime= ptime;
            this.frameRate = frameRate;
        }
    }

    public static final class MediaCryptoInfo
    {
        public int cryptoType;
        public String userCryptoName;
        public String keyMethod;
        public String keyInfo;
        public String sessionParam;

        public MediaCryptoInfo(int cryptoType, String userCryptoName, String keyMethod, String keyInfo, String sessionParam)
        {
            this.cryptoType = cryptoType;
            this.userCryptoName = userCryptoName;
            this.keyMethod = keyMethod;
            this.keyInfo = keyInfo;
            this.sessionParam = sessionParam;
        }
    }

    /**
     * The constructor stores the given arrays without copying. Changes made to them before
     * setMediaCapabilities is called are the values used.
     */
    public static final class AudioEncodingSet
    {
        int audioTransport;
        EncodingInfo[] audioEncodingList;
        MediaCryptoInfo[] audioCryptoList;

        public AudioEncodingSet(int audioTransport, EncodingInfo[] audioEncodingList, MediaCryptoInfo[] audioCryptoList)
        {
            this.audioTransport = audioTransport;
            this.audioEncodingList = audioEncodingList;
            this.audioCryptoList = audioCryptoList;
        }
    }

    public static final class VideoEncodingSet
    {
    }

    public static final class AudioVideoEncodingSet
    {
        int audioTransport;
        EncodingInfo[] audioEncodingList;
        MediaCryptoInfo[] audioCryptoList;
        int videoTransport;
        EncodingInfo[] videoEncodingList;
        MediaCryptoInfo[] videoCryptoList;

        /**
         * Holds audio and video transport, encodings and crypto lists side by side. The arrays are
         * stored, not copied.
         */
        public AudioVideoEncodingSet(int audioTransport, EncodingInfo[] audioEncodingList, MediaCryptoInfo[] audioCryptoList, int videoTransport, EncodingInfo[] videoEncodingList, MediaCryptoInfo[] videoCryptoList)
        {
            this.audioTransport = audioTransport;
            this.audioEncodingList = audioEncodingList;
            this.audioCryptoList = audioCryptoList;
            this.videoTransport = videoTransport;
            this.videoEncodingList = videoEncodingList;
            this.videoCryptoList = videoCryptoList;
        }
    }

    /**
     * Holds the three fallback lists passed by setMediaCapabilities. Each array is kept by
     * reference.
     */
    public static final class MediaCapabilities
    {
        AudioEncodingSet[] audioFallbackList;
        VideoEncodingSet[] videoFallbackList;
        AudioVideoEncodingSet[] audioVideoFallbackList;

        public MediaCapabilities(AudioEncodingSet[] audioFallbackList, VideoEncodingSet[] videoFallbackList, AudioVideoEncodingSet[] audioVideoFallbackList){
            this.audioFallbackList = audioFallbackList;
            this.videoFallbackList = videoFallbackList;
            this.audioVideoFallbackList = audioVideoFallbackList;
        }
    }

    public static final class PRIVACY
    {
        public static final int INVALID = -1;
        public static final int DEFAULT = 0;
        public static final int NONE = 1;
        public static final int ID = 2;

        private PRIVACY() {}
    }

    public static final class SESSIONDIRECTION
    {
        public static final int INVALID = -1;
        public static final int LOCAL = 0;
        public static final int REMOTE = 1;

        private SESSIONDIRECTION() {}
    }

    public static final class APPLICATIONMEDIATRANSPORT
    {
        public static final int INVALID = -1;
        public static final int INACTIVE = 0;
        public static final int TCP_ACTIVE = 1;
        public static final int TCP_PASSIVE = 2;
        public static final int UDP = 3;

        private APPLICATIONMEDIATRANSPORT() {}
    }

    public static final class APPLICATIONMEDIACONTROL
    {
        public static final int INVALID = -1;
        public static final int DEFAULT = 0;
        public static final int API = 1;        //DEFAULT==PORT_FORWARD
        /**
         * Shares the value 0 with DEFAULT, so a getter returning 0 cannot tell the two apart.
         */
        public static final int PORT_FORWARD = 0;

        private APPLICATIONMEDIACONTROL() {}
    }

    public static final class INACTIVEDETECTION
    {
        public static final int INVALID = -1;
        /**
         * ON is 0 and OFF is 1, the reverse of SIPUNREGISTER, where OFF is 0 and ON is 1. Do not
         * pass one class's constant where the other is expected.
         */
        public static final int ON = 0;
        public static final int OFF = 1;
    }

    public static final class CERTFORMATTYPE {
        public static final int INVALID = -1;
        /**
         * NO_CHECK is 0 and SYSTEM is 1. The PEM and ASN.1 variants run from 2 to 6.
         */
        public static final int NO_CHECK = 0;
        public static final int SYSTEM = 1;
        public static final int PEM = 2;
        public static final int ASN1 = 3;
        public static final int PKCS7_ASN1 = 4;
        public static final int PKCS7_PEM = 5;
        public static final int PKCS12 = 6;
    }

    public static final class MEDIACRYPTOTYPE {
        public static final int INVALID = -1;
        public static final int AES_CM_128_HMAC_SHA1_32 = 0;
        public static final int AES_CM_128_HMAC_SHA1_80 = 1;
        public static final int AES_CM_128_NULL_AUTH = 2;
        /**
         * 0x7FFF is 32767, kept well apart from the built-in suites 0 to 2. It marks a crypto
         * entry identified by MediaCryptoInfo.userCryptoName.
         */
        public static final int USER = 0x7FFF;
    }

    public static final class MEDIACANDIDATECOMPONENT {
        public static final int INVALID = -1;
        public static final int NONE = 0;
        public static final int RTP = 1;
        public static final int RTCP = 2;
    }

    public static final class MEDIACANDIDATE {
        public static final int INVALID = -1;
        public static final int NONE = 0;
        public static final int HOST = 1;
        public static final int SRFLX = 2;
        public static final int PRFLX = 3;
        public static final int RELAY = 4;
    }

    /**
     * Attribute ids are grouped by range. Audio is 1, video starts at 11 and codec-specific ids
     * start at 101.
     */
    public static final class MEDIAATTR {
        public static final int UNKNOWN = -1;
        public static final int AUDIO_BANDWIDTH = 1;
        public static final int VIDEO_BANDWIDTH = 11;
        public static final int VIDEO_FRAMERATE = 12;
        public static final int H264_SCREAM = 101;
        public static final int H264_FORMATPARAMETER = 102;
        public static final int G729_FORMATPARAMETER = 103;
    }

    public static final class CHANGEMEDIASTATE
    {
        public static final int INVALID = -1;
        public static final int IDLE = 0;
        public static final int OUTGOING = 1;
        public static final int INCOMING = 2;

        private CHANGEMEDIASTATE() {}
    }

    public static final class SERVICETYPE
    {
        public static final int INVALID = -1;
        public static final int GENERIC_SIP_UDP = 0;
        public static final int GENERIC_SIP_TCP = 1;
        public static final int GENERIC_SIP_TLS = 2;
        public static final int GENERIC_SIP_TCP_TLS = 3;
        /**
         * 100 sits apart from the generic SIP types 0 to 3.
         */
        public static final int HIKARI_DENWA_UNI2 = 100;

        private SERVICETYPE() {}
    }

    public static final class SERVICESTATE
    {
        public static final int INVALID = -1;
        public static final int INIT = 0;
        public static final int STARTING = 1;
        public static final int IDLE = 2;
        public static final int INACTIVE = 3;
        public static final int STOPPING = 4;

        private SERVICESTATE() {}
    }

    public static final class SESSIONSTATE
    {
        public static final int INVALID = -1;
        public static final int IDLE = 0;
        public static final int OUTGOING = 1;
        public static final int OUTGOING_RINGING = 2;
        public static final int INCOMING = 3;
        public static final int CONNECTED = 4;
        public static final int DISCONNECTING = 5;
        public static final int TRANSFERING = 6;

        private SESSIONSTATE() {}
    }

    public static final class SIPUNREGISTER
    {
        public static final int INVALID = -1;
        public static final int OFF = 0;
        public static final int ON = 1;
        public static final int ALL = 2;

        private SIPUNREGISTER() {}
    }

    public static final class SIPURISCHEME
    {
        public static final int INVALID = -1;
        public static final int BY_TRANSPORT = 0;
        public static final int SIP = 1;
        public static final int SIPS = 2;

        private SIPURISCHEME() {}
    }

    public static final class MEDIATYPE
    {
        public static final int INVALID = -1;
        /**
         * AUDIO, VIDEO and APPLICATION are 1, 2 and 4, and each combined type is their OR.
         * AUDIO_VIDEO 3 = 1|2, AUDIO_APPLICATION 5 = 1|4, VIDEO_APPLICATION 6 = 2|4, and
         * AUDIO_VIDEO_APPLICATION 7 = 1|2|4.
         */
        public static final int BASIC = 0;
        public static final int AUDIO = 1;
        public static final int VIDEO = 2;
        public static final int AUDIO_VIDEO = 3;
        public static final int APPLICATION = 4;
        public static final int AUDIO_APPLICATION = 5;
        public static final int VIDEO_APPLICATION = 6;
        public static final int AUDIO_VIDEO_APPLICATION = 7;

        private MEDIATYPE() {}
    }

    public static final class MEDIATRANSPORT
    {
        public static final int INVALID = -1;
        public static final int RTP = 0;
        /**
         * DEFAULT is an alias of RTP (0), not a separate value.
         */
        public static final int DEFAULT = RTP;
        public static final int SRTP = 1;
        public static final int REAFSVC_SFRUDP = 2;
        public static final int REAFSVC_UDP = 3;
        public static final int REAFSVC_TCP = 4;

        private MEDIATRANSPORT() {}
    }

    public static final class MEDIADIRECTION
    {
        public static final int INVALID = -1;
        public static final int SENDRECV = 0;
        public static final int SENDONLY = 1;
        public static final int RECVONLY = 2;
        public static final int INACTIVE = 3;

        private MEDIADIRECTION() {}
    }

    public static final class ADDRESSFAMILY
    {
        public static final int INVALID = -1;
        public static final int ANY = 0;
        public static final int IPv4 = 1;
        public static final int IPv6 = 2;

        private ADDRESSFAMILY() {}
    }

    /**
     * The thresholds in log_d and log_e are compared against the Android Log priorities DEBUG (3)
     * and ERROR (6). With the default of 6, debug lines are suppressed and error lines are
     * printed.
     */
    private int m_logLevel = 6;

    /**
     * Stores the level for the Java-side filters and forwards the same value to native, so both
     * layers filter alike.
     */
    public void setLogLevel(int logLevel)
    {
        m_logLevel = logLevel;
        SupreeSetLogLevel(logLevel);
    }

    private void log_d(String tag, String msg)
    {
        // Debug output appears only when the level is 3 or lower. For example, level 2 prints it
        // and level 4 drops it.
        if (m_logLevel > 3) {
            return;
        }
        Log.d(tag, msg);
    }

    private void log_e(String tag, String msg)
    {
        if (m_logLevel > 6) {
            return;
        }
        Log.e(tag, msg);
    }

    /**
     * Public interface
     * <p/>
     * 公開インターフェース
     *
     */

    /**
     * {@link SupreeCallbackListener}は、JNIからの通知を受け取るためのインターフェースを提供します。
     */
    public interface SupreeCallbackListener {
        void onChangeServiceState(int serviceId, int currentState, int previousState);

        void onOptionsCallback(int serviceId, String[] capabilities, int result);

        void onChangeSessionState(int sessionId, int currentState, int previousState);

        void onChangeMediaState(int sessionId, int currentState, int previousState);

        boolean onOfferedMedia(int sessionId, int changeMediaState, EncodingInfo info, MediaCryptoInfo crypto);

        boolean onPrepareMedia(int sessionId, int previousMediaState, EncodingInfo[] encodingInfo, String ipAddress, int[] portInfo);

        boolean onStartMedia(int sessionId, int currentMediaState, EncodingInfo h, String ipAddress, int[] portInfo, int direction, MediaCryptoInfo localCrypto, MediaCryptoInfo remoteCrypto);

        void onStopMedia(int sessionId, int currentMediaState, int direction);

        boolean onSetupMediaCrypto(int sessionId, EncodingInfo[] encodingInfo, long userData, String keyInfo);
        void onClearMediaCrypto(int sessionId, String keyInfo);

        void onUserCallback(Object userData);
    }

    public interface ApplicationMediaCallbackListener {
        void onDataConnect(int sessionId, int mediaSide);

        void onDataDisconnect(int sessionId, int mediaSide);

        void onDataReceive(int sessionId, byte[] data);
    }

    /**
     * Get an instance
     * <p/>
     * インスタンスの取得
     * @return Instance
     */
    public static SupreeEmbedded getInstance() {
        // Always returns the same instance, created when the class is initialised.
        return theInstance;
    }

    /**
     * タイマータイプ
     * <p/>
     * Timer type
     *
     */
    enum TimerType {
        Handler,
        ExactAlarm,
    }

    /**
     * Eager singleton created during class initialisation, after the library is loaded. The first
     * call to getInstance therefore triggers the library load and the native SupreeSetLogLevel
     * call.
     */
    private static final SupreeEmbedded theInstance = new SupreeEmbedded();

    private Context m_appContext;
    private BroadcastReceiver m_alarmReceiver;
    private Handler m_timerHandler;
    /**
     * Records every pending timer and the mechanism it was scheduled with, so cancel knows whether
     * to cancel an alarm or remove a Handler message. A key is present only while its timer is
     * pending. It is removed when the timer fires, is cancelled, or cleanup clears the map. The
     * map itself is the lock object.
     */
    private Map<Long, TimerType> m_timerDescriptors;


    private SupreeCallbackListener mSupreeCallbackListener;
    private ApplicationMediaCallbackListener mApplicationMediaCallbackListener;

    /**
     * Private constructor
     */
    private SupreeEmbedded() throws UnsatisfiedLinkError, SecurityException
    {
        // Created in the constructor so the timer code always has a lock object, even before
        // setContext has run.
        m_timerDescriptors = new HashMap<>();

        // Pushes the Java default level of 6 to the native side, so both layers start with the
        // same threshold.
        SupreeSetLogLevel(m_logLevel);
    }

    /** Natives callback methods
     *
     * JNIコールバックハンドラ。SupreeEmbeddedクラスにのみ公開される
     *
     */

    // Service
    private void onChangeServiceState(int serviceId, int newState, int oldState) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeServiceState(serviceId, newState, oldState);
        }
    }

    private void onOptionsCallback(int serviceId, String[] capabilities, int result) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onOptionsCallback(serviceId, capabilities, result);
        }
    }

    // Session
    private void onChangeSessionState(int sessionId, int newState, int oldState) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeSessionState(sessionId, newState, oldState);
        }
    }

    // Media
    private void onChangeMediaState(int sessionId, int newState, int oldState) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeMediaState(sessionId, newState, oldState);
        }
    }

    /**
     * Returns false when no listener is set, so the native side gets a negative answer rather than
     * an exception.
     */
    private boolean onOfferedMedia(int sessionId, int state, EncodingInfo encodingInfo, MediaCryptoInfo mediaCryptoInfo) {
        if (mSupreeCallbackListener != null) {
            return mSupreeCallbackListener.onOfferedMedia(sessionId, state, encodingInfo, mediaCryptoInfo);
        }
        return false;
    }

    /**
     * Returns false without a listener, same as onOfferedMedia.
     */
    private boolean onPrepareMedia(int sessionId, int mediaState, EncodingInfo[] encodingInfo, String ipAddress, int[] portInfo) {
        if (mSupreeCallbackListener != null) {
            return mSupreeCallbackListener.onPrepareMedia(sessionId, mediaState, encodingInfo, ipAddress, portInfo);
        }
        return false;
    }

    /**
     * Returns false without a listener. h is passed through under the same name the listener
     * interface uses.
     */
    private boolean onStartMedia(int sessionId, int mediaState, EncodingInfo h, String ipAddress, int[] portInfo,
                            int direction,
                            MediaCryptoInfo localCrypto, MediaCryptoInfo remoteCrypto) {
        if (mSupreeCallbackListener != null) {
            return mSupreeCallbackListener.onStartMedia(sessionId, mediaState, h, ipAddress, portInfo, direction,
                    localCrypto, remoteCrypto);
        }
        return false;
    }

    private void onStopMedia(int sessionId, int mediaState, int direction) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onStopMedia(sessionId, mediaState, direction);
        }
    }

    /**
     * Returns false without a listener. userData is the long value handed over by native, and
     * keyInfo is passed through as is.
     */
    private boolean onSetupMediaCrypto(int sessionId, EncodingInfo[] encodingInfo, long userData, String keyInfo) {
        if (mSupreeCallbackListener != null) {
            return mSupreeCallbackListener.onSetupMediaCrypto(sessionId, encodingInfo, userData, keyInfo);
        }
        return false;
    }

    private void onClearMediaCrypto(int sessionId, String userData) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onClearMediaCrypto(sessionId, userData);
        }
    }

    // User specified Callback
    private void onUserCallback(Object userData) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onUserCallback(userData);
        }
    }


    /**
     * Delivered only when an application media listener has been set through
     * setApplicationMediaControl. Otherwise the event is dropped.
     */
    private void onDataConnect(int sessionId, int mediaSide) {
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataConnect(sessionId, mediaSide);
        }
    }

    private void onDataDisconnect(int sessionId, int mediaSide) {
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataDisconnect(sessionId, mediaSide);
        }
    }

    private void onDataReceive(int sessionId, byte[] data) {
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataReceive(sessionId, data);
        }
    }

    /**
     * Set context to this instance
     * <p/>
     * コンテキストの登録
     *
     * @param appContext Application context
     */
    public void setContext(Context appContext)
    {
        // Must run before initialize, which returns NOT_INITIALIZED without a context. It must
        // also run before any timer is set, because setSIPuaTimer uses m_appContext and
        // m_timerHandler.
        log_d("SUP Java Layer", "setContext()");

        if (m_alarmReceiver != null) {
            m_appContext.unregisterReceiver(m_alarmReceiver);
        }
        m_appContext = appContext;

        IntentFilter intentFilter = new IntentFilter(SUPREE_ACTION_TIMER);
        // Intents sent by setSIPuaTimer carry a data URI. A filter without a matching scheme and
        // authority would not receive them.
        intentFilter.addDataScheme(SCHEME);
        intentFilter.addDataAuthority(HOSTNAME, null);

        m_alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras default to 0 when absent. The delay is only logged.
                long timerDesc = intent.getLongExtra("timerDescriptor", 0);
                long delay = intent.getLongExtra("delay", 0);
                String descHex = Long.toHexString(timerDesc);

                log_d("SUP Java Layer", "onReceive(). timerDesc=0x" + descHex + ", delay=" + delay);

                // A descriptor of 0 is the default when the extra is missing, and it is never
                // dispatched. A descriptor no longer in the map was cancelled or already fired, so
                // the native handler is skipped. This is what keeps a late alarm from reaching
                // native code.
                if (timerDesc != 0) {
                    synchronized (m_timerDescriptors) {
                        if (m_timerDescriptors.containsKey(timerDesc)) {

                            log_d("SUP Java Layer", "SIPuaTimerHandler [alarm] timerDesc=0x" + descHex + ", delay=" + delay);
                            // The native handler runs while the map lock is held, so a cancel from
                            // another thread waits until it returns. The entry is removed only
                            // after the handler returns.
                            SupreeSIPuaTimerHandler(timerDesc);

                            m_timerDescriptors.remove(timerDesc);
                        }
                    }
                }
                int timerDescriptorCount = m_timerDescriptors.size();
                log_d("SUP Java Layer", "\ttimerDescriptor count=" + timerDescriptorCount);
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The timer intents
        // also name this package through setPackage.
        ContextCompat.registerReceiver(m_appContext, m_alarmReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Built only once and bound to the main looper, so Handler timers always fire on the main
        // thread. Later setContext calls reuse it.
        if (m_timerHandler == null) {
            m_timerHandler = new Handler(m_appContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages other than TIMER_HANDLER_ID go to the default handling and are not
                    // treated as timers.
                    if (msg.what != TIMER_HANDLER_ID) {
                        super.handleMessage(msg);
                        return;
                    }

                    long timerDesc = (long) msg.obj;
                    if (timerDesc != 0) {
                        // Same guard as the alarm receiver. Only descriptors still in the map
                        // reach the native handler, and the entry is dropped after the call.
                        synchronized (m_timerDescriptors) {
                            if (m_timerDescriptors.containsKey(timerDesc)) {
                                log_d("SUP Java Layer", "SIPuaTimerHandler [handler] timerDesc=0x" + Long.toHexString(timerDesc) + ", delay=" + msg.arg1);
                                SupreeSIPuaTimerHandler(timerDesc);

                                m_timerDescriptors.remove(timerDesc);
                            }
                        }
                    }
                    int timerDescriptorCount = m_timerDescriptors.size();
                    log_d("SUP Java Layer", "\ttimerDescriptor count=" + timerDescriptorCount);
                }
            };
        }
    }

    /**
     * Short delays use the handler, longer ones an exact alarm.
     *
     * @param timerDesc timer descriptor
     * @param delay alarm delay till start in milliseconds
     */
    private void setSIPuaTimer(long timerDesc, long delay)
    {
        String descHex = Long.toHexString(timerDesc);
        log_d("SUP Java Layer", "setSIPuaTimer desc=0x" + descHex + ", delay=" + delay);

        Intent alarmIntent = new Intent(SUPREE_ACTION_TIMER);
        alarmIntent.setPackage(m_appContext.getPackageName());
        alarmIntent.putExtra("timerDescriptor", timerDesc);
        alarmIntent.putExtra("delay", delay);
        alarmIntent.setData(Uri.parse(SCHEME + "://" + HOSTNAME + "/" + descHex));

        // Request code 0 is shared by all timers, so the data URI is the only thing that keeps
        // their PendingIntents apart. FLAG_IMMUTABLE is required on recent Android versions, which
        // reject PendingIntents without a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_appContext, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);

        // Scheduling and recording happen under the same lock, so a firing or cancel on another
        // thread never sees a scheduled timer missing from the map.
        synchronized (m_timerDescriptors) {
            if (TIMER_THRESHOLD < delay) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);

                // If this descriptor is set again, put replaces the recorded type. An alarm for
                // the same descriptor also reuses the same PendingIntent, so the new alarm
                // replaces the old one.
                m_timerDescriptors.put(timerDesc, TimerType.ExactAlarm);
            } else {
                Long descObj = timerDesc;
                Message message = new Message();
                message.what = TIMER_HANDLER_ID;
                message.obj = descObj;
                // arg1 carries the delay only for logging. The int cast cannot overflow here,
                // because this branch only runs for delays of 5000 ms or less.
                message.arg1 = (int) delay;
                m_timerHandler.sendMessageDelayed(message, delay);

                m_timerDescriptors.remove(timerDesc);
                m_timerDescriptors.put(descObj, TimerType.Handler);
            }
            int timerDescriptorCount = m_timerDescriptors.size();
            log_d("SUP Java Layer", "\ttimerDescriptor count=" + timerDescriptorCount);
        }
    }

    /**
     * @return true:cancel successful
     */
    private boolean cancelSIPuaTimer(long timerDesc) {
        boolean retVal = false;

        synchronized (m_timerDescriptors) {
            if (m_timerDescriptors.containsKey(timerDesc)) {
                String descHex = Long.toHexString(timerDesc);
                switch (m_timerDescriptors.get(timerDesc)) {
                    case ExactAlarm:
                        // The cancel intent must match the one built in setSIPuaTimer in action,
                        // package and data URI, or AlarmManager will not find the alarm. Extras
                        // are not part of that match, so they are left out here.
                        Intent intent = new Intent(SUPREE_ACTION_TIMER);
                        intent.setPackage(m_appContext.getPackageName());
                        intent.setData(Uri.parse(SCHEME + "://" + HOSTNAME + "/" + descHex));
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                        log_d("SUP Java Layer", "cancelSIPuaTimer [alarm] desc=0x" + descHex);
                        break;
                    case Handler:
                        Long desc = null;
                        for (Long key : m_timerDescriptors.keySet()) {
                            if (key == timerDesc) {
                                desc = key;
                            }
                        }
                        if (m_timerHandler.hasMessages(TIMER_HANDLER_ID, desc)) {
                            m_timerHandler.removeMessages(TIMER_HANDLER_ID, desc);
                        }
                        log_d("SUP Java Layer", "cancelSIPuaTimer [handler] desc=0x" + descHex);
                        break;
                }

                m_timerDescriptors.remove(timerDesc);
                int timerDescriptorCount = m_timerDescriptors.size();
                log_d("SUP Java Layer", "\ttimerDescriptor count=" + timerDescriptorCount);

                retVal = true;
            }
        }
        return retVal;
    }


    /**
     * Initialize SDK
     * <p/>
     * SDKの初期化
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int initialize()
    {
        // Returns NOT_INITIALIZED (-4) when setContext has not been called or cleanup has cleared
        // the context.
        if (m_appContext == null) {
            return RESULT.NOT_INITIALIZED;
        }
        String externalFileDirPath = m_appContext.getExternalFilesDir(null).toString();
        // The separator is appended so the native side receives a directory path ending in a
        // separator.
        SupreeSetLogFilePath(externalFileDirPath +File.separator);

        // The Java log path is set before native initialisation, so the path is in place when the
        // native layer starts.
        return SupreeInitialize();
    }

    /**
     * Cleanup SDK
     * <p/>
     * SDKのクリーンアップ
     *
     *
     */
    public void cleanup()
    {
        // Native cleanup runs first. The timers are then cancelled and the map emptied, so any
        // alarm or message delivered afterwards finds no entry and does not call
        // SupreeSIPuaTimerHandler.
        SupreeCleanup();

        synchronized (m_timerDescriptors) {
            for (Long desc : m_timerDescriptors.keySet()) {
                String descHex = Long.toHexString(desc);
                TimerType timerType = m_timerDescriptors.get(desc);
                switch (timerType) {
                    case ExactAlarm:
                        Intent intent = new Intent(SUPREE_ACTION_TIMER);
                        intent.setPackage(m_appContext.getPackageName());
                        intent.setData(Uri.parse(SCHEME + "://" + HOSTNAME + "/" + descHex));
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                        break;
                    case Handler:
                        // Removes every pending TIMER_HANDLER_ID message, whatever its descriptor.
                        // A single Handler entry in the map therefore clears all Handler timers at
                        // once.
                        if (m_timerHandler.hasMessages(TIMER_HANDLER_ID)) {
                            m_timerHandler.removeMessages(TIMER_HANDLER_ID);
                        }
                        break;
                }
            }
            // Clearing the map is what makes late deliveries no-ops. Both callbacks check
            // containsKey before dispatching.
            m_timerDescriptors.clear();
        }

        // The receiver is unregistered and the context dropped, so setContext must run again
        // before initialize or any new timer. m_timerHandler is kept and reused by the next
        // setContext.
        if (m_alarmReceiver != null) {
            m_appContext.unregisterReceiver(m_alarmReceiver);
            m_alarmReceiver = null;
        }

        if (m_appContext != null) {
            m_appContext = null;
        }
    }

    /**
     * Set Callback
     * <p/>
     * コールバックの設定
     *
     * @param callbackInstance callback instance
     *
     */
    public void setCallback(SupreeCallbackListener callbackInstance) {
        // The listener is stored before the native side is told to use callbacks, so a callback
        // that arrives at once finds it set.
        mSupreeCallbackListener = callbackInstance;
        SupreeSetCallback();
    }

    /**
     * Set a dummy MAC address list to be assigned to each service
     * <p/>
     * サービスに割り当てるダミーMACアドレスのリストを設定します。
     *
     * @param macAddresses MAC address array
     * @param count count
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setDummyMacAddress(byte[] macAddresses, int count) {
        return SupreeSetDummyMacAddress(macAddresses, count);
    }

    /**
     * Get dummy MAC address list
     * <p/>
     * サービスに割り当てられたダミーMACアドレスのリストを取得します。
     *
     * @param macAddresses MAC address array
     * @param count count
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getDummyMacAddress(byte[] macAddresses, int count) {
        return SupreeGetDummyMacAddress(macAddresses, count);
    }

    /**
     * Get the log output mode
     * <p/>
     * ログの出力方法を取得します。
     *
     *  @return log mode
     */
    public int getLogMode() {
        return SupreeGetLogMode();
    }

    /**
     * Set the log output mode
     * <p/>
     * ログの出力方法を設定します。
     *
     * @param logMode log mode.
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setLogMode(int logMode) {
        return SupreeSetLogMode(logMode);
    }

    /**
     * Create a Service (i.e SIP connection)
     * <p/>
     * Serviceの作成
     *
     * @param outSerId Service ID
     * @param serType Service type
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int createService(int[] outSerId, int serType) {
        // The service id arrives through the outSerId array. Pass an array with at least one
        // element.
        return SupreeCreateService(outSerId, serType);
    }

    /**
     * Delete a Service (i.e SIP connection)
     * <p/>
     * Serviceの削除
     *
     * @param serId Service ID
     *
     */
    public void deleteService(int serId) {
        SupreeDeleteService(serId);
    }

    /**
     * Start Service
     * <p/>
     * Serviceの開始
     *
     * @param serId Service ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int startService(int serId) {
        return SupreeStartService(serId);
    }

    /**
     * Stop Service
     * <p/>
     * Serviceの停止
     *
     * @param serId Service ID
     *
     */
    public void stopService(int serId) {
        SupreeStopService(serId);
    }

    /**
     * Refresh Service
     * <p/>
     * Serviceのリフレッシュ
     *
     * @param serId Service ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int refreshService(int serId) {
        return SupreeRefreshService(serId);
    }

    /**
     * Service OPTIONS request
     * <p/>
     * Service OPTIONS要求
     *
     * @param serId Service ID
     * @param featureInfo feature info {"g.3gpp.cs-voice","+g.3gpp.atcf"}.
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int optionsService(int serId, String[] featureInfo) {
        return SupreeOptionsService(serId, featureInfo);
    }

    /**
     * Create a Session (i.e Call)
     * <p/>
     * Sessionの作成(Call)
     *
     * @param sessionId Session ID
     * @param serId Service ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int createSession(int[] sessionId, int serId) {
        // Same pattern as createService. The session id is returned through the array argument.
        return SupreeCreateSession(sessionId, serId);
    }

    /**
     * Delete a Session (i.e Call)
     * <p/>
     * Sessionの削除(Call)
     *
     * @param sessionId Session ID
     *
     */
    public void deleteSession(int sessionId) {
        SupreeDeleteSession(sessionId);
    }

    /**
     * Get media attribute
     * <p/>
     * メディア属性取得
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param outAttrIds Attribute IDs
     * @param outAttrValues Attribute Values
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getMediaAttribute( int sessionId, int mediaType, int[] outAttrIds, String[] outAttrValues){
        return SupreeGetMediaAttribute(sessionId, mediaType, outAttrIds, outAttrValues);
    }

    /**
     * Set Media Attribute
     * <p/>
     * Media属性設定
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param attrType Attribute type
     * @param attrValue Attribute Value
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setMediaAttribute( int sessionId, int mediaType, int attrType, String attrValue){
        return SupreeSetMediaAttribute(sessionId, mediaType, attrType, attrValue);
    }

    /**
     * Clear Media Attribute
     * <p/>
     * Mediaの属性のクリア
     *
     * @param sessionId Session ID
     *
     */
    public void clearMediaAttribute( int sessionId){
        SupreeClearMediaAttribute(sessionId);
    }

    /**
     * Get remote Media Attribute
     * <p/>
     * リモートMediaの属性の取得
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param outAttrIds Attribute IDs
     * @param attrValues Attribute Values
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getRemoteMediaAttribute( int sessionId, int mediaType,int[] outAttrIds,
            String[]  attrValues){
        return SupreeGetRemoteMediaAttribute(sessionId, mediaType, outAttrIds, attrValues);
    }

    /**
     * Add local candidate
     * <p/>
     * 候補IPアドレス追加
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param ipAddress IPAddress
     * @param rtport Port
     * @param type candidate type
     * @param relIPAddress related IPAddress
     * @param relPort related Port
     * @param componentType component type
     * @param foundation foundation
     * @param priority priority
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int addLocalCandidate( int sessionId, int mediaType, String ipAddress, int rtport , int type, String relIPAddress, int relPort, int componentType, String foundation, int priority) {
        return SupreeAddLocalCandidate(sessionId, mediaType, ipAddress, rtport, type, relIPAddress, relPort, componentType, foundation, priority);
    }

    /**
     * Clear local candidate
     * <p/>
     * 候補IPアドレス消去
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     *
     */
    public void clearLocalCandidate(int sessionId, int mediaType){
        SupreeClearLocalCandidate(sessionId, mediaType);
    }

    /**
     * Get local candidate count
     * <p/>
     * 候補IPアドレス取得数
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     *
     *  @return number of candidates for the session
     */
    public int getLocalCandidateCount(int sessionId, int mediaType){
        return SupreeGetLocalCandidateCount(sessionId, mediaType);
    }

    /**
     * Get local candidate.
     * <p/>
     * 候補IPアドレス取得
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param index index
     * @param ipAddress IPAddress
     * @param port port
     * @param componentType component type
     * @param relIpAddress related IPAddress
     * @param relPort related port
     * @param componentId component IDs
     * @param foundation foundation
     * @param priority priority
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getLocalCandidate( int sessionId,  int mediaType,  int index, String[] ipAddress, int[] port, int[] componentType, String[] relIpAddress, int[] relPort, int[] componentId, String[]  foundation, int[] priority) {
        return SupreeGetLocalCandidate( sessionId, mediaType,index,  ipAddress, port,componentType, relIpAddress, relPort, componentId, foundation,priority);
    }

    /**
     * Get remote candidate count
     * <p/>
     * リモート候補IPアドレス取得数
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     *
     *  @return number of candidates for the remote
     */
    public int getRemoteCandidateCount( int sessionId, int mediaType){
        return SupreeGetRemoteCandidateCount(sessionId, mediaType);
    }

    /**
     * Get remote candidate
     * <p/>
     * 候補IPアドレス取得
     *
     * @param sessionId Session ID
     * @param type media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param index index
     * @param ipAddress IPAddress
     * @param port port
     * @param componentType component type
     * @param relIpAddress related IPAddress
     * @param relPort related port
     * @param componentId component IDs
     * @param foundation foundation
     * @param priority priority
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getRemoteCandidate(int sessionId,  int type, int index, String[] ipAddress, int[] port, int[] componentType, String[]relIpAddress, int[] relPort, int[] componentId, String[]  foundation, int[] priority) {
        return SupreeGetRemoteCandidate(sessionId, type,index,  ipAddress, port,componentType, relIpAddress, relPort, componentId, foundation,priority);
    }

    /**
     * Get owner service ID for a session
     * <p/>
     * Sessionに対応するServiceIDの取得
     *
     * @param sessionId Session ID
     *
     *  @return service ID
     */
    public int getOwnerService(int sessionId) {
        return SupreeGetOwnerService(sessionId);
    }

    /**
     * Connect with Audio+Video
     * <p/>
     * Audio+Videoで発信
     *
     * @param serId Service ID
     * @param remoteId remote ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param privacyType privacy type
     * @param mediaDirection media direction
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int connect(int serId, String remoteId, int mediaType, int privacyType, int mediaDirection) {
        return SupreeConnect(serId, remoteId, mediaType, privacyType, mediaDirection);
    }

    /**
     * Connect with Application
     * <p/>
     * Applicationで発信
     *
     * @param serId Service ID
     * @param remoteId remote ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_APPLICATION,SUPREE_MEDIA_TYPE_AUDIO_APPLICATION,SUPREE_MEDIA_TYPE_VIDEO_APPLICATION,SUPREE_MEDIA_TYPE_AUDIO_VIDEO_APPLICATION)
     * @param privacyType privacy type
     * @param transportType transport type
     * @param format format
     * @param bandwidth bandwidth
     * @param userPort user port
     * @param interfaceType interface type
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int connectApplication(int serId, String remoteId, int mediaType, int privacyType, int transportType, String format,int bandwidth, int userPort, int interfaceType){
        return SupreeConnectApplication(serId, remoteId, mediaType, privacyType, transportType, format,bandwidth, userPort, interfaceType);
    }

    /**
     * Disconnect
     * <p/>
     * Disconnect
     *
     * @param sessionId Session ID
     *
     */
    public void disconnect(int sessionId){
        SupreeDisconnect(sessionId);
    }

    /**
     * Disconnect with reason
     * <p/>
     * Disconnect with reason
     *
     * @param sessionId Session ID
     * @param reason reason
     *
     */
    public void disconnectWithReason(int sessionId, int reason){
        SupreeDisconnectWithReason(sessionId, reason);
    }

    /**
     * Change Media Types
     * <p/>
     * Mediaタイプの変更
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_AUDIO,SUPREE_MEDIA_TYPE_VIDEO)
     * @param mediaDirection media direction
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int changeMediaTypes(int sessionId, int mediaType, int mediaDirection) {
        return SupreeChangeMediaTypes(sessionId, mediaType, mediaDirection);
    }

    /**
     * Change Application Media Types
     * <p/>
     * Application Mediaタイプの変更
     *
     * @param sessionId Session ID
     * @param mediaType media type(SUPREE_MEDIA_TYPE_APPLICATION,SUPREE_MEDIA_TYPE_AUDIO_APPLICATION,SUPREE_MEDIA_TYPE_VIDEO_APPLICATION,SUPREE_MEDIA_TYPE_AUDIO_VIDEO_APPLICATION)
     * @param mediaDirection media direction
     * @param format format
     * @param transportType transport type
     * @param bandwidth bandwidth
     * @param interfaceType interface type
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int changeMediaTypesApplication(int sessionId, int mediaType, int mediaDirection, String format,int transportType,int bandwidth, int interfaceType){
        return SupreeChangeMediaTypesApplication(sessionId, mediaType, mediaDirection, format, transportType,bandwidth, interfaceType);
    }

    /**
     * Accept Media Types
     * <p/>
     * Mediaタイプの許可
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int acceptMediaTypes(int sessionId){
       return SupreeAcceptMediaTypes(sessionId);
    }

    /**
     * Accept Application Media Types
     * <p/>
     * Application Mediaタイプの許可
     *
     * @param sessionId Session ID
     * @param userPort port
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int acceptMediaTypesApplication(int sessionId,int userPort){
        return SupreeAcceptMediaTypesApplication(sessionId, userPort);
    }

    /**
     * Reject Media Types
     * <p/>
     * Mediaタイプの拒否
     *
     * @param sessionId Session ID
     *
     */
    public void rejectMediaTypes(int sessionId){
        SupreeRejectMediaTypes(sessionId);
    }

    /**
     * Transfer
     * <p/>
     * 転送
     *
     * @param attendedSessionId attended session ID
     * @param musicSessionId music session ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int transfer(int attendedSessionId, int musicSessionId){
        return SupreeTransfer(attendedSessionId,musicSessionId);
    }

    /**
     * Blind Transfer
     * <p/>
     * ブラインド転送
     *
     * @param sessionId Session ID
     * @param blindTransferId Id transfer to
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int transferBlind(int sessionId, String blindTransferId){
        return SupreeTransferBlind(sessionId, blindTransferId);
    }

    /**
     * Clear last session info
     * <p/>
     * 最後のCall情報をクリア
     *
     * @param serId Service ID
     *
     */
    public void clearLastInfo(int serId){
        SupreeClearLastInfo(serId);
    }

    /**
     * Send data
     * <p/>
     * データ送信
     *
     * @param sessionId Session ID
     * @param data byte array to send
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int dataSend(int sessionId, byte[] data){
        return SupreeDataSend(sessionId, data);
    }

    /**
     * Set media crypto info
     * <p/>
     * Mediaクリプト情報の設定
     *
     * @param userData An address of userData.
     * @param cryptoName crypto name
     * @param keyMethod key method
     * @param keyInfo key info
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setMediaCryptoInfo(Long userData, String cryptoName, String keyMethod, String keyInfo) {
        // userData is a boxed Long that is unboxed for the native call, so a null value throws
        // NullPointerException. The fifth native argument is always null here.
        return SupreeSetMediaCryptoInfo(userData, cryptoName, keyMethod,keyInfo, null);
    }

    /**
     * Post callback
     * <p/>
     * コールバックをポスト
     *
     * @param userData user data
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int postUserCallback(Object userData) {
        // Hands userData to the native side. The user callback path ends in onUserCallback, which
        // forwards to the listener if one is set.
        return SupreePostUserCallback(userData);
    }

    /**
     * Get service state
     * <p/>
     * Serviceの状態取得
     *
     * @param serId Service ID
     *
     *  @return state
     */
    public int getServiceState(int serId) {
        return SupreeGetServiceState(serId);
    }

    /**
     * Get Service Type
     * <p/>
     * Serviceタイプの取得
     *
     * @param serId Service ID
     *
     *  @return service type
     */
    public int getServiceType(int serId) {
        return SupreeGetServiceType(serId);
    }

    /**
     * Get Session state
     * <p/>
     * Sessionの状態取得
     *
     * @param sessionId session ID
     *
     *  @return state
     */
    public int getSessionState(int sessionId) {
        return SupreeGetSessionState(sessionId);
    }

    /**
     * Get Media state
     * <p/>
     * Mediaの状態取得
     *
     * @param sessionId session ID
     *
     *  @return state
     */
    public int getChangeMediaState(int sessionId){
        return SupreeGetChangeMediaState(sessionId);
    }

    /**
     * Get Supree SDK version.
     * <p/>
     * バージョン取得
     *
     *  @return version info
     */
    public String getVersion() {
        return SupreeGetVersion();
    }

    /**
     * Set media Capabilities
     * <p/>
     * Media Capabilitiesの設定
     *
     * @param sessionId Session ID
     * @param mediaCapabilities Media Capabilities
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setMediaCapabilities(int sessionId, MediaCapabilities mediaCapabilities){
        return SupreeSetMediaCapabilities(sessionId, mediaCapabilities);
    }

    /**
     * Get DTMF Capability
     * <p/>
     * DTMF Capabilityを取得
     *
     * @param sessionId Session ID
     *
     *  @return DTMF Capability
     */
    public int getDtmfCapability(int sessionId) {
        return SupreeGetDtmfCapability(sessionId);
    }

    /**
     * Set  DTMF Capability
     * <p/>
     * DTMF Capabilityを設定
     *
     * @param sessionId Session ID
     * @param capability DTMF Capability
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setDtmfCapability(int sessionId, int capability) {
        return SupreeSetDtmfCapability(sessionId, capability);
    }

    /**
     * Get Application Media Format Capability Count
     * <p/>
     * Application Media Format Capability CountのCapabilityを取得
     *
     * @param sessionId Session ID
     *
     *  @return Application Media Format Capability Count
     */
    public int getApplicationMediaFormatCapabilityCount(int sessionId){
        return SupreeGetApplicationMediaFormatCapabilityCount(sessionId);
    }

    /**
     * Get Application Media Format of Capability
     * <p/>
     * Application Media Formatをを取得
     *
     * @param sessionId Session ID
     * @param index index
     * @param format format
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getApplicationMediaFormatCapability(int sessionId, int index, String[] format){
        return SupreeGetApplicationMediaFormatCapability(sessionId,  index,  format);
    }

    /**
     * Get Application Media Format List of Capability
     *
     * @param sessionId Session ID
     * @param formatList format list
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */

    public int getApplicationMediaFormatCapabilities(int sessionId, String[] formatList){

        // Joins the formats into one comma-separated string in index order. For example, "a" and
        // "b" give "a,b". A count of 0 gives the empty string. formatList needs at least one
        // element, and only element 0 is written.
        String formatListStr = "";

        int count = getApplicationMediaFormatCapabilityCount(sessionId);
        // A negative count is an error code and is returned at once, leaving formatList[0] untouched.
        if(count < 0){
            return count;
        }
        if(count == 0){
            formatList[0] = formatListStr;
        }
        else {
            for( int i = 0;  i <count; i++) {
                String []format = new String[1];
                int ret = getApplicationMediaFormatCapability(sessionId,i,format);
                // The first non-zero result from a single lookup is returned at once, and
                // formatList[0] is left untouched in that case.
                if(ret != 0){
                    return ret;
                }
                // A comma goes before every element except the first, so there is no leading or
                // trailing comma.
                if(i > 0){
                    formatListStr += ",";
                }
                formatListStr += format[0];
            }
            formatList[0] = formatListStr;
        }
        return 0;
    }

    /**
     * Set Application Media Formats Capability
     * <p/>
     * Application Media FormatのCapabilityを設定
     *
     * @param sessionId Session ID
     * @param formatListStr formatListStr
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setApplicationMediaFormatCapabilities(int sessionId, String formatListStr){
        return SupreeSetApplicationMediaFormatCapabilities( sessionId, formatListStr);
    }

    /**
     * Set Application Media Control
     * <p/>
     * Application Mediaの制御を設定
     *
     * @param sessionId Session ID
     * @param control control
     * @param callbackInstance callback Instance
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setApplicationMediaControl(int sessionId, int control,ApplicationMediaCallbackListener callbackInstance){
        // There is one listener field for all sessions. Setting it for one session replaces the
        // listener that every other session's data callbacks reach. Passing null silences them.
        mApplicationMediaCallbackListener = callbackInstance;
        return SupreeSetApplicationMediaControl( sessionId, control);
    }

    /**
     * Get Application Media Control mode
     * <p/>
     * Application Mediaの制御モード取得
     *
     * @param sessionId Session ID
     *
     *  @return Application Mediaの制御モード
     */
    public int getApplicationMediaControl(int sessionId){
        return SupreeGetApplicationMediaControl( sessionId);
    }

    /**
     * Get / Set local ID
     * <p/>
     * Local IDの取得・設定
     *
     * @param sessionId Session ID
     * @param localId Local ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getLocalId(int sessionId, String[] localId) {
        return SupreeGetLocalId(sessionId, localId);
    }
    /**
     * Setter paired with getLocalId. It takes a single String, while the getter fills element 0 of
     * an array.
     */
    public int setLocalId(int sessionId, String localId) {
        return SupreeSetLocalId(sessionId, localId);
    }

    /**
     * Get / Set Local Display name
     * <p/>
     * Local Display nameの取得・設定
     *
     * @param sessionId Session ID
     * @param localDisplayName local Display Name
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getLocalDisplayName(int sessionId, String[] localDisplayName) {
        return SupreeGetLocalDisplayName(sessionId, localDisplayName);
    }
    public int setLocalDisplayName(int sessionId, String localDisplayName) {
        return SupreeSetLocalDisplayName(sessionId, localDisplayName);
    }

    /**
     * Get / Set SIP Contact User Part
     * <p/>
     * SIP Contact User Partの取得・設定
     *
     * @param sessionId Session ID
     * @param sipContactUserPart SIP Contact User Part
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipContactUserPart( int sessionId, String[] sipContactUserPart) {
        return SupreeGetSipContactUserPart(sessionId, sipContactUserPart);
    }

    public int setSipContactUserPart( int sessionId, String sipContactUserPart) {
        return SupreeSetSipContactUserPart(sessionId, sipContactUserPart);
    }

    /**
     * Get / Set Inactive Detection mode
     * <p/>
     * Inactive Detection modeの取得・設定
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getInactiveDetection( int sessionId) {
        return SupreeGetInactiveDetection(sessionId);
    }

    public int setInactiveDetection( int sessionId, int mode) {
        return SupreeSetInactiveDetection(sessionId, mode);
    }

    /**
     * Get SIP Address Family by serviceId
     * <p/>
     * SIP Address Familyの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP Address Family
     */
    public int getSipAddressFamily( int serviceId){
        return SupreeGetSipAddressFamily(serviceId);
    }

    public int setSipAddressFamily( int serviceId, int addressFamily){
        return SupreeSetSipAddressFamily(serviceId, addressFamily);
    }

    /**
     * Get SIP Local Address by serviceId
     * <p/>
     * SIP Local Addressの取得
     *
     * @param serviceId service ID
     * @param sipLocalAddress SIP Local address
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipLocalAddress(  int serviceId,  String[] sipLocalAddress) {
        return SupreeGetSipLocalAddress(serviceId, sipLocalAddress);
    }

    public int setSipLocalAddress(  int serviceId,  String sipLocalAddress) {
        return SupreeSetSipLocalAddress(serviceId, sipLocalAddress);
    }

    /**
     * Get Local SIP port by serviceId
     * <p/>
     * Local SIP portの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP port
     */
    public int getSipLocalPort( int serviceId) {
        return SupreeGetSipLocalPort(serviceId);
    }

    public int setSipLocalPort( int serviceId,  int sipLocalPort) {
        return SupreeSetSipLocalPort(serviceId, sipLocalPort);
    }

    /**
     * Get External SIP Address of serviceId
     * <p/>
     * External SIP Addressの取得
     *
     * @param serviceId service ID
     * @param sipExternalAddress SIP external address
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipExternalAddress( int serviceId,  String[] sipExternalAddress) {
        return SupreeGetSipExternalAddress(serviceId, sipExternalAddress);
    }

    public int setSipExternalAddress( int serviceId,  String sipExternalAddress) {
        return SupreeSetSipExternalAddress(serviceId, sipExternalAddress);
    }

    /**
     * Get External SIP port by serviceId
     * <p/>
     * External SIP portの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP port
     */
    public int getSipExternalPort( int serviceId) {
        return SupreeGetSipExternalPort(serviceId);
    }

    public int setSipExternalPort( int serviceId, int sipExternalPort) {
        return SupreeSetSipExternalPort(serviceId, sipExternalPort);
    }

    /**
     * Get SIP server Address by serviceId
     * <p/>
     * SIP server Addressの取得
     *
     * @param serviceId service ID
     * @param sipServerAddress SIP server address
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipServerAddress( int serviceId,  String[] sipServerAddress) {
        return SupreeGetSipServerAddress(serviceId, sipServerAddress);
    }

    public int setSipServerAddress( int serviceId,  String sipServerAddress) {
        return SupreeSetSipServerAddress(serviceId, sipServerAddress);
    }

    /**
     * Get SIP server port by serviceId
     * <p/>
     * SIP server portの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP port
     */
    public int getSipServerPort( int serviceId) {
        return SupreeGetSipServerPort(serviceId);
    }

    public int setSipServerPort( int serviceId, int sipServerPort) {
        return SupreeSetSipServerPort(serviceId, sipServerPort);
    }

    /**
     * Get SIP User ID by serviceId
     * <p/>
     * SIP User IDの取得
     *
     * @param serviceId service ID
     * @param sipUserId SIP user ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipUserId(int serviceId, String[] sipUserId) {
        return SupreeGetSipUserId(serviceId, sipUserId);
    }

    public int setSipUserId(int serviceId, String sipUserId) {
        return SupreeSetSipUserId(serviceId, sipUserId);
    }

    /**
     * Get SIP password by serviceId
     * <p/>
     * SIP passwordの取得
     *
     * @param serviceId service ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipPassword(int serviceId, String[] password) {
        return SupreeGetSipPassword(serviceId, password);
    }

    public int setSipPassword( int serviceId, String sipPassword) {
        return SupreeSetSipPassword(serviceId, sipPassword);
    }

    /**
     * Get SIP domain by serviceId
     * <p/>
     * SIP domainの取得
     *
     * @param serviceId service ID
     * @param sipDomain SIP domain
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipDomain(int serviceId, String[] sipDomain) {
        return SupreeGetSipDomain(serviceId, sipDomain);
    }

    public int setSipDomain(int serviceId, String sipDomain) {
        return SupreeSetSipDomain(serviceId, sipDomain);
    }

    /**
     * Set SIP register contact Option by serviceId
     * <p/>
     * SIP register contact option の設定
     *
     * @param serviceId service ID
     * @param registerContactOption SIP register contact option
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int setSipRegisterContactOption( int serviceId,  String registerContactOption){
        return SupreeSetSipRegisterContactOption(serviceId, registerContactOption);
    }

    /**
     * Get SIP register contact Option Length by serviceId
     * <p/>
     * SIP register contact option の長さの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP register contact option Length
     */
    public int getSipRegisterContactOptionLength( int serviceId) {
        // Gives the length of the contact option, so a caller can check it before reading the
        // option itself.
        return SupreeGetSipRegisterContactOptionLength(serviceId);
    }

    /**
     * Get SIP register contact Option by serviceId
     * <p/>
     * SIP register contact option の取得
     *
     * @param serviceId service ID
     * @param registerContactOption SIP register contact option
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSipRegisterContactOption( int serviceId,  String[] registerContactOption) {
        return SupreeGetSipRegisterContactOption(serviceId, registerContactOption);
    }

    /**
     * Get SIP register expire timer by serviceId
     * <p/>
     * SIP register expire timerの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP expire timer
     */
    public int getSipRegisterExpireTimer( int serviceId) {
        return SupreeGetSipRegisterExpireTimer(serviceId);
    }

    public int setSipRegisterExpireTimer( int serviceId, int registerExpireTimer) {
        return SupreeSetSipRegisterExpireTimer(serviceId, registerExpireTimer);
    }

    /**
     * Get SIP min session timer by serviceId
     * <p/>
     * SIP min session timerの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP min session timer
     */
    public int getSipMinSessionTimer( int serviceId) {
        return SupreeGetSipMinSessionTimer(serviceId);
    }

    public int setSipMinSessionTimer( int serviceId, int sessionExpireTimer) {
        return SupreeSetSipMinSessionTimer(serviceId, sessionExpireTimer);
    }

    /**
     * Get SIP session timer by serviceId
     * <p/>
     * SIP session timerの取得
     *
     * @param serviceId service ID
     *
     *  @return SIP session timer
     */
    public int getSipSessionTimer( int serviceId) {
        return SupreeGetSipSessionTimer(serviceId);
    }

    public int setSipSessionTimer( int serviceId, int sessionExpireTimer) {
        return SupreeSetSipSessionTimer(serviceId, sessionExpireTimer);
    }

    public int getSipUriCheme(int serviceId) {
        return SupreeGetSipUriScheme(serviceId);
    }

    public int setSipUriScheme(int serviceId, int scheme) {
        return SupreeSetSipUriScheme(serviceId, scheme);
    }

    public int getSipUnregisterAtStart(int serviceId) {
        return SupreeGetSipUnregisterAtStart(serviceId);
    }

    public int setSipUnregisterAtStart( int serviceId,  int mode){
        return SupreeSetSipUnregisterAtStart( serviceId, mode);
    }

    public int getSipUnregisterAtStop(  int serviceId) {
        return SupreeGetSipUnregisterAtStop(serviceId);
    }

    public int setSipUnregisterAtStop(  int serviceId,  int mode) {
        return SupreeSetSipUnregisterAtStop(serviceId, mode);
    }

    public int getSipViaRPort( int serviceId) {
        return SupreeGetSipViaRPort(serviceId);
    }

    public int setSipViaRPort( int serviceId,  int mode) {
        return SupreeSetSipViaRPort(serviceId, mode);
    }

    public int getSipReInvite( int serviceId) {
        return SupreeGetSipReInvite(serviceId);
    }

    public int setSipReInvite( int serviceId,  int mode) {
        return SupreeSetSipReInvite(serviceId, mode);
    }

    public int getSipHolePunch( int serviceId){
        return SupreeGetSipHolePunch(serviceId);
    }

    public int setSipHolePunch( int serviceId,  int mode) {
        return SupreeSetSipHolePunch(serviceId, mode);
    }

    public int getSipGeneralHeader( int serviceId, String[] headerName,  String[]headerValue ) {
        return SupreeGetSipGeneralHeader(serviceId, headerName, headerValue);
    }

    public int setSipGeneralHeader( int serviceId, String[] headerName,  String[]headerValue) {
        return SupreeSetSipGeneralHeader(serviceId, headerName, headerValue);
    }

    public int getTlsCaCertFormat( int serviceId){
        return SupreeGetTlsCaCertFormat( serviceId);
    }

    public int setTlsCaCertFormat( int serviceId ,int tlsCaCertFormat){
        return SupreeSetTlsCaCertFormat(serviceId,tlsCaCertFormat);
    }

    /**
     * The length getter lets a caller size the buffer passed to getTlsCaCert.
     */
    public int getTlsCaCertLength( int serviceId) {
        return SupreeGetTlsCaCertLength( serviceId);
    }

    /**
     * bufSize is passed separately from buf. Keep it no larger than buf.length.
     */
    public int getTlsCaCert( int serviceId,  byte[] buf , int bufSize) {
        return SupreeGetTlsCaCert( serviceId,buf,bufSize);
    }

    public int setTlsCaCert( int serviceId, byte[]buf, int bufSize) {
        return SupreeSetTlsCaCert( serviceId,buf,bufSize);
    }

    public int getTlsCaCertPassword(int serviceId,  String[] tlsCaCertPassword){
        return SupreeGetTlsCaCertPassword(serviceId, tlsCaCertPassword);
    }

    public int setTlsCaCertPassword(int serviceId, String tlsCaCertPassword){
        return SupreeSetTlsCaCertPassword(serviceId,tlsCaCertPassword);
    }

    public int getTlsCertFormat ( int serviceId){
        return SupreeGetTlsCertFormat( serviceId);
    }

    public int setTlsCertFormat( int serviceId,int tlsCertFormat){
        return SupreeSetTlsCertFormat(serviceId, tlsCertFormat);
    }

    public int getTlsCertLength( int serviceId) {
        return SupreeGetTlsCertLength( serviceId);
    }

    public int getTlsCert( int serviceId, byte[] buf , int bufSize) {
        return SupreeGetTlsCert( serviceId,buf,bufSize);
    }

    public int setTlsCert( int serviceId, byte[]buf, int bufSize) {
        return SupreeSetTlsCert( serviceId,buf,bufSize);
    }

    public int getTlsCertPassword(int serviceId, String[] tlsCertPassword){
        return SupreeGetTlsCertPassword(serviceId, tlsCertPassword);
    }

    public int setTlsCertPassword(int serviceId, String tlsCertPassword){
        return SupreeSetTlsCertPassword(serviceId, tlsCertPassword);
    }

    public int getTlsKeyFormat ( int serviceId){
        return SupreeGetTlsKeyFormat( serviceId);
    }

    public int setTlsKeyFormat( int serviceId,int tlsKeyFormat){
        return SupreeSetTlsKeyFormat(serviceId, tlsKeyFormat);
    }

    public int getTlsKeyLength( int serviceId) {
        return SupreeGetTlsKeyLength( serviceId);
    }

    public int getTlsKey( int serviceId,  byte[] buf , int bufSize) {
        return SupreeGetTlsKey( serviceId,buf,bufSize);
    }

    public int setTlsKey( int serviceId, byte[]buf, int bufSize) {
        return SupreeSetTlsKey( serviceId,buf,bufSize);
    }

    public int getTlsKeyPassword(int serviceId, String[] tlsKeyPassword){
        return SupreeGetTlsKeyPassword(serviceId, tlsKeyPassword);
    }

    public int setTlsKeyPassword(int serviceId, String tlsKeyPassword){
        return SupreeSetTlsKeyPassword(serviceId, tlsKeyPassword);
    }

    public int getExternalIdCount( int serviceId) {
        return SupreeGetExternalIdCount(serviceId);
    }

    public int getExternalId(  int serviceId,  int index,  String[] externalId) {
        return SupreeGetExternalId(serviceId, index, externalId);
    }

    public int getMissedCallCount( int serviceId) {
        return SupreeGetMissedCallCount(serviceId);
    }

    public int getMissedCall( int serviceId, int index, String[] remoteId, String[] remoteDisplayName, String[] toId, String[] privacyAndlastCallReason) {
        return SupreeGetMissedCall(serviceId, index, remoteId, remoteDisplayName, toId, privacyAndlastCallReason);
    }

    public void clearMissedCall( int serviceId) {
        SupreeClearMissedCall(serviceId);
    }

    public int getRtpPortMin( int serviceId) {
        return SupreeGetRtpPortMin(serviceId);
    }

    public int setRtpPortMin( int serviceId,  int rtpPortMin) {
        return SupreeSetRtpPortMin(serviceId, rtpPortMin);
    }

    public int getRtpPortMax( int serviceId) {
        return SupreeGetRtpPortMax(serviceId);
    }

    public int setRtpPortMax( int serviceId,  int rtpPortMax) {
        return SupreeSetRtpPortMax(serviceId, rtpPortMax);
    }

    public int getApplicationMediaDscp(int serviceId) {
        return SupreeGetApplicationMediaDscp(serviceId);
    }
    public int setApplicationMediaDscp(int serviceId, int dscp) {
        return SupreeSetApplicationMediaDscp(serviceId, dscp);
    }

    /**
     * Get Remote ID
     * <p/>
     * Remote IDの取得
     *
     * @param sessionId Session ID
     * @param remoteId remote ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getRemoteId(int sessionId, String[] remoteId) {
        return SupreeGetRemoteId(sessionId, remoteId);
    }

    /**
     * Get Remote display name
     * <p/>
     * Remote display nameの取得
     *
     * @param sessionId Session ID
     * @param remoteDisplayName remote display name
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getRemoteDisplayName(int sessionId, String[] remoteDisplayName) {
        return SupreeGetRemoteDisplayName(sessionId, remoteDisplayName);
    }

    /**
     * Get to ID
     * <p/>
     * to IDの取得
     *
     * @param sessionId Session ID
     * @param toId to ID
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getToId(int sessionId, String[] toId) {
        return SupreeGetToId(sessionId, toId);
    }

    /**
     * Get privacy type
     * <p/>
     * privacy typeの取得
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.PRIVACY.*.
     */
    public int getPrivacy(int sessionId) {
        return SupreeGetPrivacy(sessionId);
    }

    /**
     * Get setup media type
     * <p/>
     * setup media typeの取得
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.MEDIATYPE.*.
     */
    public int getSetupMediaType(int sessionId) {
        return SupreeGetSetupMediaType(sessionId);
    }

    /**
     * Get current media type
     * <p/>
     * 現在のmedia typeの取得
     *
     * @param sessionId Session ID
     *
     *  @return current media type
     */
    public int getCurrentMediaType(int sessionId) {
        return SupreeGetCurrentMediaType(sessionId);
    }

    /**
     * Get setup media direction
     * <p/>
     * setup media directionの取得
     *
     * @param sessionId Session ID
     *
     *  @return setup media direction
     */
    public int getSetupMediaDirection(int sessionId) {
        return SupreeGetSetupMediaDirection(sessionId);
    }

    /**
     * Get current media direction
     * <p/>
     * 現在のmedia directionの取得
     *
     * @param sessionId Session ID
     *
     *  @return current media direction
     */
    public int getCurrentMediaDirection(int sessionId) {
        return SupreeGetCurrentMediaDirection(sessionId);
    }

    /**
     * Get current DTMF Type
     * <p/>
     * 現在のDTMF型の取得
     *
     * @param sessionId Session ID
     *
     *  @return current DTMF type
     */
    public int getCurrentDtmfType(int sessionId) {
        return SupreeGetCurrentDtmfType(sessionId);
    }

    /**
     * Get current DTMF Local PayloadType
     * <p/>
     * 現在のDTMFローカルペイロード型の取得
     *
     * @param sessionId Session ID
     *
     *  @return current DTMF payload type
     */
    public int getCurrentDtmfLocalPayloadType(int sessionId) {
        return SupreeGetCurrentDtmfLocalPayloadType(sessionId);
    }

    /**
     * Get current DTMF Remote PayloadType
     * <p/>
     * 現在のDTMFリモートペイロード型の取得
     *
     * @param sessionId Session ID
     *
     *  @return current DTMF payload type
     */
    public int getCurrentDtmfRemotePayloadType(int sessionId) {
        return SupreeGetCurrentDtmfRemotePayloadType(sessionId);
    }

    /**
     * Get setup application Media Format
     * <p/>
     * 設定済のApplication Media Formatの取得
     *
     * @param sessionId Session ID
     * @param format format
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getSetupApplicationMediaFormat(int sessionId, String[] format){
        return SupreeGetSetupApplicationMediaFormat( sessionId, format);
    }

    /**
     * Get current application Media Format
     * <p/>
     * 現在のApplication Media Formatの取得
     *
     * @param sessionId Session ID
     * @param format format
     *
     *  @return this value is one of SupreeEmbedded.RESULT.*.
     */
    public int getCurrentApplicationMediaFormat(int sessionId, String[] format){
        return SupreeGetCurrentApplicationMediaFormat(sessionId, format);
    }

    /**
     * Get setup application Media Transport
     * <p/>
     * 設定済のApplication Mediaのtransportの取得
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.APPLICATIONMEDIATRANSPORT.*.
     */
    public int getSetupApplicationMediaTransport(int sessionId){
        return SupreeGetSetupApplicationMediaTransport( sessionId);
    }
    /**
     * Get current application Media Transport
     * <p/>
     * 現在のApplication Mediaのtransportの取得
     *
     * @param sessionId Session ID
     *
     *  @return this value is one of SupreeEmbedded.APPLICATIONMEDIATRANSPORT.*.
     */
    public int getCurrentApplicationMediaTransport(int sessionId){
        return SupreeGetCurrentApplicationMediaTransport(sessionId);
    }

    /**
     * Get Setup Application Media Bandwidth
     * <p/>
     * 設定済のApplication Mediaの帯域の取得
     *
     * @param sessionId Session ID
     *
     *  @return bandwidth
     */
    public int getSetupApplicationMediaBandwidth(int sessionId){
        return SupreeGetSetupApplicationMediaBandwidth(sessionId);
    }

    /**
     * Get Current Application Media Bandwidth
     * <p/>
     * 現在のApplication Mediaの帯域の取得
     *
     * @param sessionId Session ID
     *
     *  @return bandwidth
     */
    public int getCurrentApplicationMediaBandwidth(int sessionId){
        return SupreeGetCurrentApplicationMediaBandwidth(sessionId);
    }

    /**
     * Get  application Media Forwarder port
     * <p/>
     * 現在のApplication Media Forwarder portの取得
     *
     * @param sessionId Session ID
     *
     *  @return forwarder port
     */
    public int getCurrentApplicationMediaForwarderPort(int sessionId){
        return SupreeGetCurrentApplicationMediaForwarderPort( sessionId);
    }

    /*==========================================================
       Intermediate result
       This information can be retrieved regardless of 'Session State'
    /*==========================================================*/

    /**
     * Get Information of the latest session
     * <p/>
     * isLastSessionConnected()==false の時に取得可能な情報は以下の項目のみ
     * o    supreeGetLastSessionDisconnectDirection()
     * o    supreeGetLastRemoteId()
     * o    supreeGetLastPrivacy()
     * o    supreeGetLastMediaType()
     * o    supreeGetLastApplicationMediaXXX()
     *
     * @param sessionId Session ID
     *
     *  @return whether the last session was connected
     */
    /* Whether the session call was connected successfully */
    public boolean isLastSessionConnected(int sessionId) {
        return SupreeIsLastSessionConnected(sessionId);
    }

    /**
     * Part of the last-session group. The Javadoc above isLastSessionConnected lists which of
     * these can still be read when the session did not connect.
     */
    public int getLastRemoteId(int sessionId, String[] remoteId) {
        return SupreeGetLastRemoteId(sessionId, remoteId);
    }

    public int getLastPrivacy(int sessionId) {
        return SupreeGetLastPrivacy(sessionId);
    }

    public int getLastMediaType(int sessionId) {
        return SupreeGetLastMediaType(sessionId);
    }

    public int getLastSessionConnectDirection(int sessionId) {
        return SupreeGetLastSessionConnectDirection(sessionId);
    }

    public int getLastSessionDisconnectDirection(int sessionId) {
        return SupreeGetLastSessionDisconnectDirection(sessionId);
    }

    public int getLastApplicationMediaFormat(int sessionId, String[] format){
        return SupreeGetLastApplicationMediaFormat(sessionId, format);
    }

    public int getLastApplicationMediaTransport(int sessionId){
        return SupreeGetLastApplicationMediaTransport(sessionId);
    }

    public int getLastApplicationMediaBandwidth(int sessionId){
        return SupreeGetLastApplicationMediaBandwidth(sessionId);
    }

    /**
     * Get String for result code
     * <p/>
     * 各リザルトコードの文字列を取得します。
     *
     * @param result configured result code for identification.
     *
     *  @return result code string
     */
    public String getString_SUPREE_RESULT(int result){
        return SupreeGetString_SUPREE_RESULT(result);
    }

    public String getString_SUPREE_SERVICESTATE(int state){
        return SupreeGetString_SUPREE_SERVICESTATE(state);
    }

    public String getString_SUPREE_SESSIONSTATE(int state){
        return SupreeGetString_SUPREE_SESSIONSTATE(state);
    }

    public String getString_SUPREE_CHANGEMEDIASTATE(int state){
        return SupreeGetString_SUPREE_CHANGEMEDIASTATE(state);
    }

    /**
     * Get Service type String
     * <p/>
     * 各Service typeの文字列を取得します。
     *
     * @param type configured service type for identification.
     *
     *  @return service type string
     */
    public String getString_SUPREE_SERVICETYPE(int type){
        return SupreeGetString_SUPREE_SERVICETYPE(type);
    }

    /**
     * Get String for inactive detection mode
     * <p/>
     * 各Inactive検出モードの文字列を取得します。
     *
     * @param inactiveDetection configured inactive detection type for identification.
     *
     *  @return Inactive Detection type string
     */
    public String getString_SUPREE_INACTIVEDETECTION(int inactiveDetection){
        return SupreeGetString_SUPREE_INACTIVEDETECTION(inactiveDetection);
    }

    public String getString_SUPREE_ADDRESSFAMILY(int addressFamily){
        return SupreeGetString_SUPREE_ADDRESSFAMILY(addressFamily);
    }

    public String getString_SUPREE_SIPUNREGISTER(int sipUnregister){
        return SupreeGetString_SUPREE_SIPUNREGISTER(sipUnregister);
    }

    public String getString_SUPREE_SIPURISCHEME(int sipUriScheme){
        return SupreeGetString_SUPREE_SIPURISCHEME(sipUriScheme);
    }

    /**
     * Get String for privacy
     * <p/>
     * 各プライバシータイプの文字列を取得します。
     *
     * @param id configured privacy type for identification.
     *
     *  @return Privacy Types string
     */
    public String getString_SUPREE_PRIVACY(int id){
        return SupreeGetString_SUPREE_PRIVACY(id);
    }

    /**
     * Get String for direction type
     * <p/>
     * 各SESSIONDIRECTIONの文字列を取得します。
     *
     * @param id configured session direction id for identification.
     *
     *  @return session direction string
     */
    public String getString_SUPREE_SESSIONDIRECTION(int id){
        return SupreeGetString_SUPREE_SESSIONDIRECTION(id);
    }

    /**
     * Get String for DTMF type
     * <p/>
     * DTMF型の文字列を取得します。
     *
     * @param id configured DTMF type for identification.
     *
     *  @return DTMF Type string
     */
    public String getString_SUPREE_DTMFTYPE(int id){
        return SupreeGetString_SUPREE_DTMFTYPE(id);
    }

    public String getString_SUPREE_MEDIATYPE(int id){
        return SupreeGetString_SUPREE_MEDIATYPE(id);
    }

    public String getString_SUPREE_MEDIADIRECTION(int id){
        return SupreeGetString_SUPREE_MEDIADIRECTION(id);
    }

    public String getString_SUPREE_MEDIATRANSPORT(int id){
        return SupreeGetString_SUPREE_MEDIATRANSPORT(id);
    }

    public String getString_SUPREE_MEDIACRYPTO(int id){
        return SupreeGetString_SUPREE_MEDIACRYPTO(id);
    }

    public String getString_SUPREE_APPLICATIONMEDIATRANSPORT(int id){
        return SupreeGetString_SUPREE_APPLICATIONMEDIATRANSPORT(id);
    }

    public String getString_SUPREE_APPLICATIONMEDIACONTROL(int id){
        return SupreeGetString_SUPREE_APPLICATIONMEDIACONTROL(id);
    }

    public String getString_SUPREE_CERTFORMAT(int id){
        return SupreeGetString_SUPREE_CERTFORMAT(id);
    }

    public String getString_SUPREE_MEDIACANDIDATE(int id){
        return SupreeGetString_SUPREE_MEDIACANDIDATE(id);
    }
    public String getString_SUPREE_MEDIACANDIDATECOMPONENT(int id){
        return SupreeGetString_SUPREE_MEDIACANDIDATECOMPONENT(id);
    }

    public String getString_SUPREE_MEDIAATTR(int id){
        return SupreeGetString_SUPREE_MEDIAATTR(id);
    }

    /**
     * These accessors take the long value received in onSetupMediaCrypto and pass it unchanged to
     * native.
     */
    public int getMediaCryptoType(long data) { return supreeGetMediaCryptoType(data); }
    public String getMediaCryptoName(long data) { return supreeGetMediaCryptoName(data); }
    public String getMediaCryptoKeyMethod(long data) { return supreeGetMediaCryptoKeyMethod(data); }
    public String getMediaCryptoKeyInfo(long data) { return supreeGetMediaCryptoKeyInfo(data); }
    public String getMediaCryptoSessionParam(long data) { return supreeGetMediaCryptoSessionParam(data); }
    public long getMediaCryptoUserData(long data) { return supreeGetMediaCryptoUserData(data); }

    /**
     * Internal native interface prototypes
     * <p/>
     * 内部引用プロトタイプ
     *
     */
    // Initialize / Clean up
    private native int SupreeInitialize();
    private native void SupreeCleanup();
    private native void SupreeSetLogLevel(int logLevel);
    private native int SupreeSetLogFilePath(String logPath);
    private native void SupreeSetCallback();

    // Application Utilities
    private native int SupreeSetDummyMacAddress(byte[] macaddr, int macaddrLen);
    private native int SupreeGetDummyMacAddress(byte[] macaddr, int macaddrLen);
    private native int SupreeSetMediaCryptoInfo(long buffer, String cryptName, String keyMethod, String keyInfo, Object data);
    /**
     * Used by getLogMode. The mode is a bit set, as described for SupreeSetLogMode below.
     */
    private native int SupreeGetLogMode();

    /**
     * @param mode all written in combination together, output permission setting
     *             ex) "(1u << LOGMODE_STDOUT) | (1u << LOGMODE_FILE) | (1u << LOGMODE_LOGCAT)" <br>
     *             SUPREE_LOGMODE_NONE       : 全て出力しない <br>
     *             SUPREE_LOGMODE_STDOUT     : 標準出力へ出力 <br>
     *             SUPREE_LOGMODE_FILE       : ログファイルへ出力 <br>
     *             SUPREE_LOGMODE_LOGCAT     : Android Studioのログ統合コンソールへ出力 <br>
     * @return Result
     */
    private native int SupreeSetLogMode(int mode);

    // Service
    private native int SupreeCreateService(int[] outSerId, int serType);
    private native void SupreeDeleteService(int serId);
    private native int SupreeValidateServiceParameters(int serId);
    private native int SupreeStartService(int serId);
    private native void SupreeStopService(int serId);
    private native int SupreeRefreshService(int serId);
    private native int SupreeOptionsService(int serId, String[] featureInfo);


    // Session
    private native int SupreeCreateSession(int[] outSessionId, int serviceId);
    private native void SupreeDeleteSession(int sessionId);
    private native int SupreeConnect(int serId, String remoteId, int mediaType, int privacyType, int mediaDirection);
    private native int SupreeConnectApplication(int serId, String remoteId, int mediaType, int privacyType, int transportType, String format,int bandwidth, int userPort, int interfaceType);
    private native void SupreeDisconnect(int sessionId);
    private native void SupreeDisconnectWithReason(int sessionId, int reasonCode);
    private native int SupreeChangeMediaTypes(int sessionId, int mediaType, int mediaDirection);
    private native int SupreeChangeMediaTypesApplication(int sessionId, int mediaType, int mediaDirection, String Format,int transportType, int bandwidth,int interfaceType);
    private native int SupreeAcceptMediaTypes(int sessionId);
    private native int SupreeAcceptMediaTypesApplication(int sessionId, int userPort);
    private native void SupreeRejectMediaTypes(int sessionId);
    private native int SupreeTransfer(int attendedId, int musicId);
    private native int SupreeTransferBlind(int sessionId, String blindTransferId);
    private native void SupreeClearLastInfo(int serId);
    private native int SupreeDataSend(int sessionId, byte[] data);

    // Media
    private native int SupreeGetMediaAttribute(int sessionId, int mediaType, int[] attrType, String[] attrValue);
    private native int SupreeSetMediaAttribute(int sessionId, int mediaType, int attrType, String attrValue);
    private native void SupreeClearMediaAttribute(int sessionId);
    private native int SupreeGetRemoteMediaAttribute(int sessionId, int mediaType, int[] attrType, String[]  attrValue);
    private native int SupreeAddLocalCandidate(int sessionId, int mediaType, String ipAddress, int port, int type, String relIPAddress, int relPort, int componentType, String foundation, int priority);
    private native void SupreeClearLocalCandidate(int sessionId, int mediaType);
    private native int SupreeGetLocalCandidateCount(int sessionId, int mediaType);
    private native int SupreeGetLocalCandidate(int sessionId, int type,int index, String[] ipAddress, int[] port, int[]componentType, String[] relIpAddress, int[] relPort, int[] componentId, String[]  foundation, int[] priority);
    private native int SupreeGetRemoteCandidateCount(int sessionId, int mediaType);
    private native int SupreeGetRemoteCandidate(int sessionId , int type, int index, String[] ipAddress, int[] port, int[]componentType, String[]relIpAddress, int[] relPort, int[] componentId, String[]  foundation, int[] priority);

    // getter
    /* Currently, applicable only to Hikari denwa */
    private native int SupreeGetOwnerService(int sessionId);

    /* Get configuration information that is called Application API */
    private native int SupreeGetServiceState(int serId);
    private native int SupreeGetServiceType(int serId);
    private native int SupreeGetSessionState(int sessionId);
    private native int SupreeGetChangeMediaState(int sessionId);
    private native String SupreeGetVersion();

    /**
     * Receives the MediaCapabilities object itself, so the native side reads its fields directly.
     */
    private native int SupreeSetMediaCapabilities(int sessionId, MediaCapabilities mediaCapabilities);

    /* Alias of Capabilities and Configurations.
       They need to be in all capital letters in the Getter/Setter method.
       After setting these aliases, you can set '2833/8000' and '8000/1'
       in the config values of AVP and AVPF. */
    private native int SupreeGetDtmfCapability(int sessionId);
    private native int SupreeSetDtmfCapability(int sessionId, int dtmfType);


    private native int SupreeGetApplicationMediaFormatCapabilityCount(int sessionId);
    private native int SupreeGetApplicationMediaFormatCapability(int sessionId, int index, String[] format);
    private native int SupreeSetApplicationMediaFormatCapabilities(int sessionId, String formatListStr);

    private native int SupreeSetApplicationMediaControl(int sessionId, int control);
    private native int SupreeGetApplicationMediaControl(int sessionId);

    /* Globals String */
    private native String SupreeGetString_SUPREE_RESULT(int result);
    private native String SupreeGetString_SUPREE_SERVICESTATE(int state);
    private native String SupreeGetString_SUPREE_SESSIONSTATE(int state);
    private native String SupreeGetString_SUPREE_CHANGEMEDIASTATE(int state);
    private native String SupreeGetString_SUPREE_SERVICETYPE(int type);
    private native String SupreeGetString_SUPREE_INACTIVEDETECTION(int inactiveDetection);
    private native String SupreeGetString_SUPREE_ADDRESSFAMILY(int inactiveDetect);
    private native String SupreeGetString_SUPREE_SIPUNREGISTER(int inactiveDetect);
    private native String SupreeGetString_SUPREE_SIPURISCHEME(int inactiveDetect);
    private native String SupreeGetString_SUPREE_PRIVACY(int id);
    private native String SupreeGetString_SUPREE_SESSIONDIRECTION(int id);
    private native String SupreeGetString_SUPREE_DTMFTYPE(int id);
    private native String SupreeGetString_SUPREE_MEDIATYPE(int id);
    private native String SupreeGetString_SUPREE_MEDIADIRECTION(int id);
    private native String SupreeGetString_SUPREE_MEDIATRANSPORT(int id);
    private native String SupreeGetString_SUPREE_MEDIACRYPTO(int id);
    private native String SupreeGetString_SUPREE_APPLICATIONMEDIATRANSPORT(int id);
    private native String SupreeGetString_SUPREE_APPLICATIONMEDIACONTROL(int id);
    private native String SupreeGetString_SUPREE_CERTFORMAT(int id);
    private native String SupreeGetString_SUPREE_MEDIACANDIDATE(int id);
    private native String SupreeGetString_SUPREE_MEDIACANDIDATECOMPONENT(int id);
    private native String SupreeGetString_SUPREE_MEDIAATTR(int id);

    // Configuration
    private native int SupreeSetLocalId(int serId, String localId);
    private native int SupreeGetLocalId(int serId, String[] localId);
    private native int SupreeSetLocalDisplayName(int serId, String localDisplayName);
    private native int SupreeGetLocalDisplayName(int serId, String[] localDisplayName);
    private native int SupreeSetSipContactUserPart(int serId, String sipContactUserPart);
    private native int SupreeGetSipContactUserPart(int serId, String[] sipContactUserPart);
    private native int SupreeSetInactiveDetection(int serId, int mode);
    private native int SupreeGetInactiveDetection(int serId);
    private native int SupreeSetSipAddressFamily(int serId, int addressFamily);
    private native int SupreeGetSipAddressFamily(int serId);
    private native int SupreeSetSipLocalAddress(int serId, String sipLocalAddress);
    private native int SupreeGetSipLocalAddress(int serId, String[] sipLocalAddress);
    private native int SupreeSetSipLocalPort(int serId, int sipLocalPort);
    private native int SupreeGetSipLocalPort(int serId);
    private native int SupreeSetSipExternalAddress(int serId, String sipExternalAddress);
    private native int SupreeGetSipExternalAddress(int serId, String[] sipExternalAddress);
    private native int SupreeSetSipExternalPort(int serId, int sipExternalPort);
    private native int SupreeGetSipExternalPort(int serId);

    private native int SupreeSetSipServerAddress(int serId, String sipServerAddress);
    private native int SupreeGetSipServerAddress(int serId, String[] sipServerAddress);
    private native int SupreeSetSipServerPort(int serId, int sipServerPort);
    private native int SupreeGetSipServerPort(int serId);
    private native int SupreeSetSipUserId(int serId, String sipUserId);
    private native int SupreeGetSipUserId(int serId, String[] sipUserId);
    private native int SupreeSetSipPassword(int serId, String sipPassword);
    private native int SupreeGetSipPassword(int serId, String[] sipPassword);
    private native int SupreeSetSipDomain(int serId, String sipDomain);
    private native int SupreeGetSipDomain(int serId, String[] sipDomain);
    private native int SupreeSetSipRegisterContactOption(int serId, String registerContactOption);
    private native int SupreeGetSipRegisterContactOptionLength(int serId);
    private native int SupreeGetSipRegisterContactOption(int serId, String[] registerContactOption);
    private native int SupreeSetSipRegisterExpireTimer(int serId, int registerExpireTimer);
    private native int SupreeGetSipRegisterExpireTimer(int serId);
    private native int SupreeSetSipMinSessionTimer(int serId, int sessionExpireTimer);
    private native int SupreeGetSipMinSessionTimer(int serId);
    private native int SupreeSetSipSessionTimer(int serId, int sessionExpireTimer);
    private native int SupreeGetSipSessionTimer(int serId);

    private native int SupreeSetSipUriScheme(int serId, int mode);
    private native int SupreeGetSipUriScheme(int serId);
    private native int SupreeSetSipUnregisterAtStart(int serId, int mode);
    private native int SupreeGetSipUnregisterAtStart(int serId);
    private native int SupreeSetSipUnregisterAtStop(int serId, int mode);
    private native int SupreeGetSipUnregisterAtStop(int serId);
    private native int SupreeSetSipViaRPort(int serId, int mode);
    private native int SupreeGetSipViaRPort(int serId);
    private native int SupreeSetSipReInvite(int serId, int mode);
    private native int SupreeGetSipReInvite(int serId);
    private native int SupreeSetSipHolePunch(int serId, int mode);
    private native int SupreeGetSipHolePunch(int serId);
    private native int SupreeSetSipGeneralHeader(int serId, String[] headerName, String[]headerValue );
    private native int SupreeGetSipGeneralHeader(int serId, String[] headerName, String[]  headerValue );

    private native int SupreeSetTlsCaCertFormat( int serId,  int tlsCaCert);
    private native int SupreeGetTlsCaCertFormat( int serId);
    private native int SupreeSetTlsCaCertPassword(int serId, String tlsCaCertPassword);
    private native int SupreeGetTlsCaCertPassword(int serId, String[] tlsCaCertPassword);
    private native int SupreeSetTlsCertFormat ( int serId,  int tlsCertFormat);
    private native int SupreeGetTlsCertFormat( int serId);
    private native int SupreeSetTlsCertPassword(int serId, String tlsCertPassword);
    private native int SupreeGetTlsCertPassword(int serId, String[] tlsCertPassword);
    private native int SupreeSetTlsKeyFormat( int serId,  int tlsKeyFormat);
    private native int SupreeGetTlsKeyFormat( int serId);
    private native int SupreeSetTlsKeyPassword(int serId, String tlsKeyPassword);
    private native int SupreeGetTlsKeyPassword(int serId, String[] tlsKeyPassword);

    private native int SupreeSetTlsCaCert( int serId , byte[] data, int size);
    private native int SupreeGetTlsCaCert( int serId, byte[]  data, int size);
    private native int SupreeGetTlsCaCertLength( int serId);
    private native int SupreeSetTlsCert( int serId , byte[] data, int size);
    private native int SupreeGetTlsCert( int serId, byte[]  data, int size);
    private native int SupreeGetTlsCertLength( int serId);
    private native int SupreeSetTlsKey( int serId , byte[] data, int size);
    private native int SupreeGetTlsKey( int serId, byte[]  data, int size);
    private native int SupreeGetTlsKeyLength( int serId);

    private native int SupreeGetExternalIdCount( int serId);
    private native int SupreeGetExternalId( int serId, int index, String[] externalId);

    private native int SupreeGetMissedCallCount( int serId);
    private native int SupreeGetMissedCall( int serId, int index, String[] remoteId, String[] remoteDisplayName, String[] toId, String[] privacyAndlastCallReason);
    private native void SupreeClearMissedCall( int serId);

    private native int SupreeGetRtpPortMin(int serId);
    private native int SupreeSetRtpPortMin(int serId, int rtpPort0);
    private native int SupreeGetRtpPortMax(int serId);
    private native int SupreeSetRtpPortMax(int serId, int rtpPort1);
    private native int SupreeGetApplicationMediaDscp(int serId);
    private native int SupreeSetApplicationMediaDscp(int serId, int dscp);

    private native int SupreeGetRemoteId( int sessionId, String[] remoteId);
    private native int SupreeGetRemoteDisplayName( int sessionId, String[] remoteDisplayName);
    private native int SupreeGetToId( int sessionId, String[] toId);
    private native int SupreeGetPrivacy( int sessionId);                 // Returns PRIVACYTYPE (Privacy Mode)
    private native int SupreeGetSetupMediaType(int sessionId);
    private native int SupreeGetCurrentMediaType(int sessionId);
    private native int SupreeGetSetupMediaDirection(int sessionId);
    private native int SupreeGetCurrentMediaDirection(int sessionId);

    private native int SupreeGetCurrentDtmfType(int sessionId);
    private native int SupreeGetCurrentDtmfLocalPayloadType(int sessionId);
    private native int SupreeGetCurrentDtmfRemotePayloadType(int sessionId);

    private native int SupreeGetSetupApplicationMediaFormat( int sessionId, String[] format);
    private native int SupreeGetCurrentApplicationMediaFormat(int sessionId, String[] format);

    private native int SupreeGetSetupApplicationMediaTransport(int sessionId);
    private native int SupreeGetCurrentApplicationMediaTransport(int sessionId);

    private native int SupreeGetSetupApplicationMediaBandwidth(int sessionId);
    private native int SupreeGetCurrentApplicationMediaBandwidth(int sessionId);

    private native int SupreeGetCurrentApplicationMediaForwarderPort(int sessionId);

    private native boolean SupreeIsLastSessionConnected(int sessionId);
    private native int SupreeGetLastRemoteId(int sessionId, String[] remoteId);
    private native int SupreeGetLastPrivacy(int sessionId);
    private native int SupreeGetLastMediaType(int sessionId);
    private native int SupreeGetLastSessionConnectDirection(int sessionId);
    private native int SupreeGetLastSessionDisconnectDirection(int sessionId);

    private native int SupreeGetLastApplicationMediaFormat(int sessionId, String[] format);
    private native int SupreeGetLastApplicationMediaTransport(int sessionId);
    private native int SupreeGetLastApplicationMediaBandwidth(int sessionId);

    // DSCP settings
    private native int SupreeGetSipDscp( int serId);
    private native int SupreeSetSipDscp( int serId , int dscp);

    // Other internals
    private native int SupreePostUserCallback(Object data);

    // mediaCryptoInfo
    private native int supreeGetMediaCryptoType(long data);
    private native String supreeGetMediaCryptoName(long data);
    private native String supreeGetMediaCryptoKeyMethod(long data);
    private native String supreeGetMediaCryptoKeyInfo(long data);
    private native String supreeGetMediaCryptoSessionParam(long data);
    private native long supreeGetMediaCryptoUserData(long data);

    /**
     * Called from both timer paths with the descriptor that setSIPuaTimer received, and only while
     * that descriptor is still in the map.
     */
    private native void SupreeSIPuaTimerHandler(long timerDescriptor);
}
