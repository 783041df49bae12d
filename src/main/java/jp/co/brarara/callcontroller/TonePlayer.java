/*
 * Plays the tones of a call and keeps only one of them active at a time. SDT, BT and RBT are
 * passed by file name to the AudioController on the voice-call stream, and the speakerphone is set
 * from the requested output and the headset state. RT instead loops a local MediaPlayer on the
 * ring stream and/or runs the vibrator, depending on the ringer mode. Each play() first calls
 * stop(), and only after success does it record the tone and output and register broadcast
 * receivers, which stop() unregisters again. The mutable fields are shared with those receivers
 * and are guarded by this object's monitor.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;

class TonePlayer {
    /**
     * enum Tone.
     */
    enum Tone {
        SDT,
        BT,
        RT,
        RBT,
        NONE
    }

    private static final String Tag = "TonePlayer";

    /**
     * Vibrator timing pattern in milliseconds: the first entry is the wait before starting, and
     * after that the entries alternate on and off, so it gives six one-second buzzes separated by
     * one-second pauses.
     */
    private static final long[] VibrationPattern = new long[]{1000, 1000, 1000, 1000, 1000, 1000,
                                                              1000, 1000, 1000, 1000, 1000, 1000};

    private final Context mContext;
    /**
     * Set by vibrate() and cancelled and cleared by the two stopInternal methods.
     */
    private Vibrator mVibrator;
    /**
     * Used only for RT; the other tones are played by mAudioController.
     */
    private MediaPlayer mPlayer;
    /**
     * Set when the ringer-mode receiver is registered and cleared when it is unregistered, so a
     * non-null value also marks mReceiver as registered; RT is replayed with it on a ringer
     * change.
     */
    private Configurations mConfig;
    /**
     * The tone recorded by the last successful play(), or NONE after stop(); the receivers check
     * it to decide whether to act.
     */
    private Tone mTone;
    private CallConstants.AudioOutputDevice mAudioOutputDevice;
    private AudioController mAudioController;
    /**
     * Non-null only while the headset-plug receiver is registered.
     */
    private BroadcastReceiver mHeadsetReceiver;

    /**
     * Inner class.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Takes the same monitor as play() and stop(), so a ringer-mode change cannot interleave
        // with starting or stopping a tone.
        public void onReceive(Context context, Intent intent) {
            synchronized (TonePlayer.this) {
                if (Configurations.LogTrace) {
                    trace("onReceiver (" + mTone + ", " + intent.toString() + ")");
                }

                // Only a ringing RT reacts; for other tones the broadcast is ignored even though
                // the receiver stays registered.
                if (mTone == Tone.RT && AudioManager.RINGER_MODE_CHANGED_ACTION.equals(
                        intent.getAction()) && intent.hasExtra(AudioManager.EXTRA_RINGER_MODE)) {
                    // Uses the hold variant so mTone stays RT while the player and vibrator are
                    // torn down, which lets later ringer changes still be handled.
                    stopInternalHoldTone();
                    boolean playToneOn =
                            (getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (getRingerMode()
                                                                                     != -1);
                    // Example: switching from normal to vibrate cancels the looping ringtone and,
                    // through playRT, starts the vibrator with the configured count.
                    CallConstants.Result result = playRT(mConfig, getRingerMode(), playToneOn);
                    if (result != CallConstants.Result.SUCCESSFUL) {
                        Log.e(Tag, "playRT error " + result);
                        return;
                    }
                }
            }
        }
    };

    private static void trace(String s) {
        if (Configurations.LogTrace) {
            Log.d(Tag, s);
        }
    }

    /**
     * Opens the packaged asset for a tone. Returns null for NONE or on an I/O error, and the play
     * overload that takes a descriptor turns a null into INVALID_PARAM.
     */
    private AssetFileDescriptor getToneAssert(final Tone type) {
        try {
            switch (type) {
            case SDT:
                trace("getToneAssert (sdt)");
                return mContext.getApplicationContext().getAssets().openFd("sdt_16000_1ch.mp3");
            case BT:
                trace("getToneAssert (BT)");
                return mContext.getApplicationContext().getAssets().openFd("bt_16000_1ch.mp3");
            case RT:
                trace("getToneAssert (RT)");
                return mContext.getApplicationContext().getAssets().openFd("rt_44100_2ch.mp3");
            case RBT:
                trace("getToneAssert (RBT)");
                return mContext.getApplicationContext().getAssets().openFd("rbt_16000_1ch.mp3");
            case NONE:
            default:
                trace("getToneAssert (NONE)");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same asset names as getToneAssert without opening anything, because the
     * AudioController is given a name instead of a descriptor.
     */
    private String getToneFileName(final Tone type) {
        switch (type) {
        case SDT:
            trace("getToneAssert (sdt)");
            return "sdt_16000_1ch.mp3";
        case BT:
            trace("getToneAssert (BT)");
            return "bt_16000_1ch.mp3";
        case RT:
            trace("getToneAssert (RT)");
            return "rt_44100_2ch.mp3";
        case RBT:
            trace("getToneAssert (RBT)");
            return "rbt_16000_1ch.mp3";
        case NONE:
        default:
            trace("getToneAssert (NONE)");
            return null;
        }
    }

    /**
     * TonePlayer constructor.
     */
    TonePlayer(Context context, AudioController controller) {
        trace("TonePlayer");
        mVibrator = null;
        mPlayer = null;
        mContext = context;
        mConfig = null;
        mTone = Tone.NONE;
        mAudioOutputDevice = CallConstants.AudioOutputDevice.OTHER_SPEAKER;
        mAudioController = controller;
        mHeadsetReceiver = null;
    }

    /**
     * Stores config so that a later ringer change can rebuild RT. The returned intent is whatever
     * registerReceiver yields for this filter.
     */
    private synchronized Intent registerRingerModeListener(Configurations config) {
        trace("registerRingerModeListener");
        mConfig = config;
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        return ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The mConfig check prevents unregistering a receiver that was never registered, which would
     * throw IllegalArgumentException.
     */
    private synchronized void unregisterRingerModeListener() {
        trace("unregisterRingerModeListener");
        if (mConfig != null) {
            mContext.unregisterReceiver(mReceiver);
            mConfig = null;
        }
    }

    /**
     * Registering for the sticky ACTION_HEADSET_PLUG broadcast returns the last such intent, so
     * the caller learns the current headset state at once. The receiver then re-applies the
     * speakerphone rule on each later plug or unplug.
     */
    private synchronized Intent registerHeadsetPlugListener() {
        trace("registerHeadsetPlugListener");
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        mHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trace("ACTION_HEADSET_PLUG");
                if (mTone != Tone.NONE
                        && intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    // A "state" extra of 1 means plugged, and a missing extra counts as unplugged.
                    boolean mHeadsetPlugged = intent.getIntExtra("state", 0) == 1;
                    trace("mHeadsetPlugged = " + mHeadsetPlugged +
                            ", mAudioOutputDevice = " + mAudioOutputDevice);
                    // The speaker is used only when OUT_SPEAKER was requested and no headset is
                    // in. Example: OUT_SPEAKER with a headset plugged gives false, so the audio
                    // goes to the headset.
                    boolean speakerPhoneOn =
                            !mHeadsetPlugged && mAudioOutputDevice == CallConstants.AudioOutputDevice.OUT_SPEAKER;
                    trace("speakerPhoneOn : " + speakerPhoneOn);
                    AudioManager mAudioManager =
                            (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                    if (mAudioManager != null) {
                        // Calls setSpeakerphoneOn only when the value actually differs.
                        if (mAudioManager.isSpeakerphoneOn() != speakerPhoneOn) {
                            mAudioManager.setSpeakerphoneOn(speakerPhoneOn);
                        } else {
                            trace("Speaker change is not needed.");
                        }
                    }
                }
            }
        };
        return ContextCompat.registerReceiver(mContext, mHeadsetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private synchronized void unregisterHeadsetPlugListener() {
        trace("unregisterHeadsetPlugListener");
        if (mHeadsetReceiver != null) {
            mContext.unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }
    }

    /**
     * Returns SUCCESSFUL without doing anything when the same tone is already playing to the same
     * output. A different output for the same tone restarts that tone, and a different tone
     * replaces the current one.
     */
    synchronized CallConstants.Result  play(final Tone type,
                                           CallConstants.AudioOutputDevice output,
                                           Configurations config) {
        trace("play");
        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
        if (mTone == type) {
            if (mAudioOutputDevice == output) {
                return result;
            } else {
                trace("change Speaker　: " + mAudioOutputDevice + " => " + output);
            }
        }
        // Tears down any current tone, its receivers and the controller's playback before anything
        // new starts, since mPlayer and mVibrator hold only one instance.
        stop();
        if (type != Tone.RT) {
            boolean speakerPhoneOn = true;
            // Receivers are registered and the speakerphone is set only after the controller
            // reports success.
            result = mAudioController.startPlayTone(
                    this.mContext, getToneFileName(type), AudioManager.STREAM_VOICE_CALL);
            if (result == CallConstants.Result.SUCCESSFUL) {
                Intent intent = registerHeadsetPlugListener();
                // With no sticky headset intent, the headset is treated as absent and only the
                // requested output decides.
                if (intent != null && intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    boolean mHeadsetPlugged = intent.getIntExtra("state", 0) == 1;
                    trace("mHeadsetPlugged = " + mHeadsetPlugged + ", speaker = " + output);
                    speakerPhoneOn = !mHeadsetPlugged
                            && (output == CallConstants.AudioOutputDevice.OUT_SPEAKER);
                } else {
                    speakerPhoneOn = (output == CallConstants.AudioOutputDevice.OUT_SPEAKER);
                }
                trace("speakerPhoneOn : " + speakerPhoneOn);
                AudioManager mAudioManager =
                        (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    if (mAudioManager.isSpeakerphoneOn() != speakerPhoneOn) {
                        mAudioManager.setSpeakerphoneOn(speakerPhoneOn);
                    } else {
                        trace("Speaker change is not needed.");
                    }
                }
            }
        } else {
            // -1 is getRingerMode's marker for a missing AudioManager.
            if (getRingerMode() == -1) {
                return CallConstants.Result.SYSTEM_ERROR;
            }
            // Silent mode still goes through playRT, which plays nothing and succeeds, so a silent
            // RT is recorded as the current tone.
            boolean playToneOn = getRingerMode() != AudioManager.RINGER_MODE_SILENT;
            result = playRT(config, getRingerMode(), playToneOn);
        }

        if (result == CallConstants.Result.SUCCESSFUL) {
            // The ringer listener is registered for every tone that starts successfully, but its
            // receiver only acts when the tone is RT.
            registerRingerModeListener(config);
            mTone = type;
            mAudioOutputDevice = output;
        }
        return result;
    }

    /**
     * Returns INVALID_STATE when config is null. Vibrate mode only vibrates, normal mode loops a
     * ringtone and also vibrates when playToneOn is set, and silent or unknown modes do nothing
     * and return SUCCESSFUL.
     */
    private synchronized CallConstants.Result  playRT(
            Configurations config, int ringerMode, boolean playToneOn) {
        trace("playRT");
        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
        if (config == null) {
            Log.e(Tag, "Config is null");
            return CallConstants.Result.INVALID_STATE;
        }

        trace(" ringerMode=" + ringerMode);

        switch (ringerMode) {
        case AudioManager.RINGER_MODE_VIBRATE:
            result = vibrate(config.getInt(Configurations.Key.VibrationCount));
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            String path = config.getString(Configurations.Key.RingTonePath);
            // An empty RingTonePath selects the packaged RT asset. A configured path that fails to
            // play falls back to that asset after the half-built player is released.
            if (path.isEmpty()) {
                result = play(getToneAssert(Tone.RT), AudioManager.STREAM_RING);
            } else {
                result = play(path, AudioManager.STREAM_RING);
                if (result != CallConstants.Result.SUCCESSFUL) {
                    Log.i(Tag, "use default ringer tone");
                    // The failed attempt may have left a MediaPlayer in mPlayer, and it has to be
                    // released before the fallback overwrites the reference.
                    if (mPlayer != null) {
                        mPlayer.release();
                        mPlayer = null;
                    }
                    result = play(getToneAssert(Tone.RT), AudioManager.STREAM_RING);
                }
            }
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "Ringing error: " + result);
                return result;
            } else if (playToneOn) {
                // a vibration failure is logged but does not fail the ring tone
                CallConstants.Result vibrationResult =
                        vibrate(config.getInt(Configurations.Key.VibrationCount));
                if (vibrationResult != CallConstants.Result.SUCCESSFUL) {
                    Log.e(Tag, "Vibration error: " + vibrationResult);
                }
            }
            break;
        case AudioManager.RINGER_MODE_SILENT:
        default:
            break;
        }

        if (result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "playRT error " + result);
        }
        return result;
    }

    /**
     * Stops only when the given tone is the current one, so a caller cannot end a different tone
     * that started later.
     */
    synchronized void stop(final Tone type) {
        trace("stop (" + type + ")");
        if (mTone == type) {
            stop();
        }
    }

    /**
     * Stops local playback first, then the controller's tone, then unregisters both receivers.
     * Each step can run when nothing is active, so calling this twice is harmless.
     */
    synchronized void stop() {
        trace("stop");
        stopInternal();
        mAudioController.stopPlayTone();
        unregisterRingerModeListener();
        unregisterHeadsetPlugListener();
    }

    private synchronized void stopInternal() {
        trace("stopInternal (" + mTone + ")");
        // Resets the recorded tone and output first, so the receivers see NONE from here on.
        mTone = Tone.NONE;
        mAudioOutputDevice = CallConstants.AudioOutputDevice.OTHER_SPEAKER;
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        if (mPlayer != null) {
            // stop() is called only while the player is playing, but release() below runs on any
            // existing player regardless.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }
    /**
     * Same teardown as stopInternal except that mTone is kept.
     */
    private synchronized void stopInternalHoldTone() {
        trace("stopInternal (" + mTone + ")");
        mAudioOutputDevice = CallConstants.AudioOutputDevice.OTHER_SPEAKER;
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }

    synchronized Tone getCurrentTone() {
        return mTone;
    }

    /**
     * Returns -1 when the AudioManager service is unavailable, and callers check for that value.
     */
    int getRingerMode() {
        AudioManager audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            Log.e(Tag, "Audio is null");
            return -1;
        }

        return audio.getRingerMode();
    }

    /**
     * nCount is passed as the repeat index of Vibrator.vibrate: -1 runs the pattern once, and an
     * index from 0 to 11 loops from that entry until cancel().
     */
    private CallConstants.Result vibrate(int nCount) {
        trace("vibrate");
        mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator == null) {
            Log.e(Tag, "vibrator is null");
            return CallConstants.Result.SYSTEM_ERROR;
        }

        mVibrator.vibrate(VibrationPattern, nCount);
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * Plays a file path or URI string in a loop on the given stream. Null or empty input gives
     * INVALID_PARAM, and on failure mPlayer may still hold the player that was created.
     */
    private CallConstants.Result play(final String str, int type) {
        trace("play >> (" + str + ")");
        if (str == null || str.isEmpty()) {
            return CallConstants.Result.INVALID_PARAM;
        }

        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(str);
            mPlayer.setAudioStreamType(type);
            mPlayer.prepare();
            mPlayer.setLooping(true);
            mPlayer.start();
            trace("play <<");
            // Success is judged by isPlaying() right after start(), so a player that did not start
            // reports SYSTEM_ERROR.
            return mPlayer.isPlaying() ? CallConstants.Result.SUCCESSFUL
                                       : CallConstants.Result.SYSTEM_ERROR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return CallConstants.Result.INVALID_PARAM;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return CallConstants.Result.INVALID_STATE;
        } catch (IOException e) {
            // I/O, security and other runtime failures fall through to SYSTEM_ERROR after the try
            // block.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return CallConstants.Result.SYSTEM_ERROR;
    }

    /**
     * Same flow as the path overload, but it reads the tone from a packaged asset descriptor.
     */
    private CallConstants.Result play(final AssetFileDescriptor descriptor, int streamType) {
        trace("play >> (" + descriptor + ")");
        if (descriptor == null) {
            return CallConstants.Result.INVALID_PARAM;
        }

        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(descriptor.getFileDescriptor(),
                                  descriptor.getStartOffset(),
                                  descriptor.getLength());
            // The descriptor is closed right after setDataSource, before prepare() runs.
            descriptor.close();

            mPlayer.setAudioStreamType(streamType);
            mPlayer.prepare();
            mPlayer.setLooping(true);
            mPlayer.start();
            trace("play <<");
            return mPlayer.isPlaying() ? CallConstants.Result.SUCCESSFUL
                                       : CallConstants.Result.SYSTEM_ERROR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return CallConstants.Result.INVALID_PARAM;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return CallConstants.Result.INVALID_STATE;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return CallConstants.Result.SYSTEM_ERROR;
    }
}
