/*
 * Runs as an Android service that links bound clients, the embedded Supree call engine, the audio,
 * network, license and receiver components held by CallControllerImpl, and Android telecom, and
 * keeps one ServiceState that sums them all up. Engine, audio, network, license and phone-state
 * callbacks, and client requests that come in through the binder stub, are mostly forwarded under
 * mStateLock to the IStateHandler the factory returns for the current state, so each state decides
 * how to react. updateServiceState reads the components and picks the next state. setServiceState
 * runs the old handler's leave, then the new one's enter, and then tells registered listeners. The
 * plain getters and setters near the end read or write keys in the Configurations object from
 * mImpl, or pass queries to the engine, audio or licensee.
 */
package jp.co.brarara.callcontroller;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.brarara.callcontroller.CallConstants.AudioCodecType;
import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.Lifecycle;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.supree.SupreeEmbedded;
import jp.co.brarara.supree.SupreeEmbedded.EncodingInfo;
import jp.co.brarara.supree.SupreeEmbedded.MediaCryptoInfo;

/**
 * <p>
 * 通話処理（SupreeApi IF）を行う　Service 処理クラス
 *
 */
public class CallService
        extends Service
        implements
        NetManager.NetStateListener,
        AudioController.AudioCallbackListener,
        SupreeEmbedded.SupreeCallbackListener,
        Receivers.ConnectionListener
{
	static final int SERVICE_PERMISSIONS = 1073741952;
	  
	private static final String Tag = "CallService";

	/**
	 * Debug logging is gated by Configurations.LogTrace; callers that build costly strings also
	 * test the flag themselves, so the string concatenation is skipped when tracing is off.
	 */
	private static void trace(String message) {
		if (Configurations.LogTrace) {
			Log.d(Tag, message);
		}
	}

	/**
	 * Called by setServiceState after a transition, with the service, the state left, the state
	 * entered and the Result passed as the reason; it is not called when the new state's enter
	 * step has already moved on to another state.
	 */
	public interface ServiceStateListener {
		void onChangeServiceState(CallService service, ServiceState stateCur,
								  ServiceState stateNext, Result reason);
	}
	
	/**
	 * パーミッションが与えられているか確認する.
	 */
	static boolean isPermissionGranted(Context context) {
		// Returns false as soon as any of the four checks fails, so true means audio recording and
		// foreground services of both the microphone and special-use types are all allowed.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO
		) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE
		) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_MICROPHONE"
		) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_SPECIAL_USE"
		) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	// ** 状態変数 ** 
	/** 状態 */
	private ServiceState mState;
	/** 状態処理（各状態にて）のＩＦ */
	private IStateHandler mStateHandler;
				
	// ** イベント通知用のハンドラ（スレッド通信用に利用） **
	private static final Handler mHandler = new Handler();
		
	/**
	 * Created in the constructor; additions, removals and the notification loop in setServiceState
	 * all run under mStateLock.
	 */
	private static ArrayList<CallService.ServiceStateListener> mServiceStateListenerList;

	/**
	 * Holds the components this service reads and drives: engine wrapper, audio, configuration,
	 * licensee, receivers, notifier, tone and timer; built in the constructor with this service
	 * passed in.
	 */
	private CallControllerImpl mImpl;
	
	/**
	 * Single monitor that orders state transitions, state handler calls and listener list changes;
	 * it is re-entrant, so the many methods that take it can call each other, such as disconnect
	 * from onDisconnected.
	 */
	private final Object mStateLock = new Object();
	
	/**
	 * Asked on every setServiceState call for the handler object belonging to the new state.
	 */
	private final StateHandlerFactory mStateHandlerFactory;
	/**
	 * One stub is returned from each onBind, so every bound client talks to this same binder.
	 */
	private final CallControllerStub mBinder;

	// ** コンストラクタ **
	public CallService() {
		super();
		trace("CallService");
		mStateHandler = null;
		mState = null;

		this.mImpl = new CallControllerImpl(this);
		this.mStateHandlerFactory = new StateHandlerFactory(mImpl);
		this.mBinder = new CallControllerStub(this);

		// The listener list and the factory must exist before setServiceState runs, because that
		// call looks up a handler and loops over the listeners; with mStateHandler still null, no
		// leave step runs on this first transition into SERVICE_DOWN.
		mServiceStateListenerList = new ArrayList<>();
		/** システム生成時にはサービスは未接続状態 */
		this.setServiceState(ServiceState.SERVICE_DOWN, Result.SUCCESSFUL);
	}

	/**
	 * Holds mStateLock across reading the call state and calling disconnect, so the call cannot
	 * change state between the check and the action; getCallState and disconnect take the same
	 * lock again, which Java monitors allow on one thread.
	 */
	@Override
  	public void onDisconnected(Result result) {
		synchronized (mStateLock) {
			// Telecom ended the call: it ends the way the user's hang-up does. The service's own
			// ACTION_END_CALL, sent once the call is over, finds no call left to end.
			CallState state = getCallState();
			if (state != CallState.IDLE && state != CallState.DISCONNECTED) {
				disconnect();
			}
		}
	}

	/**
	 * Passes an empty number and the current handler's media type to connect, which takes the same
	 * lock again; a callback that arrives in any state other than RINGING is ignored.
	 */
	@Override
	public void onAnswered() {
		synchronized (mStateLock) {
			// Telecom answered: the ringing call is answered the way the incoming screen's connect
			// button does. The service's own ACTION_ON_CALL, sent once the call is connected, finds
			// no ringing call.
			if (mState == ServiceState.RINGING) {
				connect("", getCallMediaType());
			}
		}
	}

	/** The app's own phone account, whose calls telecom hands to AndroidCallService. */
	private PhoneAccountHandle getPhoneAccountHandle() {
		// A new handle is built on each call; PhoneAccountHandle equality compares component and
		// id, both the same every time, so the account registered in onCreate matches the handles
		// passed to telecom later.
		return new PhoneAccountHandle(new ComponentName(this, AndroidCallService.class), getPackageName());
	}

	/** Hands the SIP call to telecom, with the far end's number and, in "name", its display name. */
	private void addTelecomCall(int id, boolean incoming) {
		// One-element array used as an out parameter for the engine's display-name lookup; if the
		// engine leaves it unchanged, the "name" extra is the empty string.
		String[] name = {""};
		mImpl.getSupree().getRemoteDisplayName(id, name);
		Bundle extras = new Bundle();
		extras.putString("name", name[0]);
		// The tel address carries the remote number from the current state handler; incoming calls
		// put it in EXTRA_INCOMING_CALL_ADDRESS, outgoing calls pass it as placeCall's address.
		Uri address = Uri.fromParts(PhoneAccount.SCHEME_TEL, getRemoteTelephoneNumber(), null);
		TelecomManager telecom = getSystemService(TelecomManager.class);
		if (incoming) {
			extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, address);
			// Incoming calls are announced with addNewIncomingCall on this app's account; outgoing
			// calls go through placeCall, with the account in EXTRA_PHONE_ACCOUNT_HANDLE and the
			// "name" extras nested under EXTRA_OUTGOING_CALL_EXTRAS.
			telecom.addNewIncomingCall(getPhoneAccountHandle(), extras);
		} else {
			Bundle call = new Bundle();
			call.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getPhoneAccountHandle());
			call.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
			telecom.placeCall(address, call);
		}
	}

	/**
	 * サービスコントローラの状態遷移観測者を追加します。<br>
	 *
	 * @param listener オブザーバ
	 */
	public void addServiceStateListener(CallService.ServiceStateListener listener) {	
		trace("addServiceStateListener >>");
		synchronized (mStateLock) {
			// ArrayList does not check for duplicates, so a listener added twice is notified twice
			// per transition, and each removeServiceStateListener call takes out only one
			// occurrence.
			mServiceStateListenerList.add(listener);
		}
		trace("addServiceStateListener <<");
	}
		
	/**
	 * サービスコントローラの状態遷移観測者を削除します。<br>
	 *
	 * @param listener オブザーバ
	 */
	public void removeServiceStateListener(CallService.ServiceStateListener listener) {		
		trace("removeServiceStateListener >>");
		synchronized (mStateLock) {
			mServiceStateListenerList.remove(listener);
		}
		trace("removeServiceStateListener <<");
	}
	
	@Override
	public void onCreate() {
		// The self-managed phone account is registered with telecom before the components start,
		// so calls the service hands to telecom later can name it.
		trace("onCreate >>");
		super.onCreate();
		// Self-managed: the app shows its own call screens.
		getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(getPhoneAccountHandle(),
				getApplicationInfo().loadLabel(getPackageManager()))
				.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
				.addSupportedUriScheme(PhoneAccount.SCHEME_TEL).build());
		// result starts as PROGRAM_ERROR so an exception thrown inside mImpl.onCreate still gives
		// an error reason; a non-success result is turned into an exception, so both paths share
		// the same cleanup of the receivers and the forced SERVICE_DOWN state.
		Result result = Result.PROGRAM_ERROR;
		try {
			result = mImpl.onCreate();
			if (result != Result.SUCCESSFUL) {
				throw new RuntimeException("onCreate error " + result);
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			mImpl.getReceivers().cleanup();
			this.setServiceState(ServiceState.SERVICE_DOWN, result);
		}

		trace("onCreate <<");
	}
		
	/* (非 Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		trace("onBind");
		return mBinder;
	}
		
	@Override
	public void onDestroy() {
		trace("onDestroy >>");
		// Components are torn down through mImpl before the framework's own onDestroy runs.
		mImpl.onDestroy();
		trace("onDestroy <<");
		super.onDestroy();
	}
	
	/* (非 Javadoc)
	 * @see android.app.Service#onTaskRemoved(android.content.Intent)
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		trace("onTaskRemoved >>");
		// When the app's task is removed, a service PendingIntent with request code 1001 is handed
		// to AlarmManager so this service is started again; FLAG_UPDATE_CURRENT reuses any pending
		// intent already made with that code.
		Intent serviceIntent = new Intent(getApplicationContext(), CallService.class);
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1001, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, 1000L, restartServicePendingIntent);

		trace("onTaskRemoved <<");

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * サービス状態変更を監視します.<br>
	 * 
	 */
	boolean updateServiceState(Result reason) {
		// Derives the state from the components in a fixed priority: initialization and config,
		// stopping states, network, engine controller state, then call state. Each branch calls
		// setServiceState even when the state is unchanged, so leave and enter run again and
		// listeners are told; the return value is true only when the derived state equals the one
		// held before.
		trace("updateServiceState >>");
		synchronized (mStateLock) {
			ServiceState stateOld = this.mState;
			/** 
			 * 初期化が完了していない場合はサービス停止状態
			 */
			Receivers receivers = mImpl.getReceivers();
			
			// Both an uninitialized receiver set and a null config count as SERVICE_DOWN, and no
			// later check runs until both are ready.
			if (!receivers.isInitialized()
			 || mImpl.getConfig() == null) {
				this.setServiceState(ServiceState.SERVICE_DOWN, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}
				/** 初期化が終わらないかぎり、永遠に更新しない */
				return (stateOld == ServiceState.SERVICE_DOWN);				
			}					
			/** 
			 * 停止処理中は状態遷移抑止 
			 */
			if (this.mState == ServiceState.FORCE_STOPPING
			 || this.mState == ServiceState.STOPPING_TO_CLEANUP) {
				// Returns true without touching the state, so component changes seen during
				// teardown cannot pull the service out of FORCE_STOPPING or STOPPING_TO_CLEANUP.
				return true;
			}
			
			/** ネットワーク状態 */
			if (!mImpl.isNetworkAvailable()) {
				// With no usable network, NETWORK_DOWN wins over any engine or call state.
				this.setServiceState(ServiceState.NETWORK_DOWN, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.NETWORK_DOWN);
			}

			/** 認証状態 */
			CallConstants.LicenseState authState = mImpl.getLicensee().getLicensingState();
			
			/** Suprée 状態 */
			CallConstants.ControllerState stateSupree = mImpl.getSupree().getControllerState();
			// Engine INIT means AUTHENTICATING_AT_INITIALIZATION only when a license check is in
			// progress and was started with mLicenseeCompleteInitializeListener; in any other case
			// INIT reads as STOPPED.
			switch (stateSupree) {
			case INIT:		/* サービス停止 または 起動処理の最初 （＝認証処理中のみ） */
				if (authState == CallConstants.LicenseState.IN_PROGRESS
				  && mImpl.getLicensee().isSameListener(mLicenseeCompleteInitializeListener)) {
					this.setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}	
					return (stateOld == ServiceState.AUTHENTICATING_AT_INITIALIZATION);
				}
				this.setServiceState(ServiceState.STOPPED, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.STOPPED);
			case STARTING:	/* 起動処理中 */
				// This branch sets CONFIGURING without the trace the other branches write.
				this.setServiceState(ServiceState.CONFIGURING, reason);
				return (stateOld == ServiceState.CONFIGURING);
			case IDLE:	/* サービス起動後の Idleの状態 */
				break;	/* 以下を実行 */
			default:
			    // An unexpected engine state throws in debug builds; release builds fall back to
			    // REGISTRATION_FAILED.
			    if (BuildConfig.DEBUG) {
			        throw new RuntimeException("AssertoinError");
		        }
			    this.setServiceState(ServiceState.REGISTRATION_FAILED, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.REGISTRATION_FAILED);
			}
			
			CallConstants.CallState stateCall = mImpl.getSupree().getCallState();
			switch (stateCall) {
			// Example: after a hang-up, while busy-tone timer 104 is still pending, the state
			// stays DISCONNECTED rather than READY; once it has fired, a license check in progress
			// maps by its listener to AUTHENTICATING_AT_CALL or AUTHENTICATING_USER, any other
			// listener gives REGISTRATION_FAILED, and with no check in progress the state is
			// READY.
			case IDLE:
				// 104: 切断後の話中音タイマー
				if (mImpl.getTimer().hasMessages(104)) {
					this.setServiceState(ServiceState.DISCONNECTED, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}	
					return (stateOld == ServiceState.DISCONNECTED);
				} else {
					/** 認証処理を確認 */
					if (authState == CallConstants.LicenseState.IN_PROGRESS) {
						ServiceState next;
						if (mImpl.getLicensee().isSameListener(mLicenseeCompleteConnectListener)) {
							next = ServiceState.AUTHENTICATING_AT_CALL;
						} else
						if (mImpl.getLicensee().isSameListener(mLicenseeCompleteAuthenticateListener)) {
							next = ServiceState.AUTHENTICATING_USER;
						} else {
				            Log.e(Tag, "Unexpected authentication");
				            next = ServiceState.REGISTRATION_FAILED;
						}
						this.setServiceState(next, reason);
						if (Configurations.LogTrace) {
							trace("updateServiceState << (" + mState + ")");
						}	
						return (stateOld == next);
					} else {
						/* 認証処理中以外は READY */
						this.setServiceState(ServiceState.READY, reason);
						if (Configurations.LogTrace) {
							trace("updateServiceState << (" + mState + ")");
						}	
						return (stateOld == ServiceState.READY);
					}
				}
			// The id of the file being played takes priority: the attendant prompt, the end prompt
			// and on-call playback each pick their own state.
			case CONNECTED:	
				AudioPlaying playing = AudioPlaying.valueOf(mImpl.getAudio().getPlayingId());
				switch (playing) {
				case AnsweringAttendentPlaying:
					this.setServiceState(ServiceState.ANSWERING_ATENDANT, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}	
					return (stateOld == ServiceState.ANSWERING_ATENDANT);
				case AnsweringEndPlaying:
					this.setServiceState(ServiceState.ANSWERING_END, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}	
					return (stateOld == ServiceState.ANSWERING_END);
				case OnCallPlaying:
					this.setServiceState(ServiceState.ONCALL, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}	
					return (stateOld == ServiceState.ONCALL);
				default:
					// 102: 留守録タイマー
					if (mImpl.getTimer().hasMessages(102)) {
						this.setServiceState(ServiceState.ANSWERING_RECORDING, reason);
						if (Configurations.LogTrace) {
							trace("updateServiceState << (" + mState + ")");
						}	
						return (stateOld == ServiceState.ANSWERING_RECORDING);
					} else				
					if (mImpl.getAudio().isFileRecording()) {
						this.setServiceState(ServiceState.ONCALL_RECORDING, reason);
						if (Configurations.LogTrace) {
							trace("updateServiceState << (" + mState + ")");
						}	
						return (stateOld == ServiceState.ONCALL_RECORDING);
					} else
					if (mImpl.getReceivers().isIn3GCall()) {
						this.setServiceState(ServiceState.IN3GCALL, reason);
						if (Configurations.LogTrace) {
							trace("updateServiceState << (" + mState + ")");
						}	
						return (stateOld == ServiceState.IN3GCALL);
					}
					this.setServiceState(ServiceState.ONCALL, reason);
					if (Configurations.LogTrace) {
						trace("updateServiceState << (" + mState + ")");
					}
					return (stateOld == ServiceState.ONCALL);
				}
			case INCOMING:
				// An incoming session always maps to RINGING here; whether the ringing has expired
				// is decided later by getCallState.
				this.setServiceState(ServiceState.RINGING, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.RINGING);
			case OUTGOING:
				this.setServiceState(ServiceState.CALLING, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.CALLING);	
			case OUTGOING_RINGING:
				this.setServiceState(ServiceState.CALLING_RINGBACK, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.CALLING_RINGBACK);	
			case DISCONNECTING:			
				this.setServiceState(ServiceState.DISCONNECTING, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.DISCONNECTING);
			// These call states are not expected from the engine at this point: debug builds
			// throw, and release builds fall back to REGISTRATION_FAILED.
			case ANSWERING:
			case TRANSFERING:
			case IN3GCALL:
			case INCOMING_EXPIRED:
			default:
			    if (BuildConfig.DEBUG) {
			        throw new RuntimeException("AssertoinError");
		        }
				this.setServiceState(ServiceState.REGISTRATION_FAILED, reason);
				if (Configurations.LogTrace) {
					trace("updateServiceState << (" + mState + ")");
				}	
				return (stateOld == ServiceState.REGISTRATION_FAILED);
			}
		}
	}

	/**
	 * 状態遷移監視から呼び出して、CallControllerState を返却します.<br>
	 */
	CallConstants.ControllerState getCallControllerState() {
		trace("getCallControllerState");
		synchronized (mStateLock) {
			// Reads the current state under the lock and maps it with the overload below;
			// getServiceState takes the same lock again.
			return getCallControllerState(getServiceState());
		}
	}
	
	/** （状態遷移監視からの呼び出しなど）指定された状態からCallControllerState を判定して返却します.
	 * @param state 状態
	 */
	CallConstants.ControllerState getCallControllerState(ServiceState state) {
		trace("getCallControllerState >>");
		ControllerState ret;
		// Collapses the detailed ServiceState into the controller state clients see: setup,
		// authentication and stopping states read as INIT, REGISTRATION_FAILED as FAILED,
		// CONFIGURING as STARTING, STOPPED as STOPPED, and READY, AUTHENTICATING_AT_CALL and all
		// call states as IDLE.
		switch (state) {
		case SERVICE_DOWN:
		case NETWORK_DOWN:
		case AUTHENTICATING_AT_INITIALIZATION:
		case AUTHENTICATING_USER:
		case FORCE_STOPPING:					
		case STOPPING_TO_CLEANUP:					
			ret = CallConstants.ControllerState.INIT;
			break;
		case REGISTRATION_FAILED:
			ret = CallConstants.ControllerState.FAILED;
			break;
		case CONFIGURING:					
			ret = CallConstants.ControllerState.STARTING;
			break;
		case STOPPED:
			ret = CallConstants.ControllerState.STOPPED;
			break;
		default:
			ret = CallConstants.ControllerState.IDLE;
			break;
		}
		trace("getCallControllerState << (" + ret + ")");	
		return ret;
	}
	

	/**
	 * 状態遷移監視省略用に呼び出して、現在のコールステートを返却します.<br>
	 *
	 * @return コール時のステータスコード
	 */
	CallConstants.CallState getCallState() {
		trace("getCallState >>");
		CallState ret;
		synchronized (mStateLock) {
			ret = getCallState(getServiceState());
		}
		trace("getCallState << (" + ret + ")");
		return ret;
	}
		
	/** （状態遷移監視からの呼び出しなど）指定された状態からCallState を判定して返却します.
	 * 
	 * @return コール時のステータスコード
	 */
	CallConstants.CallState getCallState(ServiceState state) {
		trace("getCallState >>(" + state + ")");
		
		CallConstants.CallState ret = CallConstants.CallState.IDLE;
		
		// STOPPED and any state not listed fall through to default and keep the starting value
		// IDLE.
		switch (state) {
		case SERVICE_DOWN:					
		case NETWORK_DOWN:					
		case AUTHENTICATING_AT_INITIALIZATION:
		case STOPPING_TO_CLEANUP:
		case FORCE_STOPPING:		
		case CONFIGURING:		
		case REGISTRATION_FAILED:		
			ret = CallConstants.CallState.IDLE;
			break;
		case AUTHENTICATING_AT_CALL:
		case AUTHENTICATING_USER:
		case READY:
			ret = CallConstants.CallState.IDLE;					
			break;
		case CALLING:							
			ret = CallConstants.CallState.OUTGOING;
			break;
		case CALLING_RINGBACK:			
			ret = CallConstants.CallState.OUTGOING_RINGING;			
			break;
		case RINGING:
			// Without answering mode, RINGING always means INCOMING. With it, ringing-term timer
			// 101 decides: while it is pending the call is INCOMING, and after it has fired it is
			// INCOMING_EXPIRED, although the ServiceState is still RINGING.
			if (!mImpl.getConfig().getBoolean(Configurations.Key.AnsweringMode)) {
				ret = CallConstants.CallState.INCOMING;
			} else {
				// 101: 呼出し期限タイマー
				if (mImpl.getTimer().hasMessages(101)) {
					ret = CallConstants.CallState.INCOMING;				
				} else {
					ret = CallConstants.CallState.INCOMING_EXPIRED;		
				}
			}
			break;
		case ONCALL:
		case ONCALL_RECORDING:
			ret = CallConstants.CallState.CONNECTED;
			break;
		case ANSWERING_ATENDANT:
		case ANSWERING_END:
		case ANSWERING_RECORDING:
			ret = CallConstants.CallState.ANSWERING;
			break;
		case IN3GCALL:
			ret = CallConstants.CallState.IN3GCALL;
			break;

		case DISCONNECTING:				
			ret = CallConstants.CallState.DISCONNECTING;
			break;
		case DISCONNECTED:					
			ret = CallConstants.CallState.DISCONNECTED;
			break;
		default:
			break;
		}
		trace("getCallState << (" + ret + ")");
		return ret;
	}
	
	/**
	 * 現在のサービス状態を返却します.<br>
	 *
	 * @return サービス状態
	 */
	ServiceState getServiceState() {	
		trace("getServiceState >>");
		synchronized (mStateLock) {
			if (Configurations.LogTrace) {
				trace("getServiceState << (" + this.mState + ")");
			}
			return this.mState;
		}
	}
	
	/**
	 * 指定のサービス状態に変更する
	 */
	void setServiceState(ServiceState next, Result reason) {	

		synchronized (mStateLock) {
			if (Configurations.LogTrace) {
				trace("setServiceState (" + (this.mState == null ? "null" : this.mState) + " -> " + next + ")");
			}
			
			/** 退出処理 */
			if (mStateHandler != null) {
				if (Configurations.LogTrace) {
					trace(" - leave (-> " + next + ") at setServiceState");
				}
				mStateHandler.leave(next);
			}

			// Read while mState still holds the state being left; with no handler yet they default
			// to INIT and IDLE.
			CallConstants.ControllerState cs = (mStateHandler == null)
					? CallConstants.ControllerState.INIT
					: getCallControllerState();
					
			CallConstants.CallState ct = (mStateHandler == null)
					? CallState.IDLE
					: getCallState();

			/** 次の処理 */
			ServiceState prev = this.mState;

			// Moving to the same state is not filtered out: leave, enter and notification all
			// still run.
			if (this.mState == next) {
				trace(" - setServiceState - same state");
			}

			mState = next;
			mStateHandler = mStateHandlerFactory.getStateHandler(this.mState);
		
			/** 入場処理 */
			if (Configurations.LogTrace) {
				trace(" - enter (<- " + prev + ") at setServiceState");
			}
			// enter may call setServiceState again on this thread, which the re-entrant lock
			// allows; a failed enter is only logged, and the state stays at next.
			Result ret = mStateHandler.enter(prev);
			if (ret != Result.SUCCESSFUL) {
				Log.i(Tag, "enter error " + ret);
			}
			
			// 入場処理で更に遷移した場合は通知しない
			if (mState != next) {
				trace(" - setServiceState - skipped");
			} else {
				// Listeners are called on the calling thread while mStateLock is held.
				Iterator<CallService.ServiceStateListener> itr = mServiceStateListenerList.iterator();
				while (itr.hasNext()) {
					CallService.ServiceStateListener listener = itr.next();
					listener.onChangeServiceState(this, prev, next, reason);
				}
			}
		}

		trace("setServiceState <<");
		
	}
	
	/**タイマーメッセージを受領.
	 *
	 */
	void handleMessage(Message msg){
		
		if (Configurations.LogTrace) {
			trace("handleMessage (" + msg.what + ")");
		}

		synchronized (mStateLock) {
			// Timer ids 101, 102 and 104 match the meanings noted in updateServiceState and
			// getCallState; 100 and 106 are passed to the current handler as reinitialization and
			// watchdog timeout.
			switch (msg.what) {
            case 106:
				mStateHandler.onStateWatchdogTimeout();
                break;

			case 100:
				mStateHandler.onReinitialization();
                break;

			case 105:
				// The keep-alive timer restarts itself: the pending 105 is cancelled and started
				// again with ClientKeepAliveInterval, so at most one is queued and it repeats
				// until something else cancels it.
				keepAliveClient();
				mImpl.getTimer().cancel(105);
				mImpl.getTimer().start(105,
									   mImpl.getConfig().getInt(Configurations.Key.ClientKeepAliveInterval));
                break;

			case 101:
				mStateHandler.onSessionRingingExpired();
                break;

			case 102:
				mStateHandler.onCompleteAnsweringRecording();
                break;

			case 103:
				mStateHandler.onCompleteOnCallRecording();
                break;

			case 104:
				mStateHandler.onCompleteBusyTone();
                break;

			default:
			    // An unknown timer id throws in debug builds and is ignored in release builds.
			    if (BuildConfig.DEBUG) {
			        throw new RuntimeException("AssertoinError");
		        }
			    break;
			}
		}
	}
				
	void addListener(String licenseKey, IPCCallListener listener) {
		
		if (Configurations.LogTrace) {
			trace("addListener (" + licenseKey + ")");
		}

		// サービス状態を判定
		mImpl.getNotifier().addListener(licenseKey, listener, getCallControllerState());
	}
	
	void removeListener(String licenseKey, IPCCallListener listener) {
		
		if (Configurations.LogTrace) {
			trace("removeListener (" + licenseKey + ")");
		}
		
		// 単純に受演対象リストから削除のみ
		mImpl.getNotifier().removeListener(licenseKey, listener);
	}
	
	void addListener(String licenseKey, IPCMediaListener listener) {
		
		if (Configurations.LogTrace) {
			trace("addListener >> (" + licenseKey + ")");
		}

		mImpl.getNotifier().addListener(licenseKey, listener);

		trace("addListener <<");
	}

	void removeListener(String licenseKey, IPCMediaListener listener) {
		
		if (Configurations.LogTrace) {
			trace("removeListener (" + licenseKey + ")");
		}
		
		mImpl.getNotifier().removeListener(licenseKey, listener);
		// Removing a media listener always drops the engine's call first, whatever state the other
		// listeners are in.
		mImpl.getSupree().disconnect();

		/** Suprée サービスが起動していて・・・ */
		if (mImpl.getSupree().isServiceStarted()) {
			/** Mediaがなくなり、 */
			if (mImpl.getNotifier().getMediaListenerCount() <= 0) {
				
				/** 利用中のアドレスが未設定または不一致なら */	
				String licenseAddress = mImpl.getLocalAddress();
				String currentAddress = mImpl.getReceivers().getCurrentLocalAddress();
				// Force-stops only when the engine is running, no media listeners remain, and the
				// current address is missing or differs from the one recorded at connect, answer
				// or engine idle. Example: recorded "a", current "b" stops the service; recorded
				// null with current "b" does not, and an empty current address always does.
				if (currentAddress == null || currentAddress.isEmpty() || (licenseAddress != null && !currentAddress.equals(licenseAddress))) {
					/** 強制的にサービスを終了させるためサービス停止とする */
					trace("Start force stopping service.");
					this.setServiceState(ServiceState.FORCE_STOPPING, CallConstants.Result.SUCCESSFUL);
				}
			}
		}
	}

	String getVideoCapability() {
		trace("getVideoCapability");
		
		return mImpl.getConfig().getString(Configurations.Key.MediaCapability);
	}
	
	// パッケージ間公開メソッド
	Result initialize() {

		trace("initialize >>");

		// Initialization runs later on mHandler's thread under mStateLock; the Result returned
		// here only tells whether posting worked, and a failed initializeService is reported to
		// clients through notifyChangeCallControllerState.
		boolean ret = mHandler.post(new Runnable() {
			public void run() {
				
				synchronized (mStateLock) {
					
					trace("initialize (run)");

			        Result ret = mImpl.initializeService();
			        if (ret != Result.SUCCESSFUL) {
						mImpl.getNotifier().notifyChangeCallControllerState(mImpl.getService().getCallControllerState(), ret);
			        }
					return;
				}
			}
		});
		trace("initialize <<");
		return (ret ? Result.SUCCESSFUL : Result.SYSTEM_ERROR);
	}
	
	Result post(Runnable r, int delayInMillis) {
		// A null runnable or a negative delay returns INVALID_PARAM without posting; a delay of 0
		// uses post and a positive delay uses postDelayed.
		if (r == null || delayInMillis < 0) {
			return Result.INVALID_PARAM;
		}
		
		boolean ret = (delayInMillis == 0)
			? mHandler.post(r)
			: mHandler.postDelayed(r, delayInMillis);
		
		return (ret ? Result.SUCCESSFUL : Result.SYSTEM_ERROR);
	}
	
	Runnable createChangeStateCleanupHandler(ServiceState next, Result reason) {
		// The anonymous Runnable stores the target state and reason through set, which returns the
		// runnable itself so it can be built in one expression; when run, it takes mStateLock and
		// calls setServiceState.
		return  new Runnable() {
			ServiceState mState;
			Result mResult;
			public void run() {

				synchronized (mStateLock) {
					// Here mState and mResult are the runnable's own fields, which hide the
					// service's mState.
					setServiceState(mState, mResult);
					return;
				}
			}
			Runnable set(ServiceState nextState, Result result) {
				mState = nextState;
				mResult = result;
				return this;
			}
		}.set(next, reason);
	}

	void keepAliveClient() {
		trace("keepAliveClient");
		
		// When the notifier reports that no client answered, the engine's call is dropped.
		if (!mImpl.getNotifier().notifyStillAlive()) {
			Log.i(Tag, "Client died.");
			mImpl.getSupree().disconnect();
		}
	}
	
	void cleanup() {
		
		trace("cleanup >>");

		synchronized (mStateLock) {
			// Cleanup is left to the handler of the current state.
			mStateHandler.cleanup();
		}

		trace("cleanup <<");
		return;
	}
			
	/**登録処理を開始する.
	 *
	 */
	Result startRegister() {
		
		trace("startRegister >>");
		Result ret;
		synchronized (mStateLock) {
			// Whether registration may start, and what it does, is left to the handler of the
			// current state.
			ret = mStateHandler.startRegister();
		}
		trace("startRegister <<");
		return ret;
	}

	Result stopRegister() {
		
		trace("stopRegister >>");
		Result ret;
		synchronized (mStateLock) {
			ret = mStateHandler.stopRegister();
		}
		trace("stopRegister <<");
		return ret;
	}

	@Override
	public void onAudioError(final Result errorResult) {
		if (Configurations.LogTrace) {
			trace("onAudioError (" + errorResult + ")");
		}
		synchronized (mStateLock) {
			// Audio errors are passed to the current state handler under the lock.
			mStateHandler.onAudioError(errorResult);
		}
	}

	@Override
	public void onCompletePlayAudioFile(final int playingId) {
		trace("onCompletePlayAudioFile");
		synchronized (mStateLock) {
			// The raw id from the audio controller is mapped back to the AudioPlaying value given
			// at start, such as OnCallPlaying from playAudioFile.
			mStateHandler.onCompletePlayAudio(AudioPlaying.valueOf(playingId));
		}
	}
	
	@Override
	public Network onNetworkConnected(Network out, Network in) {
		trace("onNetworkConnected");
		synchronized (mStateLock) {
			// Returns whatever Network the current handler picks from the outgoing and incoming
			// values.
			return mStateHandler.onNetworkConnected(out, in);
		}
	}
	@Override
	public void onNetworkDisconnected() {
		trace("onNetworkDisconnected");
		synchronized (mStateLock) {
			mStateHandler.onNetworkDisconnected();
		}
	}

	// IPC 用の処理
	/** 通話開始
	 *
	 * @param remoteTelephoneNumber 接続先外線番号
	 * @param mediaType 接続種別
     * @return 処理Result
	 */
	CallConstants.Result connect(String remoteTelephoneNumber, CallConstants.MediaType mediaType) {
		trace("connect >>");	
		synchronized (mStateLock) {
			// Records the engine's local address before the handler acts; removeListener and
			// onPrepareMedia later read this recorded address.
			mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
			Result ret = mStateHandler.connect(remoteTelephoneNumber, mediaType);
			trace("connect <<");
			return ret;
		}
	}
	
	/** 着信応答処理の呼び出し.
	 * @param remoteTelephoneNumber 着信先外線番号
	 */
	CallConstants.Result answer(String remoteTelephoneNumber){
		
		trace("answer >>");

		synchronized (mStateLock) {
			// Records the local address the same way connect does before the handler answers.
			mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
			Result ret = mStateHandler.answer(remoteTelephoneNumber);		
			trace("answer <<");
			return ret;
		}
	}
	/** 通話終了処理を呼び出します.
	 * 着信側・発信側双方で利用できます。
	 */
	void disconnect() {
		trace("disconnect >>");		
		synchronized (mStateLock) {
			mStateHandler.disconnect();
		}
		trace("disconnect <<");
	}
			
	/** 指定されたコードで認証を開始します.
	 *
	 * @param code 認証コード
     * @return 処理Result
	 */
	CallConstants.Result startAuthentication(String code){

		trace("startAuthentication (w)");
		synchronized (mStateLock) {
			return mStateHandler.startAuthentication(code);
		}
	}

	/**
	 * 端末情報から生成したコードで認証を開始します.
	 */
	CallConstants.Result startAuthentication(){

		trace("startAuthentication (w/o)");
		synchronized (mStateLock) {

			/** MAC Address による認証 */
			String address = mImpl.getConfig().getString(Configurations.Key.MacAddress);
			String code = null;
			if (address != null && !address.isEmpty()) {
				trace("getCode");
				code = mImpl.getLicensee().getCode(mImpl.getConfig().getString(Configurations.Key.MacAddress));
			} else {
				trace("getCode(U)");
				code = mImpl.getLicensee().getCodeFromSeed(mImpl.getConfig().getString(Configurations.Key.Udid));
			}
			return mStateHandler.startAuthentication(code);
		}
	}
	
	/** 
	 * 認証中の処理中止.
	 */
	CallConstants.Result abortAuthentication() {
		
		trace("abortAuthentication");
		synchronized (mStateLock) {
			return mStateHandler.abortAuthentication();
		}
	}

	/**
	 * 録音開始処理ＩＦ.
	 */
	CallConstants.Result startRecordingAudio(String path, int timeoutInMillis) {
		trace("startRecordingAudio");
		synchronized (mStateLock) {
			return mStateHandler.startAudioRecording(path, timeoutInMillis);
		}
	}
	
	/**
	 * 録音終了処理ＩＦ（途中キャンセル）.
	 *
	 */
	void stopRecordingAudio() {
		trace("stopRecordingAudio");
		synchronized (mStateLock) {
			mStateHandler.stopAudioRecording();
		}
	}

	/**
	 * Activity の State に応じて、初期化・終了の処理を実施.
	 *
	 * @return 処理結果
	 */
	CallConstants.Result changeActivityState(String licenseKey, Lifecycle stateNetxt) {
			
		if (Configurations.LogTrace) {
			trace("changeActivityState >> (" + licenseKey + ", " + stateNetxt + ")");
		}
		Result ret = CallConstants.Result.SUCCESSFUL;
		// ON_CREATE runs initializeService; INVALID_STATE and its SFLC and engine variants are
		// only traced, but are still returned to the caller, while any other failure is also sent
		// to clients through notifyError.
		switch (stateNetxt) {
		case ON_CREATE:
			synchronized (mStateLock) {
				ret = mImpl.initializeService();
				if (ret != Result.SUCCESSFUL) {
					if (ret == CallConstants.Result.INVALID_STATE
					 || ret == CallConstants.Result.SFLC_INVALID_STATE
					 || ret == CallConstants.Result.SUPREE_INVALID_SERVICESTATE) {
						trace("initialized " + ret);
					} else {
						Log.e(Tag, "initializeService error " + ret);
						mImpl.getNotifier().notifyError(ret);
					}
				}				
			}
			break;
		
		case ON_DESTROY:
			// The engine's call is dropped only when the destroyed client is the one handling
			// media; the notification host name is always reset to DefaultNotificationName.
			if (mImpl.getNotifier().isMediaHandlingClient(licenseKey)) {
				mImpl.getSupree().disconnect();
			}
			mImpl.setPendingIntentHostName(mImpl.getConfig().getString(Configurations.Key.DefaultNotificationName));
			break;
			
		// Other lifecycle steps do nothing and return SUCCESSFUL.
		default:
			break;	
		}
		trace("changeActivityState <<");
		return ret;
	}
	
	/** 通話種別を返却します.
     * @return CallConstants.MediaType
	 */
	public MediaType getCallMediaType()  {
		trace("getCallMediaType");
		synchronized (mStateLock) {
			return mStateHandler.getMediaType();
		}
	}
   
	/**
     * DTMF文字を送信する。(Tone sounds)
     *
     * @param  digit the DTMF tone character {1,2,3,4,5,6,7,8,9,0,a,b,c,d,*,#},
     *         case insensitive
     * @return 処理結果
     */
    CallConstants.Result sendDtmf(final char digit) {
    	
		trace("sendDtmf");

		// Accepts 0 to 9, a to d in either case, # and *; any other character returns
		// INVALID_PARAM before the audio controller is called, and no lock is taken.
		if ("0123456789abcdABCD#*".indexOf(digit) < 0)
				return Result.INVALID_PARAM;

		return mImpl.getAudio().sendDtmf(digit);
    }
    
    /**着信音のミュート設定.
	 * @param mute ミュート状態
	 */
	public CallConstants.Result muteRingTone(boolean mute) {
		synchronized (mStateLock) {
			// Ring-tone muting depends on the state, so it goes through the handler; speaker
			// muting below goes straight to the audio controller.
			return mStateHandler.muteRingtone(mute);
		}
	}
		
	CallConstants.Result muteSpeaker(boolean mute) {
		synchronized (mStateLock) {
			return mImpl.getAudio().muteSpeaker(mute);
		}
	}
	
	/**再生処理.
	 * @param repeat 繰り返し再生指定
	 * @param path 再生対象ファイルパス
	 */
	CallConstants.Result playAudioFile(boolean repeat, String path) {
		trace("playAudioFile");
		synchronized (mStateLock) {
			// Playback is tagged with the OnCallPlaying id, so a connected call maps to ONCALL
			// while the file plays, and onCompletePlayAudioFile gets the same id back when it
			// ends.
			return mImpl.getAudio().startPlaying(repeat, path, AudioPlaying.OnCallPlaying.toValue());
		}
	}
	
	/**再生の終了処理.
	 */
	void stopPlayAudioFile() {
		
		trace("stopPlayAudioFile");
		synchronized (mStateLock) {
			mImpl.getAudio().stopPlaying();
		}
	}
	
	/**ミュートの切り替え処理.
	 * @param mute 変更後のミュート設定Boolean値
	 */
	CallConstants.Result muteMic(boolean mute) {
		
		synchronized (mStateLock) {
			// Microphone muting and its query go through the current state handler rather than the
			// audio controller.
			return mStateHandler.muteMic(mute);
		}
	}

	boolean isMicMute() {
		synchronized (mStateLock) {
			return mStateHandler.isMicMute();
		}
	}

	boolean isIn3GCall() {
		return mImpl.getReceivers().isIn3GCall();
	}

	boolean isNetworkConnected() {
		trace("isNetworkConnected");
		return mImpl.isNetworkAvailable();
	}

	Network getCurrentNetwork() {
		return mImpl.getReceivers().getCurrentNetwork();
	}
	
	boolean isVideoAvailable() {
		return Capabilities.isVideoAvailable(mImpl.getLicensee().getLicensingState());
	}

	String getExtensionNumber() {
		trace("getExtensionNumber");
		return mImpl.getSupree().getExtensionNumber();
	}

	String getExternalTelephoneNumber() {
		trace("getExternalTelephoneNumber");
		return mImpl.getSupree().getExternalTelephoneNumber();
	}

	String getErrorString(int error) {
		trace("getErrorString");
		// The Result's string resource id picks the text: -1 gives an empty string, -2 asks the
		// engine for its text for the raw code, and any other id is loaded from this app's
		// resources; null text becomes "".
		Result result = Result.valueOf(error);
		int resourceId = result.getStringResourceId();
		String message = "";
		// -1: メッセージなし, -2: Suprée のメッセージを利用
		if (resourceId == -1) {
			message = "";
		} else
		if (resourceId == -2) {
			message = SupreeEmbedded.getInstance().getString_SUPREE_RESULT(error);
		} else {
			message = getString(resourceId);
		}
		return (message != null) ? message : "";
	}

	int getRemainingTrialTerm() {
		trace("getRemainingTrialTerm");
		// Returns -1 when no expiry date is stored or parsing throws, such as a non-numeric part
		// or fewer than three dash-separated parts. The date is read as year, month and day, with
		// the month reduced by one because Calendar months start at zero; toDays truncates, so a
		// gap of 36 hours gives 1.
		int day = -1;
		try {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			String expired = mImpl.getLicensee().getTrialExpiredDate();
			if (expired != null && !expired.isEmpty()) {
				String[] date = expired.split("-");
				cal.set(Integer.valueOf(date[0]),
						Integer.valueOf(date[1]) - 1,
						Integer.valueOf(date[2]));
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				long diffInMillis = cal.getTimeInMillis() - now.getTimeInMillis();
				day = (int)TimeUnit.MILLISECONDS.toDays(diffInMillis);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	String getLastRemoteTelephoneNumber() {
		return mImpl.getSupree().getLastRemoteTelephoneNumber();
	}

	CallConstants.MediaType getLastMediaType() {
		return mImpl.getSupree().getLastMediaType();
	}

	boolean isLastCallConnected() {
		return mImpl.getSupree().isLastCallConnected();
	}

	CallConstants.CallDirection getLastCallConnectDirection() {
		return mImpl.getSupree().getLastCallConnectDirection();
	}
	

	CallConstants.CallDirection getLastCallDisconnectDirection() {
		return mImpl.getSupree().getLastCallDisconnectDirection();
	}
	
	String getRemoteTelephoneNumber() {
		trace("getRemoteTelephoneNumber");
		// Reads the current handler without taking mStateLock; addTelecomCall and
		// onChangeSessionState call it while already holding the lock.
		return mStateHandler.getRemoteTelephoneNumber();
	}
	
	String getLocalAddress() {
		trace("getLocalAddress");
		return mImpl.getSupree().getLocalAddress();
	}
	

	CallConstants.AudioCodecType getAudioCodec() {
		trace("getAudioCodec");
		return mImpl.getAudio().getCurrentCodec();
	}
	
	boolean isAudioRecording() {
		trace("isAudioRecording");
		return mImpl.getAudio().isFileRecording();
	}
	
	boolean isAudioFilePlaying() {
		trace("isAudioFilePlaying");
		return mImpl.getAudio().isFilePlaying();
	}
	
	boolean isAudioMute() {
		trace("isAudioMute");
		return mImpl.getAudio().isMicMute();
	}
		
	boolean isRingToneMute() {
		trace("isRingToneMute");
		// Any ringer mode other than normal, such as silent or vibrate, counts as muted.
		return mImpl.getTone().getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	CallConstants.AudioOutputDevice getCurrentSpeakerDevice() {
		trace("getCurrentSpeakerDevice");
		return mImpl.getAudio().getCurrentSpeaker();
	}
	
	CallConstants.AudioInputDevice getCurrentMicDevice() {
		trace("getCurrentMicDevice");
		return mImpl.getAudio().getCurrentMic();
	}

	boolean isAudioOutputDeviceAvailable(CallConstants.AudioOutputDevice type) {
		trace("isAudioDeviceAvailable");
		return mImpl.isAudioOutputDeviceAvailable(type);
	}

	boolean isEchoCancellerAvailable() {
		trace("isEchoCancellerAvailable");
		return mImpl.getConfig().getBoolean(Configurations.Key.EchoCancellerAvailable);
	}
	
	boolean getAnsweringMode() {
		trace("isAnsweringAvailable");
		return mImpl.getConfig().getBoolean(Configurations.Key.AnsweringMode);
	}
	
	int getRingingTerm() {
		trace("getRingingTerm");
		// The term is stored in milliseconds and returned in whole seconds, so a stored 30500
		// gives 30; setRingingTerm takes milliseconds.
		return mImpl.getConfig().getInt(Configurations.Key.RingingTerm) / 1000;
	}

	int getAnsweringRecordTerm() {
		trace("getAnsweringRecordTerm");
		// Converted from milliseconds to whole seconds the same way as the ringing term.
		return mImpl.getConfig().getInt(Configurations.Key.AnsweringRecordTerm) / 1000;
	}

	Result setEchoCancellerAvailable(boolean isAvailable) {
		trace("setEchoCancellerAvailable");
		synchronized (mStateLock) {
			CallConstants.LicenseState authState = mImpl.getLicensee().getLicensingState();
			// Changing the echo canceller is refused with INVALID_STATE once the trial has
			// expired; other license states are allowed.
			if (authState == CallConstants.LicenseState.TRIAL_EXPIRED) {
				Log.e(Tag, "Invalid auth State");
				return Result.INVALID_STATE;
			}
			mImpl.getConfig().setBoolean(Configurations.Key.EchoCancellerAvailable, isAvailable);
		}
		return Result.SUCCESSFUL;
	}

	Result setEchoCancellerType(CallConstants.EchoCancellerType type) {
		trace("setEchoCancellerType");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(Configurations.Key.EchoCancellerType, type.toValue());
		}
		return Result.SUCCESSFUL;
	}
	
	CallConstants.EchoCancellerType getEchoCancellerType() {
		trace("getEchoCancellerType");
		return CallConstants.EchoCancellerType.valueOf(mImpl.getConfig().getInt(Configurations.Key.EchoCancellerType));
	}
	
	Result setEchoCancellerLevel(int lvl) {
		trace("setEchoCancellerLevel");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(Configurations.Key.EchoCancellerLevel, lvl);
		}
		return Result.SUCCESSFUL;
	}

	int getEchoCancellerLevel() {
		trace("getEchoCancellerLevel");
		return mImpl.getConfig().getInt(Configurations.Key.EchoCancellerLevel);
	}
	
	Result setAnsweringMode(boolean answering) {
		trace("setAnsweringMode");
		synchronized (mStateLock) {
			mImpl.getConfig().setBoolean(Configurations.Key.AnsweringMode, answering);
		}
		return Result.SUCCESSFUL;
	}

	Result setRingingTerm(int millis) {
		trace("setRingingTerm");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(Configurations.Key.RingingTerm, millis);
		}
		return Result.SUCCESSFUL;
	}

	Result setRingTonePath(String path) {
		trace("setRingTonePath");
		synchronized (mStateLock) {
			mImpl.getConfig().setString(Configurations.Key.RingTonePath, path);
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * スピーカーの変更を行います.
	 */
	Result setSpeaker(CallConstants.AudioOutputDevice device) {
		trace("setSpeaker");
		synchronized (mStateLock) {
			// Speaker changes go through the current state handler, which returns the Result.
			return mStateHandler.changeSpeaker(device);
		}
	}

	Result setAnsweringRecordTerm(int millis) {
		trace("setAnsweringRecordTerm");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(Configurations.Key.AnsweringRecordTerm, millis);
		}
		return Result.SUCCESSFUL;
	}

	String getVideoFilePath() {
		trace("getVideoFilePath");
		return mImpl.getConfig().getString(Configurations.Key.VideoFilePath);
	}
	
	int getVideoResourceId() {
		trace("getVideoResourceId");
		return mImpl.getConfig().getInt(Configurations.Key.VideoResourceId);
	}
	
	Result setVideoSource(String path, int resourceId) {
		trace("setVideoSource");
		// ファイルパスとリソースIDの同時指定は不可
		if (path != null && !path.isEmpty() && resourceId >= 0) {
			return Result.INVALID_PARAM;
		}
		synchronized (mStateLock) {
			Configurations config = mImpl.getConfig();
			if (resourceId < 0) {
				config.setString(Configurations.Key.VideoFilePath, path);
				config.setInt(Configurations.Key.VideoResourceId, -1);
			} else {
				config.setString(Configurations.Key.VideoFilePath, null);
				config.setInt(Configurations.Key.VideoResourceId, resourceId);
			}
		}
		return Result.SUCCESSFUL;
	}
	
	String getRingTonePath() {
		trace("setRingTonePath");
		return mImpl.getConfig().getString(Configurations.Key.RingTonePath);
	}
	
	boolean isNgn() {
		trace("isNgn");
		return mImpl.getConfig().getBoolean(Configurations.Key.IsNgn);
	}
	
	
	boolean isMobileNetworkAvailable() {
		trace("isMobileNetworkAvailable");
		return mImpl.getConfig().getBoolean(Configurations.Key.UseMobileNetwork);
	}

	String getTrialExpiredDate() {
		trace("getTrialExpiredDate");
		return mImpl.getLicensee().getTrialExpiredDate();
	}

	CallConstants.LicenseState getLicensingState() {
		trace("getLicensingState");
		return mImpl.getLicensee().getLicensingState();
	}

	void setPendingNotification(String hostActivity) {
		trace("setPendingNotification");
		// A null or empty name is ignored, so the host set earlier stays in place.
		if (hostActivity == null || hostActivity.isEmpty()) {
			trace("Unnamed");
			return;
		}
		mImpl.setPendingIntentHostName(hostActivity);
	}
	
	String getNgnExtensionNumber() {
		trace("getNgnExtensionNumber");
		return mImpl.getConfig().getString(Configurations.Key.NgnExtension);
	}

	String getSipServer() {
		trace("getSipServer");
		return mImpl.getConfig().getString(Configurations.Key.Server);
	}

	int getServiceType() {
		trace("getServiceType");
		return mImpl.getConfig().getInt(Configurations.Key.ServiceType);
	}

	int getUriScheme() {
		trace("getUriScheme");
		return mImpl.getConfig().getInt(Configurations.Key.UriScheme);

	}

	String getCertFileName() {
		trace("getCertFileName");
		return mImpl.getConfig().getString(Configurations.Key.TlsCertFileName);
	}

	String getCertPass() {
		trace("getCertPass");
		return mImpl.getConfig().getString(Configurations.Key.TlsCertPass);
	}

	int getCertFormatType() {
		trace("getCertFormatType");
		return mImpl.getConfig().getInt(Configurations.Key.TlsCertFormatType);
	}

	CallConstants.MediaTransport getMediaTransport() {
		trace("getMediaTransport");
		return CallConstants.MediaTransport.valueOf(mImpl.getConfig().getInt(Configurations.Key.MediaTransport));
	}

	CallConstants.MediaCrypto getMediaCrypto() {
		trace("getMediaCrypto");
		return CallConstants.MediaCrypto.valueOf(mImpl.getConfig().getInt(Configurations.Key.MediaCrypto));
	}

	Result setNgnExtensionNumber(String value) {
		trace("setNgnExtensionNumber");
		// Like the other connection settings below, this writes straight to the configuration
		// without taking mStateLock.
		mImpl.getConfig().setString(Configurations.Key.NgnExtension, value);
		return Result.SUCCESSFUL;
	}

	Result setSipServer(String value) {
		trace("setSipServer");
		mImpl.getConfig().setString(Configurations.Key.Server, value);
		return Result.SUCCESSFUL;
	}

	Result setServiceType(int value) {
		trace("setServiceType(" + value + ")");
		mImpl.getConfig().setInt(Configurations.Key.ServiceType, value);
		return Result.SUCCESSFUL;
	}

	Result setUriScheme(int value) {
		trace("setUriScheme(" + value + ")");
		mImpl.getConfig().setInt(Configurations.Key.UriScheme, value);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertFileName(String value) {
		trace("setTlsCertFileName(" + value + ")");
		mImpl.getConfig().setString(Configurations.Key.TlsCertFileName, value);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertPass(String value) {
		trace("setTlsCertPass");
		mImpl.getConfig().setString(Configurations.Key.TlsCertPass, value);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertFormatType(int value) {
		trace("setTlsCertFormatType(" + value + ")");
		mImpl.getConfig().setInt(Configurations.Key.TlsCertFormatType, value);
		return Result.SUCCESSFUL;
	}

	Result setMediaTransport(CallConstants.MediaTransport value) {
		trace("setMediaTransport(" + value.toString() + ")");
		mImpl.getConfig().setInt(Configurations.Key.MediaTransport, value.toValue());
		return Result.SUCCESSFUL;
	}

	Result setMediaCrypto(CallConstants.MediaCrypto value) {
		trace("setMediaCrypto(" + value.toString() + ")");
		mImpl.getConfig().setInt(Configurations.Key.MediaCrypto, value.toValue());
		return Result.SUCCESSFUL;
	}

	String getSipNumber() {
		trace("getSipNumber");
		return mImpl.getConfig().getString(Configurations.Key.SipExtension);
	}

	String getSipDomain() {
		trace("getSipDomain");
		return mImpl.getConfig().getString(Configurations.Key.SipDomain);
	}

	String getSipUser() {
		trace("getSipUser");
		return mImpl.getConfig().getString(Configurations.Key.SipUser);
	}

	String getSipPassword() {
		trace("getSipPassword");
		return mImpl.getConfig().getString(Configurations.Key.SipPassword);
	}

	int getSipLocalPort() {
		trace("getSipLocalPort");
		return mImpl.getConfig().getInt(Configurations.Key.SipLocalPort);
	}

	int getNgnLocalPort() {
		trace("getNgnLocalPort");
		return mImpl.getConfig().getInt(Configurations.Key.NgnLocalPort);
	}

	int getSipServerPort() {
		trace("getSipServerPort");
		return mImpl.getConfig().getInt(Configurations.Key.SipServerPort);
	}

	int getSipRegisterExpireTimer() {
		trace("getSipRegisterExpireTimer");
		return mImpl.getConfig().getInt(Configurations.Key.SipRegisterExpireTimer);
	}

	Result setSipNumber(String value) {
		trace("setSipNumber");
		mImpl.getConfig().setString(Configurations.Key.SipExtension, value);
		return Result.SUCCESSFUL;
	}

	Result setSipDomain(String value) {
		trace("setSipDomain");
		mImpl.getConfig().setString(Configurations.Key.SipDomain, value);
		return Result.SUCCESSFUL;
	}

	Result setSipUser(String value) {
		trace("setSipUser");
		mImpl.getConfig().setString(Configurations.Key.SipUser, value);
		return Result.SUCCESSFUL;
	}

	Result setSipPassword(String value) {
		trace("setSipPassword");
		mImpl.getConfig().setString(Configurations.Key.SipPassword, value);
		return Result.SUCCESSFUL;
	}

	Result setSipLocalPort(int value) {
		trace("setSipLocalPort");
		mImpl.getConfig().setInt(Configurations.Key.SipLocalPort, value);
		return Result.SUCCESSFUL;
	}

	Result setNgnLocalPort(int value) {
		trace("setNgnLocalPort");
		mImpl.getConfig().setInt(Configurations.Key.NgnLocalPort, value);
		return Result.SUCCESSFUL;
	}

	Result setSipServerPort(int value) {
		trace("setSipServerPort");
		mImpl.getConfig().setInt(Configurations.Key.SipServerPort, value);
		return Result.SUCCESSFUL;
	}

	Result setSipRegisterExpireTimer(int value) {
		trace("setSipRegisterExpireTimer");
		mImpl.getConfig().setInt(Configurations.Key.SipRegisterExpireTimer, value);
		return Result.SUCCESSFUL;
	}

	Result setNgn(boolean value) {
		trace("setNgn");
		mImpl.getConfig().setBoolean(Configurations.Key.IsNgn, value);
		return Result.SUCCESSFUL;
	}
	
	Result setMobileNetworkAvailable(boolean value) {
		trace("setMobileNetworkAvailable");
		mImpl.getConfig().setBoolean(Configurations.Key.UseMobileNetwork, value);
		return Result.SUCCESSFUL;
	}

	Result setUserAgent(String value) {
		trace("setUserAgent");
		mImpl.getConfig().setString(Configurations.Key.UserAgentHeader, value);
		return Result.SUCCESSFUL;
	}



	//	ライセンス認証の完了通知
	final Licensee.AuthenticationListener mLicenseeCompleteInitializeListener = new Licensee.AuthenticationListener() {
		// updateServiceState compares the licensee's active listener to these three instances by
		// identity, so which one started a check decides the authentication state; each forwards
		// its result to the matching handler method under the lock.
		public void onComplete(String status, CallConstants.Result reason) {
			if (Configurations.LogTrace) {
				trace("mLicenseeCompleteInitializeListener.onComplete (" + reason + ")");
			}
			synchronized (mStateLock) {
				mStateHandler.onCompleteAuthAtInitialization(reason);
			}
		}
	};

	final Licensee.AuthenticationListener mLicenseeCompleteConnectListener = new Licensee.AuthenticationListener() {
		public void onComplete(String status, CallConstants.Result reason) {
			if (Configurations.LogTrace) {
				trace("mLicenseeCompleteConnectListener.onComplete (" + reason + ")");
			}
			synchronized (mStateLock) {
				mStateHandler.onCompleteAuthAtCall(reason);
			}
		}
	};

	final Licensee.AuthenticationListener mLicenseeCompleteAuthenticateListener = new Licensee.AuthenticationListener() {
		public void onComplete(String code, CallConstants.Result reason) {
			if (Configurations.LogTrace) {
				trace("mLicenseeCompleteAuthenticateListener.onComplete (" + reason + ")");
			}
			synchronized (mStateLock) {
				// The licensing state is read after the check completes and passed to the handler
				// with the code and result.
				CallConstants.LicenseState state = mImpl.getLicensee().getLicensingState();
				mStateHandler.onCompleteAuthUser(state, code, reason);
			}
		}
	};

	//	端末の電話（3G）通話状態の変化を状態処理へ通知
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		// Maps the device's cellular call states to handler calls under the lock; any other state
		// value is ignored.
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			if (Configurations.LogTrace) {
				trace("onCallStateChanged >> (" + state + ")");
			}
			synchronized (mStateLock) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					mStateHandler.on3GIdle();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					mStateHandler.on3GRinging();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mStateHandler.on3GOffHook();
					break;
				default:
					break;
				}
			}
			trace("onCallStateChanged <<");
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		trace("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		trace("onLowMemory");
		super.onLowMemory();
	}

	public void onRebind(Intent intent) {
		trace("onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		trace("onStartCommand (" + startId + ")");
		// Each start request asks mImpl to refresh the foreground notification, then returns the
		// framework's default restart mode.
		if (mImpl != null) {
			mImpl.updateForeground();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean onUnbind(Intent intent) {
		trace("onUnbind");
		return super.onUnbind(intent);
	}
	// ** Listener メソッドの実装 **
	//   Suprée からのコールバックを状態処理へ通知する
	/**サービスステータス変更時の処理
	 *サービスステータスの変更があった場合にコールバックされる
	 */
	@Override
	public void onChangeServiceState(int id, int status, int errorcode) {
		trace("onChangeServiceState (ServiceState =" + status + ", reason=" + Supree.getErrorCode(errorcode) + ") >>");
		// Engine service statuses 0 to 4 go to the matching handler method, without taking
		// mStateLock; on status 2 the engine's local address is recorded first, and any other
		// status is ignored.
		switch (status) {
			case 0:
				mStateHandler.onSupreeInit(Supree.getErrorCode(errorcode));
				break;
			case 1:
				mStateHandler.onSupreeStarting(Supree.getErrorCode(errorcode));
				break;
			case 2:
				mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
				mStateHandler.onSupreeIdle(Supree.getErrorCode(errorcode));
				break;
			case 3:
				mStateHandler.onSupreeInactive(Supree.getErrorCode(errorcode));
				break;
			case 4:
				mStateHandler.onSupreeStopping(Supree.getErrorCode(errorcode));
				break;
		}
		trace("onChangeServiceState <<");
	}

	/** オプション受信時の処理
	 */
	public void onOptionsCallback(int id, String[] optionNames, int optionValue) {
		trace("onOptionsCallback");
		return;
	}

	/** セッションステータス変更
	 * 
	 * セッションの状態に応じて状態処理へ通知する
	 */
	@Override
	public void onChangeSessionState(int id, int status, int errorcode) {
		trace("onChangeSessionState (state=" + Supree.getCallState(status) + " reason=" + Supree.getErrorCode(errorcode) + ") >>");
		synchronized (mStateLock) {
			switch (Supree.getCallState(status)) {
				case IDLE:
					// The number and media type are saved as the last call's before the handler is
					// told, so they describe the call that just ended.
					mImpl.getSupree().setLastRemoteTelephoneNumber(getRemoteTelephoneNumber());
					mImpl.getSupree().setLastMediaType(mImpl.getSupree().getCurrentMediaType());
					mStateHandler.onSessionIdle(Supree.getErrorCode(errorcode));
					// Telecom's connection ends with the call, whichever end hung up.
					sendBroadcast(new Intent(AndroidCallService.ACTION_END_CALL).setPackage(getPackageName())
							.putExtra("reason", mImpl.getSupree().getLastCallDisconnectDirection() == CallDirection.LOCAL
									? DisconnectCause.LOCAL : DisconnectCause.REMOTE));
					break;
				case INCOMING: {
					String[] remoteTelephoneNumber = {""};
					// A non-zero return from getRemoteId means no number was read, so the current
					// number is set to the empty string; the media type is taken from the
					// session's setup.
					if (mImpl.getSupree().getRemoteId(id, remoteTelephoneNumber) == 0) {
						mImpl.getSupree().setCurrentRemoteTelephoneNumber(remoteTelephoneNumber[0]);
					} else {
						mImpl.getSupree().setCurrentRemoteTelephoneNumber("");
					}
					mImpl.getSupree().setCurrentMediaType(mImpl.getSupree().getSetupMediaType());
					mStateHandler.onSessionRinging(Supree.getErrorCode(errorcode));
					// Telecom learns of the call only if the handler really moved to RINGING, so a
					// session the handler does not take up stays out of telecom.
					if (mState == ServiceState.RINGING) {
						addTelecomCall(id, true);
					}
					break;
				}
				case OUTGOING:
					mStateHandler.onSessionCalling(Supree.getErrorCode(errorcode));
					// Likewise, an outgoing call reaches telecom only when the handler entered
					// CALLING.
					if (mState == ServiceState.CALLING) {
						addTelecomCall(id, false);
					}
					break;
				case OUTGOING_RINGING:
					mStateHandler.onSessionCallingRingback(Supree.getErrorCode(errorcode));
					break;
				case CONNECTED:
					mImpl.getSupree().setCurrentMediaType(mImpl.getSupree().getCurrentMediaType());
					mStateHandler.onSessionConnected(Supree.getErrorCode(errorcode));
					// The broadcast tells the app's telecom connection that the call is now
					// active.
					sendBroadcast(new Intent(AndroidCallService.ACTION_ON_CALL).setPackage(getPackageName()));
					break;
				case DISCONNECTING:
					mStateHandler.onSessionDisconnecting(Supree.getErrorCode(errorcode));
					break;
				case ANSWERING:
				case INCOMING_EXPIRED:
				case TRANSFERING:
				case IN3GCALL:
				    // These call states are not expected from the engine: debug builds throw, and
				    // release builds ignore them.
				    if (BuildConfig.DEBUG) {
				        throw new RuntimeException("AssertoinError");
			        }
					break;
				default:
					break;
			}
		}



		trace("onChangeSessionState  <<");
	}
	
	/** メディア状態変更時の処理 
	 */
	@Override
	public void onChangeMediaState(int id, int status, int errorcode) {
		trace("onChangeMediaState (state=" + status + " reason=" + Supree.getErrorCode(errorcode) + ") >>");
		// Media statuses 0 and 1 are only logged, 2 rejects the session, and 3 or any other value
		// does nothing.
		switch (status) {
			case 0:
			case 1:
				Log.i(Tag, "ignores");
				break;
			case 2:
				mImpl.getSupree().reject();
				break;
			case 3:
				break;
		}
		trace("onChangeMediaState <<");
	}

	/** onOfferedMedia
	 *  
	 * メディアの提案があった場合に、受け入れ可否を返す
	 */
	@Override
	public boolean onOfferedMedia(int id, int transport,
								  EncodingInfo encodingInfo, MediaCryptoInfo cryptoInfo
	) {
		
		trace("onOfferedMedia >>");

		/**
		 * オーディオおよびビデオ毎の評価
		 */
		boolean canAudio = true;
		// mediaType is a bit mask, 1 for audio and 2 for video; both flags start true, so a kind
		// that is absent from the offer does not block it.
		boolean canVideo = true;
		
		// オーディオチェック（mediaType: 1=音声, 2=映像）
		if ((encodingInfo.mediaType & 1) != 0) {
			// コーデックチェック
			AudioCodecType currentCodec = mImpl.getAudio().findCodec(encodingInfo.encodingName);		
			// G711 is always accepted, G711_1 and OPUS only when the license allows audio, and any
			// other codec is refused.
			switch (currentCodec) {
			case G711:
				break;
			case G711_1:
			case OPUS:
				canAudio = Capabilities.isAudioAvailable(mImpl.getLicensee().getLicensingState());
				if (!canAudio) {
					Log.i(Tag, "Audio is not available");
				}
				break;
			default:
				canAudio = false;
				break;
			}

			// 暗号化
			if (cryptoInfo != null && cryptoInfo.cryptoType != mImpl.getSupportSupreeMediaCryptoType()) {
				canAudio = false;
				Log.i(Tag, "CryptType unsupported:" + cryptoInfo.cryptoType);
			}			
		}

		// ビデオチェック			
		if ((encodingInfo.mediaType & 2) != 0) {
				
			canVideo = Capabilities.isVideoAvailable(mImpl.getLicensee().getLicensingState());
			
			// Unlicensed video also clears canAudio, so the whole offer fails. SRTP transport 1
			// refuses video; otherwise clients are told of the offer and Capabilities decides,
			// with the QVGA-only setting.
			if (!canVideo) {
				Log.i(Tag, "Video is not available");				
				canAudio = false;
			} else {
				// ビデオは SRTP(transport=1) に対応していない
				if (transport == 1) {
					Log.i(Tag, "Video doesn't support SRTP");
					canVideo = false;
				} else {
				
					IPCEncodingInfo ipcEncodingInfo = new IPCEncodingInfo(encodingInfo);
					
					mImpl.getNotifier().notifyOfferedMedia(id, ipcEncodingInfo);
					
					canVideo = Capabilities.onOfferedMedia(encodingInfo,
							mImpl.getConfig().getBoolean(Configurations.Key.IsQvgaOnly));		
				}
			}
		}

		trace("onOfferedMedia << (audio=" + canAudio + ", video=" + canVideo + ")");
		return canAudio && canVideo;
	}

	/** onPrepareMedia
	 * メディア開始の準備として、ポートを割り当てて音声・映像に通知する。
	 * ローカルアドレスがない場合、false を返して応答拒否する
	 */
	@Override
	public boolean onPrepareMedia(int id, int transport,
								  EncodingInfo[] encodingInfo,
								  String localAddress,  int[] portList
	) {
		trace("onPrepareMedia >>");
		
		if (Configurations.LogTrace) {
			StringBuffer sb = new StringBuffer("mdeiaTransport=").append(transport);
            for (int n = 0; n < encodingInfo.length; n++) {
            	sb
            	.append("[" + n + "]")
                .append(" bw=").append(encodingInfo[n].bandwidth)
                .append(" cr=").append(encodingInfo[n].clockRate)
                .append(" pt=").append(encodingInfo[n].defaultPayloadType)
                .append(" enc=").append(encodingInfo[n].encodingName)
                .append(" param=").append(encodingInfo[n].encodingParam)
                .append(" fmt=").append(encodingInfo[n].formatParam)
                .append(" fr=").append(encodingInfo[n].frameRate)
                .append(" mt=").append(encodingInfo[n].mediaType)
                .append(" ptime=").append(encodingInfo[n].ptime);
                trace(sb.toString());
            }
		}
		
		// Uses the local address recorded earlier rather than asking the engine; with none
		// recorded the media is refused.
		String address = mImpl.getLocalAddress();
		
		if (address == null) {
			trace("onPrepareMedia << (No address)");
			return false;
		}

		boolean ret = true;
		
		IPCEncodingInfo[] pccEncodingInfo = new IPCEncodingInfo[encodingInfo.length];
		for (int n = 0; n < encodingInfo.length; n++) {
			pccEncodingInfo[n] = new IPCEncodingInfo(encodingInfo[n]);
		}

		// 音声ポートは動的ポートを利用
		portList[0] = Capabilities.generateDynamicMediaPort();
		
		/** 音声部分 **/
		if ((encodingInfo[0].mediaType & 1) != 0) {

			mStateHandler.onPrepareAudio(transport, pccEncodingInfo, portList[0]);
			trace("audio port = " + portList[0]);
		}
		/** 画像部分 **/
		if ((encodingInfo[0].mediaType & 2) != 0) {
			// Encodingの情報を付加して通知

			if (mImpl.getNotifier().notifyPrepareMedia(id, pccEncodingInfo, portList)) {
				trace("video port = " + portList[0]);
			} else {
				ret = false;
			}			
		}
		trace("onPrepareMedia << (audio=true, video=" + ret + ")");
		return ret;
	}

	/** onStartMedia
	 * メディア開始時に、音声は状態処理へ、映像は通知先へ開始を伝える
	 */
	@Override
	public boolean onStartMedia(int id, int transport,
								EncodingInfo encodingInfo,
								String fRemoteAddress,
								int[] fRemotePort,
								int fDirection,
								MediaCryptoInfo fLocalMediaCryptoInfo,
								MediaCryptoInfo fRemoteMediaCryptoInfo
	) {
		if (Configurations.LogTrace) {
			StringBuffer sb = new StringBuffer("onStartMedia >> (address=")
			.append(fRemoteAddress)
			.append(" port=")
			.append(fRemotePort[0])
			.append(" dir=")
			.append(fDirection)
			.append(" pt=")
			.append(encodingInfo.defaultPayloadType)
			.append( "localMediaCryptoInfo =" )
			.append( fLocalMediaCryptoInfo )
			.append( "remoteMediaCryptoInfo = " )
			.append( fRemoteMediaCryptoInfo )
				;
			trace(sb.toString());
			if ( fLocalMediaCryptoInfo != null ) {
				sb = new StringBuffer("localMediaCryptoInfo ")
				.append( "cryptoType" )
				.append( fLocalMediaCryptoInfo.cryptoType )
				.append( ", keyMethod:" )
				.append( fLocalMediaCryptoInfo.keyMethod )
				.append( ", sessionParam:" )
				.append( fLocalMediaCryptoInfo.sessionParam )
				.append( ", userCryptoName:" )
				.append( fLocalMediaCryptoInfo.userCryptoName )
					;
				trace( sb.toString() );
			}
			if ( fRemoteMediaCryptoInfo != null ) {
				sb = new StringBuffer("remoteMediaCryptoInfo ")
				.append( "cryptoType" )
				.append( fRemoteMediaCryptoInfo.cryptoType )
				.append( ", keyMethod:" )
				.append( fRemoteMediaCryptoInfo.keyMethod )
				.append( ", sessionParam:" )
				.append( fRemoteMediaCryptoInfo.sessionParam )
				.append( ", userCryptoName:" )
				.append( fRemoteMediaCryptoInfo.userCryptoName )
				;
				trace( sb.toString() );
			}
		}
		
		// Audio start is posted to mHandler, so this returns before the stream begins; video start
		// is reported to clients at once, and a failure there returns false.
		IPCEncodingInfo ipcEncodingInfo = new IPCEncodingInfo(encodingInfo);

		// 音声部分
		if ((encodingInfo.mediaType & 1) != 0) {  
			IPCMediaCryptoInfo fLocalMediaCryptoInfoInner = null;
			IPCMediaCryptoInfo fRemoteMediaCryptoInfoInner = null;
			// transport=1: SRTP
			if ( transport == 1) {
				if (fLocalMediaCryptoInfo != null) {
					fLocalMediaCryptoInfoInner = new IPCMediaCryptoInfo( fLocalMediaCryptoInfo );
				} else {
					fLocalMediaCryptoInfoInner = null;
				}
				if (fRemoteMediaCryptoInfo != null) {
					fRemoteMediaCryptoInfoInner = new IPCMediaCryptoInfo( fRemoteMediaCryptoInfo );
				} else {
					fRemoteMediaCryptoInfoInner = null;
				}
			}
			// 音声については呼び出しのみ実行。ストリームは非同期に開始される。
			int fRemotePortInner = fRemotePort[0];
			IPCMediaCryptoInfo fLocalMediaCryptoInfoFinal = fLocalMediaCryptoInfoInner;
			IPCMediaCryptoInfo fRemoteMediaCryptoInfoFinal = fRemoteMediaCryptoInfoInner;
			// The runnable reads mStateHandler when it runs, so it reaches whichever handler is
			// current then, and it runs without mStateLock.
			mHandler.post(new Runnable() {
				public void run() {
					mStateHandler.onStartAudio(ipcEncodingInfo, fRemoteAddress, fRemotePortInner, fDirection, fLocalMediaCryptoInfoFinal, fRemoteMediaCryptoInfoFinal);
				}
			});
		}

		// 映像部分
		if ((encodingInfo.mediaType & 2) != 0) {
			
			if (!mImpl.getNotifier().notifyStartMedia(id, ipcEncodingInfo, fRemoteAddress, fRemotePort[0], fDirection)) {
				trace("onStartMedia << (video=false)");
				return false;
			}
		}
		
		trace("onStartMedia << (true)");
		return true;
	}

	@Override
	/** onStopMedia
	 *  
	 * 終了するメディア種別に対応して、音声・映像の終了を通知する
	 */
	public void onStopMedia(int id, int transport, final int fMediaType) {
		trace("onStopMedia >>");
		
		// 音声部分
		if ((fMediaType & 1) != 0) {
			// Audio stop is posted like audio start, so it runs after any start already queued on
			// mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					mStateHandler.onStopAudio();
				}
			});
		}
				
		// 画像部分
		if ((fMediaType & 2) != 0) {
			// Video stop is reported to clients directly, with the mask converted to a MediaType.
			mImpl.getNotifier().notifyStopMedia(id, Supree.getMediaType(fMediaType));
		}

		trace("onStopMedia <<");
		return;
	}

	@Override
	public boolean onSetupMediaCrypto(int id,
									  EncodingInfo[] encodingInfo, long cryptoId, String keyInfo
	) {
		
		// Stays false unless the first encoding includes audio and the handler accepts the key;
		// the key itself is never written to the log.
		boolean isSuccess = false;

		trace("onSetupMediaCrypto");
		
		if (Configurations.LogTrace) {
			trace("keyInfo :" + (keyInfo == null ? "null" : "***"));
		}

		IPCEncodingInfo[] bundle = new IPCEncodingInfo[encodingInfo.length];
		for (int n = 0; n < encodingInfo.length; n++) {
			bundle[n] = new IPCEncodingInfo(encodingInfo[n]);
		}
		// 音声についての暗号鍵を設定		
		if ((encodingInfo[0].mediaType & 1) != 0) {				
			
			isSuccess = mStateHandler.onSetupAudioCrypto(bundle, cryptoId, keyInfo);
		}
		return isSuccess;
	}
	
	@Override
	public void onClearMediaCrypto(final int sessionId, final String keyInfo) {

		trace("onClearMediaCrypto");
		
		// Clearing the audio key is posted to mHandler, so it runs after audio start and stop
		// steps already queued there.
		mHandler.post(new Runnable() {
			public void run() {

				mStateHandler.onClearAudioCrypto(sessionId, keyInfo);
			}
		});
	}


	@Override
	public void onUserCallback (Object fUserCallbackData) {
		// User callbacks from the engine are only traced.
		trace("onUserCallback ( userCallbackData = " + fUserCallbackData.toString() + ")");
	}
}
