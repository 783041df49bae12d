/*
 * Runs one call session on screen. onCreate builds a CallController and a CallInfo, registers this
 * activity as the controller's listener, and forwards each lifecycle callback to the controller.
 * The controller then reports back through ICallListener. When its controller state reaches IDLE,
 * this activity either dials the number from the launching Intent, closes for the incoming-launch
 * case, or resumes a call already in progress. Call-state callbacks swap the IScreen shown through
 * changeScreen, and proximity-sensor readings during audio calls go to that screen. Ending paths
 * run through startFinishingActivity and finishCallActivity, which disconnect, write history and
 * recording records through CallInfo, and finish.
 */
package jp.co.brarara.livytalk;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallConstants.AudioVolume;
import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.ICallListener;

/**
 * Acts as the CallController's listener and, for audio calls, as the proximity sensor's listener,
 * so both sources of events arrive here on the same instance.
 */
public class CallActivity extends Activity
												implements ICallListener
														,SensorEventListener {
	
	/** the Tag to use for logging. */
    private static final String Tag  = "CallActivity";
	
    /**
     * the class name of <code>VideoActivity</code>.
     */
    private static final String VideoActivity = "jp.co.brarara.livytalk.VideoActivity";
    
    /**
     * the class name of <code>AudioActivity</code>.
     */
    private static final String AudioActivity = "jp.co.brarara.livytalk.AudioActivity";
    
    /** 発信先の電話番号を渡すIntent extraのキー */
    protected static final String NUMBER = "phoneNumber";
	protected static final String DIRECTION = "incoming";
	
    /**
     * Created and given this activity as listener in onCreate, and torn down in the finally block
     * of onDestroy; nearly every other method reads it, so it must exist before any lifecycle step
     * after onCreate.
     */
    private CallController mCallController;
	/**
	 * Per-call bookkeeping. A negative start connect date marks a session whose records are
	 * already written: finishCallActivity sets it to -1, and both finishCallActivity and the IDLE
	 * call-state branch bail out when they see it.
	 */
	private CallInfo mCallInfo;
	/**
	 * The one screen shown for the current call state, or null. It is replaced only after onLeave
	 * has been called on the previous instance.
	 */
	private IScreen mCurrentScreen;
	/**
	 * Non-null only after setupSensor has run for an audio or basic call. onResume, onPause and
	 * onDestroy touch the sensor only when this is set, and a video setup sets it back to null.
	 */
	private SensorManager mSensorManager; 
	/**
	 * The device's default proximity sensor; assigned only when setupSensor finds at least one
	 * proximity sensor.
	 */
	private Sensor mSensor;
	/**
	 * Written only in onSensorChanged while a screen exists, and read by screens through
	 * isSensorSenced.
	 */
	private boolean mSensorSenced = false; // 現在Sensorが検知しているならtrue
	
	/**
	 * the view listener for the finish button.
	 *
	 */
	private final View.OnClickListener finishActivityListener = new View.OnClickListener() {
		
		// Ends the session through finishCallActivity with the launch number and media type, which
		// writes history and closes the activity without asking the controller to disconnect
		// first.
		@Override
		public void onClick(View v) {
			trace( "finishActivityListener >>" );
			finishCallActivity( getInitNumber(), getInitMediaType());
		}
	};
	
	/**
	 * Starting with no sensor manager keeps sensor registration off in the lifecycle methods until
	 * setupSensor chooses an audio layout.
	 */
	public CallActivity() {
		trace( "CallActivity() Activate" );
		mSensorManager = null;		
	}
	
	public CallController getCallController() {
		trace( "getCallController()" );
		return mCallController;
	}
	
	public CallInfo getCallInfo() {
		trace( "getCallInfo()" );
		return mCallInfo;
	}
	
	public boolean isSensorSenced() {
		trace( "isSensorSenced()" );
		return mSensorSenced;
	}

	/**
	 * Starts an outgoing call screen. The number goes under NUMBER and the media type as its int
	 * value under the MediaType class name, the same key getInitMediaType reads back.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Any exception from building or
	 * starting the Intent is printed and dropped.
	 */
	static void connect(Context context , MediaType mediaType , String number) {
		trace( "startCallActivityAtOutgoing() >>" );
		try {
			Intent intent = new Intent( context, CallActivity.class );
			intent.putExtra( NUMBER, number );
			intent.putExtra( MediaType.class.getName(), mediaType.toValue() );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity( intent );
		} catch (Exception e) {
			e.printStackTrace();
		}
		trace( "startCallActivityAtOutgoing() <<" );
	}

	/**
	 * The listener is added before mCallController.onCreate so that callbacks raised during
	 * controller creation already reach this activity. A failed controller result is turned into
	 * an exception so that the catch below ends the session.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		trace( "onCreate() >>" );
		
		Result result = Result.SUCCESSFUL;
		try{
			{
				mCallController = new CallController(this, this.getString(R.string.call_activity_name));
				mCallInfo = new CallInfo(this, this.getString(R.string.app_name));
				mCallController.addCallListener(this);
				result = mCallController.onCreate();
				
				super.onCreate(savedInstanceState);
				
				if( result != Result.SUCCESSFUL) {
					trace( "CallController onCreate Failed result = " + result );
					throw new RuntimeException( "CallController onCreate Failed ");
				}
				// Stamping the connect date marks the session as live, so later finish paths will
				// write history for it.
				mCallInfo.setStartConnectDate(System.currentTimeMillis());

				setContentView(R.layout.connection_starting);
				
				MediaType mediaType = getInitMediaType();	
				// OTHER_MEDIA here means the launch gave no usable media type, so the activity
				// closes without writing any records.
				if(mediaType == MediaType.OTHER_MEDIA) {
					showErrorToast(Result.INVALID_STATE);
					finish();
				} else {
					// Inflates the video or the audio property-button set into the connecting
					// layout, chosen by the launch media type.
					ViewStub stub = (ViewStub) findViewById(R.id.stub_property_buttons_connecting);
					if (mediaType == MediaType.VIDEO_AUDIO) {
						stub.setLayoutResource( R.layout.video_property_buttons );
					} else {
						stub.setLayoutResource( R.layout.audio_property_buttons );
					}
					stub.setVisibility( View.VISIBLE );
					
					LinearLayout property_buttons = (LinearLayout)findViewById(R.id.property_buttons);
					if( property_buttons != null ) {
						// Disables every ImageButton child of the property row while the call is
						// being set up; other child views are left as they are.
						for(int i = 0 ; i < property_buttons.getChildCount() ; i++) {
							View button = property_buttons.getChildAt(i);
							if(button instanceof ImageButton) {
								ImageButton imageButton = (ImageButton) button;
								imageButton.setEnabled(false);
							}
						}
					}
					//finishButton
					ImageButton finishButton = (ImageButton)findViewById(R.id.button_finish);
					finishButton.setOnClickListener(finishActivityListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The launch values are used here because the controller may not hold a call yet.
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getInitNumber() , getInitMediaType());
		}
		trace( "onCreate() <<" );
	}

	@Override
	public void onStart() {
		trace( "onStart() >>" );
		try{
			super.onStart();
			// The platform lifecycle runs first and the controller follows; any failure ends the
			// session with PROGRAM_ERROR.
			mCallController.onStart();		}catch (Exception e) {			e.printStackTrace();			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getInitNumber() , getInitMediaType());		}
		trace( "onStart() <<" );
	}

	@Override
	public void onResume() {
		boolean regSensor;
		trace( "onResume() >>" );
		
		try{
			super.onResume();
			
			// Re-registers the proximity listener that onPause removed, using a normal sampling
			// delay. setupSensor registers with the fastest delay instead.
			mCallController.onResume();
			
			if( mSensorManager == null ) {
				//no op
			} else {
				regSensor = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
				trace( "mSensorManager.registerListener = " + regSensor );
			}
		}catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		trace( "onResume() <<" );
	}

	@Override
	public void onPause() {
		trace( "onPause() >>" );
		try{
			super.onPause();
			
			mCallController.onPause();
			
			if( mSensorManager == null ) {
				// nothing to do
			} else {
				// Only unregisters; mSensorManager is kept so that onResume can register again.
				mSensorManager.unregisterListener(this);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		trace( "onPause() <<" );
	}

	@Override
	public void onStop() {
		trace( "onStop() >>" );
		try{
			super.onStop();
			
			mCallController.onStop();
			
		}catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		trace( "onStop() <<" );
	}

	@Override
	public void onDestroy() {
		trace( "onDestroy() >>" );
		
		try{
			// Leaves the current screen before the platform teardown. The finally block releases
			// controller media and destroys the controller even if that teardown throws. When this
			// activity is the task root, MainActivity is started so that the task does not end
			// empty.
			if(mCurrentScreen != null) {
				mCurrentScreen.onLeave();
			}
			mCurrentScreen = null;
			
			if( mSensorManager == null ) {
				// nothing to do
			} else {
				mSensorManager.unregisterListener( this );
			}
			
			super.onDestroy();
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			mCallController.cleanupMedia();
			mCallController.onDestroy();
		
			if (this.isTaskRoot()) {
				Intent intent = new Intent(this.getApplicationContext(),MainActivity.class);
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				this.getApplicationContext().startActivity(intent);
			}
		}
		
		trace( "onDestroy() <<" );
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		trace( "onConfigurationChanged() >>" );
		try{
			super.onConfigurationChanged(newConfig);
		}catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		trace( "onConfigurationChanged() <<" );
	}

	/**
	 * Any non-success reason shows a toast and returns before the state switch, so the switch only
	 * handles successful transitions.
	 */
	@Override
	public void onChangeCallControllerState(final ControllerState state, final Result reason) {
		
		trace( "onChangeCallControllerState() >> :" + state + " " + reason);
		
		try{
			
			if(reason != Result.SUCCESSFUL) {
				showErrorToast(reason);
				return;
			}
	
			switch( state ) {
			case STARTING:
				break;
			case INIT:
				// Once the controller is initialized, the session ends at once if the controller
				// reports no network.
				if (!mCallController.isNetworkAvailable()) {
					showErrorToast(LivyTalkResult.NETWORK_DOWN);
					finishCallActivity(getInitNumber(), getInitMediaType());
				}
				break;
			case IDLE:
				CallState callState;
				MediaType mediaType;
				final String number;
			
				// コールの状態を調査
				callState = getCallController().getCallState();
				trace( "callState = " + callState);
				if (callState == CallState.IDLE)
				{
					number = getInitNumber();
					if (number == null) {
						Log.e(Tag, "getInitNumber failed");
						showErrorToast(Result.INVALID_TELEPHONE_NUMBER);
						finish();
						return;
					}
					if (number.isEmpty()) {
						// 着信の場合
						String endNumber = mCallController.getLastRemoteTelephoneNumber();
						MediaType endType = mCallController.getLastMediaType();
						mCallInfo.loadContactInfo(this , endNumber);
						finishCallActivity(endNumber, endType);
						return;
					}
				} else {
					// 通話中の場合
					number = mCallController.getRemoteTelephoneNumber();
				}
	
				// メディアの種類を調査
				if (callState == CallState.IDLE) {
					mediaType = getInitMediaType();
				} else {
					mediaType = mCallController.getCallMediaType();
				}
				
				if(mediaType == MediaType.OTHER_MEDIA) {
					// メディア種別が不明な場合はコントローラから取得する
					mediaType = mCallController.getCallMediaType();
					if (mediaType == MediaType.OTHER_MEDIA) {
						Log.e(Tag, "getMediaType failed");
						startFinishingActivity(Result.INVALID_STATE , getCurrentNumber() , getCurrentMediaType());
						break;
					}
				}
				
				// A failed result ends the session, but a RuntimeException from media
				// initialization is only printed and setup continues.
				try{
					{
						Result res = mCallController.initializeMedia(mediaType);
						if(res != Result.SUCCESSFUL) {
							startFinishingActivity(res, getInitNumber() , getInitMediaType());
							break;
						}
					}
				} catch( RuntimeException  ex) {
					ex.printStackTrace();
				}
				
				// setupCall returns SUCCESSFUL on every path, so this branch is reached only
				// through its exceptions, which the outer catch handles.
				Result res = setupCall(mediaType ,number);
				if(res != Result.SUCCESSFUL) {
					startFinishingActivity(res, getInitNumber() , getInitMediaType());
					break;
				}
				
				// A new call is dialed only if CallInfo accepts the number as displayable. An
				// invite failure shows the incoming or the outgoing error toast and closes the
				// activity.
				if(callState == CallState.IDLE) {
					if (! CallInfo.isNumberDisplayable(number) ) {
						showErrorToast(Result.INVALID_TELEPHONE_NUMBER);
						finish();
				        break;
					}
					res = invite(number,mediaType);
					if( res != Result.SUCCESSFUL) {
						trace( "invite reslut = " + res);
						if (number.isEmpty()) {
						// 着信の場合
							trace( "This call was one-ring call" );
							showErrorToast(LivyTalkResult.INCOMING_ERROR);
							finishCallActivity(mCallController.getLastRemoteTelephoneNumber(),mCallController.getLastMediaType());
						} else {
						// 発信の場合
							trace( "connect LOCAL failed" );
							showErrorToast(LivyTalkResult.OUTGOING_ERROR);						
							finishCallActivity(number, mediaType);
						}
					}
				} else {
					// For a call already in progress, the current call state is replayed through
					// onChangeCallState so that the matching screen is built.
					onChangeCallState(callState , Result.SUCCESSFUL);
				}
				break;
			default:
				// 拡張番号の問題の時
				if(reason == Result.SUCCESSFUL) {
					showErrorToast(LivyTalkResult.EXTENSION_NUMBER_ERROR);
				// 不明なエラーの時
				}else{
					showErrorToast(reason);
				}
				finishCallActivity(getInitNumber(), getInitMediaType());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
	}
	
	@Override
	public void onChangeCallState(CallState state, Result reason) {
		trace( "onChangeCallState() >>  ( state : " + state +  " reason : "+ reason +" )");

		// The talk start is taken from elapsedRealtime and set only while the stored value is not
		// positive, so repeated CONNECTED callbacks keep the first time. finishCallActivity later
		// adds total talk time against the same clock.
		long curr = SystemClock.elapsedRealtime();
		
		switch( state ) {
		case OUTGOING:
		case OUTGOING_RINGING:
			break;
		case INCOMING:
			break;
		case INCOMING_EXPIRED:
			// 自動応答呼び出し
			try{
				// The answered flag is set before answering and cleared on failure or exception.
				// It later decides whether a type 1 recording record is written when the call
				// ends.
				mCallInfo.setAnswerd(true);
				Result res = mCallController.answer(mCallInfo.makeFilePath(this , mCallInfo.getStartConnectDate()));
				if (res != Result.SUCCESSFUL) {
					mCallInfo.setAnswerd(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mCallInfo.setAnswerd(false);
				startFinishingActivity(CallConstants.Result.PROGRAM_ERROR, mCallController.getRemoteTelephoneNumber(), mCallController.getCallMediaType());
			}
			break;
		case CONNECTED:
			if (mCallInfo.getStartTalkTime() <= 0) {
				mCallInfo.setStartTalkTime(curr);
			}
			break;
		case DISCONNECTED:
			// A disconnect with reason UNKNOWN shows no toast.
			if (reason != Result.UNKNOWN) {
				showErrorToast(reason);
			}
			break;
		case DISCONNECTING:
		case ANSWERING:
		case IN3GCALL:
		case TRANSFERING:
			break;
		case IDLE:
			// A negative connect date means finishCallActivity already wrote this session's
			// records, so nothing is written twice.
			if (mCallInfo == null || mCallInfo.getStartConnectDate() < 0) return;
			try {
				// ネットワーク切断はWi-Fi切断として通知する
				final Result disconnectReason = reason == Result.SUPREE_NETWORK_LINKDOWN ? Result.WIFI_DISCONNECTED : reason;
				showErrorToast(disconnectReason);
				
				// History, talk-time and recording data are all taken from the controller's
				// last-call values, because the call itself has already ended. The recording
				// insert shows a toast only for INVALID_PARAM.
				if (mCallInfo.insertHistoryDB(this, mCallInfo.getFinishTalkTime(), mCallController.isLastCallConnected(), mCallController.getLastCallConnectDirection(), mCallController.getLastRemoteTelephoneNumber(), mCallController.getLastMediaType()) != Result.SUCCESSFUL) {
					showErrorToast(LivyTalkResult.HISTORY_WRITE_ERROR);
				}

				if( mCallController.isLastCallConnected() ) {
					mCallInfo.addTotalTalkTime(this, mCallInfo.getFinishTalkTime());
				}
				
				// 録音情報書き込み
				if (mCallInfo.isAnswerd()) {
					Result res = mCallInfo.insertRecordDB(this, 1, mCallController.getLastRemoteTelephoneNumber());
					if (res != Result.SUCCESSFUL) {
						if(res==Result.INVALID_PARAM)showErrorToast(LivyTalkResult.RECORD_WRITE_ERROR);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				//If the call is in anything but the IDLE state, it will be restarted.
				final CallState immediateState = mCallController.getCallState();
				
				mCallInfo.resetCallInfo();
	
				if(immediateState != CallState.IDLE) {
					Result res = mCallController.reinitializeMedia(mCallController.getCallMediaType());
					if( res != Result.SUCCESSFUL ) {
						Log.e(Tag,"reinitializeMedia Failed");
						startFinishingActivity(reason, mCallController.getRemoteTelephoneNumber() , mCallController.getCallMediaType());							
						return;
					}
					mCallInfo.setStartConnectDate(System.currentTimeMillis());
					
					Result res2 = setupCall(mCallController.getCallMediaType(), mCallController.getRemoteTelephoneNumber());
					if (res2 != Result.SUCCESSFUL) {
						Log.e(Tag, "setUpCall Failed");
						startFinishingActivity(reason, mCallController.getRemoteTelephoneNumber() , mCallController.getCallMediaType());
						return;
					}
				} else {
					trace("CallActivity finish");
					finish();								
				}
			}
			// IDLE and any unknown state return here, so changeScreen runs only for the states
			// that broke out of the switch above.
			return;
		default:
			Log.e(Tag , "CallState is illegal." );
			startFinishingActivity(Result.PROGRAM_ERROR, mCallController.getRemoteTelephoneNumber(), mCallController.getCallMediaType());
			return;
		}
		try {
			changeScreen(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		trace( "onChangeCallState() <<" );
	}
	
	/**
	 * Each branch replaces the screen only when the current one is not already of the target
	 * class, calling onLeave first. Repeated callbacks for the same state therefore keep the same
	 * screen instance, and OUTGOING_RINGING keeps whatever OutgoingScreen is shown.
	 */
	private void changeScreen(final CallState state) {
		trace( "changeScreen() >> (CallState = " + state + ")" );
		
		try{
			switch( state ) {
			case IDLE:
				if (mCurrentScreen != null) {
					mCurrentScreen.onLeave();
				}
				mCurrentScreen = null;
				break;
			case OUTGOING: 
				if (! ( mCurrentScreen instanceof OutgoingScreen ) ) {
					if (mCurrentScreen != null) {
						mCurrentScreen.onLeave();
					}
					mCurrentScreen = new OutgoingScreen(this);
				}
				break;
			case OUTGOING_RINGING: 
				break;
			case INCOMING:
				// pass through
			case INCOMING_EXPIRED:
				if (! ( mCurrentScreen instanceof IncomingScreen ) ) {
					if (mCurrentScreen != null) {
						mCurrentScreen.onLeave();
					}
					mCurrentScreen = new IncomingScreen(this);
				}
				break;
			case CONNECTED: 
				{
					// The connected screen follows the current media type: AUDIO and BASIC share
					// the audio screen and VIDEO_AUDIO gets the video screen. Any other type drops
					// the screen and ends the session with SUPREE_MEDIA_TYPE_NOT_AVAILABLE.
					switch (getCurrentMediaType()) {
					case AUDIO:
						// pass through
					case BASIC:
						if (! (mCurrentScreen instanceof AudioCallScreen) ) {
							if (mCurrentScreen != null) {
								mCurrentScreen.onLeave();
							}
							mCurrentScreen = new AudioCallScreen( this );
						}
						break;
					case VIDEO_AUDIO:
						if (! ( mCurrentScreen instanceof VideoCallScreen ) ) {
							if (mCurrentScreen != null) {
								mCurrentScreen.onLeave();
							}
							mCurrentScreen = new VideoCallScreen( this );
						}
						break;
					default:
						Log.e(Tag, "MediaType is illegal");
						if (mCurrentScreen != null) {
							mCurrentScreen.onLeave();
						}
						mCurrentScreen = null;
						startFinishingActivity(Result.SUPREE_MEDIA_TYPE_NOT_AVAILABLE, getCurrentNumber(), getCurrentMediaType());
						break;
					}
				}
				break;
			case DISCONNECTING: 
			case DISCONNECTED: 
				if( ! (mCurrentScreen instanceof DisconnectingScreen) ) {
					if (mCurrentScreen != null) {
						mCurrentScreen.onLeave();
					}
					mCurrentScreen = new DisconnectingScreen( this );
				}
				break;
			case ANSWERING:
				if (! ( mCurrentScreen instanceof AnsweringScreen ) ) {
					if (mCurrentScreen != null) {
						mCurrentScreen.onLeave();
					}
					mCurrentScreen = new AnsweringScreen( this );
				}
				break;
			case IN3GCALL: 
				// Relies on a screen already being shown; an exception here reaches the catch
				// below and ends the session with PROGRAM_ERROR.
				mCurrentScreen.on3gCall();
				break;
			default:
				if (mCurrentScreen != null) {
					mCurrentScreen.onLeave();
				}
				mCurrentScreen = null;
				Log.e(Tag , "CallState is invalid." );
				startFinishingActivity(Result.INVALID_STATE, getCurrentNumber(), getCurrentMediaType());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		
		trace( "changeScreen() <<" );
	}
	
	@Override
	public void onCompletePlayAudioFile(Result reason) {
		trace( "onCompletePlayAudioFile() >>" );
	}
	
	@Override
	public void onCompleteAuthentication(LicenseState licenseState, Result reason) {
		trace( "onCompleteAuthentication() >>" );
	}
	
	/**
	 * Controller errors go only to the current screen; nothing happens when no screen is shown.
	 */
	@Override
	public void onError(Result type) {
		trace( "onError >> ");
		if (mCurrentScreen != null) {
			mCurrentScreen.onError(type);
		}
		trace( "onError << ");
	}
	
	/**
	 * The screen is told first. SUCCESSFUL, CANCELLED and ABORTED all store a type 0 recording
	 * record, provided a positive record start date exists. Any other result clears that date to
	 * -1. A failed insert maps INVALID_PARAM and UNSUPPORTED to their own toasts and any other
	 * failure to RECORD_UNKNOWN.
	 */
	@Override
	public void onCompleteRecordingAudio(final Result reason) {
		trace( "onCompleteRecordingAudio() >>" );

		try{
			if (mCurrentScreen != null) {
				mCurrentScreen.onCompleteRecordingAudio(reason);
			}
		
			switch(reason) {
			case SUCCESSFUL:
			case CANCELLED:
			case ABORTED:
				// 録音開始日時が無効な場合は記録しない
				if (mCallInfo.getStartRecordDate() <= 0) {
					Log.e(Tag, "StartRecordDate is invalid value");
					break;
				}
				
				// 録音情報を記憶する
				Result res = mCallInfo.insertRecordDB(this, 0, getCurrentNumber());
				if(res != Result.SUCCESSFUL) {
					if(res == Result.INVALID_PARAM) showErrorToast(LivyTalkResult.RECORD_WRITE_ERROR);
					else if(res ==Result.UNSUPPORTED) showErrorToast(LivyTalkResult.RECORD_FILE_WRITE_ERROR);
					else{
						showErrorToast(LivyTalkResult.RECORD_UNKNOWN);							
					}
				}				
				break;
			default:
				Log.e(Tag, "RecordingAudio Failed" );
				mCallInfo.setStartRecordDate(-1);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR , getCurrentNumber() , getCurrentMediaType());
		}
		trace( "onCompleteRecordingAudio() <<" );
	}
	
	@Override
	public void onChangePreview(SurfaceView localPreview, VideoInputDevice device) {
		trace( "onChangePreview() >>  (SurfaceView = " + localPreview + ", VideoInputDevice = " + device + ")");
		
		try{
			if (mCurrentScreen != null) {
				mCurrentScreen.onChangePreview(localPreview, device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		trace( "onChangePreview() <<" );
	}
	
	/**
	 * A Back key-up is consumed. Volume key-downs change the controller's audio volume and are
	 * consumed, so they do not reach the default key handling. Every other event, including the
	 * matching key-ups and key-downs, goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		trace( "dispatchKeyEvent() >> (KeyEvent = " + event.toString() + ")");
		int eventKey = event.getKeyCode();

		try{
			if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
				switch( eventKey ) {
				case KeyEvent.KEYCODE_BACK:
					trace( "Press Back Key");
					return true;
				default:
					break;
				}
			} else if( event.getAction() == android.view.KeyEvent.ACTION_DOWN ) {
				switch( eventKey ) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					trace( "Press VOLUME UP Key" );
					mCallController.changeAudioVolume(AudioVolume.VOLUME_RAISE);
					
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					trace( "Press VOLUME DOWN Key" );
					mCallController.changeAudioVolume(AudioVolume.VOLUME_LOWER);
					return true;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		trace( "dispatchKeyEvent() <<" );
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		trace( "onAccuracyChanged() >>" );
		trace( "nothing to do" );
		trace( "onAccuracyChanged() <<" );
	}
	
	/**
	 * The first value is the distance reading. Above zero counts as released, and zero or less
	 * counts as facing. For example, 5.0 sets the flag to false and 0.0 sets it to true. Readings
	 * are ignored while no screen exists.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		trace( "onSensorChanged() >>" );
		
		try{
			// 1値のみ使用する
			float distance = event.values[0];
			if( mCurrentScreen != null ) {
				if( distance > 0.0f ) {
					// 遠い場合の処理
					trace( "release" );
					mSensorSenced = false;
				} else {
					// 近い場合の処理
					trace( "facing" );
					mSensorSenced = true;
				}//endif
				try{
					mCurrentScreen.onPromixySensorChanged(mSensorSenced);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}//endif
			trace( "onSensorChanged() <<" );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the reason first. If a call is live it asks the controller to disconnect. The activity
	 * finishes right away only when the controller state is then FAILED; otherwise closing waits
	 * for the IDLE call-state callback. With no live call it finishes through finishCallActivity,
	 * and on any exception it just finishes.
	 */
	public void startFinishingActivity(Result reason ,final String endNumber , final MediaType endMediaType  ){
		trace( "startFinishingActivity >>" );
		try{
			showErrorToast( reason );
			if( ! (mCallController.getCallState() == CallState.IDLE) ) {
				mCallController.disconnect();
				if (mCallController.getCallControllerState() == ControllerState.FAILED) {
					trace( "startFinishingActivity << with Error)" );
					finishCallActivity(endNumber, endMediaType);
				}
				else {
					trace( "startFinishingActivity <<)" );
				}
			} else {
			trace( "startFinishingActivity << with Error)" );
	  		finishCallActivity( endNumber,endMediaType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}		
	}

	/**
	 * Same flow as the Result overload, for app-level LivyTalkResult reasons.
	 */
	public void startFinishingActivity(LivyTalkResult reason ,final String endNumber , final MediaType endMediaType  ){
		trace( "startFinishingActivity >>" );
		try{
			showErrorToast( reason );
			if( ! (mCallController.getCallState() == CallState.IDLE) ) {
				mCallController.disconnect();
				if (mCallController.getCallControllerState() == ControllerState.FAILED) {
					trace( "startFinishingActivity << with Error)" );
					finishCallActivity(endNumber, endMediaType);
				}
				else {
					trace( "startFinishingActivity <<)" );
				}
			} else {
			trace( "startFinishingActivity << with Error)" );
	  		finishCallActivity( endNumber,endMediaType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}		
	}

	/**
	 * IDLE and DISCONNECTED read the last call's media type and the active states read the current
	 * call's. Any other state yields OTHER_MEDIA.
	 */
	public MediaType getCurrentMediaType() {
		MediaType mediaType = MediaType.OTHER_MEDIA;
		
		switch(getCallController().getCallState()) {
		case IDLE:
		case DISCONNECTED:
			mediaType = mCallController.getLastMediaType();
			break;
		case OUTGOING:
		case OUTGOING_RINGING:
		case INCOMING:
		case INCOMING_EXPIRED:
		case CONNECTED:
		case DISCONNECTING:
		case ANSWERING:
		case IN3GCALL:
			mediaType = mCallController.getCallMediaType();
			break;
		default:
			mediaType = MediaType.OTHER_MEDIA;
			break;
		}
		return mediaType;
	}

	/**
	 * Mirrors getCurrentMediaType's state split, but states outside both groups fall back to the
	 * launch number instead.
	 */
	public String getCurrentNumber() {
		String number;

		switch(getCallController().getCallState()) {
		case IDLE:
		case DISCONNECTED:
			number = mCallController.getLastRemoteTelephoneNumber();
			trace("test getLastRemoteTelephoneNumber number = " + number );
			break;
		case OUTGOING:
		case OUTGOING_RINGING:
		case INCOMING:
		case INCOMING_EXPIRED:
		case CONNECTED:
		case DISCONNECTING:
		case ANSWERING:
		case IN3GCALL:
			number = mCallController.getRemoteTelephoneNumber();
			trace("test getRemoteTelephoneNumber number = " + number );
			break;
		default:
			number = getInitNumber();
			trace("test getInitNumber number = " + number );
			break;
		}
		return number;
	}

	/**
	 * For video, a missing camera permission or a failed default-camera selection switches input
	 * to a still image, and one device model is always switched to still-image input. Sensor and
	 * orientation setup and the contact lookup then run for every media type, and the method
	 * returns SUCCESSFUL.
	 */
	private  Result setupCall(final MediaType mediaType , final String remoteTelephoneNumber) {
		Result res;
		
		trace( "setupCall() >>" );
		// ビデオ通話時の映像入力デバイスの選択
		if (mediaType == MediaType.VIDEO_AUDIO) {
			// カメラの許可があるか
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// カメラ拒否時は静止画を代用する
				mCallController.setVideoInputDevice(VideoInputDevice.IMAGE_FILE);
			} else {
				// カメラ選択処理
				res = mCallController.setVideoDeviceDefaultCamera();
				if( res != Result.SUCCESSFUL ) {
					trace( "setVideoDeviceDefaultCamera = " + res );
					mCallController.setVideoInputDevice(VideoInputDevice.IMAGE_FILE);
				}
			}
			
			if( Build.MODEL.equals("SC-02B") ) {
				mCallController.setVideoInputDevice(VideoInputDevice.IMAGE_FILE);
			}
		}
		setupSensor(mediaType);
		
		mCallInfo.loadContactInfo(this , remoteTelephoneNumber);
		
		trace( "setupCall() <<" );
		return Result.SUCCESSFUL;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
						
	}
	
	/**
	 * Video forces landscape and turns the proximity listener off, clearing mSensorManager so that
	 * the lifecycle methods skip it. Audio and basic calls restore user orientation and register
	 * the listener once, only on a device that has a proximity sensor. Other media types change
	 * nothing.
	 */
	public void setupSensor(MediaType mediaType) {
		boolean regSensor;
		
		trace( "setupSensor() >>" );

		switch( mediaType )
		{	
		case VIDEO_AUDIO:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if( mSensorManager == null ) {
				// no op
			} else {
				trace( "PROXIMITY SENSOR OFF" );
				mSensorManager.unregisterListener(this);				
				mSensorManager = null;
			}
			break;
		case AUDIO:		
			// pass through
		case BASIC:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			if( mSensorManager == null ) {
				trace( "PROXIMITY SENSOR ON" );
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				if( mSensorManager!=null && mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY).size() > 0 ) {
					// 近接センサーがある場合のみリスナーを登録する
					mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					regSensor = mSensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_FASTEST);
					trace( "mSensorManager.registerListener = " + regSensor );
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @param number - phone number; spaces, parentheses and hyphens are removed. 
	 * @param mediaType 
	 * @return result
	 */
	public Result invite(String number, MediaType mediaType) {
		Result res = Result.SUCCESSFUL;
		// Example: "(03) 1234-5678" becomes "0312345678". The controller's connect result is
		// returned unchanged.
		final String baseNumber = number.replaceAll("[ ()-]", "");
		trace( "invite() >>" );
		
		res = mCallController.connect(baseNumber,mediaType);
		if (res != Result.SUCCESSFUL) {
			Log.e(Tag, "invite failed");
			return res;
		}
		
		trace( "invite() <<  (result = " + res + ")" );
		return res;
	}
	
	/**
	 * Launched through the VideoActivity or AudioActivity component with VIEW, CALL or
	 * CALL_PRIVILEGED, the number is read by PhoneNumberUtils; any other action, or no number
	 * found, gives null. Any other component reads the NUMBER extra, and a missing extra becomes
	 * the empty string that marks the incoming case. A result longer than the controller's digit
	 * limit also gives null, and the length counts every character, separators included.
	 */
	public String getInitNumber(){
		String number = null;
		trace( "getInitNumber() >>" );
		
		Intent intent = getIntent();
		if (intent == null) {
			Log.e(Tag,"Intent is null");
			return null;
		}
		
		ComponentName name = intent.getComponent();
		if (name == null) {
			return null;
		}

		// 起動したアクティビティの種類を判断する
		String activityName = name.getClassName();
		if( VideoActivity.equals(activityName) || AudioActivity.equals(activityName) ) 
		{
			final String action = intent.getAction();
			if(Intent.ACTION_VIEW.equals(action)) {
				number = PhoneNumberUtils.getNumberFromIntent(intent, this);
				trace( "getInitNumber ACTION_VIEW : " + number );
			} else if(Intent.ACTION_CALL.equals(action)) {
				number = PhoneNumberUtils.getNumberFromIntent(intent, this);
				trace( "getInitNumber ACTION_CALL : " + number );
			} else if("android.intent.action.CALL_PRIVILEGED".equals(action)) {
				number = PhoneNumberUtils.getNumberFromIntent(intent, this);
				trace( "getInitNumber CALL_PRIVILEGED : " + number );
			} else {
				// 不明
				return null;
			}
			// extraのどこからも番号が取得できなかった
			if (number == null || number.isEmpty()) {
				return null;
			}
		}
		else {
			// 自アプリからの発信
			number = intent.getStringExtra(NUMBER);
			if(number == null) {
				// 着信
				number = "";
			}
		}
		if(number.length() > mCallController.getMaxTelephoneNumberDigits()) {
			return null;
		}
		trace( "getInitNumber() << (number = " + number + ")" );
		return number;
	}
	
	/**
	 * The launching component decides video or audio; any other component uses the int extra
	 * written by connect, defaulting to -1 before MediaType.valueOf. A null Intent gives
	 * OTHER_MEDIA, while a null component gives null.
	 */
	private MediaType getInitMediaType() {
		trace( "getInitMediaType() >>" );
		MediaType mediaType;
		
		final Intent intent = getIntent();
	
		if( intent == null ) {
			Log.e(Tag,"Intent is invalid value" );
			return MediaType.OTHER_MEDIA;
		}
			
		ComponentName name = intent.getComponent();		
		if (name == null) {
			return null;
        }

		String activityName = name.getClassName();
		if( VideoActivity.equals(activityName) ) 
		{
			mediaType = MediaType.VIDEO_AUDIO;
		} 
		else if( AudioActivity.equals(activityName) ) 
		{
			mediaType = MediaType.AUDIO;
		}
		else
		{
			int mediaTypeValue = intent.getIntExtra( MediaType.class.getName() , -1);
			mediaType = MediaType.valueOf(mediaTypeValue);
		}
	
		trace( "getInitMediaType() << (mediaType = " + mediaType + ")" );
		return mediaType;
	}
	
	/**
	 * Invalid input, an already-closed session or a null launch number throws into the empty
	 * catch, so finish still runs from the finally block but no records are written. The session
	 * counts as connected when a talk start time was stored, and an empty launch number marks it
	 * REMOTE rather than LOCAL. Setting the connect date to -1 at the end keeps the IDLE callback
	 * from writing the same history again.
	 */
	private void finishCallActivity(final String finishNumber , final MediaType finishMediaType)
	{
		trace( "finishCallActivity() >>" );
		try{
			if(finishNumber == null || finishNumber.isEmpty() || finishMediaType == null ) {
				throw new RuntimeException();
			}
	
			if( mCallInfo == null || mCallInfo.getStartConnectDate() < 0) {
				throw new RuntimeException();
			}
			
			boolean isConnected = mCallInfo.getStartTalkTime() > 0;
			String initNumber = getInitNumber();
	
			if(initNumber == null) {
				throw new RuntimeException();
			}
			
			CallDirection callDirection = initNumber.isEmpty() ? CallDirection.REMOTE : CallDirection.LOCAL;
			
			// 通信履歴書き込み
			Result res = mCallInfo.insertHistoryDB(this, mCallInfo.getFinishTalkTime(), isConnected, callDirection , finishNumber, finishMediaType);
			if (res != Result.SUCCESSFUL) {
				showErrorToast(LivyTalkResult.HISTORY_WRITE_ERROR);
			}
			
			// 累計通話時間追加処理
			if( isConnected ) {
				// elapsedRealtime is passed because the talk start time stored on CONNECTED comes
				// from the same clock.
				mCallInfo.addTotalTalkTime(this, SystemClock.elapsedRealtime());
			}
			
			// 録音情報書き込み
			if( mCallInfo.isAnswerd() ) {
				res = mCallInfo.insertRecordDB(this, 1, finishNumber);
				if (res != Result.SUCCESSFUL) {
					showErrorToast(LivyTalkResult.RECORD_WRITE_ERROR);
				}
			}
			
			mCallInfo.setStartConnectDate(-1);
			
		}catch(Exception e){
		}finally{
			finish();
			trace( "finishCallActivity() <<" );
		}
	}
	
	/**
	 * The Result variant also hands the controller to LivyTalkResult, unlike the LivyTalkResult
	 * variant below.
	 */
	void showErrorToast( Result reason ) {
		LivyTalkResult.showErrorToast(getApplicationContext(), mCallController, reason);
	}
	
	void showErrorToast( LivyTalkResult reason ) {
		LivyTalkResult.showErrorToast(getApplicationContext(), reason);
	}
	
	private static void trace(String message) {
	}
}
