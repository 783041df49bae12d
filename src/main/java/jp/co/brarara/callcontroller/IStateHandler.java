/*
 * Declares, as a package-private interface, every action a service-state handler must answer, so
 * only classes in this package can implement it. Most methods are event hooks with no result:
 * media and crypto callbacks, the on3G* events, the onSupree* and onSession* notices carrying a
 * CallConstants.Result, authentication completions, network changes and playback completions. User
 * commands such as connect, answer, muteMic, changeSpeaker and the register and authentication
 * calls return a Result instead. enter and leave take the previous and next ServiceState
 * respectively and also report a Result.
 */
package jp.co.brarara.callcontroller;

/**
 * Definition of the StateHandler actions.
 **/
interface IStateHandler {

    void cleanup();

    void onClearAudioCrypto(int mediaId,
                            String key);

    /**
     * This is the only hook returning a boxed Boolean, so an implementation may return null as
     * well as true or false.
     */
    Boolean onSetupAudioCrypto(IPCEncodingInfo[] audioDescs, long salt, String key);

    void onPrepareAudio(int mediaId,
                        IPCEncodingInfo[] encodingInfos,
                        int numCandidates);

    void onStartAudio(IPCEncodingInfo encodingInfo,
                      String peerAddr,
                      int localTCPPort,
                      int remoteUDPPort,
                      IPCMediaCryptoInfo peerKeyInfo,
                      IPCMediaCryptoInfo localKeyInfo);


    void onStopAudio();

    void onAudioError(CallConstants.Result result);

    void on3GRinging();

    void on3GOffHook();

    void on3GIdle();

    void onStateWatchdogTimeout();

    CallConstants.Result enter(ServiceState prev);

    CallConstants.Result leave(ServiceState next);

    void onSupreeInit(CallConstants.Result result);

    void onSupreeStarting(CallConstants.Result result);

    void onSupreeStopping(CallConstants.Result result);

    void onSupreeIdle(CallConstants.Result result);

    void onSupreeInactive(CallConstants.Result result);

    /**
     * Receives both the newly connected network and the current one, and returns whichever Network
     * the implementation settles on.
     */
    CallConstants.Network onNetworkConnected(CallConstants.Network network,
                                             CallConstants.Network current);

    void onNetworkDisconnected();

    CallConstants.Result startRegister();

    CallConstants.Result stopRegister();

    CallConstants.Result startAuthentication(String password);

    CallConstants.Result abortAuthentication();

    void onCompleteAuthUser(CallConstants.LicenseState state,
                            String userId,
                            CallConstants.Result result);

    void onCompleteAuthAtInitialization(CallConstants.Result result);

    void onCompleteAuthAtCall(CallConstants.Result result);

    void onReinitialization();

    void onSessionRinging(CallConstants.Result result);

    void onSessionRingingExpired();

    void onSessionConnected(CallConstants.Result result);

    void onSessionIdle(CallConstants.Result result);

    void onSessionDisconnecting(CallConstants.Result result);

    void onSessionCalling(CallConstants.Result result);

    void onSessionCallingRingback(CallConstants.Result result);

    CallConstants.Result muteRingtone(boolean onOff);

    CallConstants.Result muteMic(boolean onOff);

    CallConstants.Result changeSpeaker(CallConstants.AudioOutputDevice speaker);

    /**
     * The recording format is passed as a plain int, not a CallConstants value.
     */
    CallConstants.Result startAudioRecording(String path,
                                             int fileFormat);

    void stopAudioRecording();

    void onCompleteBusyTone();

    void onCompleteOnCallRecording();

    void onCompleteAnsweringRecording();

    void onCompletePlayAudio(AudioPlaying audioPlaying);

    CallConstants.Result answer(String supreeId);

    String getRemoteTelephoneNumber();

    CallConstants.MediaType getMediaType();

    CallConstants.Result connect(String telephoneNumber,
                                 CallConstants.MediaType mediaType);

    boolean isMicMute();

    void disconnect();
}
