/*
 * Wraps a native audio engine library as one process-wide Java object. It creates conferences and
 * streams, configures network, device and file streams, and relays native events to a registered
 * CallbackListener. The nested enums convert Java constants to the integers the native side uses
 * and back, each by its own offset or bit-value rule, and their lookups return null for unknown
 * integers. Callers set the context, audio mode, auto-control flag and capability string before
 * initialize(), which starts the native engine and builds the Java PCM adapter; cleanup() undoes
 * that. Device stream start and stop also drive Bluetooth, speakerphone routing and, optionally, a
 * local AudioTrack.
 */
package jp.co.brarara.audioengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

// A singleton class.
public final class SFAudioEngine {

    /*
    ========================================
    Inner class/interface definitions.
    ========================================
    */

    // SFEA_STREAMTYPE_XXX
    public enum StreamType {
        /**
         * getValue subtracts one from the ordinal, so INVALID is -1, NETWORK 0, DEVICE 1, FILE 2
         * and RAW 3. Reordering or inserting a constant shifts every native number after it.
         */
        SFAE_STREAM_TYPE_INVALID, // -1
        SFAE_STREAM_TYPE_NETWORK, // 0
        SFAE_STREAM_TYPE_DEVICE,  // 1
        SFAE_STREAM_TYPE_FILE,    // 2
        SFAE_STREAM_TYPE_RAW;     // 3

        // XXX. This value must be equal to the value of SFAE_STREAM_TYPE_INVALID
        private static final int diff = -1;

        /**
         * Cached once because values() builds a new array on every call; the lookup below indexes
         * straight into this copy.
         */
        private static final StreamType[] enumArray = StreamType.values();

        public int getValue() {
            return ordinal() + diff;
        }

        public static StreamType getEnumFromValue(int value) {
            StreamType enum1 = null;
            try {
                // diff * diff is 1, so the index is value + 1, which undoes getValue: -1 lands on
                // index 0 (INVALID) and 3 on index 4 (RAW). A value of 4 or -2 falls outside the
                // array, the exception is logged and null comes back, so every caller has to check
                // for null.
                enum1 = enumArray[value + diff * diff]; // XXX. diff is just a magic number.
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_STREAMDIRECTION
    public enum StreamDirection {
        /**
         * Values are the ordinals: INACTIVE 0, IN 1, OUT 2, INOUT 3. startDeviceStream and
         * stopAudioAdapter compare raw native directions against these numbers, and only IN and
         * OUT start or stop a Java adapter stream.
         */
        SFAE_STREAM_DIRECTION_INACTIVE,
        SFAE_STREAM_DIRECTION_IN,
        SFAE_STREAM_DIRECTION_OUT,
        SFAE_STREAM_DIRECTION_INOUT;

        private static final StreamDirection[] enumArray = StreamDirection.values();

        public int getValue() {
            return ordinal();
        }

        public static StreamDirection getEnumFromValue(int value) {
            StreamDirection enum1 = null;
            try {
                // Any integer outside 0 to 3 is logged and yields null; getDataDirection turns
                // that null into SFAE_RESULT_PROGRAM_ERROR, while getAudioDeviceCapability returns
                // it as is.
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_PROTO_XXX
    public enum Proto {
        /**
         * Sent to native code by ordinal: ANY 0, IPV4 1, IPV6 2.
         */
        SFAE_PROTO_ANY,
        SFAE_PROTO_IPV4,
        SFAE_PROTO_IPV6;

        public int getValue() {
            return ordinal();
        }
    }

    // SFAE_PROFILE_XXX
    public enum Profile {
        SFAE_PROFILE_RTP,
        SFAE_PROFILE_REAFSVC_UDP,
        SFAE_PROFILE_REAFSVC_TCP,
        SFAE_PROFILE_REAFSVC_SFRUDP,
        SFAE_PROFILE_REAFSVC_SFRUDP_OFFER,
        SFAE_PROFILE_REAFSVC_SFRUDP_ANSWER;

        private static final Profile[] enumArray = Profile.values();

        // Profile values are bit flags, except RTP which is 0.
        public int getValue() {
            // RTP is not listed in the switch, so it reaches the default branch and keeps this
            // starting 0x00.
            int value = 0x00;
            switch (this) {
                case SFAE_PROFILE_REAFSVC_UDP:
                    value = 0x01;
                    break;
                case SFAE_PROFILE_REAFSVC_TCP:
                    value = 0x02;
                    break;
                case SFAE_PROFILE_REAFSVC_SFRUDP:
                    value = 0x04;
                    break;
                case SFAE_PROFILE_REAFSVC_SFRUDP_OFFER:
                    value = 0x08;
                    break;
                case SFAE_PROFILE_REAFSVC_SFRUDP_ANSWER:
                    value = 0x10;
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Linear search comparing getValue, so only the six exact values 0x00, 0x01, 0x02, 0x04,
         * 0x08 and 0x10 resolve. An OR of flags such as 0x03 finds no match and returns null,
         * which the connect and disconnect callbacks hand to the listener unchanged.
         */
        public static Profile getEnumFromValue(int value) {
            for (Profile profile : enumArray) {
                if (profile.getValue() == value) {
                    return profile;
                }
            }
            return null;
        }
    }

    // SFAE_PLAY
    public enum Play {
        /**
         * getValue gives INVALID -1, CONTINUE 0 and ONE_SHOT 1; setupFileStream sends that number
         * to native code.
         */
        SFAE_PLAY_INVALID, // -1
        SFAE_PLAY_CONTINUE, // 0
        SFAE_PLAY_ONE_SHOT; // 1

        // XXX. This value must be equal to the value of SFAE_PLAY_INVALID
        private static final int diff = -1;

        public int getValue() {
            return ordinal() + diff;
        }
    }

    // SFAE_PT_XXX
    public enum PT {
        /**
         * Each constant carries its own payload-type number, so getValue does not depend on
         * declaration order: SFAE_PT_G729 returns 0x12 (18) and SFAE_PT_G722 returns 0x09 (9).
         * setupCodec takes the payload type as a plain int rather than this enum.
         */
        SFAE_PT_PCMU    (0x00),
        SFAE_PT_PCMA    (0x08),
        SFAE_PT_GSM     (0x03),
        SFAE_PT_G723    (0x04),
        SFAE_PT_G729    (0x12),
        SFAE_PT_G722    (0x09),
        SFAE_PT_DYNAMIC (0x61); // 96~127

        private final int _value;

        PT(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    // SFAE_NETWORKSTREAMMETRIC
    public static final class NetworkStreamMetric {
        /**
         * Plain holder with public fields and no behaviour; instances are reached through the
         * mMetrics array of NetworkStreamStat.
         */
        public int mSSRC;
        public String mCName;
        public int mFractionLost;
        public int mPacketLost;
        public int mJitter;
        public int mRoundTripTime;
    }

    // SFAE_NETWORKSTREAMSTAT
    public static final class NetworkStreamStat {
        /**
         * Both a local and a remote instance are created by the caller and handed to
         * SFAEGetNetworkStreamStat as out arguments; getNetworkStreamStat does not allocate them.
         */
        public int mSSRC;
        public String mCName;
        public NetworkStreamMetric[] mMetrics;
        public int mPacketCount;
        public int mOctetCount;
    }

    // SFAE_ICE_COMP_TYPE
    public enum IceComponentType {
        /**
         * Ordinals are the native values: INVALID 0, RTP 1, RTCP 2. getEnumFromValue returns null
         * for anything else, and onIceCompleted passes that null on to the listener.
         */
        SFAE_ICE_COMP_TYPE_INVALID,
        SFAE_ICE_COMP_TYPE_RTP,
        SFAE_ICE_COMP_TYPE_RTCP;

        private static final IceComponentType[] enumArray = IceComponentType.values();

        public int getValue() {
            return ordinal();
        }

        public static IceComponentType getEnumFromValue(int value) {
            IceComponentType enum1 = null;
            try {
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_ICE_CAND_TYPE
    public enum IceCandidateType {
        /**
         * INVALID 0, HOST 1, SRFLX 2, PRFLX 3 by ordinal. The same numbers go out in
         * iceGetLocalCandidate and iceAddRemoteCandidate and come back in onIceCompleted.
         */
        SFAE_ICE_CAND_TYPE_INVALID,
        SFAE_ICE_CAND_TYPE_HOST,
        SFAE_ICE_CAND_TYPE_SRFLX,
        SFAE_ICE_CAND_TYPE_PRFLX;

        private static final IceCandidateType[] enumArray = IceCandidateType.values();

        public int getValue() {
            return ordinal();
        }

        public static IceCandidateType getEnumFromValue(int value) {
            IceCandidateType enum1 = null;
            try {
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_G711_1_MODE
    public enum G711WbCodecMode {
        /**
         * Native mode numbers start at 1: getValue adds one to the ordinal (R1 1, R2A 2, R2B 3, R3
         * 4) and getEnumFromValue subtracts it again, so 0 or 5 end in the caught index exception
         * and a null result.
         */
        SFAE_G711_1_MODE_R1,
        SFAE_G711_1_MODE_R2A,
        SFAE_G711_1_MODE_R2B,
        SFAE_G711_1_MODE_R3;

        private static final int diff = 1;

        public int getValue() {
            return ordinal() + 1;
        }

        private static final G711WbCodecMode[] enumArray = G711WbCodecMode.values();

        public static G711WbCodecMode getEnumFromValue(int value) {
            G711WbCodecMode enum1 = null;
            try {
                enum1 = enumArray[value - 1];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_DTMF
    public enum Dtmf {
        /**
         * Values are single bits rather than ordinals, so they must be compared exactly.
         */
        SFAE_DTMF_INBAND(0x01),
        SFAE_DTMF_OUTBAND(0x02),
        SFAE_DTMF_PLAY_LOCAL(0x10);

        private final int _value;

        private Dtmf(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        private static final Dtmf[] enumArray = Dtmf.values();

        /**
         * Checks the three constants one by one; a combined value such as 0x11 matches none and
         * yields null, which getDtmfParam reports as SFAE_RESULT_PROGRAM_ERROR.
         */
        public static Dtmf getEnumFromValue(int value) {
            Dtmf enum1 = null;
            if (SFAE_DTMF_INBAND.getValue() == value) {
                enum1 = SFAE_DTMF_INBAND;
            } else if (SFAE_DTMF_OUTBAND.getValue() == value) {
                enum1 = SFAE_DTMF_OUTBAND;
            } else if (SFAE_DTMF_PLAY_LOCAL.getValue() == value) {
                enum1 = SFAE_DTMF_PLAY_LOCAL;
            }
            return enum1;
        }
    }

    // SFAE_CUTTING_MODE
    public enum Cutting {
        /**
         * By ordinal: OFF 0, SIMPLE 1, SILENCE 2, ADAPTIVE 3. getCuttingMode turns an unknown
         * native value into SFAE_RESULT_PROGRAM_ERROR.
         */
        SFAE_CUTTING_OFF,
        SFAE_CUTTING_SIMPLE,
        SFAE_CUTTING_SILENCE,
        SFAE_CUTTING_ADAPTIVE;

        private static final Cutting[] enumArray = Cutting.values();

        public int getValue() {
            return ordinal();
        }

        public static Cutting getEnumFromValue(int value) {
            Cutting enum1 = null;
            try {
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    /* CRYPTO type */

    // SFAE_CRYPTO_TYPE_XXX
    public enum CryptoType {
        /**
         * NONE 0 through AES_CM_128_NULL_AUTH 3 by ordinal, so a new constant placed anywhere but
         * the end changes the numbers the native side receives for existing ones.
         */
        SFAE_CRYPTO_TYPE_NONE,
        SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_32,
        SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_80,
        SFAE_CRYPTO_TYPE_AES_CM_128_NULL_AUTH;

        private static final CryptoType[] enumArray = CryptoType.values();

        public int getValue() {
            return ordinal();
        }

        public static CryptoType getEnumFromValue(int value) {
            CryptoType enum1 = null;
            try {
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    // SFAE_CODECCTL_XXX
    public enum CodecCtl {
        /**
         * A constant may use an earlier one in its argument because enum constants are created in
         * declaration order: USER is 100, PCMU_BASE 200, PCMU_WB_BASE 300, so G711_1_GET_MODE is
         * 301 and G711_1_SET_MODE is 302.
         */
        SFAE_CODECCTL_USER(100),
        SFAE_CODECCTL_USER_PCMU_BASE(SFAE_CODECCTL_USER.getValue() + 100),
        SFAE_CODECCTL_USER_PCMU_WB_BASE(SFAE_CODECCTL_USER.getValue() + 200),
        SFAE_CT_G711_1_GET_MODE(SFAE_CODECCTL_USER_PCMU_WB_BASE.getValue() + 1),
        SFAE_CT_G711_1_SET_MODE(SFAE_CT_G711_1_GET_MODE.getValue() + 1),

        // Opus
        SFAE_CODECCTL_USER_OPUS_GET_SAMPLE_RATE(1001),
        /**
         * The Opus controls come in pairs: each GET constant holds an odd number and the matching
         * SET the next even one, e.g. GET_BIT_RATE 1003 and SET_BIT_RATE 1004.
         */
        SFAE_CODECCTL_USER_OPUS_SET_SAMPLE_RATE(1002),
        SFAE_CODECCTL_USER_OPUS_GET_BIT_RATE(1003),
        SFAE_CODECCTL_USER_OPUS_SET_BIT_RATE(1004),
        SFAE_CODECCTL_USER_OPUS_GET_DTX(1005),
        SFAE_CODECCTL_USER_OPUS_SET_DTX(1006),
        SFAE_CODECCTL_USER_OPUS_GET_INBAND_FEC(1007),
        SFAE_CODECCTL_USER_OPUS_SET_INBAND_FEC(1008),
        SFAE_CODECCTL_USER_OPUS_GET_COMPLEXITY(1009),
        SFAE_CODECCTL_USER_OPUS_SET_COMPLEXITY(1010),
        SFAE_CODECCTL_USER_OPUS_GET_PACKET_LOSS_PERC(1011),
        SFAE_CODECCTL_USER_OPUS_SET_PACKET_LOSS_PERC(1012),
        SFAE_CODECCTL_USER_OPUS_GET_VBR(1013),
        SFAE_CODECCTL_USER_OPUS_SET_VBR(1014),

        // Silk
        SFAE_CODECCTL_USER_SILK_SET_CLOCK_RATE(1001),
        /**
         * The Silk constants reuse numbers from the Opus block (1001, 1002, 1004, 1008). Because
         * only getValue reaches native code, the integer alone does not tell the two codecs'
         * controls apart.
         */
        SFAE_CODECCTL_USER_SILK_SET_BIT_RATE(1002),
        SFAE_CODECCTL_USER_SILK_SET_INBAND_FEC(1004),
        SFAE_CODECCTL_USER_SILK_SET_DTX(1008);

        private final int _value;

        private CodecCtl(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /*
    ========================================
    CallbackListener
    ========================================
    */

    // XXX. You must set to The callback functions of this interface
    // using the initialize() method.
    public interface CallbackListener {

        /**
         * Each method is reached only through the private callback of the same name at the end of
         * the class. That callback drops the event when no listener is registered: before
         * initialize, after cleanup, or after a failed initialize.
         */
        public abstract void onErrorNotify(int uConferenceId, int uStreamId, int errorCode);

        /**
         * tone arrives as a one-character string decoded from the single native byte.
         */
        public abstract void onRecvDtmf(int uConferenceId, int uStreamId, String tone);

        /**
         * Called when the system finishes playing a file.
         *
         * @param uConferenceId the completed file's conference
         * @param uStreamId the completed file's stream id
         */
        public abstract void onPlayFileComplete(int uConferenceId, int uStreamId);

        /**
         * profile is null when the native value is not one of the six exact Profile values.
         */
        public abstract void onNetworkStreamConnected(int uConferenceId,
                                                      int uStreamId,
                                                      Profile profile, int error);

        public abstract void onNetworkStreamDisconnected(int uConferenceId,
                                                         int uStreamId,
                                                         Profile profile, int error);

        /**
         * result comes first here, while the native callback receives it third and reorders the
         * arguments. Either type may be null for an unknown native number.
         */
        public abstract void onIceCompleted(int result, int uConferenceId, int uStreamId,
                                            IceComponentType componentType,
                                            IceCandidateType candidateType,
                                            String pszAddress,
                                            int port);
    }

    /*
    ========================================
    Constant definitions.
    ========================================
    */

    // The tag used by Log messages.
    private static final String TAG = "SFAudioEngine";

    /*
     Success.
     */
    public static final int SFAE_RESULT_SUCCESSFUL = 0;

    /*
     Caller programming error.
     */
    public static final int SFAE_RESULT_PROGRAM_ERROR = (-1);

    /*
     System error.
     */
    public static final int SFAE_RESULT_SYSTEM_ERROR = (-2);

    /*
     Invalid parameter error.
     */
    public static final int SFAE_RESULT_INVALID_PARAM = (-3);

    /*
     Invalid state error.
     */
    public static final int SFAE_RESULT_INVALID_STATE = (-4);

    /*
     Not supported error.
     */
    public static final int SFAE_RESULT_UNSUPPORTED = (-5);

    /*
     Insufficient memory error.
     */
    public static final int SFAE_RESULT_INSUFFICIENT_MEMORY = (-6);

    /*
     Insufficient buffer.
     */
    public static final int SFAE_RESULT_INSUFFICIENT_BUFFER = (-7);

    /*
     Network error.
     */
    public static final int SFAE_RESULT_NETWORK_ERROR = (-8);

    /*
     Codec error.
     */
    public static final int SFAE_RESULT_CODEC_ERROR = (-9);

    /*
     Device error.
     */
    public static final int SFAE_RESULT_DEVICE_ERROR = (-10);

    /*
     Data format error.
     */
    public static final int SFAE_RESULT_FORMAT_ERROR = (-11);

    /*
     File not found.
     */
    public static final int SFAE_RESULT_FILE_NOT_FOUND = (-21);

    /*
     File write error.
     */
    public static final int SFAE_RESULT_FILE_WRITE_ERROR = (-22);

    /*
     File read error.
     */
    public static final int SFAE_RESULT_FILE_READ_ERROR = (-23);

    /*
     Encryption error.
     */
    public static final int SFAE_RESULT_ENCRYPTION_ERROR = (-24);

    /*
     Decryption error.
     */
    public static final int SFAE_RESULT_DECRYPTION_ERROR = (-25);

    /*
     ICE error.
     */
    public static final int SFAE_RESULT_ICE_ERROR = (-26);

    /*
     ICE no candidate.
     */
    public static final int SFAE_RESULT_ICE_NO_CANDIDATE = (-27);

    /*
     Process is limited.
     */
    public static final int SFAE_RESULT_LIMITED = (-31);

    /*
     Fatal error.
     */
    public static final int SFAE_RESULT_FATAL_ERROR = (-65535);

    /*
     Already initialized.
     */
    public static final int SFAE_RESULT_ALREADY_INITIALIZED = (-999);

    /*
     type definition to represent an ID.
     */
    public static final int SFAE_INVALID_ID = 0;


    /*
     quality type. the best effort matched parameters will be chosen.
     */
    public static final int SFAE_QUALITY_BEST_EFFORT = 0x00;
    /**
     * These are plain ints for setupCodec's quality argument, not an ordered scale by position:
     * HIGH is 8, HIGHER 32, HIGHEST 184 and DEFAULT 255.
     */
    public static final int SFAE_QUALITY_DEFAULT     = 0xFF;
    public static final int SFAE_QUALITY_HIGH        = 0x08;
    public static final int SFAE_QUALITY_HIGHER      = 0x20;
    public static final int SFAE_QUALITY_HIGHEST     = 0xb8;

    /*
     AgcType.
     */
    public enum AgcType {
        /**
         * INVALID 0, INTERNAL 1 by ordinal; setAgcType sends that number.
         */
        SFAE_AGC_TYPE_INVALID,
        SFAE_AGC_TYPE_INTERNAL;

        private static final AgcType[] enumArray = AgcType.values();

        public int getValue() {
            return ordinal();
        }

        public static AgcType getEnumFromValue(int value) {
            AgcType enum1 = null;
            try {
                enum1 = enumArray[value];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "exception: " + e.getMessage());
            }
            return enum1;
        }
    }

    /*
     Capability string keys and delimiters.
     */
    private static final String DEVICES_KEY = "devices";
    private static final String AUDIO_TRACK_PLAY_KEY = "micStreamType";
    /**
     * Each delimiter is a regular-expression character class for String.split: this one matches
     * '=', the next matches either '[' or ']', then ';' and ','.
     */
    private static final String KEY_VALUE_DELIMITER = "[=]";
    private static final String SUBVALUE_SUBVALUE_DELIMITER = "[\\[\\]]";
    private static final String PARAM_PARAM_DELIMITER = "[;]";
    private static final String SUB_SUBVALUE_SUB_SUBVALUE_DELIMITER = "[,]";

    /*
    ========================================
    Class variable definitions.
    ========================================
    */

    // The instance of the class.
    private static final SFAudioEngine theInstance;
    /**
     * The rate, in Hz, at which startAudioTrack opens its mono 16-bit AudioTrack.
     */
    private static final int mAudioEngineDefaultSamplingRate = 16000;

    /*
    ========================================
    Instance variable definitions.
    ========================================
    */
    private static final int AUDIO_STREAM_TYPE_VOICE_COMMUNICATION = 4;

    /**
     * Returns the instance built in the static initializer after the native library is loaded;
     * every call gets the same object.
     */
    public static SFAudioEngine getInstance() {
        return theInstance;
    }

    /**
     * Called from cleanup, so the next initialize starts from the default JAVA mode unless
     * setAudioMode is called again first.
     */
    private void resetAudioMode() {
        mAudioMode = SFAE_AUDIOMODE_DEFAULT;
    }

    /**
     * Reports the flag set by setAutoControlDevice, true unless it was turned off before
     * initialize.
     */
    public boolean getAutoControlDevice() {
        return mAutoControlDevice;
    }
    // Audio Mode
    public enum AudioMode {
        /**
         * The ordinal is what SFAEEnableJavaAudio receives: NATIVE 0, I_NATIVE_O_JAVA 1,
         * I_JAVA_O_NATIVE 2, JAVA 3. The PCM callbacks built in setupAudioMode and
         * setSpeakerphoneOn test this mode to decide what to do.
         */
        SFAE_AUDIOMODE_NATIVE,
        SFAE_AUDIOMODE_I_NATIVE_O_JAVA,
        SFAE_AUDIOMODE_I_JAVA_O_NATIVE,
        SFAE_AUDIOMODE_JAVA;
        public int getValue() {
            return ordinal();
        }
    }
    /**
     * Read by the adapter callbacks on every call, so they act on the current mode. setAudioMode
     * can change it only while the engine is not initialized.
     */
    private AudioMode mAudioMode;
    /**
     * JAVA is the mode from construction and again after cleanup.
     */
    private static final AudioMode SFAE_AUDIOMODE_DEFAULT = AudioMode.SFAE_AUDIOMODE_JAVA;

    // Bluetooth state
    private SFBluetoothAdapter mSFBluetoothAdapter = null;

    // Player
    private MediaPlayer mPlayer = null;

    // Capability
    private String mCapabilityString = null;
    /**
     * Becomes true when a micStreamType capability lists 1, and nothing in this class sets it back
     * to false, so it lasts for the life of the shared instance. While true, device setup, stream
     * start and stop, and tone playback open or close the local AudioTrack.
     */
    private boolean isMultipleAudioTrack = false;
    /**
     * At most one track exists: startAudioTrack creates it only while this is null, and
     * stopAudioTrack releases and clears it.
     */
    private AudioTrack mAudioTrack = null;

    // CallbackListener
    private CallbackListener callbackListener = null;

    /**
     * Set only when both the native init and setupAudioMode succeed. While it is true,
     * setAutoControlDevice and setAudioMode refuse changes and setContext logs an error.
     */
    private boolean initialized = false;

    /**
     * Read by initialize for the log path and by setupAudioMode, and later by startDeviceStream
     * for the Bluetooth adapter. Without it, initialize fails with SFAE_RESULT_INVALID_STATE.
     */
    private Context mContext = null;
    /**
     * Fetched in setupAudioMode only when mAutoControlDevice is true; otherwise it keeps its
     * earlier value, null on a first initialize. When null, setSpeakerphoneOn returns
     * SFAE_RESULT_INVALID_STATE.
     */
    private AudioManager mAudioManager = null;
    /**
     * Null in NATIVE mode; otherwise the Java PCM adapter built by setupAudioMode, started and
     * stopped per device stream direction.
     */
    private SFAudioAdapter mSFAudioAdapter = null;
    /**
     * Decides whether the engine manages Android routing itself: the AudioManager lookup at
     * initialize, and the Bluetooth adapter and speakerphone in startDeviceStream.
     */
    private boolean mAutoControlDevice = true;

    /*
    ========================================
    Instance method definitions.
    ========================================
    */

    public synchronized int initialize(CallbackListener callback) {
        int audioResult = SFAE_RESULT_SUCCESSFUL;

        // A second call returns SFAE_RESULT_ALREADY_INITIALIZED (-999) and changes nothing;
        // cleanup() must run before initializing again.
        if (initialized) {
            // already initialized.
            audioResult = SFAE_RESULT_ALREADY_INITIALIZED;
        }
        else {
            // Stored before setupAudioMode because the adapter built there receives
            // callbackListener. It is cleared again on any later failure, so a failed call leaves
            // no listener and initialized false.
            callbackListener = callback;
            if (mContext != null) {
                // The log directory is the app's external files directory plus a trailing
                // separator, set before SFAEInitialize and skipped when no context has been set.
                SFAESetLogFilePath(mContext.getExternalFilesDir(null).toString() + File.separator);
            }
            audioResult = SFAEInitialize();

            if (audioResult != SFAE_RESULT_SUCCESSFUL) {
                callbackListener = null;
            } else {
                // Example: with no context set, native init succeeds, setupAudioMode returns
                // SFAE_RESULT_INVALID_STATE (-4), the caller receives -4, and initialized stays
                // false.
                audioResult  = setupAudioMode();
                if(audioResult != SFAE_RESULT_SUCCESSFUL ){
                    callbackListener = null;
                }else {
                    initialized = true;
                }
            }
        }

        return audioResult;
    }

    public synchronized int setAutoControlDevice(boolean enable) {
        int audioResult = SFAE_RESULT_ALREADY_INITIALIZED;

        // Effective only before initialize, because setupAudioMode reads the flag there.
        // Afterwards the call returns SFAE_RESULT_ALREADY_INITIALIZED and keeps the old value.
        if (initialized) {
            audioResult = SFAE_RESULT_ALREADY_INITIALIZED;
        }
        else {
            mAutoControlDevice = enable;
            audioResult = SFAE_RESULT_SUCCESSFUL;
        }

        return audioResult;
    }

    /**
     * Stops both adapter directions before the native cleanup. The adapter object, AudioManager,
     * context, capability string and multiple-track flag are all kept, while the listener is
     * cleared and the mode goes back to the default.
     */
    public synchronized void cleanup() {
        if(mSFAudioAdapter != null) {
            mSFAudioAdapter.stopAudioStream();
        }

        SFAECleanup();
        callbackListener = null;
        initialized = false;
        resetAudioMode();
    }

    public String getVersion() {
        return SFAEGetVersion();
    }

    /**
     * Out-parameter convention used throughout: a one-element array is handed to the native call
     * for the new id, and the return value is an SFAE_RESULT code.
     */
    public int createConference(int[] out_pConferenceId) {
        return SFAECreateConference(out_pConferenceId);
    }

    public void deleteConference(int uConferenceId) {
        SFAEDeleteConference(uConferenceId);
    }

    public int createStream(int uConferenceId, int[] out_pStreamId) {
        return SFAECreateStream(uConferenceId, out_pStreamId);
    }

    public void deleteStream(int uConferenceId, int uStreamId) {
        // Runs first so its native type and direction queries still find the stream before
        // SFAEDeleteStream removes it.
        stopAudioAdapter(uConferenceId, uStreamId);
        SFAEDeleteStream(uConferenceId, uStreamId);
    }

    public int moveStream(int uConferenceId, int uStreamId, int uNewConferenceId) {
        return SFAEMoveStream(uConferenceId, uStreamId, uNewConferenceId);
    }

    private void stopAudioAdapter(int uConferenceId, int uStreamId) {
        if(mSFAudioAdapter != null) {
            int[] direction = new int[1];
            // Only a DEVICE stream whose direction query returns 0 affects the Java adapter. OUT
            // stops WAVE_OUT and IN stops WAVE_IN; INOUT and INACTIVE stop neither.
            if(SFAEGetStreamType(uConferenceId, uStreamId) == StreamType.SFAE_STREAM_TYPE_DEVICE.getValue() && SFAEGetDataDirection(uConferenceId, uStreamId, direction) == 0) {
                if(direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {
                    mSFAudioAdapter.stopAudioStream(SFAudioAdapter.WAVE_OUT);
                } else if (direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {
                    mSFAudioAdapter.stopAudioStream(SFAudioAdapter.WAVE_IN);
                }
            }
        }

        // The Bluetooth adapter is stopped and dropped for any stream type or direction, so
        // stopping or deleting even a network stream ends it.
        if (mSFBluetoothAdapter != null) {
            mSFBluetoothAdapter.stop();
            mSFBluetoothAdapter = null;
        }
    }

    public void stopStream(int uConferenceId, int uStreamId) {
        stopAudioAdapter(uConferenceId, uStreamId);
        SFAEStopStream(uConferenceId, uStreamId);
        // In multiple-audio-track mode this also closes the local AudioTrack, whether
        // setupDeviceStream or a tone opened it.
        if(isMultipleAudioTrack){
            stopAudioTrack();
        }
    }

    /**
     * The three state queries below are answered directly by native code for the given ids.
     */
    public boolean isIdle(int uConferenceId, int uStreamId) {
        return SFAEIsIdle(uConferenceId, uStreamId);
    }

    public boolean isSetuped(int uConferenceId, int uStreamId) {
        return SFAEIsSetuped(uConferenceId, uStreamId);
    }

    public boolean isRunning(int uConferenceId, int uStreamId) {
        return SFAEIsRunning(uConferenceId, uStreamId);
    }

    /* Stream general */
    public StreamType getStreamType(int uConferenceId, int uStreamId) {
        // Returns null when native code reports a number outside -1 to 3; callers must check.
        return StreamType.getEnumFromValue(SFAEGetStreamType(uConferenceId, uStreamId));
    }

    public int setMute(int uConferenceId, int uStreamId, int uMute) {
        return SFAESetMute(uConferenceId, uStreamId, uMute);
    }

    public int getMute(int uConferenceId, int uStreamId, int[] out_pMute) {
        return SFAEGetMute(uConferenceId, uStreamId, out_pMute);
    }

    public int setDataDirection(int uConferenceId, int uStreamId, StreamDirection streamDirection) {
        return SFAESetDataDirection(uConferenceId, uStreamId, streamDirection.getValue());
    }

    public int getDataDirection(int uConferenceId, int uStreamId, StreamDirection[] out_streamDirection) {
        int audioResult = SFAE_RESULT_SUCCESSFUL;
        int[] pDirection = new int[1];

        audioResult = SFAEGetDataDirection(uConferenceId, uStreamId, pDirection);
        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            // An unknown native number stores null in the caller's slot and turns success into
            // SFAE_RESULT_PROGRAM_ERROR. On a native failure the slot is left untouched.
            out_streamDirection[0] = StreamDirection.getEnumFromValue(pDirection[0]);
            if (out_streamDirection[0] == null) {
                audioResult = SFAE_RESULT_PROGRAM_ERROR;
            }
        }

        return audioResult;
    }

    public int setAgcType(int uConferenceId, int uStreamId, AgcType agcType) {
        return SFAESetAgcType(uConferenceId, uStreamId, agcType.getValue());
    }

    public int setCryptoType(int uConferenceId, int uStreamId, CryptoType cryptoType) {
        return SFAESetCryptoType(uConferenceId, uStreamId, cryptoType.getValue());
    }

    public int getCryptoType(int uConferenceId, int uStreamId, CryptoType[] out_cryptoType) {
        int audioResult = SFAE_RESULT_SUCCESSFUL;
        int[] pCryptoType = new int[1];

        audioResult = SFAEGetCryptoType(uConferenceId, uStreamId, pCryptoType);
        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            // Same rule as getDataDirection: a native 2 becomes AES_CM_128_HMAC_SHA1_80, while 4
            // leaves null and returns SFAE_RESULT_PROGRAM_ERROR.
            out_cryptoType[0] = CryptoType.getEnumFromValue(pCryptoType[0]);
            if (out_cryptoType[0] == null) {
                audioResult = SFAE_RESULT_PROGRAM_ERROR;
            }
        }

        return audioResult;
    }

    /**
     * The key comes back as a string in element 0 of the array. setDecryptKey and getDecryptKey
     * use the same string form.
     */
    public int getEncryptKey(int uConferenceId, int uStreamId, String[] out_pEncryptKey){
        return SFAEGetEncryptKey(uConferenceId, uStreamId, out_pEncryptKey);
    }

    public int setDecryptKey(int uConferenceId, int uStreamId, String encryptKey){
        return SFAESetDecryptKey(uConferenceId, uStreamId, encryptKey);
    }

    public int getDecryptKey(int uConferenceId, int uStreamId, String[] out_pDecryptKey){
        return SFAEGetDecryptKey(uConferenceId, uStreamId, out_pDecryptKey);
    }

    /* Network Stream */
    public int setupNetworkStream(int uConferenceId, int uStreamId,
                                  StreamDirection streamDirection,
                                  Profile profile, Proto proto, String pszAddress, int port) {
        // Enums become native numbers here: the direction by ordinal, the profile as its bit value
        // (REAFSVC_TCP sends 0x02), and the proto by ordinal.
        int audioResult = SFAESetupNetworkStream(uConferenceId, uStreamId, streamDirection.getValue(), profile.getValue(),
                                                 proto.getValue(), pszAddress, port);

        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            // A capability string set earlier is applied to every stream set up afterwards. If
            // applying it fails, its error code replaces the setup's success.
            if (mCapabilityString != null) {
                audioResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
            }
        }

        return audioResult;
    }

    public int startNetworkStream(int uConferenceId, int uStreamId,
                                  String pszRemoteAddress, int remotePort, int localPort) {
        int audioResult = SFAEStartNetworkStream(uConferenceId, uStreamId, pszRemoteAddress, remotePort,
                                                 localPort);
        return audioResult;
    }

    /**
     * bPause is an int flag passed to native code unchanged.
     */
    public int pauseSendingNetworkStream(int uConferenceId, int uStreamId, int bPause) {
        int audioResult = SFAEPauseSendingNetworkStream(uConferenceId, uStreamId, bPause);

        return audioResult;
    }

    public int setupCodec(int uConferenceId, int uStreamId, int payloadType,
                          int bitRate, int quality) {
        // payloadType is a plain int, for example SFAE_PT_PCMA.getValue(), which is 8. quality
        // takes one of the SFAE_QUALITY_* values.
        int audioResult = SFAESetupCodec(uConferenceId, uStreamId, payloadType, bitRate, quality);

        return audioResult;
    }

    public int getCurrentCodec(int uConferenceId, int uStreamId, int[] out_pPayloadType,
                               int[] out_pBitRate, int[] out_pQuality) {
        int audioResult = SFAEGetCurrentCodec(uConferenceId, uStreamId, out_pPayloadType,
                                              out_pBitRate, out_pQuality);

        return audioResult;
    }

    public int getLocalAddress(int uConferenceId, int uStreamId, Profile profile,
                               String[] out_pLocalAddress, int[] out_pPort) {
        int audioResult = SFAEGetLocalAddress(uConferenceId, uStreamId, profile.getValue(),
                                              out_pLocalAddress, out_pPort);

        return audioResult;
    }

    public int getRemoteAddress(int uConferenceId, int uStreamId, Profile profile,
                                String[] out_pRemoteAddress, int[] out_pPort) {
        int audioResult = SFAEGetRemoteAddress(uConferenceId, uStreamId, profile.getValue(),
                                               out_pRemoteAddress, out_pPort);

        return audioResult;
    }

    public int setEncoderIntParam(int uConferenceId, int uStreamId, CodecCtl codecCtl, int value) {
        // Only the control's number crosses to native code, so
        // SFAE_CODECCTL_USER_SILK_SET_INBAND_FEC and SFAE_CODECCTL_USER_OPUS_SET_BIT_RATE both
        // arrive as 1004.
        int audioResult = SFAESetEncoderIntParam(uConferenceId, uStreamId, codecCtl.getValue(), value);

        return audioResult;
    }

    public int getEncoderIntParam(int uConferenceId, int uStreamId, CodecCtl codecCtl,
                                  int[] out_pPrarm) {
        int audioResult = SFAEGetEncoderIntParam(uConferenceId, uStreamId, codecCtl.getValue(),
                                                 out_pPrarm);

        return audioResult;
    }

    public int setDecoderIntParam(int uConferenceId, int uStreamId, CodecCtl codecCtl,
                                  int value) {
        int audioResult = SFAESetDecoderIntParam(uConferenceId, uStreamId, codecCtl.getValue(), value);

        return audioResult;
    }

    public int getG711WbDecoderMode(int uConferenceId, int uStreamId, CodecCtl codecCtl,
                                    int[] out_pPrarm) {
        // Reads a decoder parameter for whatever control is given. With SFAE_CT_G711_1_GET_MODE
        // (301), the number written can be turned into a mode by G711WbCodecMode.getEnumFromValue,
        // e.g. 3 gives R2B.
        int audioResult = SFAEGetDecoderIntParam(uConferenceId, uStreamId, codecCtl.getValue(),
                                                 out_pPrarm);
        return audioResult;
    }

    /* Device Stream */
    public int setupDeviceStream(int uConferenceId, int uStreamId,
                                 StreamDirection streamDirection, int uDeviceId) {
        int audioResult = SFAE_RESULT_SUCCESSFUL;

        // Device id 5 in multiple-audio-track mode opens the local AudioTrack before the native
        // setup; startDeviceStream closes it again once an OUT stream starts.
        if(isMultipleAudioTrack && (uDeviceId == 5)){
            startAudioTrack();
        }

        audioResult = SFAESetupDeviceStream(uConferenceId, uStreamId, streamDirection.getValue(), uDeviceId);

        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            if (mCapabilityString != null) {
                audioResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
            }
        }
        return audioResult;
    }

    public int startDeviceStream(int uConferenceId, int uStreamId) {
        int audioResult = SFAE_RESULT_INVALID_STATE;
        int[] direction = new int[1];
        // The direction is queried first and its return code kept. A failed query blocks the Java
        // adapter start below and, when the precondition fails, becomes the result.
        int dataDirectionExitValue = SFAEGetDataDirection(uConferenceId, uStreamId, direction);

        // Precondition: a context, plus an AudioManager unless auto control is off. Example: no
        // context and a successful query return SFAE_RESULT_INVALID_STATE; no context and a failed
        // query return that query's error.
        if (mContext != null && (mAudioManager != null || (!mAutoControlDevice))){
            audioResult = SFAE_RESULT_SUCCESSFUL;
            if (mAutoControlDevice) {
                if (direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {
                    // Each OUT start creates and starts a new Bluetooth adapter, and
                    // stopAudioAdapter() stops and clears it.
                    if (mSFBluetoothAdapter != null) {
                        mSFBluetoothAdapter.stop();
                    }
                    mSFBluetoothAdapter = new SFBluetoothAdapter(mContext, mAudioManager, get_deviceid(StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()));
                    mSFBluetoothAdapter.start();
                    // The speakerphone is requested on only when native code reports the OUT
                    // device id equal to SFConfig.AUDIO_DEVICE_SPEAKER_ID, and off otherwise.
                    // setSpeakerphoneOn applies this only in I_JAVA_O_NATIVE and NATIVE modes.
                    setSpeakerphoneOn(get_deviceid(direction[0]) == SFConfig.AUDIO_DEVICE_SPEAKER_ID);
                } else if (direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {
                }
            }
            // The Java adapter is started before the native stream.
            // It starts only if the direction query returned 0.
            if(mSFAudioAdapter != null && dataDirectionExitValue == 0) {
                if(direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue())
                    mSFAudioAdapter.startAudioStream(SFAudioAdapter.WAVE_OUT);
                else if (direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {
                    mSFAudioAdapter.startAudioStream(SFAudioAdapter.WAVE_IN);
                }
            }
            // A native failure is returned at once, before any multiple-track handling.
            audioResult = SFAEStartDeviceStream(uConferenceId, uStreamId);
            if (audioResult != SFAE_RESULT_SUCCESSFUL) return audioResult;

            if(isMultipleAudioTrack){
                if(audioResult != SFAE_RESULT_SUCCESSFUL) return audioResult;
                // After a successful OUT start in multiple-audio-track mode, the local AudioTrack
                // is closed, so it stays open only from device setup to start.
                if(direction[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) stopAudioTrack();
            }
        } else if (dataDirectionExitValue != SFAE_RESULT_SUCCESSFUL) {
            audioResult = dataDirectionExitValue;
        }

        return audioResult;
    }

    /* File Stream */
    public int setupFileStream(int uConferenceId, int uStreamId,
                               StreamDirection streamDirection,
                               String pszFileName, byte[] encrypt_key,
                               Play play, int bRepeat) {
        // play is sent as -1, 0 or 1 through Play.getValue, encrypt_key is passed as given, and
        // bRepeat is an int flag.
        int audioResult = SFAESetupFileStream(uConferenceId, uStreamId, streamDirection.getValue(),
                                              pszFileName, encrypt_key, play.getValue(), bRepeat);

        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            if (mCapabilityString != null) {
                audioResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
            }
        }

        return audioResult;
    }

    public int startFileStream(int uConferenceId, int uStreamId) {
        int audioResult = SFAEStartFileStream(uConferenceId, uStreamId);

        return audioResult;
    }

    /**
     * File names come back in element 0 of the array, like the other string out-parameters.
     */
    public int getPlayFileName(int uConferenceId, int uStreamId, String[] out_pFileName) {
        int audioResult = SFAEGetPlayFileName(uConferenceId, uStreamId, out_pFileName);

        return audioResult;
    }

    public int getRecordFileName(int uConferenceId, int uStreamId, String[] out_pFileName) {
        int audioResult = SFAEGetRecordFileName(uConferenceId, uStreamId, out_pFileName);

        return audioResult;
    }

    /* GENERIC Stream */
    public int putDtmf(int uStreamId, String tone) {
        int audioResult = SFAE_RESULT_INVALID_PARAM;

        // Only a one-character tone is sent. "" or "12" return SFAE_RESULT_INVALID_PARAM, and a
        // null tone throws NullPointerException on length().
        if (tone.length() == 1) {
            // The char is narrowed to its low 8 bits, so '#' goes out as 0x23 while a char above
            // 0xFF loses its high byte. Unlike most stream calls, only the stream id is given.
            audioResult = SFAEPutDtmf(uStreamId, (byte) tone.charAt(0));
        }

        return audioResult;
    }

    public int setDtmfParam(int uConferenceId, int uStreamId, Dtmf dtmf,
                            int uDuration, int uInterval) {
        int audioResult = SFAESetDtmfParam(uConferenceId, uStreamId, dtmf.getValue(), uDuration,
                                           uInterval);

        return audioResult;
    }

    public int getDtmfParam(int uConferenceId, int uStreamId, Dtmf[] out_pdtmf,
                            int[] out_pDuration, int[] out_pInterval) {
        int[] pdtmf = new int[1];

        // Duration and interval go straight into the caller's arrays, while the mode is read into
        // a local array and converted. out_pdtmf is written only when the native value is exactly
        // 0x01, 0x02 or 0x10.
        int audioResult = SFAEGetDtmfParam(uConferenceId, uStreamId, pdtmf,
                                           out_pDuration, out_pInterval);
        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            Dtmf dtmf = Dtmf.getEnumFromValue(pdtmf[0]);
            if (dtmf == null) {
                audioResult = SFAE_RESULT_PROGRAM_ERROR;
            } else {
                out_pdtmf[0] = dtmf;
            }
        }

        return audioResult;
    }

    public int getCodecCapsCount() {
        return SFAEGetCodecCapsCount();
    }

    public int getCodecName(int index, String[] out_pName) {
        int audioResult = SFAEGetCodecName(index, out_pName);

        return audioResult;
    }

    public int findCodec(String pszCodecName) {
        return SFAEFindCodec(pszCodecName);
    }

    /* Audio Devices */
    public int getAudioDeviceCount() {
        // Devices are enumerated by index: getAudioDeviceId, getAudioDeviceCapability and
        // getAudioDeviceName take the same index, while the volume calls take the device id
        // returned here.
        return SFAEGetAudioDeviceCount();
    }

    public int getAudioDeviceId(int index) {
        return SFAEGetAudioDeviceId(index);
    }

    public StreamDirection getAudioDeviceCapability(int index) {
        // The capability is a StreamDirection, or null for native values outside 0 to 3.
        return StreamDirection.getEnumFromValue(SFAEGetAudioDeviceCapability(index));
    }

    public int getAudioDeviceName(int index, String[] out_pName) {
        int audioResult = SFAEGetAudioDeviceName(index, out_pName);

        return audioResult;
    }

    public int setAudioInDeviceVolume(int uDeviceId, int uVolume) {
        int audioResult = SFAESetAudioInDeviceVolume(uDeviceId, uVolume);

        return audioResult;
    }

    public int getAudioInDeviceVolume(int uDeviceId, int[] out_pVolume) {
        int audioResult = SFAEGetAudioInDeviceVolume(uDeviceId, out_pVolume);

        return audioResult;
    }

    public int setAudioOutDeviceVolume(int uDeviceId, int uVolume) {
        int audioResult = SFAESetAudioOutDeviceVolume(uDeviceId, uVolume);

        return audioResult;
    }

    public int getAudioOutDeviceVolume(int uDeviceId, int[] out_pVolume) {
        int audioResult = SFAEGetAudioOutDeviceVolume(uDeviceId, out_pVolume);

        return audioResult;
    }

    /* Stream common parameters */
    public int setCodecChanelCount(int uConferenceId, int uStreamId, int count) {
        int audioResult = SFAESetCodecChanelCount(uConferenceId, uStreamId, count);

        return audioResult;
    }

    public int getCodecChanelCount(int uConferenceId, int uStreamId, int[] out_pCount) {
        int audioResult = SFAEGetCodecChanelCount(uConferenceId, uStreamId, out_pCount);

        return audioResult;
    }

    public int setCodecSampleRate(int uConferenceId, int uStreamId, int rate) {
        int audioResult = SFAESetCodecSampleRate(uConferenceId, uStreamId, rate);

        return audioResult;
    }

    public int getCodecSampleRate(int uConferenceId, int uStreamId, int[] out_pRate) {
        int audioResult = SFAEGetCodecSampleRate(uConferenceId, uStreamId, out_pRate);

        return audioResult;
    }

    public int setCodecClockRate(int uConferenceId, int uStreamId, int rate) {
        int audioResult = SFAESetCodecClockRate(uConferenceId, uStreamId, rate);

        return audioResult;
    }

    public int getCodecClockRate(int uConferenceId, int uStreamId, int[] out_pRate) {
        int audioResult = SFAEGetCodecClockRate(uConferenceId, uStreamId, out_pRate);

        return audioResult;
    }

    public int setCodecFmtp(int uConferenceId, int uStreamId, String pszFmtp) {
        int audioResult = SFAESetCodecFmtp(uConferenceId, uStreamId, pszFmtp);

        return audioResult;
    }

    public int getCodecFmtp(int uConferenceId, int uStreamId, String[] out_pFmtp) {
        int audioResult = SFAEGetCodecFmtp(uConferenceId, uStreamId, out_pFmtp);

        return audioResult;
    }

    /**
     * Where a parameter is named mSec the value is in milliseconds, and it is passed on without
     * range checks.
     */
    public int setRtpSendTime(int uConferenceId, int uStreamId, int mSec) {
        int audioResult = SFAESetRtpSendTime(uConferenceId, uStreamId, mSec);

        return audioResult;
    }

    public int getRtpSendTime(int uConferenceId, int uStreamId, int[] out_pmSec) {
        int audioResult = SFAEGetRtpSendTime(uConferenceId, uStreamId, out_pmSec);

        return audioResult;
    }

    public int setRtcpSendTime(int uConferenceId, int uStreamId, int mSec) {
        int audioResult = SFAESetRtcpSendTime(uConferenceId, uStreamId, mSec);

        return audioResult;
    }

    public int getRtcpSendTime(int uConferenceId, int uStreamId, int[] out_pmSec) {
        int audioResult = SFAEGetRtcpSendTime(uConferenceId, uStreamId, out_pmSec);

        return audioResult;
    }

    public int setCuttingMode(int uConferenceId, int uStreamId, Cutting cutting) {
        int audioResult = SFAESetCuttingMode(uConferenceId, uStreamId, cutting.getValue());

        return audioResult;
    }

    public int getCuttingMode(int uConferenceId, int uStreamId, Cutting[] out_cutting) {
        int[] cuttingMode = new int[1];

        int audioResult = SFAEGetCuttingMode(uConferenceId, uStreamId, cuttingMode);
        if (audioResult == SFAE_RESULT_SUCCESSFUL) {
            // Unknown native numbers such as 4 leave null in out_cutting and return
            // SFAE_RESULT_PROGRAM_ERROR.
            out_cutting[0] = Cutting.getEnumFromValue(cuttingMode[0]);
            if (out_cutting[0] == null) {
                audioResult = SFAE_RESULT_PROGRAM_ERROR;
            }
        }

        return audioResult;
    }

    public int setCuttingThresholdTime(int uConferenceId, int uStreamId, int mSec) {
        int audioResult = SFAESetCuttingThresholdTime(uConferenceId, uStreamId, mSec);

        return audioResult;
    }

    public int getCuttingThresholdTime(int uConferenceId, int uStreamId, int[] out_pmSec) {
        int audioResult = SFAEGetCuttingThresholdTime(uConferenceId, uStreamId, out_pmSec);

        return audioResult;
    }

    public int setCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int mSec) {
        int audioResult = SFAESetCuttingReprieveLimitTime(uConferenceId, uStreamId, mSec);

        return audioResult;
    }

    public int getCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int[] out_pmSec) {
        int audioResult = SFAEGetCuttingReprieveLimitTime(uConferenceId, uStreamId, out_pmSec);

        return audioResult;
    }

    public int setSilentLevel(int uConferenceId, int uStreamId, int db) {
        int audioResult = SFAESetSilentLevel(uConferenceId, uStreamId, db);

        return audioResult;
    }

    public int getSilentLevel(int uConferenceId, int uStreamId, int[] out_pDB) {
        int audioResult = SFAEGetSilentLevel(uConferenceId, uStreamId, out_pDB);

        return audioResult;
    }

    public int setStaticCompensationLength(int uConferenceId, int uStreamId, int mSec) {
        int audioResult = SFAESetStaticCompensationLength(uConferenceId, uStreamId, mSec);

        return audioResult;
    }

    public int getStaticCompensationLength(int uConferenceId, int uStreamId, int[] out_pmSec) {
        int audioResult = SFAEGetStaticCompensationLength(uConferenceId, uStreamId, out_pmSec);

        return audioResult;
    }

    /**
     * The DSCP value goes to native code as a plain int; this method does not restrict it to the
     * 6-bit range 0 to 63.
     */
    public int setRtpDscp(int uConferenceId, int uStreamId, int dscp) {
        int audioResult = SFAESetRtpDscp(uConferenceId, uStreamId, dscp);

        return audioResult;
    }

    public int getRtpDscp(int uConferenceId, int uStreamId, int[] out_pDscp) {
        int audioResult = SFAEGetRtpDscp(uConferenceId, uStreamId, out_pDscp);

        return audioResult;
    }

    public int setRtcpDscp(int uConferenceId, int uStreamId, int dscp) {
        int audioResult = SFAESetRtcpDscp(uConferenceId, uStreamId, dscp);

        return audioResult;
    }

    public int getRtcpDscp(int uConferenceId, int uStreamId, int[] out_pDscp) {
        int audioResult = SFAEGetRtcpDscp(uConferenceId, uStreamId, out_pDscp);

        return audioResult;
    }

    public int setInitialPreloadTime(int uConferenceId, int uStreamId, int time) {
        int audioResult = SFAESetInitialPreloadTime(uConferenceId, uStreamId, time);

        return audioResult;
    }

    public int getInitialPreloadTime(int uConferenceId, int uStreamId, int[] out_pTime) {
        int audioResult = SFAEGetInitialPreloadTime(uConferenceId, uStreamId, out_pTime);

        return audioResult;
    }

    public int getCurrentPreloadTime(int uConferenceId, int uStreamId, int[] out_pTime) {
        int audioResult = SFAEGetCurrentPreloadTime(uConferenceId, uStreamId, out_pTime);

        return audioResult;
    }

    public int resetEchoCanceller(int uConferenceId, int uStreamId) {
        int audioResult = SFAEResetEchoCanceller(uConferenceId, uStreamId);

        return audioResult;
    }

    /**
     * config is passed as a raw byte array along with offset; this class interprets neither.
     */
    public int setEchoCancellerConfig(int uConferenceId, int uStreamId, int offset, byte[] config) {
        int audioResult = SFAESetEchoCancellerConfig(uConferenceId, uStreamId, offset, config);

        return audioResult;
    }

    public int enableEchoCanceller(int uConferenceId, int uStreamId, boolean enable) {
        int audioResult = SFAEEnableEchoCanceller(uConferenceId, uStreamId, enable);

        return audioResult;
    }

    public int getStandardGainUpper(int uConferenceId, int uStreamId, int[] out_pStandardGainUpper) {
        int audioResult = SFAEGetStandardGainUpper(uConferenceId, uStreamId, out_pStandardGainUpper);

        return audioResult;
    }

    public int setStandardGainUpper(int uConferenceId, int uStreamId, int standardGainUpper) {
        int audioResult = SFAESetStandardGainUpper(uConferenceId, uStreamId, standardGainUpper);

        return audioResult;
    }

    public int getStandardGainLower(int uConferenceId, int uStreamId, int[] out_pStandardGainLower) {
        int audioResult = SFAEGetStandardGainLower(uConferenceId, uStreamId, out_pStandardGainLower);

        return audioResult;
    }

    public int setStandardGainLower(int uConferenceId, int uStreamId, int standardGainLower) {
        int audioResult = SFAESetStandardGainLower(uConferenceId, uStreamId, standardGainLower);

        return audioResult;
    }

    public int getMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_pMaxSoundLevelAdjustSpeed) {
        int audioResult = SFAEGetMaxSoundLevelAdjustSpeed(uConferenceId, uStreamId, out_pMaxSoundLevelAdjustSpeed);

        return audioResult;
    }

    public int setMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int maxSoundLevelAdjustSpeed) {
        int audioResult = SFAESetMaxSoundLevelAdjustSpeed(uConferenceId, uStreamId, maxSoundLevelAdjustSpeed);

        return audioResult;
    }

    public int getMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_pMinSoundLevelAdjustSpeed) {
        int audioResult = SFAEGetMinSoundLevelAdjustSpeed(uConferenceId, uStreamId, out_pMinSoundLevelAdjustSpeed);

        return audioResult;
    }

    public int setMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int minSoundLevelAdjustSpeed) {
        int audioResult = SFAESetMinSoundLevelAdjustSpeed(uConferenceId, uStreamId, minSoundLevelAdjustSpeed);

        return audioResult;
    }

    public int getNoiseLevelGain(int uConferenceId, int uStreamId, int[] out_pNoiseLevelGain) {
        int audioResult = SFAEGetNoiseLevelGain(uConferenceId, uStreamId, out_pNoiseLevelGain);

        return audioResult;
    }

    public int setNoiseLevelGain(int uConferenceId, int uStreamId, int noiseLevelGain) {
        int audioResult = SFAESetNoiseLevelGain(uConferenceId, uStreamId, noiseLevelGain);

        return audioResult;
    }

    public int getSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_pSoundLevelAdjustSpeed) {
        int audioResult = SFAEGetSoundLevelAdjustSpeed(uConferenceId, uStreamId, out_pSoundLevelAdjustSpeed);

        return audioResult;
    }

    public int setSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int soundLevelAdjustSpeed) {
        int audioResult = SFAESetSoundLevelAdjustSpeed(uConferenceId, uStreamId, soundLevelAdjustSpeed);

        return audioResult;
    }

    public int getSimulSoundDetectTime(int uConferenceId, int uStreamId, int[] out_pTime) {
        int audioResult = SFAEGetSimulSoundDetectTime(uConferenceId, uStreamId, out_pTime);

        return audioResult;
    }

    public int setSimulSoundDetectTime(int uConferenceId, int uStreamId, int time) {
        int audioResult = SFAESetSimulSoundDetectTime(uConferenceId, uStreamId, time);

        return audioResult;
    }

    public int getSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int[] out_pCoefficient) {
        int audioResult = SFAEGetSimulSoundSuppressCoefficient(uConferenceId, uStreamId, out_pCoefficient);

        return audioResult;
    }

    public int setSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int coefficient) {
        int audioResult = SFAESetSimulSoundSuppressCoefficient(uConferenceId, uStreamId, coefficient);

        return audioResult;
    }

    /**
     * Unlike the per-stream statistics getters, the statistics period is engine-wide and takes no
     * conference or stream id.
     */
    public int getStatisticsTime(int[] out_pmSec) {
        int audioResult = SFAEGetStatisticsTime(out_pmSec);

        return audioResult;
    }

    public int setStatisticsTime(int mSec) {
        int audioResult = SFAESetStatisticsTime(mSec);

        return audioResult;
    }

    /**
     * RMS values travel in short arrays while gains use int arrays; each element type has to match
     * the native method's signature.
     */
    public int getRangeRmsMax(int uConferenceId, int uStreamId, short[] out_pMax) {
        int audioResult = SFAEGetRangeRmsMax(uConferenceId, uStreamId, out_pMax);

        return audioResult;
    }

    public int setRangeRmsMax(int uConferenceId, int uStreamId, short max) {
        int audioResult = SFAESetRangeRmsMax(uConferenceId, uStreamId, max);

        return audioResult;
    }

    public int getRmsOffset(int uConferenceId, int uStreamId, short[] out_pOffset) {
        int audioResult = SFAEGetRmsOffset(uConferenceId, uStreamId, out_pOffset);

        return audioResult;
    }

    public int setRmsOffset(int uConferenceId, int uStreamId, short offset) {
        int audioResult = SFAESetRmsOffset(uConferenceId, uStreamId, offset);

        return audioResult;
    }

    public int getCurrentMaxGain(int uConferenceId, int uStreamId, int[] out_pGain) {
        int audioResult = SFAEGetCurrentMaxGain(uConferenceId, uStreamId, out_pGain);

        return audioResult;
    }

    public int getCurrentMaxRms(int uConferenceId, int uStreamId, short[] out_pRms) {
        int audioResult = SFAEGetCurrentMaxRms(uConferenceId, uStreamId, out_pRms);

        return audioResult;
    }

    public int getCurrentMinGain(int uConferenceId, int uStreamId, int[] out_pGain) {
        int audioResult = SFAEGetCurrentMinGain(uConferenceId, uStreamId, out_pGain);

        return audioResult;
    }

    public int getCurrentMinRms(int uConferenceId, int uStreamId, short[] out_pRms) {
        int audioResult = SFAEGetCurrentMinRms(uConferenceId, uStreamId, out_pRms);

        return audioResult;
    }

    public int getStatisticsGain(int uConferenceId, int uStreamId, int[] out_pGain) {
        int audioResult = SFAEGetStatisticsGain(uConferenceId, uStreamId, out_pGain);

        return audioResult;
    }

    public int getStatisticsRms(int uConferenceId, int uStreamId, short[] out_pRms) {
        int audioResult = SFAEGetStatisticsRms(uConferenceId, uStreamId, out_pRms);

        return audioResult;
    }

    public int getStatisticsAdjustedGain(int uConferenceId, int uStreamId, int[] out_pGain) {
        int audioResult = SFAEGetStatisticsAdjustedGain(uConferenceId, uStreamId, out_pGain);

        return audioResult;
    }

    public int getStatisticsAdjustedRms(int uConferenceId, int uStreamId, short[] out_pRms) {
        int audioResult = SFAEGetStatisticsAdjustedRms(uConferenceId, uStreamId, out_pRms);

        return audioResult;
    }

    /**
     * The silence flag comes back in a one-element boolean array.
     */
    public int getStatisticsSilent(int uConferenceId, int uStreamId, boolean[] out_pSilent) {
        int audioResult = SFAEGetStatisticsSilent(uConferenceId, uStreamId, out_pSilent);

        return audioResult;
    }

    public int getNetworkStreamStat(int uConferenceId, int uStreamId,
                                    NetworkStreamStat out_statLocal,
                                    NetworkStreamStat out_statRemote) {
        // Both stat objects are supplied by the caller and passed straight through.
        int audioResult = SFAEGetNetworkStreamStat(uConferenceId, uStreamId, out_statLocal, out_statRemote);

        return audioResult;
    }

    /**
     * Packet-loss figures come back as floats, while the round-trip time below comes back as an
     * int.
     */
    public int getNetworkRtpOutboundPacketLoss(int uConferenceId, int uStreamId, float[] out_pOutboundPacketLoss) {
        int audioResult = SFAEGetNetworkRtpOutboundPacketLoss(uConferenceId, uStreamId, out_pOutboundPacketLoss);

        return audioResult;
    }

    public int getNetworkRtpInboundPacketLoss(int uConferenceId, int uStreamId, float[] out_pInboundPacketLoss) {
        int audioResult = SFAEGetNetworkRtpInboundPacketLoss(uConferenceId, uStreamId, out_pInboundPacketLoss);

        return audioResult;
    }

    public int getNetworkSFrudpPacketLoss(int uConferenceId, int uStreamId, float[] out_pPacketLoss) {
        int audioResult = SFAEGetNetworkSFrudpPacketLoss(uConferenceId, uStreamId, out_pPacketLoss);

        return audioResult;
    }

    public int getNetworkSFrudpRoundTripTime(int uConferenceId, int uStreamId, int[] out_pRoundTripTime) {
        int audioResult = SFAEGetNetworkSFrudpRoundTripTime(uConferenceId, uStreamId, out_pRoundTripTime);

        return audioResult;
    }

    public int iceSetEnable(int uConferenceId, int uStreamId, boolean enable) {
        int audioResult = SFAEIceSetEnable(uConferenceId, uStreamId, enable);

        return audioResult;
    }

    public int iceSetStunServer(int uConferenceId, int uStreamId, String pszStunName, int port) {
        int audioResult = SFAEIceSetStunServer(uConferenceId, uStreamId, pszStunName, port);

        return audioResult;
    }

    public int iceGetLocalCandidate(int uConferenceId, int uStreamId,
                                    IceComponentType componentType, IceCandidateType candidateType,
                                    String[] out_pLocalAddress, int[] out_pLocalPort,
                                    String[] out_pNatAddress, int[] out_pNatPort) {
        // componentType and candidateType go out by ordinal, so RTCP is sent as 2 and SRFLX as 2.
        // The four out arrays receive the local and NAT addresses and ports.
        int audioResult = SFAEIceGetLocalCandidate(uConferenceId, uStreamId, componentType.getValue(), candidateType.getValue(),
                                                   out_pLocalAddress, out_pLocalPort, out_pNatAddress, out_pNatPort);

        return audioResult;
    }

    public int iceAddRemoteCandidate(int uConferenceId, int uStreamId,
                                     IceComponentType componentType, IceCandidateType candidateType,
                                     String pszCandidateAddress, int candidatePort,
                                     String pszRelAddress, int relPort) {
        int audioResult = SFAEIceAddRemoteCandidate(uConferenceId, uStreamId, componentType.getValue(), candidateType.getValue(),
                                                    pszCandidateAddress, candidatePort, pszRelAddress, relPort);

        return audioResult;
    }

    public int iceStartCheck(int uConferenceId, int uStreamId) {
        int audioResult = SFAEIceStartCheck(uConferenceId, uStreamId);

        return audioResult;
    }

    private int setupAudioMode() {
        int audioResult = SFAE_RESULT_SUCCESSFUL;

        if(mContext != null) {
            if (mAutoControlDevice) {
                // With auto control off the AudioManager is not fetched, and the adapter below is
                // built with whatever mAudioManager already holds.
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }

            // NATIVE needs no Java adapter. The other three modes share one adapter whose
            // callbacks check mAudioMode on every call.
            switch (mAudioMode) {
                case SFAE_AUDIOMODE_NATIVE:
                    mSFAudioAdapter = null;
                    break;
                case SFAE_AUDIOMODE_I_JAVA_O_NATIVE:
                case SFAE_AUDIOMODE_I_NATIVE_O_JAVA:
                case SFAE_AUDIOMODE_JAVA:
                    // The anonymous IPcmStream is how the adapter reaches native PCM I/O, device
                    // ids and sample rates. callbackListener is passed with the value it has at
                    // this moment.
                    mSFAudioAdapter = new SFAudioAdapter(mContext, mAudioManager, mAudioMode, new SFAudioAdapter.IPcmStream() {
                        @Override
                        public int getCurrentDeviceID(int streamType) {
                            int streamDirection = 0;
                            // The adapter's stream type 1 is treated as input and anything else as
                            // output.
                            if (streamType == 1) // STREAM_IN
                                streamDirection = StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue();
                            else
                                streamDirection = StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue();
                            int ret = SFAudioEngine.this.get_deviceid(streamDirection);
                            // The native device id is reduced to two values: 3 becomes 1, and
                            // every other id becomes 2.
                            return (ret == 3)? 1 : 2;
                        }
                        @Override
                        public void writePcmData(byte[] pData, int uBufferSize) {
                            // Data from the adapter reaches native code only in I_JAVA_O_NATIVE
                            // and JAVA; in the other modes it is dropped.
                            if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE || mAudioMode == AudioMode.SFAE_AUDIOMODE_JAVA) {
                                SFAudioEngine.this.write_pcmdata(pData, uBufferSize);
                            }
                        }

                        @Override
                        public int readPcmData(byte[] pData, int uBufferSize) {
                            // Returns 0 bytes in I_JAVA_O_NATIVE or NATIVE; in I_NATIVE_O_JAVA and
                            // JAVA it pulls data from native code.
                            if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE || mAudioMode == AudioMode.SFAE_AUDIOMODE_NATIVE) {
                                return 0;
                            }
                            return SFAudioEngine.this.read_pcmdata(pData, uBufferSize);
                        }

                        @Override
                        public int setSampleRate(int streamdir, int sampleRate) {
                            // streamdir 1 maps to IN and any other value to OUT, the same rule as
                            // getCurrentDeviceID.
                            return SFAudioEngine.this.set_sample_rate(((streamdir == 1) ?
                                    StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()    :
                                    StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue())  ,
                                    sampleRate);
                        }
                        @Override
                        public int getBaseSampleRate(){
                            return SFAEGetBaseSamplingRate();
                        }
                    }, callbackListener);
                    break;
                default:
                    audioResult = SFAE_RESULT_PROGRAM_ERROR;
            }
            // Native code is told the mode by ordinal after the adapter is chosen, even when the
            // default branch reported an error.
            SFAEEnableJavaAudio(mAudioMode.getValue());
        }else{
            // Without a context there is no adapter or AudioManager, so initialize fails with this
            // code.
            audioResult = SFAE_RESULT_INVALID_STATE;
        }

        return audioResult;
    }

    public int setSpeakerphoneOn(boolean enable) {
        int audioResult = SFAE_RESULT_SUCCESSFUL;

        if (mAudioManager != null) {
            // Only I_JAVA_O_NATIVE and NATIVE modes touch the Android speakerphone; in
            // I_NATIVE_O_JAVA and JAVA the call returns success with no effect.
            if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE || mAudioMode == AudioMode.SFAE_AUDIOMODE_NATIVE) {
                mAudioManager.setSpeakerphoneOn(enable);
            }
        } else {
            audioResult = SFAE_RESULT_INVALID_STATE;
        }

        return audioResult;
    }

    public void setContext(Context context) {
        // After initialize the change is only logged, not refused. The new context is stored and
        // is used by later startDeviceStream calls and the next initialize.
        if (initialized) {
            Log.e(TAG, "setContext()-Invalid State");
            if(context == null){
                Log.e(TAG, "context is null");
            }
        }
        mContext = context;
    }

    public AudioMode getAudioMode(Context context) {
        Log.d(TAG, "Get Audio mode");

        // Only suggests a mode from the device's low-latency feature and does not store it; pass
        // the result to setAudioMode before initialize for it to take effect. The default assigned
        // here is always overwritten by one of the two branches.
        AudioMode audioMode = SFAE_AUDIOMODE_DEFAULT;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Without the low-latency feature both directions are native.
        if (!context.getPackageManager().hasSystemFeature("android.hardware.audio.low_latency")) {
            audioMode = AudioMode.SFAE_AUDIOMODE_NATIVE;
        } else {
            audioMode = AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE;
        }

        Log.d(TAG, "Audio mode" + audioMode);
        return audioMode;
    }

    public int setAudioMode(AudioMode audioMode) {
        int audioResult = SFAE_RESULT_INVALID_STATE;

        // Refused with SFAE_RESULT_INVALID_STATE after initialize, since setupAudioMode has
        // already built the adapter for the current mode.
        if (!initialized) {
            mAudioMode = audioMode;
            audioResult = SFAE_RESULT_SUCCESSFUL;
        }

        return audioResult;
    }

    public void setCapabilityString(String capability) {
        // Null or empty input is ignored and the earlier string is kept.
        if (capability != null && (!capability.isEmpty())) {
            // The whole string is kept verbatim and sent to each stream set up afterwards; only
            // the micStreamType parameter is interpreted here.
            mCapabilityString = capability;
            String[] params = mCapabilityString.split(PARAM_PARAM_DELIMITER);
            for (String param : params) {
                // A parameter must split into exactly two pieces. "a=b=c" gives three and "a="
                // gives one (the trailing empty piece is dropped), so both are skipped. For
                // example, "micStreamType=[1];x=y" passes "[1]" to parseCapabilityString.
                if (param.split(KEY_VALUE_DELIMITER).length == 2) {
                    String key = param.split(KEY_VALUE_DELIMITER)[0];
                    String subValue = param.split(KEY_VALUE_DELIMITER)[1];
                    if (key.equals(AUDIO_TRACK_PLAY_KEY)) {
                        parseCapabilityString(subValue);
                    }
                }
            }
        }
    }

    public int startPlayTone(Context context, String file, int streamType) {

        // Only for STREAM_VOICE_CALL does multiple-audio-track mode open the local AudioTrack.
        if(isMultipleAudioTrack && (streamType == AudioManager.STREAM_VOICE_CALL)){
            startAudioTrack();
        }

        int audioResult = SFAE_RESULT_SUCCESSFUL;

        try {
            // Any previous player is released first, so only one MediaPlayer exists at a time.
            releasePlayer();
            // file is a path inside the app's assets, opened through the application context.
            AssetFileDescriptor afd = context.getApplicationContext().getAssets().openFd(file);
            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, which the MediaPlayer API
                // permits once that call has returned.
                afd.close();
            }
            mPlayer.setAudioStreamType(streamType);
            mPlayer.prepare();
            // Looping keeps the tone going until stopPlayTone.
            mPlayer.setLooping(true);
            mPlayer.start();
            // Success requires the player to report playing right after start; otherwise the
            // result is SFAE_RESULT_SYSTEM_ERROR and the player is released below.
            if (mPlayer.isPlaying()) {
                audioResult = SFAE_RESULT_SUCCESSFUL;
            } else {
                audioResult = SFAE_RESULT_SYSTEM_ERROR;
            }
        } catch (IllegalArgumentException e) {
            releasePlayer();
            if(isMultipleAudioTrack){
                stopAudioTrack();
            }
            e.printStackTrace();
            return SFAE_RESULT_INVALID_PARAM;
        } catch (IllegalStateException e) {
            releasePlayer();
            if(isMultipleAudioTrack){
                stopAudioTrack();
            }
            e.printStackTrace();
            return SFAE_RESULT_INVALID_STATE;
        } catch (IOException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        } catch (SecurityException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        } catch (RuntimeException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        }
        if (audioResult != SFAE_RESULT_SUCCESSFUL) {
            releasePlayer();
        }
        // In multiple-audio-track mode the local AudioTrack is closed on every path, including
        // success, so it is open only while the player is being set up. This also closes a track
        // opened earlier by setupDeviceStream.
        if(isMultipleAudioTrack){
            stopAudioTrack();
        }

        return audioResult;
    }

    /**
     * Same flow and result codes as the asset overload, but the data source is a file path or URL
     * string given to MediaPlayer directly.
     */
    public int startPlayTone(String pszFileName, int streamType) {
        if(isMultipleAudioTrack && (streamType == AudioManager.STREAM_VOICE_CALL)){
            startAudioTrack();
        }

        int audioResult = SFAE_RESULT_SUCCESSFUL;

        try {
            releasePlayer();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(pszFileName);
            mPlayer.setAudioStreamType(streamType);
            mPlayer.prepare();
            mPlayer.setLooping(true);
            mPlayer.start();

            if (mPlayer.isPlaying()) {
                audioResult = SFAE_RESULT_SUCCESSFUL;
            } else {
                audioResult = SFAE_RESULT_SYSTEM_ERROR;
            }
        } catch (IllegalArgumentException e) {
            releasePlayer();
            if(isMultipleAudioTrack){
                stopAudioTrack();
            }
            e.printStackTrace();
            return SFAE_RESULT_INVALID_PARAM;
        } catch (IllegalStateException e) {
            releasePlayer();
            if(isMultipleAudioTrack){
                stopAudioTrack();
            }
            e.printStackTrace();
            return SFAE_RESULT_INVALID_STATE;
        } catch (IOException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        } catch (SecurityException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        } catch (RuntimeException e) {
            e.printStackTrace();
            audioResult = SFAE_RESULT_SYSTEM_ERROR;
        }
        if (audioResult != SFAE_RESULT_SUCCESSFUL) {
            releasePlayer();
        }
        if(isMultipleAudioTrack){
            stopAudioTrack();
        }

        return audioResult;
    }

    public void stopPlayTone() {
        // Only a player that is currently playing is stopped. Any player is reset and released.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
        }
        mPlayer = null;
    }

    /**
     * Releases without stop or reset; used before creating a new player and after failed starts.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void startAudioTrack(){
        if(mAudioTrack == null){
            // The track buffer is the smallest size Android accepts for 16000 Hz mono 16-bit
            // output.
            int minSize = AudioTrack.getMinBufferSize(mAudioEngineDefaultSamplingRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // The third argument is the channel configuration, here
            // AUDIO_STREAM_TYPE_VOICE_COMMUNICATION. The track uses the voice-call stream in
            // streaming mode.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    mAudioEngineDefaultSamplingRate, AUDIO_STREAM_TYPE_VOICE_COMMUNICATION,
                    AudioFormat.ENCODING_PCM_16BIT, minSize,
                    AudioTrack.MODE_STREAM);

            // Playback starts at once, and the track stays open until stopAudioTrack.
            mAudioTrack.play();
        }
    }
    private void stopAudioTrack(){
        // A second call does nothing, because the field is already null.
        if(mAudioTrack != null){
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void parseCapabilityString(String param)
    {
        // Splitting on either bracket turns "[0][1]" into "", "0", "", "1". Empty pieces are
        // skipped, and any piece equal to 1 turns the flag on.
        String[] values = param.split(SUBVALUE_SUBVALUE_DELIMITER);
        for (String subValue : values) {
            if (subValue.isEmpty()) {
                continue;
            }
            // Anything but an integer between the brackets is logged and skipped. For example,
            // "[1,2]" leaves "1,2" to parse.
            int idx;
            try {
                idx = Integer.parseInt(subValue);
            } catch (NumberFormatException e) {
                Log.e(TAG, "exception: " + e.getMessage());
                continue;
            }
            // Other integers, such as 0 or 2, parse fine but change nothing.
            if(idx == 1) {
                isMultipleAudioTrack = true;
            }
        }
    }

    // Functions below are native methods.
    private native void SFAECleanup();

    /**
     * Each native method has to keep the exact name and signature that the sfaudioengine library
     * binds to. A mismatch surfaces as UnsatisfiedLinkError on the first call.
     */
    private native int SFAECreateConference(int[] out_pConferenceId);

    private native void SFAEDeleteConference(int uConferenceId);

    private native int SFAECreateStream(int uConferenceId, int[] out_pStreamId);

    private native void SFAEDeleteStream(int uConferenceId, int uStreamId);

    private native int SFAEMoveStream(int uConferenceId, int uStreamId, int uNewConferenceId);

    private native void SFAEStopStream(int uConferenceId, int uStreamId);

    private native int SFAEGetCodecCapsCount();

    private native int SFAEGetCodecName(int index, String[] out_pName);

    private native int SFAEFindCodec(String pszCodecName);

    private native int SFAEGetAudioDeviceCount();

    private native int SFAEGetAudioDeviceId(int index);

    private native int SFAEGetAudioDeviceCapability(int index);

    private native int SFAEGetAudioDeviceName(int index, String[] out_pName);

    private native int SFAESetAudioInDeviceVolume(int uDeviceId, int uVolume);

    private native int SFAEGetAudioInDeviceVolume(int uDeviceId, int[] out_pVolume);

    private native int SFAESetAudioOutDeviceVolume(int uDeviceId, int uVolume);

    private native int SFAEGetAudioOutDeviceVolume(int uDeviceId, int[] out_pVolume);

    private native int SFAESetCodecChanelCount(int uConferenceId, int uStreamId, int count);

    private native int SFAEGetCodecChanelCount(int uConferenceId, int uStreamId, int[] out_pCount);

    private native int SFAESetCodecSampleRate(int uConferenceId, int uStreamId, int rate);

    private native int SFAEGetCodecSampleRate(int uConferenceId, int uStreamId, int[] out_pRate);

    private native int SFAESetCodecClockRate(int uConferenceId, int uStreamId, int rate);

    private native int SFAEGetCodecClockRate(int uConferenceId, int uStreamId, int[] out_pRate);

    private native int SFAESetCodecFmtp(int uConferenceId, int uStreamId, String pszFmtp);

    private native int SFAEGetCodecFmtp(int uConferenceId, int uStreamId, String[] out_pFmtp);

    private native int SFAESetAudioSamplingRate(int uConferenceId, int uStreamId, int rate);

    private native int SFAEGetAudioSamplingRate(int uConferenceId, int[] out_pRate);

    private native int SFAESetAudioChannels(int uConferenceId, int channels);

    private native int SFAEGetAudioChannels(int uConferenceId, int[] out_pChannels);

    private native int SFAESetAudioBitPerSample(int uConferenceId, int bitPerSample);

    private native int SFAEGetAudioBitPerSample(int uConferenceId, int[] out_pBitPerSample);

    /**
     * Also reached by the PCM adapter through getBaseSampleRate.
     */
    private native int SFAEGetBaseSamplingRate();

    private native String SFAEGetVersion();

    private native int SFAEInitialize();

    private native boolean SFAEIsIdle(int uConferenceId, int uStreamId);

    private native boolean SFAEIsSetuped(int uConferenceId, int uStreamId);

    private native boolean SFAEIsRunning(int uConferenceId, int uStreamId);

    private native int SFAESetupNetworkStream(int uConferenceId, int uStreamId,
                                              int streamDirection, int profile,
                                              int proto, String pszAddress, int port);

    private native int SFAEStartNetworkStream(int uConferenceId, int uStreamId,
                                              String pszRemoteAddress, int remotePort, int localPort);

    private native int SFAEPauseSendingNetworkStream(int uConferenceId, int uStreamId, int bPause);

    private native int SFAESetupCodec(int uConferenceId, int uStreamId, int payloadType, int bitRate, int quality);

    private native int SFAEGetCurrentCodec(int uConferenceId, int uStreamId, int[] out_pPayloadType, int[] out_pBitRate, int[] out_pQuality);

    private native int SFAEGetLocalAddress(int uConferenceId, int uStreamId, int profile,
                                           String[] out_pLocalAddress, int[] out_pPort);

    private native int SFAEGetRemoteAddress(int uConferenceId, int uStreamId, int profile,
                                            String[] out_pRemoteAddress, int[] out_pPort);

    private native int SFAESetEncoderIntParam(int uConferenceId, int uStreamId, int offset, int value);

    private native int SFAEGetEncoderIntParam(int uConferenceId, int uStreamId, int offset, int[] out_pValueRef);

    private native int SFAESetDecoderIntParam(int uConferenceId, int uStreamId, int offset, int value);

    private native int SFAEGetDecoderIntParam(int uConferenceId, int uStreamId, int offset, int[] out_pValueRef);

    private native int SFAESetupDeviceStream(int uConferenceId, int uStreamId, int streamDirection, int uDeviceId);

    private native int SFAEStartDeviceStream(int uConferenceId, int uStreamId);

    private native int SFAESetupFileStream(int uConferenceId, int uStreamId,
                                           int streamDirection,
                                           String pszFileName, byte[] encrypt_key,
                                           int play, int bRepeat);

    private native int SFAEStartFileStream(int uConferenceId, int uStreamId);

    private native int SFAEGetPlayFileName(int uConferenceId, int uStreamId, String[] out_pFileName);

    private native int SFAEGetRecordFileName(int uConferenceId, int uStreamId, String[] out_pFileName);

    /**
     * Takes only the stream id, matching putDtmf.
     */
    private native int SFAEPutDtmf(int uStreamId, byte tone);

    private native int SFAESetDtmfParam(int uConferenceId, int uStreamId, int dtmf, int uDuration, int uInterval);

    private native int SFAEGetDtmfParam(int uConferenceId, int uStreamId, int[] out_pdtmf,
                                        int[] out_pDuration, int[] out_pInterval);

    private native int SFAESetMute(int uConferenceId, int uStreamId, int uMute);

    private native int SFAEGetMute(int uConferenceId, int uStreamId, int[] out_pMute);

    /**
     * Returns the raw stream type number that StreamType.getEnumFromValue maps and that
     * stopAudioAdapter compares directly.
     */
    private native int SFAEGetStreamType(int uConferenceId, int uStreamId);

    private native int SFAESetDataDirection(int uConferenceId, int uStreamId, int streamDirection);

    /**
     * Used by getDataDirection and inside startDeviceStream and stopAudioAdapter, which treat a
     * return of 0 as success.
     */
    private native int SFAEGetDataDirection(int uConferenceId, int uStreamId, int[] out_pDirection);

    private native int SFAESetCryptoType(int uConferenceId, int uStreamId, int cryptoType);

    private native int SFAEGetCryptoType(int uConferenceId, int uStreamId, int[] out_pType);

    private native int SFAESetAgcType(int uConferenceId, int uStreamId, int type);

    private native int SFAEGetEncryptKey(int uConferenceId, int uStreamId, String[] out_pEncryptKey);

    private native int SFAESetDecryptKey(int uConferenceId, int uStreamId, String encryptKey);

    private native int SFAEGetDecryptKey(int uConferenceId, int uStreamId, String[] out_pDecryptKey);

    private native int SFAESetCuttingMode(int uConferenceId, int uStreamId, int uCuttingMode);

    private native int SFAEGetCuttingMode(int uConferenceId, int uStreamId, int[] out_uCuttingModeArray);

    private native int SFAESetCuttingThresholdTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetCuttingThresholdTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetSilentLevel(int uConferenceId, int uStreamId, int target);

    private native int SFAEGetSilentLevel(int uConferenceId, int uStreamId, int[] out_uTargetArray);

    private native int SFAESetStaticCompensationLength(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetStaticCompensationLength(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetRtpDscp(int uConferenceId, int uStreamId, int dscp);

    private native int SFAEGetRtpDscp(int uConferenceId, int uStreamId, int[] out_uDscpArray);

    private native int SFAESetRtcpDscp(int uConferenceId, int uStreamId, int dscp);

    private native int SFAEGetRtcpDscp(int uConferenceId, int uStreamId, int[] out_uDscpArray);

    private native int SFAESetRtpSendTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetRtpSendTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetRtcpSendTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetRtcpSendTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetSimulSoundDetectTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetSimulSoundDetectTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAESetSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int coeff);

    private native int SFAEGetSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int[] out_uCoeffArray);

    private native int SFAESetStatisticsTime(int time);

    private native int SFAEGetStatisticsTime(int[] out_uTimeArray);

    private native int SFAESetRangeRmsMax(int uConferenceId, int uStreamId, short max);

    private native int SFAEGetRangeRmsMax(int uConferenceId, int uStreamId, short[] out_uMaxArray);

    private native int SFAESetRmsOffset(int uConferenceId, int uStreamId, short value);

    private native int SFAEGetRmsOffset(int uConferenceId, int uStreamId, short[] out_uValueArray);

    private native int SFAEGetCurrentMaxGain(int uConferenceId, int uStreamId, int[] out_uMaxGainArray);

    private native int SFAEGetCurrentMaxRms(int uConferenceId, int uStreamId, short[] out_uMaxRmsArray);

    private native int SFAEGetCurrentMinGain(int uConferenceId, int uStreamId, int[] out_uMinGainArray);

    private native int SFAEGetCurrentMinRms(int uConferenceId, int uStreamId, short[] out_uMinRmsArray);

    private native int SFAEGetStatisticsGain(int uConferenceId, int uStreamId, int[] out_uGainArray);

    private native int SFAEGetStatisticsRms(int uConferenceId, int uStreamId, short[] out_uRmsArray);

    private native int SFAEGetStatisticsAdjustedGain(int uConferenceId, int uStreamId, int[] out_uGainArray);

    private native int SFAEGetStatisticsAdjustedRms(int uConferenceId, int uStreamId, short[] out_uRmsArray);

    private native int SFAEGetStatisticsSilent(int uConferenceId, int uStreamId, boolean[] out_uSilentArray);

    /**
     * Called after each successful stream setup while a capability string is set.
     */
    private native int SFAESetCapabilityString(int uConferenceId, int uStreamId, String pszCapabilityString);

    /**
     * Receives the directory with a trailing separator during initialize.
     */
    private native void SFAESetLogFilePath(String pszLoggingPath);

    private native int SFAEGetNetworkStreamStat(int uConferenceId, int uStreamId,
                                                NetworkStreamStat out_statLocal,
                                                NetworkStreamStat out_statRemote);

    private native int SFAEGetNetworkRtpOutboundPacketLoss(int uConferenceId, int uStreamId, float[] pValue);

    private native int SFAEGetNetworkRtpInboundPacketLoss(int uConferenceId, int uStreamId, float[] pValue);

    private native int SFAEGetNetworkSFrudpPacketLoss(int uConferenceId, int uStreamId, float[] pPacketLoss);

    private native int SFAEGetNetworkSFrudpRoundTripTime(int uConferenceId, int uStreamId, int[] pRoundTripTime);

    private native int SFAESetInitialPreloadTime(int uConferenceId, int uStreamId, int time);

    private native int SFAEGetInitialPreloadTime(int uConferenceId, int uStreamId, int[] out_uTimeArray);

    private native int SFAEGetCurrentPreloadTime(int uConferenceId, int uStreamId, int[] out_uCurrentValueArray);

    private native int SFAEResetEchoCanceller(int uConferenceId, int uStreamId);

    private native int SFAESetEchoCancellerConfig(int uConferenceId, int uStreamId, int offset, byte[] value);

    private native int SFAEEnableEchoCanceller(int uConferenceId, int uStreamId, boolean enable);

    private native int SFAEGetStandardGainUpper(int uConferenceId, int uStreamId, int[] out_uStandardGainUpperArray);

    private native int SFAESetStandardGainUpper(int uConferenceId, int uStreamId, int standarGainUpper);

    private native int SFAEGetStandardGainLower(int uConferenceId, int uStreamId, int[] out_uStandardGainLowerArray);

    private native int SFAESetStandardGainLower(int uConferenceId, int uStreamId, int standarGainLower);

    private native int SFAEGetMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_uMaxSoundLevelAdjustSpeedArray);

    private native int SFAESetMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int maxSoundLevelAdjustSpeed);

    private native int SFAEGetMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_uMinSoundLevelAdjustSpeedArray);

    private native int SFAESetMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int minSoundLevelAdjustSpeed);

    private native int SFAEGetNoiseLevelGain(int uConferenceId, int uStreamId, int[] out_uNoiseLevelGainArray);

    private native int SFAESetNoiseLevelGain(int uConferenceId, int uStreamId, int noiseLevelGain);

    private native int SFAEGetSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] out_uSoundLevelAdjustSpeedArray);

    private native int SFAESetSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int soundLevelAdjustSpeed);

    /**
     * Called from the constructor and from setupAudioMode with the AudioMode ordinal.
     */
    private native void SFAEEnableJavaAudio(int enable);

    /**
     * Every call in this class passes a StreamDirection number here, whatever the parameter name
     * says.
     */
    private native int get_deviceid(int streamType);

    /**
     * Called from the adapter callbacks in setupAudioMode, gated by mAudioMode, as is
     * write_pcmdata.
     */
    private native int read_pcmdata(byte[] pData, int uBufferSize);

    private native void write_pcmdata(byte[] pData, int uBufferSize);

    private native int SFAEIceSetEnable(int uConferenceId, int uStreamId, boolean enable);

    private native int SFAEIceSetStunServer(int uConferenceId, int uStreamId, String pszStunName, int stunPort);

    private native int SFAEIceGetLocalCandidate(int uConferenceId, int uStreamId,
                                                int component_type, int candidate_type,
                                                String[] out_pLocalAddress, int[] out_pLocalPort,
                                                String[] out_pNatAddress, int[] out_pNatPort);

    private native int SFAEIceAddRemoteCandidate(int uConferenceId, int uStreamId,
                                                 int component_type, int candidate_type,
                                                 String candidateAddress, int candidatePort,
                                                 String relAddress, int relPort);

    private native int SFAEIceStartCheck(int uConferenceId, int uStreamId);

    /**
     * Receives a StreamDirection number as its first argument from the adapter's setSampleRate
     * callback.
     */
    private native int set_sample_rate(int streamType, int sampleRate);

    // These functions below are native callback functions.
    private void onErrorNotify(int uConferenceId, int uStreamId, int result) {
        // Logged at error level before forwarding; without a listener the event is only logged.
        Log.e(TAG, "onErrorNotify with error code: " + result);
        if (callbackListener != null) {
            callbackListener.onErrorNotify(uConferenceId, uStreamId, result);
        }
    }

    private void onRecvDtmf(int uConferenceId, int uStreamId, byte tone) {
        Log.i(TAG, "onRecvObDtmf: uConferenceId=" + uConferenceId + ", uStreamId=" + uStreamId + ", tone=" + tone);
        if (callbackListener != null) {
            // The byte is wrapped in a one-element array and decoded as UTF-8. An ASCII tone such
            // as '5' (byte 53, which the log line above shows as a number) becomes "5", while a
            // byte of 0x80 or above is not a complete UTF-8 sequence and decodes to the
            // replacement character.
            byte[] buffer = new byte[1];

            buffer[0] = tone;

            // UTF-8 support is required on every Java platform, so the empty-string fallback is
            // not expected to reach the listener.
            String receivedString = "";
            try {
                receivedString = new String(buffer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            callbackListener.onRecvDtmf(uConferenceId, uStreamId, receivedString);
        }
    }

    private void onPlayFileComplete(int uConferenceId, int uStreamId) {
        Log.i(TAG, "onPlayWaveFileComplete: uConferenceId=" + uConferenceId + ", uStreamId=" + uStreamId);
        if (callbackListener != null) {
            callbackListener.onPlayFileComplete(uConferenceId, uStreamId);
        }
    }

    private void onNetworkStreamConnected(final int uConferenceId,
                                          final int uStreamId,
                                          final int profile,
                                          final int result) {
        // Logged at error level whatever the result is; the listener receives the profile
        // converted to the enum.
        Log.e(TAG, "onNetworkStreamConnected with error code: " + result);
        if (callbackListener != null) {
            callbackListener.onNetworkStreamConnected(uConferenceId, uStreamId, Profile.getEnumFromValue(profile), result);
        }
    }

    private void onNetworkStreamDisconnected(final int uConferenceId,
                                             final int uStreamId,
                                             final int profile,
                                             final int result) {
        Log.e(TAG, "onNetworkStreamDisconnected with error code: " + result);
        if (callbackListener != null) {
            callbackListener.onNetworkStreamDisconnected(uConferenceId, uStreamId, Profile.getEnumFromValue(profile), result);
        }
    }

    private void onIceCompleted(int uConferenceId, int uStreamId, int result, int component_type, int candidate_type, String pszAddr, int port) {
        Log.e(TAG, "onNetworkStreamAddressChanged...");
        if (callbackListener != null) {
            // Component and candidate numbers are converted by ordinal here, so 1 and 1 arrive as
            // RTP and HOST.
            callbackListener.onIceCompleted(result, uConferenceId, uStreamId, IceComponentType.getEnumFromValue(component_type), IceCandidateType.getEnumFromValue(candidate_type), pszAddr, port);
        }
    }


    static {
        // Load the library SFAudioEngine at first to use it.
        System.loadLibrary("sfaudioengine");

        // Built only after loadLibrary because the constructor calls the native
        // SFAEEnableJavaAudio. If the library cannot be loaded, class initialization fails and no
        // instance exists.
        theInstance = new SFAudioEngine();
    }

    // XXX. Constructor is restricted to private,
    // in order to prevent multiple instances.
    private SFAudioEngine(){
        // Sets the same defaults as the field initializers and tells native code the default JAVA
        // mode immediately, before any initialize.
        mAudioMode = SFAE_AUDIOMODE_DEFAULT;
        mContext = null;
        mAudioManager = null;
        mSFAudioAdapter = null;
        mAutoControlDevice = true;
        SFAEEnableJavaAudio(mAudioMode.getValue());
    }

}
