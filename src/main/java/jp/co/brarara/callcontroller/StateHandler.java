/*
 * Abstract base for the per-state handlers of the call controller's state machine. It supplies
 * each state's default answer to requests and events. Requests that only some states accept, such
 * as connect, answer, startRegister and muteMic, return INVALID_STATE here. Session and engine
 * callbacks mostly move the service to a matching ServiceState through
 * mImpl.getService().setServiceState. Every collaborator (audio, tone player, timer, notifier,
 * session bridge, licensee) is reached through the shared mImpl reference. The protected ...Impl
 * helpers, the speaker default and the watchdog-timer pair hold common work that subclasses call
 * from their own overrides, so several states share one implementation.
 */
package jp.co.brarara.callcontroller;

import static jp.co.brarara.callcontroller.CallConstants.MediaType.OTHER_MEDIA;
import static jp.co.brarara.callcontroller.CallConstants.Result.INVALID_STATE;
import static jp.co.brarara.callcontroller.CallConstants.Result.SUCCESSFUL;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.co.brarara.audioengine.SFAudioEngine.CryptoType;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

abstract class StateHandler implements IStateHandler {
    private static final String Tag = "StateHandler";

    /**
     * The message string is built by the caller before this check, so only the Log.d output is
     * skipped when Configurations.LogTrace is off.
     */
    private static void trace(final String msg) {
        if (Configurations.LogTrace) {
            Log.d(Tag, msg);
        }
    }

    /** メインのコンテキスト */
    protected CallControllerImpl mImpl;

    /** QVGAのみ対応している機種 */
    protected static final String[] QvgaOnlyDevices = new String[] {
        "Galaxy Nexus",
        "SO-01E"
    };

    /**
     * コンストラクタ
     * @param impl メインのコンテキスト
     */
    StateHandler(final CallControllerImpl impl) {
        // Every handler reaches all services only through this reference; it is stored as given,
        // so a null impl would only fail at the first delegated call.
        mImpl = impl;
    }

    /** {@inheritDoc} */
    @Override
    public Result enter(final ServiceState prevState) {
        // The default entry and exit hooks do nothing and succeed, so a state needs to override
        // them only when it has setup or teardown work.
        trace("enter");
        trace("Nothing to do");
        return SUCCESSFUL;
    }

    /** {@inheritDoc} */
    @Override
    public Result leave(final ServiceState nextState) {
        trace("leave");
        trace("Nothing to do");
        return SUCCESSFUL;
    }

    /** {@inheritDoc} */
    @Override
    public Result connect(final String peer, final MediaType media) {
        // Starting a call is refused in the base class; a state that can place a call must
        // override this to return anything but INVALID_STATE.
        trace("connect");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() {
        trace("disconnect");
        // Unlike the other requests, disconnect is not refused by default: any state that does not
        // override it hands the drop straight to the session bridge.
        mImpl.getSupree().disconnect();
    }

    /** {@inheritDoc} */
    @Override
    public Result answer(final String peer) {
        trace("answer");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public Result startAuthentication(final String phoneNumber) {
        trace("startAuthentication");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public Result abortAuthentication() {
        trace("abortAuthentication");
        // Aborting is forwarded unconditionally and reported as SUCCESSFUL whatever state the
        // controller is in, even if no authentication is running.
        mImpl.getLicensee().abort();
        return SUCCESSFUL;
    }

    /** {@inheritDoc} */
    @Override
    public Result startAudioRecording(final String path, final int maxDuration) {
        trace("startAudioRecording");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public void stopAudioRecording() {
        trace("stopAudioRecording");
        // avoid timeout event (103: 録音タイマ)
        mImpl.getTimer().cancel(103);
        // The timer is cancelled before recording stops, so that a timeout arriving during the
        // stop cannot start a second stop path.
        mImpl.getAudio().stopRecording();
    }

    /** {@inheritDoc} */
    @Override
    public Result muteMic(final boolean mute) {
        trace("muteAudio");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMicMute() {
        trace("isMicMute");
        // No state is treated as muted unless a subclass tracks and reports it.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Result changeSpeaker(final AudioOutputDevice device) {
        trace("changeSpeaker");
        // Speaker routing is delegated in every state, and the audio controller's own result is
        // returned unchanged.
        return mImpl.getAudio().changeSpeaker(device);
    }

    /** {@inheritDoc} */
    @Override
    public MediaType getMediaType() {
        trace("getMediaType");
        // OTHER_MEDIA is the answer for any state with no call media to report.
        return OTHER_MEDIA;
    }

    /** {@inheritDoc} */
    @Override
    public Result muteRingtone(final boolean mute) {
        trace("muteRingtone");
        // Only muting has an effect here: the RT tone is stopped. An unmute request does nothing,
        // and both cases still return INVALID_STATE.
        if (mute) {
            mImpl.getTone().stop(TonePlayer.Tone.RT);
        }
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public String getRemoteTelephoneNumber() {
        trace("getRemoteTelephoneNumber");
        // An empty string, never null, stands for no remote number in states without a peer.
        return "";
    }

    //-------------------------------------//
    // Service Layer Method Implementation //
    //-------------------------------------//
    /** {@inheritDoc} */
    @Override
    public Result startRegister() {
        trace("startRegister");
        trace("Invalid state");
        return INVALID_STATE;
    }

    /** {@inheritDoc} */
    @Override
    public Result stopRegister() {
        trace("stopRegister");
        // The public entry just forwards, so subclasses can override stopRegister and still reach
        // the default behaviour through stopRegisterImpl.
        return stopRegisterImpl();
    }

    protected Result stopRegisterImpl() {
        trace("stopRegisterImpl");
        // Moves straight to STOPPED with a SUCCESSFUL code; no session teardown is asked for here.
        mImpl.getService().setServiceState(ServiceState.STOPPED, SUCCESSFUL);
        return SUCCESSFUL;
    }

    /** {@inheritDoc} */
    @Override
    public void cleanup() {
        trace("cleanup");
        // Cleanup always reports SUCCESSFUL as the reason, whichever state calls it.
        mImpl.cleanupService(SUCCESSFUL);
    }

    /** {@inheritDoc} */
    @Override
    public void onAudioError(final Result error) {
        trace("onAudioError (" + error + ")");
        // Any audio failure ends the session through the bridge; the error value itself is only
        // logged.
        mImpl.getSupree().disconnect();

    }

    //---------------------------------------//
    // Network Layer Method Implementation //
    //---------------------------------------//
    /** {@inheritDoc} */
    @Override
    public Network onNetworkConnected(final Network oldNetwork, final Network newNetwork) {
        trace("onNetworkConnected >> current = " + oldNetwork + ", connected = " + newNetwork);

        // By default a newly connected network is handled like a loss: the error is notified and
        // the service is forced to stop. The new network is still returned as the one now in use.
        onNetworkDisconnectedImplOnIdle();

        trace("onNetworkConnected <<");

        return newNetwork;
    }

    /** {@inheritDoc} */
    @Override
    public void onNetworkDisconnected() {
        trace("onNetworkDisconnected >>");

        // Shares the idle-state behaviour with onNetworkConnected; states in a call override this
        // to use onNetworkDisconnectedImplOnCall instead.
        onNetworkDisconnectedImplOnIdle();

        trace("onNetworkDisconnected <<");
    }

    //--------------------------------------//
    // Telephony Layer Method Implementation //
    //--------------------------------------//
    /** {@inheritDoc} */
    @Override
    public void on3GRinging() {
        // Circuit-switched call events are ignored unless a state overrides them.
        trace("on3GRinging");
        trace("Nothing to do");

    }

    /** {@inheritDoc} */
    @Override
    public void on3GOffHook() {
        trace("on3GOffHook");
        trace("Nothing to do");

    }

    /** {@inheritDoc} */
    @Override
    public void on3GIdle() {
        trace("on3GIdle");
        trace("Nothing to do");

    }

    //------------------------------------//
    // Supree Layer Method Implementation //
    //------------------------------------//
    /** {@inheritDoc} */
    @Override
    public void onSupreeInit(final Result error) {
        trace("onSupreeInit");
        trace("change state only");
        // An init event and an inactive event both map to REGISTRATION_FAILED, with the bridge's
        // error code passed through as the reason.
        mImpl.getService().setServiceState(ServiceState.REGISTRATION_FAILED, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSupreeStarting(final Result error) {
        trace("onSupreeStarting");
        trace("change state only");

        // Each of these bridge callbacks only changes state; the given error code travels with the
        // new state unchanged.
        mImpl.getService().setServiceState(ServiceState.CONFIGURING, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSupreeIdle(final Result error) {
        trace("onSupreeIdle");
        trace("change state only");
        mImpl.getService().setServiceState(ServiceState.READY, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSupreeInactive(final Result error) {
        trace("onSupreeInactive");
        trace("change state only");
        mImpl.getService().setServiceState(ServiceState.REGISTRATION_FAILED, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSupreeStopping(final Result error) {
        // The stopping event leaves the service state as it is.
        trace("onSupreeStopping");
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionIdle(final Result error) {
        trace("onSessionIdle");
        trace("Invalid state");
        // Only failures reach the notifier. No state change happens here, unlike
        // onSessionIdleImpl, which subclasses use to pick READY or DISCONNECTED.
        if (error != SUCCESSFUL) {
            // エラーコードを通知する
            mImpl.getNotifier().notifyError(error);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionCalling(final Result error) {
        trace("onSessionCalling");
        mImpl.getService().setServiceState(ServiceState.CALLING, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionCallingRingback(final Result error) {
        trace("onSessionCallingRingbak");
        // The state is set before the tone decision, so the ringback state is entered even when no
        // tone is played.
        mImpl.getService().setServiceState(ServiceState.CALLING_RINGBACK, error);

        // オーディオ再生中な場合は何もしない
        if (mImpl.getAudio().isRunning()) {
            // While the audio engine is running, the local ringback tone is not started.
            return;
        }

        // The tone is routed to the speaker the audio controller currently uses, with playback
        // settings from the controller's configuration.
        final Result ret = mImpl.getTone().play(TonePlayer.Tone.RBT,
                mImpl.getAudio().getCurrentSpeaker(),
                mImpl.getConfig());
        // A tone failure is notified but does not end the session or undo the ringback state.
        if (ret != SUCCESSFUL) {
            Log.i(Tag, "failed to play tone.");
            mImpl.getNotifier().notifyError(ret);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionRinging(final Result error) {
        trace("onSessionRinging");
        // 3G通話チェック
        final TelephonyManager telephonyManager = (TelephonyManager)
                mImpl.getService().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as no circuit-switched call, so ringing goes
        // ahead. Any non-idle call state (ringing or off-hook) rejects the incoming session before
        // RINGING is set.
        if ((telephonyManager != null)
                && (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
            Log.i(Tag, "Telephony call exists.");
            mImpl.getSupree().disconnect();
            return;
        }

        // 着信状態をセット
        mImpl.getService().setServiceState(ServiceState.RINGING, error);

        // The application context is used for building the intent, while the service itself is the
        // context for the PendingIntent.
        final Context context = mImpl.getService().getApplicationContext();
        final Intent intent = ActivityNotifier.createIntent(context,
                "jp.co.brarara.callcontroller.INCOMING");
        final MediaType media = mImpl.getSupree().getSetupMediaType();
        // The media type travels as its toValue() form under the MediaType class name as key, so
        // the receiver must read it with the same key.
        intent.putExtra(MediaType.class.getName(), media.toValue());
        intent.setPackage(mImpl.getService().getPackageName());
        // The package and relative component restrict the broadcast to the app's own
        // .ClientReceiver class.
        intent.setComponent(ComponentName.createRelative(
                mImpl.getService().getPackageName(), ".ClientReceiver"));
        // The speaker default is applied before the broadcast is sent, so audio routing is already
        // chosen when the incoming notice goes out.
        setDefaultAudioSpeaker(media);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and replaces its
        // extras on each ring. FLAG_IMMUTABLE satisfies the mutability flag that recent Android
        // versions require.
        final PendingIntent pi = PendingIntent.getBroadcast(mImpl.getService(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            // A CanceledException is only printed; the RINGING state set earlier stays in place.
            pi.send();
        } catch (final CanceledException e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionConnected(final Result error) {
        trace("onSessionConnected");
        trace("change state only");
        // ONCALL and DISCONNECTING are set without touching audio; audio start and stop arrive
        // through their own callbacks.
        mImpl.getService().setServiceState(ServiceState.ONCALL, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onSessionDisconnecting(final Result error) {
        trace("onSessionDisconnected");
        trace("change state only");
        mImpl.getService().setServiceState(ServiceState.DISCONNECTING, error);
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteAuthAtInitialization(final Result error) {
        trace("onCompleteAuthAtInitialization");
        // Every authentication-complete callback shows any pending deny reason, whatever the error
        // code says.
        mImpl.showDenyReasonIfExists();
        trace("Nothing to do");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteAuthAtCall(final Result error) {
        trace("onCompleteAuthAtCall");
        mImpl.showDenyReasonIfExists();
        trace("Nothing to do");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteAuthUser(final LicenseState state, final String promotioncode, final Result result) {
        trace("onCompleteAuthUser");

        // The code is stored only on success and only when non-empty, so an empty code keeps the
        // stored one. Because of the short-circuit, length() runs only on success, where the code
        // must not be null.
        if (result == SUCCESSFUL && promotioncode.length() > 0) {
            // update promotion_code
            mImpl.getConfig().setString(Configurations.Key.PromotionCode, promotioncode);
        }

        mImpl.showDenyReasonIfExists();
        trace("Nothing to do");
    }

    //------------------------------------//
    // Others Layer Method Implementation //
    //------------------------------------//
    /** {@inheritDoc} */
    @Override
    public void onSessionRingingExpired() {
        // These engine and timer callbacks are ignored in the base class; only the states that
        // expect them override them.
        trace("onSessionRingingExpired");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteAnsweringRecording() {
        trace("onCompleteAnsweringRecording");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteOnCallRecording() {
        trace("onCompleteOnCallRecording");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onReinitialization() {
        trace("onReinitialization");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleteBusyTone() {
        trace("onCompleteBusyTone");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onCompletePlayAudio(final AudioPlaying playing) {
        trace("onCompleteAudioPlay (" + playing + ")");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onPrepareAudio(final int localcrypto, final IPCEncodingInfo[] infos, final int port) {
        trace("onPrepareAudio");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onStartAudio(final IPCEncodingInfo info, final String remoteAddr, final int port, final int direction,
            final IPCMediaCryptoInfo localCryptInfo, final IPCMediaCryptoInfo remoteCryptInfo) {
        trace("onStartAudio");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onStopAudio() {
        trace("onStopAudio");
        // Stopping audio is not refused in any state by default: the session is always torn down.
        onStopAudioImpl();
    }

    /** {@inheritDoc} */
    @Override
    public Boolean onSetupAudioCrypto(final IPCEncodingInfo infos[], final long cryptoInfoKey, final String keyInfo) {
        trace("onSetupAudioCrypto");
        trace("Invalid state");

        // False tells the caller that crypto setup was refused in this state; states that handle
        // it override and call onSetupAudioCryptoImpl.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onClearAudioCrypto(final int cryptoInfoKey, final String keyInfo) {
        trace("onClearAudioCrypto");
        trace("Invalid state");
    }

    /** {@inheritDoc} */
    @Override
    public void onStateWatchdogTimeout() {
        trace("onStateWatchdogTimeout");
        trace("Invalid state");
    }

    //------------------------------------//
    // Others Layer Method Implementation //
    //------------------------------------//
    /** CallController#onNetworkDisconnected() の実装 IDLE 状態の場合に動作させる */
    protected void onNetworkDisconnectedImplOnIdle() {
        trace("onNetworkDisconnectedImplOnIdle");
        trace("change state only");
        // The user is told of the Wi-Fi loss first, and then the state changes, so the error is
        // raised before the FORCE_STOPPING transition.
        mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);

        // Set force stopping state
        mImpl.getService().setServiceState(ServiceState.FORCE_STOPPING, SUCCESSFUL);
    }

    /** CallController#onNetworkDisconnected() の実装 In CALL の場合に動作させる */
    protected void onNetworkDisconnectedImplOnCall() {
        trace("onNetworkDisconnectedImplOnCall");
        trace("Force disconnect current call.");

        // In a call, the error is notified and the call is ended through the bridge instead of
        // changing state directly.
        mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);

        // 通話強制終了
        mImpl.getSupree().disconnect();
        mImpl.getSupree().disconnect();
    }

    /**
     * SessionIdle が発生した時の共通処理
     * @param error SessionIdle が発生したときの IBridge のエラーコード
     */
    protected void onSessionIdleImpl(final Result error) {
        trace("onSessionIdleImpl");

        // The three flags describe the last call. Example: an incoming call answered and then hung
        // up remotely gives remoteDisconnected=true, remoteConnected=true, neverConnected=false,
        // so the DISCONNECTED branch runs. The same incoming call hung up remotely before it was
        // answered has neverConnected=true and goes to READY.
        final boolean remoteDisconnected = (mImpl.getSupree().getLastCallDisconnectDirection() == CallConstants.CallDirection.REMOTE);
        final boolean remoteConnected = (mImpl.getSupree().getLastCallConnectDirection() == CallConstants.CallDirection.REMOTE);
        final boolean neverConnected = !mImpl.getSupree().isLastCallConnected();

        // リモート側が切断 && (発信 || 接続済み)の場合は Disconnect表示をする。
        if (remoteDisconnected && (!remoteConnected || !neverConnected)) {
            // A local hang-up always takes the else branch to READY, because remoteDisconnected is
            // false.
            mImpl.getService().setServiceState(ServiceState.DISCONNECTED, error);
        } else {
            mImpl.getService().setServiceState(ServiceState.READY, error);
        }

        // スリープに戻す
        mImpl.getReceivers().releaseWakeupCall();

        // Mute オフ指定
        mImpl.setMicMuteMode(false);
    }

    /** SFSupree::onPrepareAudio の実装 */
    protected void onPrepareAudioImpl(final int localcrypto, final IPCEncodingInfo[] infos, final int port) {
        trace("onPrepareAudioImpl");

        // log encoding infos
        if (Configurations.LogTrace) {
            // The loop only logs; infos must be non-null here, since its length is read whenever
            // tracing is on.
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < infos.length; i++) {
                sb.append(" bw=").append(infos[i].bandwidth)
                  .append(" cr=").append(infos[i].clockRate)
                  .append(" pt=").append(infos[i].defaultPayloadType)
                  .append(" enc=").append(infos[i].encodingName)
                  .append(" par=").append(infos[i].encodingParam)
                  .append(" fmt=").append(infos[i].formatParam)
                  .append(" fr=").append(infos[i].frameRate)
                  .append(" mt=").append(infos[i].mediaType)
                  .append(" p=").append(infos[i].ptime);
                trace(sb.toString());
            }
        }

        AudioController audio = mImpl.getAudio();

        try {
            // setup crypto type
            CryptoType cryptoType = CryptoType.SFAE_CRYPTO_TYPE_NONE;

            // Only the value 1 enables encryption, using the type the controller reports as
            // supported. Any other value keeps SFAE_CRYPTO_TYPE_NONE.
            if (localcrypto == 1) {
                cryptoType = AudioController.encodeAudioCryptoType(mImpl.getSupportSupreeMediaCryptoType());
            }

            // A crypto-type failure is only logged; the session setup below still goes ahead.
            Result ret = audio.setCryptoType(cryptoType);
            if (ret != SUCCESSFUL) {
                Log.e(Tag, "setCryptoType failed");
            }

            // no parameters to support Supree specification...
            final int len = infos.length;
            // The same address and port are retried up to infos.length times, stopping at the
            // first success. With an empty array, setupAudioSession is never called and audio
            // stays idle.
            for (int i = 0; i < len; ++i) {
                final Result result = audio.setupAudioSession(mImpl.getLocalAddress(), port);
                if (result == SUCCESSFUL) {
                    trace("audio port = " + port);
                    break;
                }
                Log.e(Tag, "setupAudioSession error " + result + " - " + port);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // avoid Idle state
        try {
            // Setup failures are caught above, so this check catches them by state. If the engine
            // is still idle, the disconnect is deferred through the service's post with zero delay
            // instead of being called inside this callback.
            if (audio.isIdle()) {
                Log.e(Tag, "audio is idle");
                mImpl.getService().post(new Runnable() {
                    @Override
                    public void run() {
                        trace("onPrepareAudioImpl - disconnect");
                        mImpl.getSupree().disconnect();

                    }}, 0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** SFSupree::onStartAudio の実装 */
    protected void onStartAudioImpl(final IPCEncodingInfo info, final String remoteAddr, final int port, final int direction,
            final IPCMediaCryptoInfo localCryptInfo, final IPCMediaCryptoInfo remoteCryptInfo) {
        if (Configurations.LogTrace) {
            trace("onStartAudioImpl >> (address=" + remoteAddr + " port=" + port + " dir="
                    + direction + " localCryptInfo=" + localCryptInfo
                    + ", remoteCryptInfo = " + remoteCryptInfo);
        }

        try {
            // stop tone
            mImpl.getTone().stop();

            final AudioController audio = mImpl.getAudio();
            // Device IDs are read fresh on each start, so a speaker change made before the call
            // starts is applied.
            final int IN = audio.getMicDeviceId();
            final int OUT = audio.getSpeakerDeviceId();
            // The echo canceller flag is always pushed to the audio controller; its type and level
            // are sent only when it is available.
            final boolean echoCancellerAvailable = mImpl.getService().isEchoCancellerAvailable();
            audio.setEchoCancellerAvailable(echoCancellerAvailable);
            if (echoCancellerAvailable) {
                audio.setEchoCancellerParameter(mImpl.getService().getEchoCancellerType(),
                                                mImpl.getService().getEchoCancellerLevel());
            }

            // リモートの暗号情報がない場合は null
            final String MasterKey = (remoteCryptInfo == null) ? null : remoteCryptInfo.keyInfo;

            // The current mute mode is passed in, so a mute set before the media started is
            // applied from the first packet.
            Result ret = audio.startAudioSession(IN, OUT, info.encodingName, info.defaultPayloadType,
                                                 remoteAddr, port, mImpl.getMicMuteMode(), MasterKey);
            if (ret != SUCCESSFUL) {
                trace("onStartMedia << (audio=false)");
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // avoid Idle state
        try {
            // The running check is made even when startAudioSession failed or threw, so any path
            // that leaves audio stopped ends the call.
            if (!mImpl.getAudio().isRunning()) {
                Log.e(Tag, "audio is not running");
                mImpl.getSupree().disconnect();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** SFSupree::onStopAudio の実装 */
    protected void onStopAudioImpl() {
        trace("onStopAudioImpl");
        // Mute is reset to off after the stop, so the next session starts unmuted; an exception
        // from the stop skips that reset.
        try {
            // stop audio
            mImpl.getAudio().stopAudioSession();

            // force snmic off
            mImpl.setMicMuteMode(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** SFSupree::onSetupAudioCrypto */
    protected boolean onSetupAudioCryptoImpl(final IPCEncodingInfo infos[], final long cryptoInfoKey, final String keyInfo) {
        trace("onSetupAudioCryptoImpl");

        // マスタキー暗号化、復号化
        try {
            // マスタキーの取得
            final String encryptKey = mImpl.getAudio().getEncryptKey();

            trace("mediaCryptInfoKey :" + cryptoInfoKey);

            // A missing local key fails the setup before anything is sent to the bridge.
            if (encryptKey == null) {
                Log.e(Tag, "getEncryptKey failed");
                return false;
            }

            // ローカル環境のマスタキーをbridgeへ設定
            if (mImpl.getSupree().setMediaCryptoInfo(cryptoInfoKey, "inline", encryptKey, "") != SUCCESSFUL) {
                // If the bridge rejects the local key, the method returns false and the remote key
                // is not installed.
                Log.e(Tag, "setMediaCryptoInfo failed");
                return false;
            }

            // keyInfoが空の場合は設定しない
            if ((keyInfo != null) && !keyInfo.isEmpty()) {
                // リモート環境のマスタキーを設定
                if (mImpl.getAudio().setDecryptKey(keyInfo) != SUCCESSFUL) {
                    // A null or empty keyInfo skips the decrypt step and still counts as success.
                    Log.e(Tag, "setDecryptKey failed");
                    return false;
                }
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return true;
    }

    /** SFSupree::onClearAudioCrypto */
    protected void onClearAudioCryptoImpl(final int mediaCryptoInfoKey, final String keyInfo) {
        trace("onClearAudioCryptoImpl");
        // NOP
    }

    /**
     * オーディオデフォルトスピーカ設定 (音声着信の場合)
     * @param media メディアタイプ
     */
    protected void setDefaultAudioSpeaker(final MediaType media) {
        trace("setDefaultAudioSpeaker");

        // The initial PROGRAM_ERROR value is never reported; for video calls ret goes unused, and
        // for others it is replaced by changeSpeaker's result.
        Result ret = Result.PROGRAM_ERROR;
        final AudioController audio = mImpl.getAudio();

        // Only calls other than video are forced to the ear speaker; video calls keep the current
        // routing.
        if (media != MediaType.VIDEO_AUDIO) {
            // 音声着信スピーカ変更
            trace("setDefaultAudioSpeaker changes");
            ret = audio.changeSpeaker(AudioOutputDevice.EAR_SPEAKER);
            if (ret != SUCCESSFUL) {
                Log.i(Tag, "changeSpeaker error " + ret);
                // Only SFAE_FATAL_ERROR ends the session; any other speaker error is logged and
                // the ringing goes on.
                if (ret == Result.SFAE_FATAL_ERROR) {
                    // fatal error
                    mImpl.getNotifier().notifyError(ret);
                    mImpl.getSupree().disconnect();
                }
            }
        }
    }

    // ステートウォッチドッグタイマ (タイマ ID 106)
    protected Result setStateWatchdogTimer(int timeout) {
        // The log shows whole units after integer division, for example 30000 gives 30 and 999
        // gives 0.
        trace("set watchdog timer: " + timeout / 1000);

        // avoid doubly start
        cancelStateWatchdogTimer();

        // Because the previous timer was cancelled first, the timeout always counts from the
        // latest call, and a failed start leaves no watchdog running.
        Result ret = mImpl.getTimer().start(106, timeout);
        if (ret != SUCCESSFUL) {
            trace("watchdog start failed.");
        }

        return ret;
    }

    protected void cancelStateWatchdogTimer() {
        // Safe to call when no watchdog is running; StateHandler's setStateWatchdogTimer relies on
        // this before every start.
        mImpl.getTimer().cancel(106);
    }

} // class StateHandler
