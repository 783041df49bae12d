/*
 * Binder interface through which the application side drives CallService, with a Stub that decodes
 * transactions and a Proxy that encodes them. A Proxy method calls call(n, args), which writes the
 * interface token and each argument with Parcel.writeValue, sends transaction
 * FIRST_CALL_TRANSACTION + n and reads back one value. On the service side onTransact checks the
 * token, reads the arguments in the same order with arg, runs the implementation and writes the
 * result. Both sides share only the numbering and the argument order, so a change has to be made
 * in the declarations, the Proxy and the onTransact switch together.
 */
package jp.co.brarara.callcontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract between CallController (application side) and CallService, which implements it
 * in CallControllerStub. Only plain values cross: enums travel as their int values.
 */
public interface IPCCallController extends IInterface {
    /**
     * インタフェース・ディスクリプタ。
     */
    String DESCRIPTOR = "jp.co.brarara.callcontroller.IPCCallController";

    /**
     * The listener crosses as its binder, and the service side rewraps it with
     * IPCCallListener.Stub.asInterface before passing it on with activityName.
     */
    void addCallListener(String activityName, IPCCallListener listener) throws RemoteException;
    void removeCallListener(String activityName, IPCCallListener listener) throws RemoteException;
    /**
     * Number 2: the Proxy sends call(2), and onTransact case 2 returns the int as the reply value.
     */
    int initialize() throws RemoteException;
    void cleanup() throws RemoteException;
    int startRegister() throws RemoteException;
    int stopRegister() throws RemoteException;
    /**
     * Argument order is activityName first, then the state as an int; case 6 reads them in that
     * order.
     */
    void changeApplicationLifecycle(String activityName, int state) throws RemoteException;
    String getErrorString(int result) throws RemoteException;
    int startAuthentication(String promotionCode) throws RemoteException;
    int startAuthenticationWithoutPromotionCode() throws RemoteException;
    int abortAuthentication() throws RemoteException;
    /**
     * The port travels as a String, not an int, and arg reads it back as one.
     */
    int answer(String videoSipLocalPort) throws RemoteException;
    /**
     * A two-argument example: the Proxy writes tel then mediaType under number 12, and case 12
     * reads them in that order before writing the int result.
     */
    int connect(String tel, int mediaType) throws RemoteException;
    void disconnect() throws RemoteException;
    int startRecordingAudio(String fileName, int seconds) throws RemoteException;
    int sendDtmf(char digit) throws RemoteException;
    int muteMic(boolean bMute) throws RemoteException;
    int muteSpeaker(boolean bMute) throws RemoteException;
    int muteRingTone(boolean bMute) throws RemoteException;
    void stopRecordingAudio() throws RemoteException;
    int playAudioFile(String fileName, boolean playLoop) throws RemoteException;
    void stopPlayAudioFile() throws RemoteException;
    int setSpeaker(int speaker) throws RemoteException;
    int getRemainingTrialTerm() throws RemoteException;
    boolean isNetworkAvailable() throws RemoteException;
    int getCurrentNetwork() throws RemoteException;
    boolean isIn3GCall() throws RemoteException;
    boolean isVideoAvailable() throws RemoteException;
    boolean isSpeakerAvailable(int type) throws RemoteException;
    String getExtensionNumber() throws RemoteException;
    String getExternalTelephoneNumber() throws RemoteException;
    String getRemoteTelephoneNumber() throws RemoteException;
    int getCallMediaType() throws RemoteException;
    boolean isLastCallConnected() throws RemoteException;
    int getLastCallConnectDirection() throws RemoteException;
    int getLastCallDisconnectDirection() throws RemoteException;
    String getLastRemoteTelephoneNumber() throws RemoteException;
    int getLastMediaType() throws RemoteException;
    String getLocalAddress() throws RemoteException;
    int getCallState() throws RemoteException;
    int getCallControllerState() throws RemoteException;
    int getAudioCodec() throws RemoteException;
    boolean isAudioRecording() throws RemoteException;
    boolean isAudioFilePlaying() throws RemoteException;
    boolean isAudioMute() throws RemoteException;
    boolean isRingToneMute() throws RemoteException;
    int getCurrentSpeakerDevice() throws RemoteException;
    int getCurrentMicDevice() throws RemoteException;
    int getRingingTerm() throws RemoteException;
    boolean getAnsweringMode() throws RemoteException;
    int getAnsweringRecordTerm() throws RemoteException;
    /**
     * Boolean arguments cross as boxed Boolean values and are unboxed into the implementation's
     * parameter.
     */
    int setAnsweringMode(boolean enabled) throws RemoteException;
    int setRingingTerm(int termSec) throws RemoteException;
    int setAnsweringRecordTerm(int seconds) throws RemoteException;
    String getVideoFilePath() throws RemoteException;
    int getVideoResourceId() throws RemoteException;
    /**
     * Number 56 with two arguments, the path string and then the resource id as an int.
     */
    int setVideoSource(String picturePath, int bitmapResourceId) throws RemoteException;
    String getRingTonePath() throws RemoteException;
    int setRingTonePath(String path) throws RemoteException;
    boolean isNgn() throws RemoteException;
    int setNgn(boolean enabled) throws RemoteException;
    int setMobileNetworkAvailable(boolean enabled) throws RemoteException;
    boolean isMobileNetworkAvailable() throws RemoteException;
    int getTrialState() throws RemoteException;
    String getTrialExpiredDate() throws RemoteException;
    /**
     * Number 65, a void method: the reply still carries a null value after writeNoException.
     */
    void setPendingNotification(String packageName) throws RemoteException;
    /**
     * Media listeners use numbers 66 and 67 and are rewrapped with
     * IPCMediaListener.Stub.asInterface on the service side.
     */
    void addMediaListener(String activityName, IPCMediaListener listener) throws RemoteException;
    void removeMediaListener(String activityName, IPCMediaListener listener) throws RemoteException;
    String getVideoCapability() throws RemoteException;
    String getSipServer() throws RemoteException;
    String getSipNumber() throws RemoteException;
    String getSipDomain() throws RemoteException;
    String getSipUser() throws RemoteException;
    String getSipPassword() throws RemoteException;
    int setNgnExtensionNumber(String extensionNumber) throws RemoteException;
    int setSipServer(String server) throws RemoteException;
    int setSipNumber(String number) throws RemoteException;
    int setSipDomain(String domain) throws RemoteException;
    int setSipUser(String user) throws RemoteException;
    int setSipPassword(String password) throws RemoteException;
    int setSipLocalPort(int port) throws RemoteException;
    int setNgnLocalPort(int port) throws RemoteException;
    int setSipServerPort(int port) throws RemoteException;
    int setSipRegisterExpireTimer(int timer) throws RemoteException;
    String getNgnExtensionNumber() throws RemoteException;
    boolean isEchoCancellerAvailable() throws RemoteException;
    int setEchoCancellerAvailable(boolean available) throws RemoteException;
    int setEchoCancellerType(int type) throws RemoteException;
    int getEchoCancellerType() throws RemoteException;
    int setEchoCancellerLevel(int value) throws RemoteException;
    int getEchoCancellerLevel() throws RemoteException;
    int setServiceType(int serviceType) throws RemoteException;
    int setUriScheme(int uriScheme) throws RemoteException;
    int setTlsCertFileName(String certFileName) throws RemoteException;
    int setTlsCertPass(String certPass) throws RemoteException;
    int setTlsCertFormatType(int certFormatType) throws RemoteException;
    int setMediaTransport(int transport) throws RemoteException;
    int setMediaCrypto(int crypto) throws RemoteException;
    int getMediaTransport() throws RemoteException;
    int getMediaCrypto() throws RemoteException;
    int getServiceType() throws RemoteException;
    int getUriScheme() throws RemoteException;
    String getCertFileName() throws RemoteException;
    String getCertPass() throws RemoteException;
    int getCertFormatType() throws RemoteException;
    int getSipLocalPort() throws RemoteException;
    int getNgnLocalPort() throws RemoteException;
    int getSipServerPort() throws RemoteException;
    int getSipRegisterExpireTimer() throws RemoteException;
    /**
     * Last declaration, number 109. Appending a method after it keeps every existing number;
     * inserting one earlier shifts all later numbers on both sides.
     */
    int setUserAgent(String userAgent) throws RemoteException;

    /**
     * IPCCallController.Stub.
     */
    public static abstract class Stub extends Binder implements IPCCallController {
        /**
         * コンストラクタ。
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * インタフェース・ディスクリプタから IPCCallController オブジェクトの呼び出し元を返す。
         * @param iBinder Stub
         * @return Stub
         */
        public static IPCCallController asInterface(IBinder iBinder) {
            // A null binder gives null rather than a Proxy.
            if (iBinder == null) {
                return null;
            }
            // Same-process callers get the implementation itself; any other binder is wrapped in
            // a Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The local interface is used only if it implements IPCCallController; anything else
            // falls through to a Proxy.
            if ((iInterface != null) && (iInterface instanceof IPCCallController)) {
                return (IPCCallController) iInterface;
            }
            return new IPCCallController.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, while the Proxy returns the remote binder instead.
            return this;
        }

        /** Reads the next argument, written by Proxy.call with writeValue. */
        @SuppressWarnings("unchecked")
        private static <T> T arg(Parcel data) {
            // readValue returns the boxed value written on the other side, such as an Integer,
            // Boolean, String or IBinder; the cast to T is unchecked, so the value has to already
            // have the type of the parameter it is passed to.
            return (T) data.readValue(null);
        }

        /**
         * The transaction code is FIRST_CALL_TRANSACTION plus the method's position in the
         * declaration list above (addCallListener is + 0). Proxy and Stub must use the same
         * numbers. Arguments are read in the order written; the result goes back by writeValue,
         * null for void methods.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range are checked; a token other than DESCRIPTOR makes
            // enforceInterface throw SecurityException.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                // インタフェース・ディスクリプタを検証する
                data.enforceInterface(DESCRIPTOR);
            }
            // Stays null for void methods, so their reply carries a null value.
            Object _result = null;
            // The offset from FIRST_CALL_TRANSACTION is the case number; a code below the range
            // gives a negative offset and one above it an offset past 109, and both reach default.
            switch (code - FIRST_CALL_TRANSACTION) {
            // Java evaluates arguments left to right, so activityName is read before the listener
            // binder, matching the write order in call.
            case 0: addCallListener(arg(data), IPCCallListener.Stub.asInterface(arg(data))); break;
            case 1: removeCallListener(arg(data), IPCCallListener.Stub.asInterface(arg(data))); break;
            case 2: _result = initialize(); break;
            case 3: cleanup(); break;
            case 4: _result = startRegister(); break;
            case 5: _result = stopRegister(); break;
            // Each arg call yields the boxed value, and the int parameter unboxes the Integer.
            case 6: changeApplicationLifecycle(arg(data), arg(data)); break;
            case 7: _result = getErrorString(arg(data)); break;
            case 8: _result = startAuthentication(arg(data)); break;
            case 9: _result = startAuthenticationWithoutPromotionCode(); break;
            case 10: _result = abortAuthentication(); break;
            case 11: _result = answer(arg(data)); break;
            case 12: _result = connect(arg(data), arg(data)); break;
            case 13: disconnect(); break;
            case 14: _result = startRecordingAudio(arg(data), arg(data)); break;
            case 15: _result = sendDtmf(arg(data)); break;
            case 16: _result = muteMic(arg(data)); break;
            case 17: _result = muteSpeaker(arg(data)); break;
            case 18: _result = muteRingTone(arg(data)); break;
            case 19: stopRecordingAudio(); break;
            case 20: _result = playAudioFile(arg(data), arg(data)); break;
            case 21: stopPlayAudioFile(); break;
            case 22: _result = setSpeaker(arg(data)); break;
            case 23: _result = getRemainingTrialTerm(); break;
            case 24: _result = isNetworkAvailable(); break;
            case 25: _result = getCurrentNetwork(); break;
            case 26: _result = isIn3GCall(); break;
            case 27: _result = isVideoAvailable(); break;
            case 28: _result = isSpeakerAvailable(arg(data)); break;
            case 29: _result = getExtensionNumber(); break;
            case 30: _result = getExternalTelephoneNumber(); break;
            case 31: _result = getRemoteTelephoneNumber(); break;
            case 32: _result = getCallMediaType(); break;
            case 33: _result = isLastCallConnected(); break;
            case 34: _result = getLastCallConnectDirection(); break;
            case 35: _result = getLastCallDisconnectDirection(); break;
            case 36: _result = getLastRemoteTelephoneNumber(); break;
            case 37: _result = getLastMediaType(); break;
            case 38: _result = getLocalAddress(); break;
            case 39: _result = getCallState(); break;
            case 40: _result = getCallControllerState(); break;
            case 41: _result = getAudioCodec(); break;
            case 42: _result = isAudioRecording(); break;
            case 43: _result = isAudioFilePlaying(); break;
            case 44: _result = isAudioMute(); break;
            case 45: _result = isRingToneMute(); break;
            case 46: _result = getCurrentSpeakerDevice(); break;
            case 47: _result = getCurrentMicDevice(); break;
            case 48: _result = getRingingTerm(); break;
            case 49: _result = getAnsweringMode(); break;
            case 50: _result = getAnsweringRecordTerm(); break;
            case 51: _result = setAnsweringMode(arg(data)); break;
            case 52: _result = setRingingTerm(arg(data)); break;
            case 53: _result = setAnsweringRecordTerm(arg(data)); break;
            case 54: _result = getVideoFilePath(); break;
            case 55: _result = getVideoResourceId(); break;
            case 56: _result = setVideoSource(arg(data), arg(data)); break;
            case 57: _result = getRingTonePath(); break;
            case 58: _result = setRingTonePath(arg(data)); break;
            case 59: _result = isNgn(); break;
            case 60: _result = setNgn(arg(data)); break;
            case 61: _result = setMobileNetworkAvailable(arg(data)); break;
            case 62: _result = isMobileNetworkAvailable(); break;
            case 63: _result = getTrialState(); break;
            case 64: _result = getTrialExpiredDate(); break;
            case 65: setPendingNotification(arg(data)); break;
            // Same pattern as case 0, with the binder rewrapped by
            // IPCMediaListener.Stub.asInterface.
            case 66: addMediaListener(arg(data), IPCMediaListener.Stub.asInterface(arg(data))); break;
            case 67: removeMediaListener(arg(data), IPCMediaListener.Stub.asInterface(arg(data))); break;
            case 68: _result = getVideoCapability(); break;
            case 69: _result = getSipServer(); break;
            case 70: _result = getSipNumber(); break;
            case 71: _result = getSipDomain(); break;
            case 72: _result = getSipUser(); break;
            case 73: _result = getSipPassword(); break;
            case 74: _result = setNgnExtensionNumber(arg(data)); break;
            case 75: _result = setSipServer(arg(data)); break;
            case 76: _result = setSipNumber(arg(data)); break;
            case 77: _result = setSipDomain(arg(data)); break;
            case 78: _result = setSipUser(arg(data)); break;
            case 79: _result = setSipPassword(arg(data)); break;
            case 80: _result = setSipLocalPort(arg(data)); break;
            case 81: _result = setNgnLocalPort(arg(data)); break;
            case 82: _result = setSipServerPort(arg(data)); break;
            case 83: _result = setSipRegisterExpireTimer(arg(data)); break;
            case 84: _result = getNgnExtensionNumber(); break;
            case 85: _result = isEchoCancellerAvailable(); break;
            case 86: _result = setEchoCancellerAvailable(arg(data)); break;
            case 87: _result = setEchoCancellerType(arg(data)); break;
            case 88: _result = getEchoCancellerType(); break;
            case 89: _result = setEchoCancellerLevel(arg(data)); break;
            case 90: _result = getEchoCancellerLevel(); break;
            case 91: _result = setServiceType(arg(data)); break;
            case 92: _result = setUriScheme(arg(data)); break;
            case 93: _result = setTlsCertFileName(arg(data)); break;
            case 94: _result = setTlsCertPass(arg(data)); break;
            case 95: _result = setTlsCertFormatType(arg(data)); break;
            case 96: _result = setMediaTransport(arg(data)); break;
            case 97: _result = setMediaCrypto(arg(data)); break;
            case 98: _result = getMediaTransport(); break;
            case 99: _result = getMediaCrypto(); break;
            case 100: _result = getServiceType(); break;
            case 101: _result = getUriScheme(); break;
            case 102: _result = getCertFileName(); break;
            case 103: _result = getCertPass(); break;
            case 104: _result = getCertFormatType(); break;
            case 105: _result = getSipLocalPort(); break;
            case 106: _result = getNgnLocalPort(); break;
            case 107: _result = getSipServerPort(); break;
            case 108: _result = getSipRegisterExpireTimer(); break;
            // Highest case; any larger offset goes to default like an unknown code.
            case 109: _result = setUserAgent(arg(data)); break;
            default:
                // INTERFACE_TRANSACTION and unknown codes go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Order matters: Proxy.call reads the exception header with readException before it
            // reads the value.
            reply.writeNoException();
            reply.writeValue(_result);
            return true;
        }

        /**
         * IPCCallController.Stub.Proxy.
         */
        private static class Proxy implements IPCCallController {
            /**
             * The service's binder, target of every transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing a Proxy over IPC again sends the service's
                // own binder.
                return mRemote;
            }

            /**
             * The same descriptor that call writes as the interface token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends call number n with its arguments (a listener as its binder) and blocks until
             * the service replies; returns the reply value.
             */
            @SuppressWarnings("unchecked")
            private <T> T call(int n, Object... args) throws RemoteException {
                // parcel1 carries the request and parcel2 the reply; both come from Parcel.obtain
                // and are recycled in finally, even when transact or readException throws.
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // Checked by data.enforceInterface in onTransact.
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // A listener wrapper is replaced by its binder; other arguments,
                        // primitives included, are written as their boxed values.
                        parcel1.writeValue((arg instanceof IInterface) ? ((IInterface) arg).asBinder() : arg);
                    }
                    // Flags 0 make the call synchronous: the caller blocks until the service's
                    // onTransact has written the reply.
                    mRemote.transact(FIRST_CALL_TRANSACTION + n, parcel1, parcel2, 0);
                    // readException rethrows a failure reported by the service.
                    parcel2.readException();
                    // T is inferred from the caller: void methods drop the null value, and int or
                    // boolean methods unbox the Integer or Boolean.
                    return (T) parcel2.readValue(null);
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The listener is passed as is; call turns it into its binder.
             */
            public void addCallListener(String activityName, IPCCallListener listener) throws RemoteException { call(0, activityName, listener); }
            public void removeCallListener(String activityName, IPCCallListener listener) throws RemoteException { call(1, activityName, listener); }
            /**
             * call(2) gives an Integer, unboxed on return; the number matches case 2.
             */
            public int initialize() throws RemoteException { return call(2); }
            public void cleanup() throws RemoteException { call(3); }
            public int startRegister() throws RemoteException { return call(4); }
            public int stopRegister() throws RemoteException { return call(5); }
            /**
             * Both arguments are written in parameter order, the state as a boxed Integer.
             */
            public void changeApplicationLifecycle(String activityName, int state) throws RemoteException { call(6, activityName, state); }
            public String getErrorString(int result) throws RemoteException { return call(7, result); }
            public int startAuthentication(String promotionCode) throws RemoteException { return call(8, promotionCode); }
            public int startAuthenticationWithoutPromotionCode() throws RemoteException { return call(9); }
            public int abortAuthentication() throws RemoteException { return call(10); }
            public int answer(String videoSipLocalPort) throws RemoteException { return call(11, videoSipLocalPort); }
            public int connect(String tel, int mediaType) throws RemoteException { return call(12, tel, mediaType); }
            public void disconnect() throws RemoteException { call(13); }
            public int startRecordingAudio(String fileName, int seconds) throws RemoteException { return call(14, fileName, seconds); }
            public int sendDtmf(char digit) throws RemoteException { return call(15, digit); }
            public int muteMic(boolean bMute) throws RemoteException { return call(16, bMute); }
            public int muteSpeaker(boolean bMute) throws RemoteException { return call(17, bMute); }
            public int muteRingTone(boolean bMute) throws RemoteException { return call(18, bMute); }
            public void stopRecordingAudio() throws RemoteException { call(19); }
            public int playAudioFile(String fileName, boolean playLoop) throws RemoteException { return call(20, fileName, playLoop); }
            public void stopPlayAudioFile() throws RemoteException { call(21); }
            public int setSpeaker(int speaker) throws RemoteException { return call(22, speaker); }
            /**
             * From number 23 on, most methods are getters without arguments, so call writes only
             * the token.
             */
            public int getRemainingTrialTerm() throws RemoteException { return call(23); }
            public boolean isNetworkAvailable() throws RemoteException { return call(24); }
            public int getCurrentNetwork() throws RemoteException { return call(25); }
            public boolean isIn3GCall() throws RemoteException { return call(26); }
            public boolean isVideoAvailable() throws RemoteException { return call(27); }
            public boolean isSpeakerAvailable(int type) throws RemoteException { return call(28, type); }
            public String getExtensionNumber() throws RemoteException { return call(29); }
            public String getExternalTelephoneNumber() throws RemoteException { return call(30); }
            public String getRemoteTelephoneNumber() throws RemoteException { return call(31); }
            public int getCallMediaType() throws RemoteException { return call(32); }
            public boolean isLastCallConnected() throws RemoteException { return call(33); }
            public int getLastCallConnectDirection() throws RemoteException { return call(34); }
            public int getLastCallDisconnectDirection() throws RemoteException { return call(35); }
            public String getLastRemoteTelephoneNumber() throws RemoteException { return call(36); }
            public int getLastMediaType() throws RemoteException { return call(37); }
            public String getLocalAddress() throws RemoteException { return call(38); }
            public int getCallState() throws RemoteException { return call(39); }
            public int getCallControllerState() throws RemoteException { return call(40); }
            public int getAudioCodec() throws RemoteException { return call(41); }
            public boolean isAudioRecording() throws RemoteException { return call(42); }
            public boolean isAudioFilePlaying() throws RemoteException { return call(43); }
            public boolean isAudioMute() throws RemoteException { return call(44); }
            public boolean isRingToneMute() throws RemoteException { return call(45); }
            public int getCurrentSpeakerDevice() throws RemoteException { return call(46); }
            public int getCurrentMicDevice() throws RemoteException { return call(47); }
            public int getRingingTerm() throws RemoteException { return call(48); }
            public boolean getAnsweringMode() throws RemoteException { return call(49); }
            public int getAnsweringRecordTerm() throws RemoteException { return call(50); }
            public int setAnsweringMode(boolean enabled) throws RemoteException { return call(51, enabled); }
            public int setRingingTerm(int termSec) throws RemoteException { return call(52, termSec); }
            public int setAnsweringRecordTerm(int seconds) throws RemoteException { return call(53, seconds); }
            public String getVideoFilePath() throws RemoteException { return call(54); }
            public int getVideoResourceId() throws RemoteException { return call(55); }
            /**
             * Two arguments in declaration order, matching the two reads in case 56.
             */
            public int setVideoSource(String picturePath,int bitmapResourceId) throws RemoteException { return call(56, picturePath, bitmapResourceId); }
            public String getRingTonePath() throws RemoteException { return call(57); }
            public int setRingTonePath(String path) throws RemoteException { return call(58, path); }
            public boolean isNgn() throws RemoteException { return call(59); }
            public int setNgn(boolean enabled) throws RemoteException { return call(60, enabled); }
            public int setMobileNetworkAvailable(boolean enabled) throws RemoteException { return call(61, enabled); }
            public boolean isMobileNetworkAvailable() throws RemoteException { return call(62); }
            public int getTrialState() throws RemoteException { return call(63); }
            public String getTrialExpiredDate() throws RemoteException { return call(64); }
            /**
             * Void: the null reply value is dropped.
             */
            public void setPendingNotification(String packageName) throws RemoteException { call(65, packageName); }
            /**
             * Number 66; case 66 rewraps the binder as an IPCMediaListener.
             */
            public void addMediaListener(String activityName, IPCMediaListener listener) throws RemoteException { call(66, activityName, listener); }
            public void removeMediaListener(String activityName, IPCMediaListener listener) throws RemoteException { call(67, activityName, listener); }
            public String getVideoCapability() throws RemoteException { return call(68); }
            public String getSipServer() throws RemoteException { return call(69); }
            public String getSipNumber() throws RemoteException { return call(70); }
            public String getSipDomain() throws RemoteException { return call(71); }
            public String getSipUser() throws RemoteException { return call(72); }
            public String getSipPassword() throws RemoteException { return call(73); }
            public int setNgnExtensionNumber(String extensionNumber) throws RemoteException { return call(74, extensionNumber); }
            public int setSipServer(String server) throws RemoteException { return call(75, server); }
            public int setSipNumber(String number) throws RemoteException { return call(76, number); }
            public int setSipDomain(String domain) throws RemoteException { return call(77, domain); }
            public int setSipUser(String user) throws RemoteException { return call(78, user); }
            public int setSipPassword(String password) throws RemoteException { return call(79, password); }
            public int setSipLocalPort(int port) throws RemoteException { return call(80, port); }
            public int setNgnLocalPort(int port) throws RemoteException { return call(81, port); }
            public int setSipServerPort(int port) throws RemoteException { return call(82, port); }
            public int setSipRegisterExpireTimer(int timer) throws RemoteException { return call(83, timer); }
            public String getNgnExtensionNumber() throws RemoteException { return call(84); }
            public boolean isEchoCancellerAvailable() throws RemoteException { return call(85); }
            public int setEchoCancellerAvailable(boolean available) throws RemoteException { return call(86, available); }
            public int setEchoCancellerType(int type) throws RemoteException { return call(87, type); }
            public int getEchoCancellerType() throws RemoteException { return call(88); }
            public int setEchoCancellerLevel(int value) throws RemoteException { return call(89, value); }
            public int getEchoCancellerLevel() throws RemoteException { return call(90); }
            public int setServiceType(int serviceType) throws RemoteException { return call(91, serviceType); }
            public int setUriScheme(int uriScheme) throws RemoteException { return call(92, uriScheme); }
            public int setTlsCertFileName(String certFileName) throws RemoteException { return call(93, certFileName); }
            public int setTlsCertPass(String certPass) throws RemoteException { return call(94, certPass); }
            public int setTlsCertFormatType(int certFormatType) throws RemoteException { return call(95, certFormatType); }
            public int setMediaTransport(int transport) throws RemoteException { return call(96, transport); }
            public int setMediaCrypto(int crypto) throws RemoteException { return call(97, crypto); }
            public int getMediaTransport() throws RemoteException { return call(98); }
            public int getMediaCrypto() throws RemoteException { return call(99); }
            public int getServiceType() throws RemoteException { return call(100); }
            public int getUriScheme() throws RemoteException { return call(101); }
            public String getCertFileName() throws RemoteException { return call(102); }
            public String getCertPass() throws RemoteException { return call(103); }
            public int getCertFormatType() throws RemoteException { return call(104); }
            public int getSipLocalPort() throws RemoteException { return call(105); }
            public int getNgnLocalPort() throws RemoteException { return call(106); }
            public int getSipServerPort() throws RemoteException { return call(107); }
            public int getSipRegisterExpireTimer() throws RemoteException { return call(108); }
            /**
             * Last number, 109, matching the highest case in onTransact.
             */
            public int setUserAgent(String userAgent) throws RemoteException { return call(109, userAgent); }
        }
    }
}
