/*
 * Runs the call service's lifecycle: it builds the service's helper modules, brings up licensing,
 * the calling engine, audio and timers in a fixed order, and tears them all down again. onCreate
 * loads configuration and receivers, then calls initializeService, then registers state listeners
 * and the foreground notification. createAndSetupSupreeService, startupSupree, stopSupree and
 * deleteSupreeService drive the engine once it has been initialized. A failure during
 * initializeService, and onDestroy, both end in cleanupService, which resets call state and sets
 * the state to SERVICE_DOWN. Other parts of the service reach the shared modules, configuration,
 * pending call and mute flag through the accessors.
 */
package jp.co.brarara.callcontroller;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.supree.SupreeEmbedded;

public class CallControllerImpl {
    private static final String Tag = "CallControllerImpl";
    private static final String SystemTag = "LivyTalkCallControllerService";
    private static final String NNMarker = ".NN";
    private static final String ApplicationName = "LivyTalk for Android";
    private static final String ApiKey = "YOUR_API_KEY";
    private static final String DummyMacAddress = "02:00:00:00:00:00";
    private static final int NotificationId = 1;

    private static void trace(String message) {
        // The check happens before Log.d is called, so trace output can be switched off through
        // Configurations.LogTrace alone.
        if (Configurations.LogTrace) {
            Log.d(Tag, message);
        }
    }

    /**
     * Holds the number and media type of one call waiting to be handled; setPendingCall stores it
     * and cleanupService drops it.
     */
    static class CallInfo {
        String mNumber;
        CallConstants.MediaType mMedia;

        CallConstants.MediaType getMediaType() {
            return mMedia;
        }

        String getNumber() {
            return mNumber;
        }

        void setMediaType(CallConstants.MediaType media) {
            mMedia = media;
        }

        void setNumber(String number) {
            mNumber = number;
        }
    }

    private final CallService mService;

    private final Random mRandomizer;
    private final Supree mSupree;
    private final Licensee mLicensee;
    private final CallNotifier mNotifier;
    private final ServiceStateNotificationManager mStateNotificationManager;
    private final Receivers mReceivers;
    private final AudioController mAudio;
    private final TonePlayer mTone;
    /**
     * Static, so each new controller replaces the handler that every instance shares;
     * cleanupService stops whichever handler was created last.
     */
    private static TimerHandler mTimerHandler;

    private CallInfo mPendingCall;

    /**
     * Null until onCreate builds it, and initializeService and most other methods read it, so
     * onCreate must run first.
     */
    private Configurations mConfig;
    private String mAudioRecordingFilePath;
    private boolean mMicMuteMode;
    /**
     * Starts as "", becomes null after deleteSupreeService, and only setLocalAddress with a
     * non-empty value changes it otherwise.
     */
    private String mLocalAddress;

    //#################//
    // Service Support //
    //#################//
    CallControllerImpl(CallService service) {
        trace("CallControllerImpl");

        mService = service;

        mRandomizer = new Random();
        mSupree = new Supree();
        mLicensee = new Licensee();
        mNotifier = new CallNotifier();
        mStateNotificationManager = new ServiceStateNotificationManager();
        mReceivers = new Receivers();
        mAudio = new AudioController(service);
        mTone = new TonePlayer(service, mAudio);
        mTimerHandler = new TimerHandler(service);

        mPendingCall = null;
        mConfig = null;
        mAudioRecordingFilePath = null;
        mMicMuteMode = false;
        mLocalAddress = "";
    }

    /**
     * Only brings the service up from SERVICE_DOWN; any other state returns INVALID_STATE and
     * touches nothing. Licensee, engine, audio and timer are initialized in that order, and a
     * failure in any of them throws so that the catch blocks run cleanupService. The method then
     * returns the result of the step that failed. A NullPointerException, for example when mConfig
     * has not been set, also lands in the RuntimeException catch and returns PROGRAM_ERROR. On
     * success the returned value is the timer's SUCCESSFUL.
     */
    Result initializeService() {
        trace("initializeService >>");

        Result result = Result.PROGRAM_ERROR;
        try {
            ServiceState state;
            state = mService.getServiceState();
            if (state != ServiceState.SERVICE_DOWN) {
                Log.i(Tag, "Service is " + state);
                result = Result.INVALID_STATE;
                return result;
            }

            String packageName = mService.getApplicationContext().getPackageName();

            PackageManager manager = mService.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            String version = info.versionName;
            trace("version : " + version);

            String macAddress = mConfig.getString(Configurations.Key.MacAddress);
            if (BuildConfig.DEBUG && macAddress == null) {
                throw new RuntimeException("AssertionError");
            }
            String udid;

            // initialize UDID from configuration or Device-Id.
            if (macAddress.isEmpty() || DummyMacAddress.equals(macAddress)) {
                udid = mConfig.getString(Configurations.Key.Udid);
                if (BuildConfig.DEBUG && udid == null) {
                    throw new RuntimeException("AssertionError");
                }

                if (udid.isEmpty()) {
                    // on Android-6.0 or later, create Udid from Device-Id.
                    trace("Initial Over 6.0");
                    String deviceId = Settings.Secure.getString(mService.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // This early return and the one below skip cleanupService, because nothing has
                    // been initialized yet at this point.
                    if (deviceId == null || deviceId.isEmpty()) {
                        Log.e(Tag, "Generate Id failed.");
                        result = Result.SYSTEM_ERROR;
                        return result;
                    }

                    udid = Licensee.generateid(deviceId);
                    if (udid == null || udid.isEmpty()) {
                        Log.e(Tag, "Generate Udid failed.");
                        result = Result.SYSTEM_ERROR;
                        return result;
                    }

                    // Clearing the stored MAC address and saving the UDID makes later starts take
                    // the stored-UDID branch instead of deriving the ID again.
                    mConfig.setString(Configurations.Key.MacAddress, "");
                    mConfig.setString(Configurations.Key.Udid, udid);

                } else {
                    trace("Over 6.0");
                }
            } else {
                // on Android-5.1-older, create Udid from MacAddress.
                trace("Below 5.1");
                udid = Licensee.generateid(macAddress);
            }

            // initialize Licensee.
            String versionString = version + NNMarker;
            result = mLicensee.initialize(ApplicationName, ApiKey, versionString, udid);
            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("Licensee error " + result);
            }

            result = mSupree.initialize(mService.getApplicationContext(), mService);

            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("supree initialization error " + result);
            }

            result = mAudio.initialize(mService);
            // INVALID_STATE from the audio module is tolerated along with success; any other
            // result aborts startup.
            if (result != Result.SUCCESSFUL && result != Result.INVALID_STATE) {
                throw new RuntimeException("audio initialization");
            }

            // initialize TimerHandler
            result = mTimerHandler.initialize();
            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("Timer error " + result);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            cleanupService(result);

        } catch (RuntimeException e) {
            e.printStackTrace();
            cleanupService(result);
        }

        trace("initializeService <<");

        return result;
    }

    /**
     * Must be called in this order: create the engine service, apply its parameters, then set the
     * media capabilities. Each step returns early on failure, so later steps never run against a
     * half-built service. The capabilities depend on the licensing state, so the Licensee must
     * already be initialized.
     */
    Result createAndSetupSupreeService() {
        trace("createAndSetupSupreeService");
        Result result = mSupree.createService(mConfig);
        if (result != Result.SUCCESSFUL) {
            Log.e(Tag, "createService failed : " + result);
            return result;
        }
        result = mSupree.setupParameters(mConfig);
        if (result != Result.SUCCESSFUL) {
            Log.e(Tag, "setupParameters failed : " + result);
            return result;
        }
        boolean isNGN = mConfig.getBoolean(Configurations.Key.IsNgn);
        boolean isSpecialModel = mConfig.getBoolean(Configurations.Key.IsQvgaOnly);
        CallConstants.MediaTransport transport;
        // NGN mode always forces RTP, whatever MediaTransport is set to in configuration.
        if (isNGN) {
            transport = CallConstants.MediaTransport.RTP;
        } else {
            int transportValue = mConfig.getInt(Configurations.Key.MediaTransport);
            transport = CallConstants.MediaTransport.valueOf(transportValue);
        }
        int crypto = mConfig.getInt(Configurations.Key.MediaCrypto);
        CallConstants.MediaCrypto mediaCrypto = CallConstants.MediaCrypto.valueOf(crypto);
        SupreeEmbedded.MediaCapabilities capabilities = Capabilities.getMediaCapability(mLicensee.getLicensingState(), isSpecialModel, transport, mediaCrypto, isNGN);
        result = mSupree.setMediaCapabilities(capabilities);
        if (result != Result.SUCCESSFUL) {
            Log.e(Tag, "setMediaCapabilities failed : " + result);
        }
        return result;
    }

    void deleteSupreeService() {
        trace("deleteSupreeService");
        mSupree.deleteService();
        mLocalAddress = null;
    }

    /**
     * Returns PERMISSION_NOT_GRANTED without starting the engine when READ_PHONE_STATE is missing.
     * The engine is otherwise started on the address the receivers currently report. An unexpected
     * RuntimeException leaves PROGRAM_ERROR as the result.
     */
    Result startupSupree() {
        trace("startupSupree >>");

        Result result = Result.PROGRAM_ERROR;
        try {
            boolean hasPermission = isPermissionPhoneGranted();
            if (!hasPermission) {
                result = Result.PERMISSION_NOT_GRANTED;
            } else {
                String currentAddress = mReceivers.getCurrentLocalAddress();

                result = mSupree.startService(currentAddress);
                if (result != Result.SUCCESSFUL) {
                    Log.e(Tag, "startService failed : " + result);
                }
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        trace("startupSupree <<");

        return result;
    }

    Result stopSupree() {
        trace("stopSupree >>");

        Result result = Result.PROGRAM_ERROR;

        try {
            result = mSupree.stopService();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        trace("stopSupree <<");
        return result;
    }

    /**
     * Configuration must exist before the receivers and initializeService, which read it. The
     * notification is initialized before its manager is registered as a listener, and both
     * listeners are registered before the state moves to NETWORK_DOWN, so they see that change. A
     * failing step throws and the step's result is returned. Only a failure inside
     * initializeService has already been cleaned up.
     */
    Result onCreate() {
        trace("onCreate >>");

        Result result = Result.PROGRAM_ERROR;
        try {
            mConfig = new Configurations(mService);
            if (BuildConfig.DEBUG && mConfig == null) {
                throw new RuntimeException("AssertoinError");
            }

            // Initialize Receiver class.
            result = mReceivers.initialize(mService,
                    SystemTag,
                    mService.mPhoneStateListener,
                    mService, mService
            );

            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("receivers initialization " + result);
            }

            result = initializeService();
            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("initializeService failed : " + result);
            }

            mService.addServiceStateListener(mNotifier);
            mStateNotificationManager.initNotification(NotificationId, mConfig.getString(Configurations.Key.DefaultNotificationName));
            mService.addServiceStateListener(mStateNotificationManager);

            mService.setServiceState(ServiceState.NETWORK_DOWN, Result.SUCCESSFUL);
            mService.setServiceState(ServiceState.NETWORK_DOWN, Result.SUCCESSFUL);

            result = getReceivers().registerWifiState();
            if (result != Result.SUCCESSFUL) {
                throw new RuntimeException("registerWifiState failed : " + result);
            }

            result = Result.SUCCESSFUL;

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        trace("onCreate <<");
        return result;
    }

    /**
     * Promotes the service to the foreground with the notification built in onCreate, declaring
     * both the special-use and the microphone service types. The platform can refuse this with a
     * SecurityException, which is reported to the user as a toast instead of being rethrown.
     */
    void updateForeground() {
        trace("updateForeground >>");
        Notification notification = mStateNotificationManager.getNotification();
        try {
            ServiceCompat.startForeground(mService, NotificationId, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(mService, mService.getText(R.string.error_boot_failed), Toast.LENGTH_LONG).show();
        }
        trace("updateForeground <<");
    }

    /**
     * Stops timers first, then tones and audio, before disconnecting the engine so nothing keeps
     * using a connection that is being closed. SERVICE_DOWN is set while both listeners are still
     * registered, so they are told before they are removed and the notification is cancelled.
     * Returning to SERVICE_DOWN is what lets initializeService run again.
     */
    void cleanupService(Result reason) {
        trace("cleanupService");

        mTimerHandler.cleanup();

        mTone.stop();
        mAudio.stopRecording();
        mAudio.stopPlaying();

        mSupree.disconnect();
        mSupree.disconnect();

        mPendingCall = null;

        mAudioRecordingFilePath = null;
        mMicMuteMode = false;
        mSupree.cleanup();
        mAudio.cleanup();
        mLicensee.cleanup();
        mReceivers.releaseWakeupCall();
        mReceivers.cleanup();
        mService.setServiceState(ServiceState.SERVICE_DOWN, Result.SUCCESSFUL);

        mService.removeServiceStateListener(mNotifier);
        mStateNotificationManager.cancelNotification(mService);
        mService.removeServiceStateListener(mStateNotificationManager);
        mService.stopForeground(true);
    }


    void onDestroy() {
        trace("onDestroy");
        cleanupService(Result.SUCCESSFUL);
    }

    void startKeepAliveClient() {
        trace("startKeepAliveClient");
        // Checking for a queued message 105 first means repeated calls do not restart the running
        // keep-alive interval.
        if (!mTimerHandler.hasMessages(105)) {
            int value = mConfig.getInt(Configurations.Key.ClientKeepAliveInterval);
            mTimerHandler.start(105, value);
        }
    }

    void stopKeepAliveClient() {
        trace("stopKeepAliveClient");
        if (mTimerHandler.hasMessages(105)) {
            mTimerHandler.cancel(105);
        }
    }

    void showDenyReasonIfExists() {
        trace("showDenyReasonIfExists");
        String denyReason = getLicensee().getDenyReason();
        // A null or empty reason shows nothing; otherwise the reason is logged and shown as a long
        // toast.
        if (denyReason != null && !denyReason.isEmpty()) {
            Log.i(Tag, denyReason);
            Toast toast = Toast.makeText(mService, denyReason, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    void setLocalAddress(String address) {
        if (Configurations.LogTrace) {
            trace("setLocaladdress (" + address + ")");
        }
        // Null or empty addresses are ignored, so the last good address is kept when the network
        // briefly reports none.
        if (address != null && !address.isEmpty()) {
            mLocalAddress = address;
        }
    }

    boolean isNetworkAvailable() {
        trace("isNetworkAvailable");
        CallConstants.Network network;
        network = mReceivers.getCurrentNetwork();
        // WiMAX and mobile count only when NGN is off and mobile use is enabled; with IsNgn true
        // on MOBILE the result is false. DOWN is always false. Every other network type is decided
        // by the receivers.
        switch (network) {
            case WIMAX:
            case MOBILE:
                boolean isNGN = mConfig.getBoolean(Configurations.Key.IsNgn);
                boolean useMobile = mConfig.getBoolean(Configurations.Key.UseMobileNetwork);
                if (!isNGN && useMobile) {
                    break;
                }
                trace("Unsupport Network : Network = " + network + ", IsNgn = " + isNGN + ", UseMobileNetwork = " + useMobile);
                return false;

            case DOWN:
                return false;

            default:
        }

        return mReceivers.isNetworkAvailable();
    }

    /**
     * Reads a whole asset into memory in one read and returns null if the read is short or any I/O
     * error occurs. AssetManager.openFd works only on assets stored uncompressed in the package
     * and throws an IOException otherwise, which also yields null here. The stream and the
     * descriptor are both closed in the finally block, whichever way the method ends.
     */
    byte[] readAudioAsset(String name) {
        if (Configurations.LogTrace) {
            trace("readAudioAsset >> (" + name + ")");
        }
        AssetFileDescriptor fileDescriptor = null;
        FileInputStream input = null;
        try {
            fileDescriptor = mService.getAssets().openFd(name);
            input = fileDescriptor.createInputStream();
            // The length is cast to int, so the asset size must fit in an int for the buffer to be
            // allocated.
            int length = (int) fileDescriptor.getLength();
            byte[] buffer = new byte[length];
            long readLength = input.read(buffer);
            if (readLength != fileDescriptor.getLength()) {
                return null;
            }

            if (Configurations.LogTrace) {
                trace("readAudioAsset << (" + length + ")");
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reports the current audio routing, not whether the hardware exists. OUT_SPEAKER and
     * EAR_SPEAKER are true and false opposites of isSpeakerphoneOn, and any device without a case
     * returns false.
     */
    boolean isAudioOutputDeviceAvailable(CallConstants.AudioOutputDevice device) {
        trace("isAudioDeviceAvailable");
        AudioManager manager = (AudioManager) getService().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            Log.e(Tag, "Manager is null");
            return false;
        }

        boolean status = false;
        switch (device) {
            default:
                break;

            case OUT_SPEAKER:
                status = manager.isSpeakerphoneOn();
                break;

            case EAR_SPEAKER:
                status = !manager.isSpeakerphoneOn();
                break;

            case BLUETOOTH_SPEAKER:
                status = manager.isBluetoothA2dpOn();
                break;

        }
        return status;
    }

    /**
     * Adds a random offset in [0, range) to the base, so base 30 and range 10 give 30 to 39. This
     * spreads out reinitialization across clients. Random.nextInt throws IllegalArgumentException
     * when range is zero or negative.
     */
    int getReinitializationInterval() {
        trace("getReinitializationInterval");
        int base = mConfig.getInt(Configurations.Key.ReinitializeInterval);
        int range = mConfig.getInt(Configurations.Key.ReinitializeIntervalRange);
        int interval = base + mRandomizer.nextInt(range);
        return interval;
    }

    void setPendingIntentHostName(String host) {
        trace("setPendingIntentHostName : host = " + host);
        mStateNotificationManager.setPendingIntentHostName(mService, host);
    }

    Result lockWakeupCall(CallConstants.MediaType media) {
        String tag;
        int timeout;
        // VIDEO and VIDEO_AUDIO take tag "wakeupAudio" with timeout 10. OTHER_MEDIA is logged and
        // falls through to the default, so it gets "wakeupVideo" with timeout 6 like every other
        // media type.
        switch (media) {
            case VIDEO:
            case VIDEO_AUDIO:
                tag = "wakeupAudio";
                timeout = 10;
                break;
            case OTHER_MEDIA:
                Log.e(Tag, "Unknown media");
            default:
                tag = "wakeupVideo";
                timeout = 6;
                break;
        }

        Result result = mReceivers.lockWakeupCallImpl(tag, timeout);
        if (result != Result.SUCCESSFUL) {
            trace("lockWakeup error " + result);
        }
        return result;
    }

    int getSupportSupreeMediaCryptoType() {
        trace("getSupportSupreeMediaCryptoType");
        return mConfig.getInt(Configurations.Key.MediaCrypto);
    }

    /**
     * Checks READ_PHONE_STATE against the application context. If the check itself throws, the
     * initial value true is returned.
     */
    public boolean isPermissionPhoneGranted() {
        boolean hasPermission = true;
        try {
            int ret = ContextCompat.checkSelfPermission(getService().getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            hasPermission = ret == PackageManager.PERMISSION_GRANTED;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    //##############//
    // Accessor
    //##############//
    AudioController getAudio() {
        return mAudio;
    }

    String getAudioRecordingFilePath() {
        return mAudioRecordingFilePath;
    }

    Configurations getConfig() {
        return mConfig;
    }

    Licensee getLicensee() {
        return mLicensee;
    }

    String getLocalAddress() {
        return mLocalAddress;
    }

    boolean getMicMuteMode() {
        return mMicMuteMode;
    }

    CallNotifier getNotifier() {
        return mNotifier;
    }

    CallInfo getPendingCall() {
        return mPendingCall;
    }

    Receivers getReceivers() {
        return mReceivers;
    }

    CallService getService() {
        return mService;
    }

    Supree getSupree() {
        return mSupree;
    }

    TimerHandler getTimer() {
        return mTimerHandler;
    }

    TonePlayer getTone() {
        return mTone;
    }

    void setAudioRecordingFilePath(String fileName) {
        mAudioRecordingFilePath = fileName;
    }

    void setMicMuteMode(boolean mute) {
        mMicMuteMode = mute;
    }

    void setPendingCall(CallInfo call) {
        mPendingCall = call;
    }
}
