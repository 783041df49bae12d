/*
 * Switches the AudioManager into communication mode and restores the earlier mode, speakerphone
 * and SCO settings when stopped. start() saves those settings and registers a receiver on the main
 * looper. The receiver always hears headset plug events, and hears SCO state and ACL connect
 * events only when the Bluetooth permission and features are present. A handsfree or wearable
 * headset connecting posts restartAudioAdapter() to a dedicated handler thread, which runs stop(),
 * waits, then runs start() again. The headset profile proxy arrives asynchronously. Shared state
 * is guarded by the instance monitor, through the synchronized methods and the proxy listener's
 * synchronized blocks.
 */
package jp.co.brarara.audioengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;

/*!
  @brief Bluetooth周辺?を処?する．
*/
public class SFBluetoothAdapter {

  // ==================================================
  // 定数定義
  // ==================================================
  private final static String TAG = "SFBluetoothAdapter";

  // ==================================================
  // メンバ変数定義
  // ==================================================
  /*!
    コンテキスト
  */
  private Context mContext = null;
  
  /*!
    Android オーディオ管?
  */
  private AudioManager mAudioManager = null;
  
  /*!
    Bluetooth オーディオレ?バー
  */
  private SFBluetoothAdapterReceiver mAudioReceiver = new SFBluetoothAdapterReceiver();
  
  /*!
    レ?バー用のハンドラ.
  */
  private Handler mReceiverHandler = null;

  /*!
    Device(headset)用のハンドラ.
  */
  private Handler mDeviceHandler = null;
  
  /*!
    Device(headset)用のスレ??.
  */
  private HandlerThread mDeviceHandlerThread = null;
  
  /*!
    BluetoothHeadset
  */
  private BluetoothHeadset mBluetoothHeadset = null;
  
  /*!
    Bluetooth ????イ?.
  */
  private BluetoothDevice mBluetoothDevice = null;
  
  /*!
    Bluetooth ??ダ.
  */
  private BluetoothAdapter mBluetoothAdapter = null;

  /*!
    ??ッドセ??検?状態.
  */
  private boolean mHeadsetPlugged = false;
  
  /*!
    BTの検?(SCO Audio)の状態
  */
  private boolean mBluetoothScoStarted = false;
  
  /*!
    ???デ?イス
  */
  private int mWaveOutDeviceId = 0;
  
  /*!
    BTの検?(SCO Audio)の前回の状態
  */
  private int mPreScoState = 0;

  /*!
    レシーバー登録中かどうか
  */
  private boolean mRunning = false;

  /*!
    再スタート待ちかどうか
  */
  private boolean mRestartPending = false;

  /**
   * Audio settings captured at every start() before the mode switch; after a restart they hold the
   * values restored by the previous stop.
   */
  private int nOldAudioMode;
  private boolean bIsOldSpeakerPhoneOn;
  private boolean bIsOldBluetoothScoOn;
  
  
  // ==================================================
  // メソ??ンバ??義
  // ==================================================
  /*!
    @brief オーディ?ード?のBluetoothレ?バー??の処?を行う．
  */
  public class SFBluetoothAdapterReceiver extends BroadcastReceiver {
    
    /**
     * Shadows the outer TAG so receiver log lines carry the receiver's own tag.
     */
    private static final String TAG = "SFBluetoothAdapterReceiver";
    
    /*!
      @brief 処??実?する．
      @param context　アプリケ?ションコンテキスト
      @param intent ?のレ?バー??の命令を定義しているINTENT
    */
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.v(TAG, "onReceive action=" + action);
      
      if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        int state = intent.getIntExtra("state", 0);
        String name = intent.getStringExtra("name");
        int microphone = intent.getIntExtra("microphone", 0);
        Log.i( TAG, "HEADSET_PLUG: state=" + state + ",name=" + name + ",mic=" + microphone );
        // A state extra of 1 means plugged; a missing extra defaults to 0 and counts as unplugged.
        mHeadsetPlugged = (state == 1); // ??ッドセ?ト
        // Only the speaker sink touches speakerphone. It is turned off when a wired headset is
        // plugged or SCO is connected, and on otherwise: state=1 gives false, while state=0 with
        // no SCO gives true.
        if (mWaveOutDeviceId==SFConfig.AUDIO_SINK_SPEAKER) {
          mAudioManager.setSpeakerphoneOn( (state == 1 || mBluetoothScoStarted) ? false : true );
        }
      } else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
        // Logged and recorded as the SCO started flag.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        // Only SCO_AUDIO_STATE_CONNECTED sets the flag, so connecting, disconnected or error
        // states all clear it; the plug branch above reads it.
        mBluetoothScoStarted = (state == AudioManager.SCO_AUDIO_STATE_CONNECTED);
        Log.d(TAG,"SCO_AUDIO_STATE_CHANGED: SCO_AUDIO_STATE="+state);
      } else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
        Log.d(TAG,"ACTION_ACL_CONNECTED");
        // This action is only registered when start() found Bluetooth usable.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothClass cls = device.getBluetoothClass();
        if (cls != null) {
          int classId = cls.getDeviceClass();
          Log.i(TAG, "Bluetooth device connected class=" + classId);
          // Only handsfree and wearable headset classes trigger a restart; other device classes
          // are logged and ignored.
          if (classId == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
              classId == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
            Log.v(TAG,"mDeviceHandler.post restartAudioAdapter()");
            // Posted to the device thread because restartAudioAdapter() blocks for up to 3
            // seconds, and this receiver runs on the main looper.
            mDeviceHandler.post(new Runnable() {
                public void run() {
                  restartAudioAdapter();
                }
              });
          }
        }
      }
    }
  }
  
  // ==================================================
  // パブリ??ンバ??義
  // ==================================================
  /*!
    @brief コンストラクタ．

    @param context コンテキスト
    @param audioManager オーディオ管理
    @param outputDeviceId 出力デバイスID（SFConfig.AUDIO_DEVICE_*）
  */
  public SFBluetoothAdapter(Context context, AudioManager audioManager, int outputDeviceId) {
    this.mContext = context;
    this.mAudioManager = audioManager;
    // Maps the device id to a sink: 3 (speaker) gives AUDIO_SINK_SPEAKER (1), while 5 or any other
    // id gives AUDIO_SINK_RECEIVER (2).
    if (outputDeviceId == SFConfig.AUDIO_DEVICE_SPEAKER_ID) {
      mWaveOutDeviceId = SFConfig.AUDIO_SINK_SPEAKER;
    } else if (outputDeviceId == SFConfig.AUDIO_DEVICE_EAR_SPEAKER_ID) {
      mWaveOutDeviceId = SFConfig.AUDIO_SINK_RECEIVER;
    } else {
      mWaveOutDeviceId = SFConfig.AUDIO_SINK_RECEIVER;
    }
    // Broadcasts are delivered on the main looper. Restarts run on the separate started thread, so
    // their waits never block the main thread.
    mReceiverHandler = new Handler(context.getMainLooper());
    mDeviceHandlerThread = new HandlerThread("HandlerThread");
    mDeviceHandlerThread.start();
    mDeviceHandler = new Handler(mDeviceHandlerThread.getLooper());
  }

  /*!
    @brief 通話モードに切り替え、レシーバーを登録する．

    @return
      レシーバー登録の結果が null の場合は false．
  */
  public synchronized boolean start() {
    Log.v(TAG, "start()");

    // Captured before setMode so that stop() can restore the pre-call state.
    this.nOldAudioMode = this.mAudioManager.getMode();
    this.bIsOldSpeakerPhoneOn = this.mAudioManager.isSpeakerphoneOn();
    this.bIsOldBluetoothScoOn = this.mAudioManager.isBluetoothScoOn();
    Log.i( TAG, "Mode: " + this.nOldAudioMode + ", Old speaker phone on: " + this.bIsOldSpeakerPhoneOn + ", Old Bluetooth sco on " + this.bIsOldBluetoothScoOn );
    
    this.mAudioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
    
    IntentFilter f = new IntentFilter();

    boolean canBT;
    int permissionResult = PackageManager.PERMISSION_DENIED;
    // API 31 and above need BLUETOOTH_CONNECT; older releases check the BLUETOOTH permission.
    if (Build.VERSION.SDK_INT>30) {
      permissionResult = mContext.getPackageManager().checkPermission(android.Manifest.permission.BLUETOOTH_CONNECT,mContext.getPackageName());
    } else {
      permissionResult = mContext.getPackageManager().checkPermission(android.Manifest.permission.BLUETOOTH,mContext.getPackageName());
    }

    // Both classic Bluetooth and Bluetooth LE features must be present.
    boolean hasBTFeature = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    // Bluetooth権限が許可され、かつBluetooth機能がある場合のみBluetoothを扱う
    if (permissionResult == PackageManager.PERMISSION_GRANTED && hasBTFeature) {
      Log.i(TAG,"Can Bluetooth");
      canBT = true;
    }else{
      Log.i(TAG,"Can not Bluetooth");
      canBT = false;
    }

    // Headset plug is always watched; the Bluetooth actions and the profile proxy are added only
    // when canBT is true.
    f.addAction(Intent.ACTION_HEADSET_PLUG);
    if (canBT) {
      f.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      f.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      setupBluetoothHeadset();
    }
    
    // The receiver is registered whatever this returns. mRunning is therefore set before the null
    // check, so a later stop() still unregisters it. A null return only means no matching sticky
    // broadcast was delivered.
    Intent sticky = mContext.registerReceiver(mAudioReceiver, f, null, mReceiverHandler);
    mRunning = true;
    if (sticky == null) {
      Log.e(TAG,"Broadcast reciever regist failed.");
      return false;
    } else {
      // Both branches return true; lacking Bluetooth is only logged.
      if (!canBT) {
        Log.e(TAG,"No bluetooth permission");
        return true;
      }
    }
    return true;
  }
  
  /*!
    @brief BTの検?状態をFalseにする．
  */
  public synchronized void stop() {
    // mRestartPending is cleared first, so a restart that is waiting in restartAudioAdapter() sees
    // false and skips its start().
    Log.v(TAG, "stop()");
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // it is only called while the receiver is registered.
    mRestartPending = false;
    // Settings are restored only if start() registered the receiver, so the saved values are never
    // applied without a matching start().
    if (mRunning) {
      mContext.unregisterReceiver(mAudioReceiver);
      mRunning = false;
      this.mAudioManager.setMode( this.nOldAudioMode );
      this.mAudioManager.setSpeakerphoneOn( this.bIsOldSpeakerPhoneOn );
      this.mAudioManager.setBluetoothScoOn( this.bIsOldBluetoothScoOn );
    }
    
    // Releases the profile proxy and ends the voice recognition begun in onServiceConnected. The
    // reference is cleared even when there is no adapter to close it with.
    if(mBluetoothHeadset!=null){
      if(mBluetoothDevice!=null){
        mBluetoothHeadset.stopVoiceRecognition(mBluetoothDevice); // 首??音?音声認識をOFF
        mBluetoothDevice = null;
      }
      
      if (mBluetoothAdapter!=null) {
        // ??ッドセ?ト??の?続をOFF
        mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
        mBluetoothHeadset = null;
      }
      mBluetoothHeadset = null;
    }
    
    // Resets the detection flags so the next start begins as unplugged with no SCO until
    // broadcasts say otherwise.
    mHeadsetPlugged = false;
    mBluetoothScoStarted = false;
  }
  
  /*!
    @brief Android Audio設?を再スタート(stop()->start())．
  */
  public synchronized void restartAudioAdapter() {
    Log.v(TAG, "restartAudioAdapter()");
    // Does nothing unless start() has registered the receiver and stop() has not run since.
    if (!mRunning) {
      return;
    }
    stop();
    // Set after stop(), because stop() clears the flag.
    mRestartPending = true;
    try {
      // wait releases the monitor, so a stop() from another thread can run meanwhile. Nothing here
      // calls notify, so this normally lasts the full 3000 ms. An interrupt only logs and falls
      // through to the check.
      wait(3000); // stop有り．音声系の???を待つ.
    } catch (InterruptedException e)  {
      e.printStackTrace();
    }
    // A stop() during the wait cleared the flag, and the restart is abandoned.
    if (!mRestartPending) {
      return;
    }
    mRestartPending = false;
    // The boolean result of start() is not checked.
    start();
  }
  
  // ==================================================
  // メンバ??名義
  // ==================================================
  /*!
    @brief Bluetooth??プロフ??ルをセ??プする．

  */
  private void setupBluetoothHeadset() {
    Log.v(TAG, "setupBluetoothHeadset");
    // Asynchronous: the listener may fire after stop() has already run, which the mRunning check
    // below handles.
    mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
          Log.v(TAG, "onServiceConnected");
          synchronized (SFBluetoothAdapter.this) {
            if (profile == BluetoothProfile.HEADSET) {
              // Stopped before the proxy arrived, so the proxy is closed at once instead of being
              // kept.
              if (!mRunning) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                return;
              }
              mBluetoothHeadset = (BluetoothHeadset) proxy;
              List<BluetoothDevice> conn_device = mBluetoothHeadset.getConnectedDevices();
              Log.v(TAG, "BluetoothHeadset count = " + conn_device.size());
              if ( 0 < conn_device.size() ){
                // Only the first connected headset is used for voice recognition.
                mBluetoothDevice = conn_device.get(0);
                boolean ret = mBluetoothHeadset.startVoiceRecognition(mBluetoothDevice); // 首??音?から音声認識開?
                Log.v(TAG, "startVoiceRecognition ret = " + ret );
              }
            }
          }
        }
        public void onServiceDisconnected(int profile) {
          Log.v(TAG, "onServiceDisconnected");
          synchronized (SFBluetoothAdapter.this) {
            if (profile == BluetoothProfile.HEADSET) {
              // Drops only the proxy reference; mBluetoothDevice is left as it is.
              mBluetoothHeadset = null;
            }
          }
        }
      }, BluetoothProfile.HEADSET);
  }
  
}
