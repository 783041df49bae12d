/*
 * Bundles the platform hooks the call service uses. These are a phone call-state listener,
 * registered only when READ_PHONE_STATE is granted, and a non-exported receiver for the app's
 * answered and ended call broadcasts. It also holds a NetManager for connectivity and addresses,
 * and a WakeupManager for calls created on demand. initialize must run first, since it stores the
 * context and listeners the other methods use; cleanup releases what it set up. Until the
 * NetManager exists, network queries answer DOWN or null.
 */
package jp.co.brarara.callcontroller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Owns the phone-state listener, the on-call and end-call broadcast receiver, network monitoring
 * and the call wake lock. Every entry point is synchronized on this object.
 */
class Receivers {
    /** タグ */
    private static final String Tag = "Receivers";

    private static void trace(final String str) {
        if (Configurations.LogTrace)
            Log.d(Tag, str);
    }


    /** コンテキスト */
    private Context mContext;

    /** 電話状態リスナー */
    private PhoneStateListener mPhoneStateListener;

    /** 電話 */
    private TelephonyManager mTelephony;

    /** ネットワーク管理 */
    private NetManager mNet;

    /** WakeLock管理 */
    private WakeupManager mWakeupCall;

    /**
     * 通信セッション応答・切断時に通知されるリスナー.
     */
    public interface ConnectionListener {
        /**
         * 切断通知.
         *
         * @param result	切断要因
         */
        void onDisconnected(CallConstants.Result result);

        /**
         * 応答通知.
         */
        void onAnswered();
    }

    /** 通話セッション管理の切断通知受付リスナー. */
    private ConnectionListener mConnectionListener;

    /**
     * コンストラクタ.<br>
     * フィールドを初期化する.
     */
    public Receivers() {
        trace("Receivers");
        mConnectionListener = null;
        mContext = null;
        mTelephony = null;
        mNet = null;
        mWakeupCall = null;
        mPhoneStateListener = null;
    }

    /**
     * 初期化.
     *
     * @param context   コンテキスト
     * @param identity  ユニークなIDを表す文字列
     * @param listener  電話状態リスナー
     * @param netListener   ネットワーク状態リスナー
     * @param connectionListener    通信セッション切断通知受信リスナー
     * @return  成功
     */
    synchronized CallConstants.Result initialize(final Context context, final String identity,
                                                 final PhoneStateListener listener,
                                                 final NetManager.NetStateListener netListener,
                                                 final ConnectionListener connectionListener) {
        trace("initialize >>");
        // Context, phone listener and connection listener are required; netListener is passed to
        // NetManager without a check.
        if (context == null) {
            return CallConstants.Result.INVALID_PARAM;
        }
        if (listener == null) {
            return CallConstants.Result.INVALID_PARAM;
        }
        if (connectionListener == null) {
            return CallConstants.Result.INVALID_PARAM;
        }

        // PROGRAM_ERROR is returned when an exception is thrown before the network steps. When the
        // network initialize or register step fails, that step's own failure code is returned
        // instead, after cleanup.
        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;
        try {
            mContext = context;
            mPhoneStateListener = listener;
            mConnectionListener = connectionListener;

            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.brarara.callcontroller.ACTION_PHONE_STATE_END_CALL");
            filter.addAction("jp.co.brarara.callcontroller.ACTION_PHONE_STATE_ON_CALL");
            // The receiver is not exported, so only broadcasts from this app reach it.
            ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            mTelephony = ((TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE));
            // Without READ_PHONE_STATE no listener is registered and mTelephony becomes null. As a
            // result isInitialized returns false and isIn3GCall returns true.
            if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            else
                mTelephony = null;

            mNet = new NetManager(context.getApplicationContext());
            result = mNet.initialize(identity + "_network", netListener);
            if (result != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("Network error");
            }

            result = mNet.register();
            if (result != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("net.register error");
            }

        } catch (RuntimeException e) {
            // Any runtime failure runs cleanup to undo the partial setup before the result is
            // returned.
            e.printStackTrace();
            cleanup();
        }

        trace("initialize <<");
        return result;
    }

    /**
     * ＷＩＦＩ監視リスナー登録.
     *
     * @return  成功
     */
    synchronized CallConstants.Result registerWifiState() {
        trace("registerWifi >>");
        // Returns INVALID_STATE before initialize or after cleanup. Otherwise the network
        // callbacks are unregistered and registered again, and the register result is returned.
        if (mNet == null)
            return CallConstants.Result.INVALID_STATE;

        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
        mNet.unregister();
        result = mNet.register();

        trace("registerWifi <<");
        return result;
    }

    /**
     * 解放処理.
     */
    synchronized void cleanup() {
        // The wake lock manager is cleaned up and dropped first, then the network manager, the
        // telephony listener and the receiver.
        if (mWakeupCall != null) {
            mWakeupCall.cleanup();
        }
        mWakeupCall = null;

        if (mNet != null) {
            mNet.cleanup();
        }
        mNet = null;

        // Each step checks its field because cleanup is also reached from initialize's error path,
        // where later steps may not have run.
        if (mTelephony != null)
            mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (mContext != null)
            mContext.unregisterReceiver(mReceiver);

        mPhoneStateListener = null;

        mTelephony = null;
        mContext = null;
    }

    /**
     * WakeLockの取得.
     *
     * @param identity  ユニークなIDを表す文字列
     * @param level     WakeLockのレベル
     * @return  成功
     */
    synchronized CallConstants.Result lockWakeupCallImpl(final String identity,
                                                         final int level) {
        trace("lockWakeupCallImpl");
        // Only one call wake lock exists at a time; another request gets INVALID_STATE until
        // releaseWakeupCall runs.
        if (mWakeupCall != null) {
            return CallConstants.Result.INVALID_STATE;
        }

        // mContext comes from initialize, so this call needs initialize to have run first.
        mWakeupCall = new WakeupManager(mContext.getApplicationContext());
        CallConstants.Result result =
                mWakeupCall.initialize(identity + "_call",
                        level | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
        if (result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "Wakeup error");
            mWakeupCall = null;
            return result;
        }

        // The manager is kept even when lock fails, so releaseWakeupCall is still needed before
        // another lock can be taken.
        return mWakeupCall.lock();
    }

    /**
     * WakeLockの解放.
     */
    synchronized void releaseWakeupCall() {
        trace("releaseWakeupCallImpl");
        if (mWakeupCall != null) {
            mWakeupCall.release();
            mWakeupCall.cleanup();
            mWakeupCall = null;
        }
    }

    /**
     * ネットワーク状態の取得
     *
     * @return true - ネットワークが接続している / false - ネットワークが接続されていない
     */
    synchronized boolean isNetworkAvailable() {
        return mNet != null && mNet.isConnected();
    }

    /**
     * ネットワーク種の取得
     *
     * @return ネットワーク
     */
    synchronized CallConstants.Network getCurrentNetwork() {
        return mNet == null ? CallConstants.Network.DOWN : mNet.getCurrentNetwork();
    }

    /**
     * ネットワークIPアドレスの取得
     *
     * @return ネットワークIPアドレス
     */
    synchronized String getCurrentLocalAddress() {
        return mNet == null ? null : mNet.getCurrentLocalAddress();
    }

    /**
     * ネットワークMACアドレスの取得
     *
     * @return ネットワークMACアドレス
     */
    synchronized String getMacAddress() {
        return mNet == null ? null : mNet.getMacAddress();
    }

    /**
     * 初期化済みかどうか.<br>
     * 各種ハンドラが生成されているかどうかで判断する.
     *
     * @return true - 初期化済み / false - 初期化されていない
     */
    synchronized boolean isInitialized() {
        // Both telephony and network must be set, so a missing phone-state permission reports not
        // initialized.
        return mTelephony != null && mNet != null;
    }

    /**
     * 電話状態から現在3G通話中かを判定する.
     *
     * @return true - 3G通話中 / false - 非3G通話中
     */
    synchronized boolean isIn3GCall() {
        // With no telephony access the answer is true, so callers see an unknown phone state as a
        // 3G call in progress.
        return mTelephony == null || mTelephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * 通信セッション応答・切断通知受信レシーバー.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive is not synchronized; it reads mConnectionListener directly and does
            // nothing when it is null.
            if ("jp.co.brarara.callcontroller.ACTION_PHONE_STATE_ON_CALL".equals(intent.getAction())) {
                if (mConnectionListener != null) {
                    mConnectionListener.onAnswered();
                }
            } else if ("jp.co.brarara.callcontroller.ACTION_PHONE_STATE_END_CALL".equals(intent.getAction())) {
                if (mConnectionListener != null) {
                    // Reasons 3, 4 and 7 map to SUPREE_INVALID_REMOTE_ID, CANCELLED and
                    // SUPREE_BUSY. A missing extra gives -1, which, like any other unmapped
                    // reason, becomes SUPREE_UNKNOWN.
                    final int reason = intent.getIntExtra("reason", -1);
                    CallConstants.Result restult;
                    switch (reason) {
                        case 3:
                            restult = CallConstants.Result.SUPREE_INVALID_REMOTE_ID;
                            break;
                        case 4:
                            restult = CallConstants.Result.CANCELLED;
                            break;
                        case 7:
                            restult = CallConstants.Result.SUPREE_BUSY;
                            break;
                        default:
                            restult = CallConstants.Result.SUPREE_UNKNOWN;
                            break;
                    }
                    mConnectionListener.onDisconnected(restult);
                }
            }
        }
    };
}
