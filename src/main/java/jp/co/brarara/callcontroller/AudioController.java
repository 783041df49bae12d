/*
 * Runs the audio of one call on the shared SFAudioEngine. setupAudioSession creates a conference
 * and a network stream bound to the local address and port, startAudioSession adds the codec and
 * the mic and speaker device streams and starts them, and stopAudioSession deletes everything
 * again. Conference and stream ids live in fields that hold NO_ID while nothing is allocated, and
 * every stream method reads them. The needed order is initialize, then setCryptoType and the echo
 * canceller settings, then setupAudioSession, then startAudioSession; file play and record need
 * the conference from setupAudioSession. Engine results and callbacks reach CallService as Result
 * values through getErrorCode.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.audioengine.SFAudioEngine.CryptoType;
import jp.co.brarara.audioengine.SFAudioEngine.StreamDirection;
import jp.co.brarara.audioengine.SFConfig;
import jp.co.brarara.callcontroller.CallConstants.AudioCodecType;
import jp.co.brarara.callcontroller.CallConstants.AudioInputDevice;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * AudioController
 * 通話の音声を SFAudioEngine で扱う。1通話につき1つのカンファレンスを作り、ネットワーク、マイク、
 * スピーカーのストリームと、再生・録音のファイルストリームをそこに置く。
 * ストリームの向きはカンファレンスから見たもの: マイクと再生ファイルは IN、スピーカーと録音ファイルは OUT。
 */
class AudioController implements SFAudioEngine.CallbackListener {
    /////////////////////////////////////////////////
    // definition

    /**
     * AudioCallbackListener
     * AudioControllerからイベント通知を受け取るためのListener
     */
    interface AudioCallbackListener {
        void onAudioError(Result error);
        void onCompletePlayAudioFile(int playingId);
    }

    /////////////////////////////////////////////////
    // Attribute

    private static final String Tag = "AudioController";
    /**
     * Marks an id as not allocated. Every id field starts with it, and deleteStream returns it so
     * callers reset their field in the same statement.
     */
    private static final int NO_ID = SFAudioEngine.SFAE_INVALID_ID;
    /** SDP encoding names, indexed by AudioCodecType position. */
    private static final String[] CodecNames = { null, "PCMU", "PCMU-WB", "iLBC", "SILK", "opus" };

    /**
     * Singleton engine; after initialize(this) its callbacks come back to this object.
     */
    private final SFAudioEngine mEngine;
    private final CallService mService;
    /**
     * The conference that owns every stream below. All stream calls pass it, so it has to stay
     * valid until stopAudioSession has deleted the streams.
     */
    private int mConferenceId = NO_ID;
    private int mNetworkStreamId = NO_ID;
    private int mMicStreamId = NO_ID;
    private int mSpeakerStreamId = NO_ID;
    private int mPlayStreamId = NO_ID;
    private int mRecordStreamId = NO_ID;
    /**
     * Saved by setupAudioSession and passed again to startNetworkStream, so both calls use the
     * same local port.
     */
    private int mLocalPort;
    /**
     * Holds the playingId of a successful startPlaying until stopPlaying; onPlayFileComplete
     * reports this value.
     */
    private int mPlayingId = AudioPlaying.NoPlaying.toValue();
    /**
     * Read only when setupAudioSession creates the network stream, so a later change affects the
     * next session.
     */
    private CryptoType mCryptoType = CryptoType.SFAE_CRYPTO_TYPE_NONE;
    /**
     * The three echo canceller fields are read only in startAudioSession, so changes apply from
     * the next session's mic stream.
     */
    private boolean mEchoCancellerAvailable;
    private EchoCancellerType mEchoCancellerType = EchoCancellerType.HANDSET;
    private int mEchoCancellerLevel;
    /**
     * mCurrentSpeaker is the chosen output; stopAudioSession copies it into mRecentSpeaker, which
     * keeps the speaker the last session ended with.
     */
    private AudioOutputDevice mCurrentSpeaker = AudioOutputDevice.EAR_SPEAKER;
    private AudioOutputDevice mRecentSpeaker = AudioOutputDevice.EAR_SPEAKER;
    /**
     * Set by startAudioSession from the encoding name and reset to OTHER_CODEC by
     * stopAudioSession.
     */
    private AudioCodecType mCodec = AudioCodecType.OTHER_CODEC;

    private static void trace(String msg) {
        // Configurations.LogTrace alone decides whether anything is logged.
        if (Configurations.LogTrace) Log.d(Tag, msg);
    }

    /////////////////////////////////////////////////
    // constructor

    /**
     * CallService のコンストラクタ内で呼ばれるため、ここではコンテキストを使わない。
     * @param service イベント通知先
     */
    AudioController(CallService service) {
        trace("AudioController");
        mService = service;
        // Only the engine instance is fetched here; no context is handed over until initialize.
        mEngine = SFAudioEngine.getInstance();
    }

    /////////////////////////////////////////////////
    // public methods

    /**
     * オーディオエンジンを初期化する
     * @return 初期化済みの場合は INVALID_STATE
     */
    Result initialize(CallService service) {
        trace("initialize");
        // The service becomes the engine's context before the engine's initialize call.
        mEngine.setContext(service);
        int ret = mEngine.initialize(this);
        // An engine that is already initialized yields INVALID_STATE directly; every other code, 0
        // included, goes through getErrorCode.
        if (ret == SFAudioEngine.SFAE_RESULT_ALREADY_INITIALIZED) {
            return Result.INVALID_STATE;
        }
        return getErrorCode(ret);
    }

    /**
     * オーディオエンジンのクリーンアップ
     */
    void cleanup() {
        trace("cleanup");
        // Streams and the conference are deleted while the engine is still initialized, before its
        // own cleanup.
        stopAudioSession();
        mEngine.cleanup();
    }

    /**
     * オーディオエンジンの能力文字列を設定する
     */
    void setAudioCapability(String capability) {
        trace("setAudioCapability");
        mEngine.setCapabilityString(capability);
    }

    /**
     * 暗号化方式の設定値(MediaCrypto)をオーディオエンジンの暗号化方式に変換する
     */
    static CryptoType encodeAudioCryptoType(int crypto) {
        // Maps the MediaCrypto setting: 0, 1 and 2 pick the three AES-CM suites, and any other
        // value, such as -1 or 3, gives no encryption.
        switch (crypto) {
        case 0:
            return CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_32;
        case 1:
            return CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_80;
        case 2:
            return CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_NULL_AUTH;
        default:
            return CryptoType.SFAE_CRYPTO_TYPE_NONE;
        }
    }

    /**
     * 次の setupAudioSession で作るネットワークストリームの暗号化方式を設定する
     */
    Result setCryptoType(CryptoType type) {
        trace("setCryptoType");
        mCryptoType = type;
        return Result.SUCCESSFUL;
    }

    /**
     * ローカルのマスタキーを取得する
     * @return マスタキー(失敗時はnull)
     */
    String getEncryptKey() {
        String[] key = new String[1];
        // The one-element array is an out-parameter the engine fills; any nonzero result gives
        // null instead of key[0].
        if (mEngine.getEncryptKey(mConferenceId, mNetworkStreamId, key) != 0) {
            return null;
        }
        return key[0];
    }

    /**
     * リモートのマスタキーを設定する
     */
    Result setDecryptKey(String key) {
        // Targets the network stream made by setupAudioSession; startAudioSession can also set the
        // key itself when given one.
        return getErrorCode(mEngine.setDecryptKey(mConferenceId, mNetworkStreamId, key));
    }

    /**
     * カンファレンスとネットワークストリームを作り、ローカルアドレス・ポートで受信の準備をする
     */
    Result setupAudioSession(String localAddress, int port) {
        trace("setupAudioSession >>");
        // Deletes any previous conference first, so each session starts with fresh ids.
        stopAudioSession();
        // Reused as the out-parameter of every create call; id[0] is copied to a field right after
        // each call.
        int[] id = { NO_ID };
        int ret = mEngine.createConference(id);
        mConferenceId = id[0];
        // Each step runs only while ret is 0, so the first failing code is the one returned.
        if (ret == 0) {
            ret = mEngine.createStream(mConferenceId, id);
            mNetworkStreamId = id[0];
        }
        if (ret == 0) {
            ret = mEngine.setCryptoType(mConferenceId, mNetworkStreamId, mCryptoType);
        }
        if (ret == 0) {
            ret = mEngine.setupNetworkStream(mConferenceId, mNetworkStreamId,
                    StreamDirection.SFAE_STREAM_DIRECTION_INOUT, SFAudioEngine.Profile.SFAE_PROFILE_RTP,
                    SFAudioEngine.Proto.SFAE_PROTO_IPV4, localAddress, port);
        }
        // Kept even on failure; stopAudioSession does not clear it.
        mLocalPort = port;
        if (ret != 0) {
            // A failed setup deletes whatever was created, leaving every id at NO_ID so isIdle
            // returns true.
            stopAudioSession();
        }
        trace("setupAudioSession <<");
        return getErrorCode(ret);
    }

    /**
     * マイク・スピーカーのストリームを作り、コーデックを設定して通話音声を開始する
     * @param mute マイクをミュートして開始する場合はtrue
     * @param remoteMasterKey リモートのマスタキー(ない場合はnull)
     */
    Result startAudioSession(int micId, int speakerId, String encodingName, int payloadType,
                             String remoteAddress, int remotePort, boolean mute, String remoteMasterKey) {
        trace("startAudioSession >>");
        int[] id = { NO_ID };
        int ret = 0;
        // With a null key ret stays 0 and the session goes on without setting a decrypt key.
        if (remoteMasterKey != null) {
            ret = mEngine.setDecryptKey(mConferenceId, mNetworkStreamId, remoteMasterKey);
        }
        // Taken from the name before any engine step, so mCodec holds the name's codec even if a
        // later step fails; the engine's codec itself is chosen by payloadType.
        mCodec = findCodec(encodingName);
        if (ret == 0) {
            ret = mEngine.setupCodec(mConferenceId, mNetworkStreamId, payloadType, 0,
                    SFAudioEngine.SFAE_QUALITY_DEFAULT);
        }
        if (ret == 0) {
            ret = mEngine.createStream(mConferenceId, id);
            mMicStreamId = id[0];
        }
        if (ret == 0) {
            ret = mEngine.setupDeviceStream(mConferenceId, mMicStreamId, StreamDirection.SFAE_STREAM_DIRECTION_IN, micId);
        }
        if (ret == 0) {
            // AGC_ONLY is voice processing without the echo canceller. The type selects the
            // parameter set and the level is its value.
            ret = mEngine.enableEchoCanceller(mConferenceId, mMicStreamId,
                    mEchoCancellerAvailable && mEchoCancellerType != EchoCancellerType.AGC_ONLY);
            // The config is sent whenever the canceller is available, AGC_ONLY included. The level
            // travels as one byte, so only its low 8 bits reach the engine: 260 arrives as 4.
            if (ret == 0 && mEchoCancellerAvailable) {
                ret = mEngine.setEchoCancellerConfig(mConferenceId, mMicStreamId,
                        mEchoCancellerType.toValue(), new byte[] { (byte) mEchoCancellerLevel });
            }
        }
        if (ret == 0) {
            // Mute is applied before the mic stream is started below.
            ret = mEngine.setMute(mConferenceId, mMicStreamId, mute ? 1 : 0);
        }
        if (ret == 0) {
            ret = mEngine.createStream(mConferenceId, id);
            mSpeakerStreamId = id[0];
        }
        if (ret == 0) {
            ret = mEngine.setupDeviceStream(mConferenceId, mSpeakerStreamId, StreamDirection.SFAE_STREAM_DIRECTION_OUT, speakerId);
        }
        if (ret == 0) {
            // Uses the local port saved by setupAudioSession, so that call has to have succeeded
            // first.
            ret = mEngine.startNetworkStream(mConferenceId, mNetworkStreamId, remoteAddress, remotePort, mLocalPort);
        }
        if (ret == 0) {
            ret = mEngine.startDeviceStream(mConferenceId, mMicStreamId);
        }
        if (ret == 0) {
            ret = mEngine.startDeviceStream(mConferenceId, mSpeakerStreamId);
        }
        if (ret != 0) {
            // isRunning() then reports false, and the caller ends the call.
            Log.e(Tag, "startAudioSession error " + ret);
            // Only the network stream is stopped here; the mic and speaker streams keep their ids
            // until stopAudioSession.
            mEngine.stopStream(mConferenceId, mNetworkStreamId);
        }
        trace("startAudioSession <<");
        return getErrorCode(ret);
    }

    /**
     * 再生・録音を止め、全ストリームとカンファレンスを解放する
     */
    void stopAudioSession() {
        trace("stopAudioSession");
        // Play and record streams go first, and all streams are deleted before the conference,
        // since deleteStream needs mConferenceId.
        stopPlaying();
        stopRecording();
        mSpeakerStreamId = deleteStream(mSpeakerStreamId);
        mMicStreamId = deleteStream(mMicStreamId);
        mNetworkStreamId = deleteStream(mNetworkStreamId);
        if (mConferenceId != NO_ID) {
            mEngine.deleteConference(mConferenceId);
            mConferenceId = NO_ID;
        }
        mCodec = AudioCodecType.OTHER_CODEC;
        // Keeps the output device in use at the end of this session for getRecentSpeaker.
        mRecentSpeaker = mCurrentSpeaker;
    }

    /**
     * 通話音声が準備されていないか判定
     */
    boolean isIdle() {
        // No network stream counts as idle; isIdle and isRunning can both be false while the
        // engine reports another state.
        return mNetworkStreamId == NO_ID || mEngine.isIdle(mConferenceId, mNetworkStreamId);
    }

    /**
     * 通話音声が流れているか判定
     */
    boolean isRunning() {
        return mNetworkStreamId != NO_ID && mEngine.isRunning(mConferenceId, mNetworkStreamId);
    }

    /**
     * 入力可能な最初の音響デバイスのIDを返す
     */
    int getMicDeviceId() {
        // Scans devices in engine order and takes the first whose capability is exactly IN; NO_ID
        // if none matches.
        for (int i = 0; i < mEngine.getAudioDeviceCount(); i++) {
            if (mEngine.getAudioDeviceCapability(i) == StreamDirection.SFAE_STREAM_DIRECTION_IN) {
                return mEngine.getAudioDeviceId(i);
            }
        }
        return NO_ID;
    }

    /**
     * 現在のスピーカーの音響デバイスIDを返す(外部スピーカー以外は受話器。Bluetoothはエンジンが切り替える)
     */
    int getSpeakerDeviceId() {
        // Only OUT_SPEAKER picks the loudspeaker; EAR_SPEAKER and BLUETOOTH_SPEAKER both give the
        // ear speaker id.
        return (mCurrentSpeaker == AudioOutputDevice.OUT_SPEAKER)
                ? SFConfig.AUDIO_DEVICE_SPEAKER_ID : SFConfig.AUDIO_DEVICE_EAR_SPEAKER_ID;
    }

    void setEchoCancellerAvailable(boolean available) {
        mEchoCancellerAvailable = available;
    }

    /**
     * Stored for the next startAudioSession; a running mic stream keeps its settings.
     */
    void setEchoCancellerParameter(EchoCancellerType type, int level) {
        mEchoCancellerType = type;
        mEchoCancellerLevel = level;
    }

    /**
     * スピーカーを切り替える。通話中はスピーカーストリームを新しいデバイスで張り直す。
     */
    Result changeSpeaker(AudioOutputDevice device) {
        trace("changeSpeaker (" + device + ")");
        // Stored first, so getSpeakerDeviceId and getCurrentMic reflect the new device even when
        // no stream is running.
        mCurrentSpeaker = device;
        int ret = 0;
        // Without a running speaker stream only the stored device changes and SUCCESSFUL is
        // returned; otherwise the same stream id is stopped, set up on the new device and started
        // again.
        if (mSpeakerStreamId != NO_ID && mEngine.isRunning(mConferenceId, mSpeakerStreamId)) {
            mEngine.stopStream(mConferenceId, mSpeakerStreamId);
            ret = mEngine.setupDeviceStream(mConferenceId, mSpeakerStreamId,
                    StreamDirection.SFAE_STREAM_DIRECTION_OUT, getSpeakerDeviceId());
            if (ret == 0) {
                ret = mEngine.startDeviceStream(mConferenceId, mSpeakerStreamId);
            }
        }
        return getErrorCode(ret);
    }

    AudioOutputDevice getCurrentSpeaker() {
        return mCurrentSpeaker;
    }

    /**
     * 直前の通話音声で使ったスピーカー
     */
    AudioOutputDevice getRecentSpeaker() {
        return mRecentSpeaker;
    }

    AudioInputDevice getCurrentMic() {
        // The mic follows the speaker: a Bluetooth speaker means BLUETOOTH_MIC, any other speaker
        // OUT_MIC.
        return (mCurrentSpeaker == AudioOutputDevice.BLUETOOTH_SPEAKER)
                ? AudioInputDevice.BLUETOOTH_MIC : AudioInputDevice.OUT_MIC;
    }

    Result muteMic(boolean mute) {
        trace("muteMic (" + mute + ")");
        return getErrorCode(mEngine.setMute(mConferenceId, mMicStreamId, mute ? 1 : 0));
    }

    boolean isMicMute() {
        int[] mute = { 0 };
        // False when there is no mic stream or getMute fails; mute[0] is the engine's
        // out-parameter.
        return mMicStreamId != NO_ID && mEngine.getMute(mConferenceId, mMicStreamId, mute) == 0 && mute[0] != 0;
    }

    Result muteSpeaker(boolean mute) {
        trace("muteSpeaker (" + mute + ")");
        return getErrorCode(mEngine.setMute(mConferenceId, mSpeakerStreamId, mute ? 1 : 0));
    }

    /**
     * 通話音声をファイルに録音する
     */
    Result startRecording(String path) {
        trace("startRecording (" + path + ")");
        // Only one record stream exists at a time, so a previous one is deleted first. The new
        // stream is created in the current conference, so a session has to be set up.
        stopRecording();
        int[] id = { NO_ID };
        int ret = mEngine.createStream(mConferenceId, id);
        mRecordStreamId = id[0];
        if (ret == 0) {
            // Direction OUT writes the conference audio into the file at path.
            ret = mEngine.setupFileStream(mConferenceId, mRecordStreamId, StreamDirection.SFAE_STREAM_DIRECTION_OUT,
                    path, null, SFAudioEngine.Play.SFAE_PLAY_CONTINUE, 0);
        }
        if (ret == 0) {
            ret = mEngine.startFileStream(mConferenceId, mRecordStreamId);
        }
        // A failed step deletes the partly set up stream and resets mRecordStreamId.
        if (ret != 0) {
            stopRecording();
        }
        return getErrorCode(ret);
    }

    void stopRecording() {
        trace("stopRecording");
        mRecordStreamId = deleteStream(mRecordStreamId);
    }

    boolean isFileRecording() {
        return mRecordStreamId != NO_ID && mEngine.isRunning(mConferenceId, mRecordStreamId);
    }

    boolean isFilePlaying() {
        return mPlayStreamId != NO_ID && mEngine.isRunning(mConferenceId, mPlayStreamId);
    }

    /**
     * ファイルを通話に流す。再生が終わると AudioCallbackListener に playingId で通知する。
     * @param playingId AudioPlaying の値
     */
    Result startPlaying(boolean repeat, String path, int playingId) {
        trace("startPlaying (" + path + ")");
        // Only one play stream at a time; stopPlaying also resets mPlayingId, which is set again
        // only once the new stream has started.
        stopPlaying();
        int[] id = { NO_ID };
        int ret = mEngine.createStream(mConferenceId, id);
        mPlayStreamId = id[0];
        if (ret == 0) {
            // Direction IN feeds the file into the conference; repeat reaches the engine as 1 or
            // 0.
            ret = mEngine.setupFileStream(mConferenceId, mPlayStreamId, StreamDirection.SFAE_STREAM_DIRECTION_IN,
                    path, null, SFAudioEngine.Play.SFAE_PLAY_ONE_SHOT, repeat ? 1 : 0);
        }
        if (ret == 0) {
            ret = mEngine.startFileStream(mConferenceId, mPlayStreamId);
        }
        if (ret == 0) {
            mPlayingId = playingId;
        } else {
            stopPlaying();
        }
        return getErrorCode(ret);
    }

    /**
     * 音声データ(WAVファイルの内容)をキャッシュのファイルに書いて通話に流す
     */
    Result startPlaying(boolean repeat, byte[] data, int playingId) {
        stopPlaying();
        // Always the same cache file, overwritten on each call after the previous play stream has
        // been deleted. try-with-resources closes the file before playback opens it by path.
        File file = new File(mService.getCacheDir(), "playing.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure returns without touching the engine.
            return Result.SFAE_FILE_WRITE_ERROR;
        }
        return startPlaying(repeat, file.getPath(), playingId);
    }

    void stopPlaying() {
        trace("stopPlaying");
        mPlayStreamId = deleteStream(mPlayStreamId);
        mPlayingId = AudioPlaying.NoPlaying.toValue();
    }

    /**
     * 再生中の AudioPlaying の値(再生していなければ NoPlaying)
     */
    int getPlayingId() {
        return mPlayingId;
    }

    Result sendDtmf(char digit) {
        trace("sendDtmf");
        // Only the network stream id is passed; the digit travels as a one-character string.
        return getErrorCode(mEngine.putDtmf(mNetworkStreamId, String.valueOf(digit)));
    }

    AudioCodecType getCurrentCodec() {
        return mCodec;
    }

    /**
     * エンコーディング名のコーデックを返す(エンジンが扱えない場合は OTHER_CODEC)
     */
    AudioCodecType findCodec(String encodingName) {
        // Two conditions: the engine must know the name, and it must match a CodecNames entry
        // ignoring case; the loop starts at 1 to skip the null entry and the index becomes the
        // type. Example: "OPUS" matches index 5 and gives AudioCodecType.valueOf(5), while a name
        // the engine knows but the table lacks gives OTHER_CODEC.
        if (encodingName != null && mEngine.findCodec(encodingName) >= 0) {
            for (int i = 1; i < CodecNames.length; i++) {
                if (encodingName.equalsIgnoreCase(CodecNames[i])) {
                    return AudioCodecType.valueOf(i);
                }
            }
        }
        return AudioCodecType.OTHER_CODEC;
    }

    /**
     * アセットの音声ファイルをトーンとして繰り返し再生する
     */
    Result startPlayTone(Context context, String assetFileName, int streamType) {
        trace("startPlayTone (" + assetFileName + ")");
        // The tone goes straight to the engine and does not use the conference ids.
        return getErrorCode(mEngine.startPlayTone(context, assetFileName, streamType));
    }

    void stopPlayTone() {
        mEngine.stopPlayTone();
    }

    /////////////////////////////////////////////////
    // SFAudioEngine.CallbackListener

    @Override
    public void onErrorNotify(int uConferenceId, int uStreamId, int errorCode) {
        trace("onErrorNotify (" + errorCode + ")");
        // The conference and stream ids are dropped; CallService only gets the converted Result.
        mService.onAudioError(getErrorCode(errorCode));
    }

    @Override
    public void onPlayFileComplete(int uConferenceId, int uStreamId) {
        trace("onPlayFileComplete");
        // Completions from any other stream are ignored; the reported id is mPlayingId at the time
        // of the callback.
        if (uStreamId == mPlayStreamId) {
            mService.onCompletePlayAudioFile(mPlayingId);
        }
    }

    /**
     * The remaining engine events are received and ignored.
     */
    @Override
    public void onRecvDtmf(int uConferenceId, int uStreamId, String tone) {
    }

    @Override
    public void onNetworkStreamConnected(int uConferenceId, int uStreamId,
                                         SFAudioEngine.Profile profile, int error) {
    }

    @Override
    public void onNetworkStreamDisconnected(int uConferenceId, int uStreamId,
                                            SFAudioEngine.Profile profile, int error) {
    }

    @Override
    public void onIceCompleted(int result, int uConferenceId, int uStreamId,
                               SFAudioEngine.IceComponentType componentType,
                               SFAudioEngine.IceCandidateType candidateType, String pszAddress, int port) {
    }

    /////////////////////////////////////////////////
    // private methods

    /**
     * ストリームを止めて削除する
     * @return NO_ID(呼び出し元のIDに代入する)
     */
    private int deleteStream(int streamId) {
        // Stops before deleting; NO_ID is skipped, so calling it on an empty field does nothing.
        if (streamId != NO_ID) {
            mEngine.stopStream(mConferenceId, streamId);
            mEngine.deleteStream(mConferenceId, streamId);
        }
        return NO_ID;
    }

    /**
     * エラーコード変換処理
     * @param error 音声エンジンのエラーコード
     * @return ライブラリのエラーコード
     */
    private static Result getErrorCode(int error) {
        // 0 and the listed negative codes map one to one; any other value, positive ones included,
        // becomes SFAE_OTHER. Example: -22 gives SFAE_FILE_WRITE_ERROR, -12 gives SFAE_OTHER.
        switch (error) {
        case 0:
            return Result.SUCCESSFUL;
        case -1:
            return Result.SFAE_PROGRAM_ERROR;
        case -2:
            return Result.SFAE_SYSTEM_ERROR;
        case -3:
            return Result.SFAE_INVALID_PARAM;
        case -4:
            return Result.SFAE_INVALID_STATE;
        case -5:
            return Result.SFAE_UNSUPPORTED;
        case -6:
            return Result.SFAE_INSUFFICIENT_MEMORY;
        case -7:
            return Result.SFAE_INSUFFICIENT_BUFFER;
        case -8:
            return Result.SFAE_NETWORK_ERROR;
        case -9:
            return Result.SFAE_CODEC_ERROR;
        case -10:
            return Result.SFAE_DEVICE_ERROR;
        case -11:
            return Result.SFAE_FORMAT_ERROR;
        case -21:
            return Result.SFAE_FILE_NOT_FOUND;
        case -22:
            return Result.SFAE_FILE_WRITE_ERROR;
        case -23:
            return Result.SFAE_FILE_READ_ERROR;
        case -31:
            return Result.SFAE_LIMITED;
        case -65535:
            return Result.SFAE_FATAL_ERROR;
        default:
            return Result.SFAE_OTHER;
        }
    }
}
