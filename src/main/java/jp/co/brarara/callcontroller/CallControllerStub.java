/*
 * Exposes the call service to clients in other processes as the Binder implementation of the
 * IPCCallController interface. Each override forwards to the CallService given at construction,
 * and most first log their own name through trace. The stub converts between the plain ints and
 * strings that cross the process boundary and the CallConstants enums the service works with:
 * incoming ints go through each enum's valueOf, and enum results return through toValue. A few
 * methods do local work: DTMF digits are checked before forwarding, result codes are turned into
 * text, and durations given in seconds are scaled to milliseconds. The stub keeps no state beyond
 * the service reference and checks no call order itself.
 */
package jp.co.brarara.callcontroller;

import android.os.RemoteException;
import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.Lifecycle;
import jp.co.brarara.callcontroller.CallConstants.MediaCrypto;
import jp.co.brarara.callcontroller.CallConstants.MediaTransport;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.supree.SupreeEmbedded;

class CallControllerStub extends IPCCallController.Stub {
	private static final String Tag = "CallControllerStub";
	/**
	 * Set once by the constructor and read by every method without a null check, so the stub must
	 * be built with a live service.
	 */
	private CallService mService = null;
	/**
	 * Writes a debug log only when Configurations.LogTrace is on. Callers still build their
	 * message before the call, so a message that needs concatenation must be guarded by the same
	 * flag at the call site.
	 */
	private static final void trace(String message) {
		if (Configurations.LogTrace) {
			Log.d(Tag, message);
		}
	}

	CallControllerStub(CallService service) {
		mService = service;
	}

	@Override
	public void addCallListener(String activityName, IPCCallListener listener) throws RemoteException {
		trace("addCallListener");
		mService.addListener(activityName, listener);
	}

	@Override
	public void removeCallListener(String activityName, IPCCallListener listener) throws RemoteException {
		trace("removeCallListener");
		mService.removeListener(activityName, listener);
	}

	@Override
	public int initialize() throws RemoteException {
		trace("initialize >>");
		Result r = mService.initialize();
		trace("initialize <<");
		return r.toValue();
	}

	@Override
	public void cleanup() throws RemoteException {
		trace("cleanup");
		mService.cleanup();
	}

	@Override
	public int startRegister() throws RemoteException {
		trace("startRegister");
		return mService.startRegister().toValue();
	}

	@Override
	public int stopRegister() throws RemoteException {
		trace("stopRegister");
		return mService.stopRegister().toValue();
	}

	@Override
	public void changeApplicationLifecycle(String activityName, int state) throws RemoteException {

		trace("changeApplicationLifecycle >>");

		Result result = mService.changeActivityState(activityName, Lifecycle.valueOf(state));

		// The flag is checked here as well as inside trace because the concatenation, including a
		// second Lifecycle.valueOf conversion, would otherwise run even with tracing off.
		if (Configurations.LogTrace) {
			trace("changeApplicationLifecycle(state=" + Lifecycle.valueOf(state) + ") " + result);
		}
		trace("changeApplicationLifecycle <<");
	}

	@Override
	public String getErrorString(int result) throws RemoteException {
		trace("getErrorString");

		int stringId = Result.valueOf(result).getStringResourceId();
		String str = "";
		
		if(stringId == -1){
			str = "";
		}else if(stringId == -2){
			str = SupreeEmbedded.getInstance().getString_SUPREE_RESULT(result);
		}else{
			str = mService.getString(stringId);
		}

		// Replaces a null from either lookup with an empty string, so this method always returns a
		// non-null string.
		if (str == null) {
			str = "";
		}
		return str;
	}

	@Override
	public int startAuthentication(String promotionCode) throws RemoteException {
		trace("startAuthentication");
		// Forwards the promotion code as given; the service's Result is returned as its int value.
		return mService.startAuthentication(promotionCode).toValue();
	}

	@Override
	public int startAuthenticationWithoutPromotionCode() throws RemoteException {
		trace("startAuthenticationWithoutPromotionCode");
		// Calls the service's no-argument startAuthentication overload, which is how clients
		// authenticate without a promotion code.
		return mService.startAuthentication().toValue();
	}

	@Override
	public int abortAuthentication() throws RemoteException {
		trace("abortAuthentication");
		return mService.abortAuthentication().toValue();
	}

	@Override
	public int answer(String videoSipLocalPort) throws RemoteException {
		trace("answer");
		// The local port arrives as a string and is forwarded unparsed.
		return mService.answer(videoSipLocalPort).toValue();
	}

	@Override
	public int connect(String tel, int mediaType) throws RemoteException {
		trace("connect");
		// The media type crosses IPC as an int and becomes a MediaType before the service sees it.
		return mService.connect(tel, MediaType.valueOf(mediaType)).toValue();
	}

	@Override
	public void disconnect() throws RemoteException {
		trace("disconnect");
		// Void, so any failure inside the service's disconnect is not reported to the client.
		mService.disconnect();
	}

	@Override
	public int startRecordingAudio(String fileName, int seconds) throws RemoteException {
		trace("startRecordingAudio");
		// Converts seconds to milliseconds before forwarding, so 30 becomes 30000. Since this is
		// int arithmetic, any value above 2147483 wraps around.
		return mService.startRecordingAudio(fileName, seconds * 1000).toValue();
	}

	@Override
	public int sendDtmf(char digit) throws RemoteException {
		trace("sendDtmf");
		// Rejects any character not in mDtmfSet with INVALID_PARAM before the service is called.
		// For example, 'e' or a space is refused, while 'b' and 'B' are both accepted.
		if (mDtmfSet.indexOf(digit) < 0) {
			return Result.INVALID_PARAM.toValue();
		}
		return mService.sendDtmf(digit).toValue();
	}

	/**
	 * The 20 accepted DTMF symbols: ten digits, a to d in both lower and upper case, '#' and '*'.
	 */
	private static final String mDtmfSet = "0123456789abcdABCD#*";

	@Override
	public int muteMic(boolean bMute) throws RemoteException {
		// This setter and the next two mute setters skip trace and pass the flag straight through.
		return mService.muteMic(bMute).toValue();
	}

	@Override
	public int muteSpeaker(boolean bMute) throws RemoteException {
		return mService.muteSpeaker(bMute).toValue();
	}

	@Override
	public int muteRingTone(boolean bMute) throws RemoteException {
		return mService.muteRingTone(bMute).toValue();
	}

	@Override
	public void stopRecordingAudio() throws RemoteException {
		trace("stopRecordingAudio");
		mService.stopRecordingAudio();
	}

	@Override
	public int playAudioFile(String fileName, boolean playLoop) throws RemoteException {
		trace("playAudioFile");
		// The service takes the loop flag first and the file name second, which is the reverse of
		// this interface's parameter order.
		return mService.playAudioFile(playLoop, fileName).toValue();
	}

	@Override
	public void stopPlayAudioFile() throws RemoteException {
		trace("stopPlayAudioFile");
		mService.stopPlayAudioFile();
	}

	@Override
	public int setSpeaker(int speaker) throws RemoteException {
		trace("setSpeaker");
		// The int is converted to an AudioOutputDevice before forwarding; getCurrentSpeakerDevice
		// converts back with toValue.
		return mService.setSpeaker(AudioOutputDevice.valueOf(speaker)).toValue();
	}

	@Override
	public int getRemainingTrialTerm() throws RemoteException {
		trace("getRemainingTrialTerm");
		// Returns the service's int unchanged, with no enum conversion.
		return mService.getRemainingTrialTerm();
	}

	@Override
	public boolean isNetworkAvailable() throws RemoteException {
		trace("isNetworkAvailable");
		// Answers with the service's isNetworkConnected.
		return mService.isNetworkConnected();
	}

	@Override
	public int getCurrentNetwork() throws RemoteException {
		trace("getCurrentNetwork");
		return mService.getCurrentNetwork().toValue();
	}

	@Override
	public boolean isIn3GCall() throws RemoteException {
		trace("isIn3GCall");
		return mService.isIn3GCall();
	}

	@Override
	public boolean isVideoAvailable() throws RemoteException {
		trace("isVideoAvailable");
		return mService.isVideoAvailable();
	}

	@Override
	public boolean isSpeakerAvailable(int type) throws RemoteException {
		// The trace message reads isAudioDeviceAvailable, after the service method, so logs show
		// that name for this call.
		trace("isAudioDeviceAvailable");
		return mService.isAudioOutputDeviceAvailable(AudioOutputDevice.valueOf(type));
	}

	@Override
	public String getExtensionNumber() throws RemoteException {
		trace("getExtensionNumber");
		return mService.getExtensionNumber();
	}

	@Override
	public String getExternalTelephoneNumber() throws RemoteException {
		trace("getExternalTelephoneNumber");
		return mService.getExternalTelephoneNumber();
	}

	@Override
	public String getRemoteTelephoneNumber() throws RemoteException {
		trace("getRemoteTelephoneNumber");
		return mService.getRemoteTelephoneNumber();
	}

	@Override
	public int getCallMediaType() throws RemoteException {
		trace("getCallMediaType");
		return mService.getCallMediaType().toValue();
	}

	@Override
	public boolean isLastCallConnected() {
		// This query and the following last-call queries through getLastMediaType declare no
		// RemoteException and skip trace; they return what the service reports about the previous
		// call.
		return mService.isLastCallConnected();
	}

	@Override
	public int getLastCallConnectDirection() {
		return mService.getLastCallConnectDirection().toValue();
	}

	@Override
	public int getLastCallDisconnectDirection() {
		return mService.getLastCallDisconnectDirection().toValue();
	}

	@Override
	public String getLastRemoteTelephoneNumber() {
		return mService.getLastRemoteTelephoneNumber();
	}

	@Override
	public int getLastMediaType() {
		return mService.getLastMediaType().toValue();
	}

	@Override
	public String getLocalAddress() throws RemoteException {
		trace("getLocalAddress");
		return mService.getLocalAddress();
	}
	@Override
	public int getCallState() throws RemoteException {
		trace("getCallState");
		return mService.getCallState().toValue();
	}
	@Override
	public int getCallControllerState() throws RemoteException {
		trace("getCallControllerState");
		return mService.getCallControllerState().toValue();
	}

	@Override
	public int getAudioCodec() throws RemoteException {
		trace("getAudioCodec");
		return mService.getAudioCodec().toValue();
	}

	@Override
	public boolean isAudioRecording() throws RemoteException {
		trace("isAudioRecording");
		return mService.isAudioRecording();
	}
	@Override
	public boolean isAudioFilePlaying() throws RemoteException {
		trace("isAudioFilePlaying");
		return mService.isAudioFilePlaying();
	}

	@Override
	public boolean isAudioMute() throws RemoteException {
		trace("isAudioMute");
		// Reports only the microphone mute state from isMicMute; speaker mute is not reflected.
		return mService.isMicMute();
	}
	@Override
	public boolean isRingToneMute() throws RemoteException {
		trace("isRingToneMute");
		return mService.isRingToneMute();
	}
	@Override
	public int getCurrentSpeakerDevice() throws RemoteException {
		trace("getCurrentSpeakerDevice");
		return mService.getCurrentSpeakerDevice().toValue();
	}
	@Override
	public int getCurrentMicDevice() throws RemoteException {
		trace("getCurrentMicDevice");
		return mService.getCurrentMicDevice().toValue();
	}
	@Override
	public int getRingingTerm() throws RemoteException {
		trace("getRingingTerm");
		return mService.getRingingTerm();
	}
	@Override
	public boolean getAnsweringMode() throws RemoteException {
		trace("getAnsweringMode");
		// Returns the service's flag as is; setAnsweringMode below changes it and returns a Result
		// code.
		return mService.getAnsweringMode();
	}
	@Override
	public int getAnsweringRecordTerm() throws RemoteException {
		trace("getAnsweringRecordTerm");
		return mService.getAnsweringRecordTerm();
	}
	@Override
	public int setAnsweringMode(boolean enabled) throws RemoteException {
		trace("setAnsweringMode");
		return mService.setAnsweringMode(enabled).toValue();
	}
	@Override
	public int setRingingTerm(int termSec) throws RemoteException {
		trace("setRingingTerm");
		// Scales seconds to milliseconds, so a 20 second ringing term is forwarded as 20000.
		// getRingingTerm returns the service's value without scaling back.
		return mService.setRingingTerm(termSec * 1000).toValue();
	}

	@Override
	public int setAnsweringRecordTerm(int seconds) throws RemoteException {
		trace("setAnsweringRecordTerm");
		// The same seconds to milliseconds scaling as setRingingTerm, with the same int wrap above
		// 2147483 seconds.
		return mService.setAnsweringRecordTerm(seconds * 1000).toValue();
	}

	@Override
	public String getVideoFilePath() throws RemoteException {
		trace("getVideoFilePath");
		return mService.getVideoFilePath();
	}
	
	@Override
	public int getVideoResourceId() throws RemoteException {
		trace("getVideoResourceId");
		return mService.getVideoResourceId();
	}
	@Override
	public int setVideoSource(String picturePath,int bitmapResourceId) throws RemoteException {
		trace("setVideoSource");
		// Forwards both the picture path and the bitmap resource id; the service decides which one
		// applies.
		return mService.setVideoSource(picturePath,bitmapResourceId).toValue();
	}

	@Override
	public String getRingTonePath() throws RemoteException {
		trace("getRingTonePath");
		return mService.getRingTonePath();
	}

	@Override
	public int setRingTonePath(String path) throws RemoteException {
		trace("setRingTonePath");
		return mService.setRingTonePath(path).toValue();
	}

	@Override
	public boolean isNgn() throws RemoteException {
		trace("isNgn");
		return mService.isNgn();
	}

	@Override
	public int setNgn(boolean enabled) throws RemoteException {
		trace("setNgn");
		return mService.setNgn(enabled).toValue();
	}

	@Override
	public int setMobileNetworkAvailable(boolean enabled) throws RemoteException {
		trace("setMobileNetworkAvailable");
		return mService.setMobileNetworkAvailable(enabled).toValue();
	}

	@Override
	public boolean isMobileNetworkAvailable() throws RemoteException {
		trace("isMobileNetworkAvailable");
		return mService.isMobileNetworkAvailable();
	}

	@Override
	public int getTrialState() throws RemoteException {
		trace("getTrialState");
		// Answers with the service's licensing state, converted to its int value.
		return mService.getLicensingState().toValue();
	}
	@Override
	public String getTrialExpiredDate() throws RemoteException {
		trace("getTrialExpiredDate");
		return mService.getTrialExpiredDate();
	}

	@Override
	public void setPendingNotification(String packageName) throws RemoteException {
		trace("setPendingNotification");
		mService.setPendingNotification(packageName);
	}

	@Override
	public void addMediaListener(String activityName, IPCMediaListener listener) throws RemoteException {
		trace("addMediaListener");
		// Uses the same activity-keyed addListener as call listeners; the IPCMediaListener type
		// selects the overload.
		mService.addListener(activityName,listener);
	}

	@Override
	public void removeMediaListener(String activityName, IPCMediaListener listener) throws RemoteException {
		trace("removeMediaListener");
		mService.removeListener(activityName,listener);
	}

	@Override
	public String getVideoCapability() throws RemoteException {
		trace("getVideoCapability");
		return mService.getVideoCapability();
	}

	@Override
	public String getSipServer() throws RemoteException {
		trace("getSipServer");
		return mService.getSipServer();
	}
	@Override
	public String getSipNumber() throws RemoteException {
		trace("getSipNumber");
		return mService.getSipNumber();
	}
	@Override
	public String getSipDomain() throws RemoteException {
		trace("getSipDomain");
		return mService.getSipDomain();
	}
	@Override
	public String getSipUser() throws RemoteException {
		trace("getSipUser");
		return mService.getSipUser();
	}
	@Override
	public String getSipPassword() throws RemoteException {
		trace("getSipPassword");
		return mService.getSipPassword();
	}

	@Override
	public int setNgnExtensionNumber(String extensionNumber) throws RemoteException {
		trace("setNgnExtensionNumber");
		// This setter and the following SIP and NGN setters forward their values unchanged; no
		// port, timer or string is checked here.
		return mService.setNgnExtensionNumber(extensionNumber).toValue();
	}

	@Override
	public int setSipServer(String server) throws RemoteException {
		trace("setSipServer");
		return mService.setSipServer(server).toValue();
	}

	@Override
	public int setSipNumber(String number) throws RemoteException {
		trace("setSipNumber");
		return mService.setSipNumber(number).toValue();
	}

	@Override
	public int setSipDomain(String domain) throws RemoteException {
		trace("setSipDomain");
		return mService.setSipDomain(domain).toValue();
	}

	@Override
	public int setSipUser(String user) throws RemoteException {
		trace("setSipUser");
		return mService.setSipUser(user).toValue();
	}

	@Override
	public int setSipPassword(String password) throws RemoteException {
		trace("setSipPassword");
		return mService.setSipPassword(password).toValue();
	}

	@Override
	public int setSipLocalPort(int port) throws RemoteException {
		trace("setSipLocalPort");
		return mService.setSipLocalPort(port).toValue();
	}

	@Override
	public int setNgnLocalPort(int port) throws RemoteException {
		trace("setNgnLocalPort");
		return mService.setNgnLocalPort(port).toValue();
	}

	@Override
	public int setSipServerPort(int port) throws RemoteException {
		trace("setSipServerPort");
		return mService.setSipServerPort(port).toValue();
	}
	@Override
	public int setSipRegisterExpireTimer(int timer) throws RemoteException {
		trace("setSipRegisterExpireTimer");
		return mService.setSipRegisterExpireTimer(timer).toValue();
	}
	@Override
	public String getNgnExtensionNumber() throws RemoteException {
		trace("getNgnExtensionNumber");
		return mService.getNgnExtensionNumber();
	}

	@Override
	public boolean isEchoCancellerAvailable() throws RemoteException {
		trace("isEchoCancellerAvailable");
		return mService.isEchoCancellerAvailable();
	}

	@Override
	public int setEchoCancellerAvailable(boolean available) throws RemoteException {
		trace("setEchoCancellerAvailable");
		return mService.setEchoCancellerAvailable(available).toValue();
	}

	@Override
	public int setEchoCancellerType(int type) throws RemoteException {
		trace("setEchoCancellerType");
		// The type crosses IPC as an int and is converted to EchoCancellerType;
		// getEchoCancellerType converts back with toValue.
		return mService.setEchoCancellerType(EchoCancellerType.valueOf(type)).toValue();
	}

	@Override
	public int getEchoCancellerType() throws RemoteException {
		trace("getEchoCancellerType");
		return mService.getEchoCancellerType().toValue();
	}

	@Override
	public int setEchoCancellerLevel(int value) throws RemoteException {
		trace("setEchoCancellerLevel");
		// The level is forwarded as a raw int without a range check, and the getter returns the
		// service's int.
		return mService.setEchoCancellerLevel(value).toValue();
	}

	@Override
	public int getEchoCancellerLevel() throws RemoteException {
		trace("getEchoCancellerLevel");
		return mService.getEchoCancellerLevel();
	}

	@Override
	public int setServiceType(int serviceType) throws RemoteException {
		trace("setServiceType");
		// Service type and URI scheme pass as raw ints in both directions, unlike media transport
		// and crypto, which are converted through enums.
		return mService.setServiceType(serviceType).toValue();
	}

	@Override
	public int setUriScheme(int uriScheme) throws RemoteException {
		trace("setUriScheme");
		return mService.setUriScheme(uriScheme).toValue();
	}

	@Override
	public int setTlsCertFileName(String certFileName) throws RemoteException {
		trace("setTlsCertFileName");
		// The TLS certificate file name, passphrase and format type are each forwarded unchanged
		// to the matching service setter.
		return mService.setTlsCertFileName(certFileName).toValue();
	}

	@Override
	public int setTlsCertPass(String certPass) throws RemoteException {
		trace("setTlsCertPass");
		return mService.setTlsCertPass(certPass).toValue();
	}

	@Override
	public int setTlsCertFormatType(int certFormatType) throws RemoteException {
		trace("setTlsCertFormatType");
		return mService.setTlsCertFormatType(certFormatType).toValue();
	}

	
	@Override
	public int setMediaTransport(int transport) throws RemoteException {
		trace("setMediaTransport");
		// Converts the int to MediaTransport; setMediaCrypto below does the same with MediaCrypto,
		// and both getters return toValue.
		return mService.setMediaTransport(MediaTransport.valueOf(transport)).toValue();
	}

	@Override
	public int setMediaCrypto(int crypto) throws RemoteException {
		trace("setMediaCrypto");
		return mService.setMediaCrypto(MediaCrypto.valueOf(crypto)).toValue();
	}

	@Override
	public int getMediaTransport() throws RemoteException {
		trace("getMediaTransport");
		return mService.getMediaTransport().toValue();
	}

	@Override
	public int getMediaCrypto() throws RemoteException {
		trace("getMediaCrypto");
		return mService.getMediaCrypto().toValue();
	}
	@Override
	public int getServiceType() throws RemoteException {
		trace("getServiceType");
		// Returns the stored int directly, matching the raw int taken by setServiceType.
		return mService.getServiceType();
	}
	

	@Override
	public int getUriScheme() throws RemoteException {
		trace("getUriScheme");
		return mService.getUriScheme();
	}

	@Override
	public String getCertFileName() throws RemoteException {
		trace("getCertFileName");
		return mService.getCertFileName();
	}

	

	@Override
	public String getCertPass() throws RemoteException {
		trace("getCertPass");
		return mService.getCertPass();
	}
	@Override
	public int getCertFormatType() throws RemoteException {
		trace("getCertFormatType");
		return mService.getCertFormatType();
	}
	

	@Override
	public int getSipLocalPort() throws RemoteException {
		// The port and timer getters return the service's ints unchanged, mirroring the unchecked
		// setters.
		trace("getSipLocalPort");
		return mService.getSipLocalPort();
	}

	@Override
	public int getNgnLocalPort() throws RemoteException {
		trace("getNgnLocalPort");
		return mService.getNgnLocalPort();
	}

	@Override
	public int getSipServerPort() throws RemoteException {
		trace("getSipServerPort");
		return mService.getSipServerPort();
	}

	@Override
	public int getSipRegisterExpireTimer() throws RemoteException {
		trace("getSipRegisterExpireTimer");
		return mService.getSipRegisterExpireTimer();
	}
	
	@Override
	public int setUserAgent(String userAgent) throws RemoteException {
		trace("setUserAgent");
		// Forwards the user agent string unchanged and returns the service's Result as an int.
		return mService.setUserAgent(userAgent).toValue();
	}
}
