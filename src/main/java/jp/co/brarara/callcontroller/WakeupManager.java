/*
 * Manages one Android PowerManager.WakeLock that keeps the CPU running during a call. initialize
 * creates the lock once. lock and release acquire and release it, and check isHeld so that
 * repeated calls change nothing. cleanup releases the lock and drops it, after which initialize
 * can run again. Every method except the constructor is synchronized on the instance.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * WakeupManager
 */
class WakeupManager {

	/////////////////////////////////////////////////
	// Attribute

	private static final String Tag = "WakeupManger";
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;

	private static void trace(String msg) {
		if (Configurations.LogTrace) Log.d(Tag, msg);
	}

	/////////////////////////////////////////////////
	// constructor
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	WakeupManager(Context context) {
		trace("WakeupManger");
		if (context == null) throw new NullPointerException("context");
		mContext = context;
		mWakeLock = null;
	}

	/////////////////////////////////////////////////
	// public methods

	/**
	 * WakeupManagerを初期化します。
	 * WakeupManagerを使用する前に最初に呼び出してください。
	 *
	 * @param tag WakeLockのタグ名
	 * @param flags WakeLockの種類を表すFLAG
	 * @return 実行結果を返却します。
	 */
	synchronized Result initialize(String tag, int flags) {
		trace("initialize");
		// A second initialize while a lock exists returns INVALID_STATE instead of replacing the
		// lock.
		if (null != mWakeLock) return Result.INVALID_STATE;
		try {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				// ここではSYSTEM_ERRORを返す
				Log.e(Tag, "Power manager cannot be connected.");
				return Result.SYSTEM_ERROR;
			}
			// A null lock leaves mWakeLock null, so initialize can be retried. A SecurityException
			// maps to PERMISSION_DENIED and any other exception to SYSTEM_ERROR.
			mWakeLock = pm.newWakeLock(flags, tag);
			if (mWakeLock == null) {
				// ここではSYSTEM_ERRORを返す
				Log.e(Tag, "Wakeup cannot be connected.");
				return Result.SYSTEM_ERROR;
			}
		} catch (SecurityException e) {
			// WAKE_LOCK permissionがない場合
			e.printStackTrace();
			return Result.PERMISSION_DENIED;
		} catch (Exception e) {
			e.printStackTrace();
			return Result.SYSTEM_ERROR;
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * WakeupManagerを終了処理します。
	 * WakeupManagerを使用しなくなった所で最後に呼び出してください。
	 * WakeupManagerがCPU Wakeロック中(動作継続中)であれば、呼び出し時にロックを解除します。
	 */
	synchronized void cleanup() {
		trace("cleanup");
		if ((mWakeLock != null) && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}

	/**
	 * CPUを動作continue状態にする
	 * initialize()に設定したCPU動作タイプが有効になります(CPUを止めない)
	 * すでに動作continue状態にある場合は何もしません。
	 *
	 * @return 実行結果を返却します
	 */
	synchronized Result lock() {
		trace("wakeup");

		if (mWakeLock == null) {
			trace("Not initialized");
			return Result.INVALID_STATE;
		}

		// Wake locks are reference-counted by default, so without this check repeated lock calls
		// would need the same number of releases.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * CPUの動作continue状態を解除する
	 * すでに解除されている場合は何もしません(エラーも通知されません)
	 */
	synchronized void release() {
		trace("release");

		if (mWakeLock == null) {
			trace("Not initialized");
			return;
		}

		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}

	}

}
