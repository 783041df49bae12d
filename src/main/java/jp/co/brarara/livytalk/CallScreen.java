/*
 * Runs the in-call screen of a talk session. On construction it inflates the call-property buttons
 * into a stub, shows the talking status and starts a chronometer from the call's start time. A
 * click listener toggles audio recording through the activity's CallController, storing the
 * recording's wall-clock date and elapsed time in CallInfo and resetting the date to -1 when the
 * path or the start call fails. The recording-complete callback restores the button and status
 * text, and leaving the screen stores the finish time in CallInfo.
 */
package jp.co.brarara.livytalk;

import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;

public class CallScreen extends Screen {
	private static final String Tag = "CallScreen";
	private static final int Record_Audio_Time = 1800;
	
	CallScreen(CallActivity activity, int layoutId, int propertyId) {
		super(activity, layoutId);
		mDtmfpad = null;
		
		// Get Call Property
		ViewStub propertyStub = (ViewStub) activity.findViewById(R.id.stub_property_buttons);
		// The layout must be set before the stub is made visible, because making a ViewStub
		// visible inflates it with the layout it holds at that moment.
		propertyStub.setLayoutResource(propertyId);
		propertyStub.setVisibility(View.VISIBLE);

		TextView statusView = (TextView)getActivity().findViewById(R.id.text_status);	
		statusView.setText(getActivity().getString(R.string.talk_status_talking));
		final Chronometer timerView = (Chronometer)getActivity().findViewById(R.id.chronometer);
		// Chronometer bases are measured on the SystemClock.elapsedRealtime clock, so the start
		// talk time must be on that clock for the shown count to be correct.
		timerView.setBase(getActivity().getCallInfo().getStartTalkTime());
		timerView.start();
	}

	@Override
	public void onCompleteRecordingAudio(CallConstants.Result result) {
		trace("onCompleteRecordingAudio >>");
		try {
			ImageButton recordButton = (ImageButton)getActivity().findViewById(R.id.button_change_record);
			// Clears the selected state that the click listener set when recording started.
			recordButton.setSelected(false);
			TextView statusView = (TextView)getActivity().findViewById(R.id.text_status);
			statusView.setText(getActivity().getString(R.string.talk_status_talking));

		} catch (Exception e) {e.printStackTrace();}
		
		trace("onCompleteRecordingAudio >>");
	}

	@Override
	public void onChangePreview(SurfaceView view, CallConstants.VideoInputDevice device) {
		trace("onChangePreview");
	}

	@Override
	public void onPromixySensorChanged(boolean inNear) {
		trace("onSensorChanged() >>");
		super.onPromixySensorChanged(inNear);
		trace("onSensorChanged() << ");
	}

	@Override
	public void on3gCall() {
		trace("on3gCall() >>");
	}
	
	@Override
	public void onLeave() {
		trace("leave() >>");
		super.onLeave();
		// Uses the same elapsedRealtime clock as the chronometer base, so finish minus start gives
		// the talk length.
		getActivity().getCallInfo().setFinishTalkTime(SystemClock.elapsedRealtime());
		trace("leave() <<");
	}
	
	private boolean startRecordingAudio() {
		trace("StartRecordingAudio() >>");
		CallController controller = getActivity().getCallController();
		
		// A positive stored start date also blocks a new start; the failure paths below reset it
		// to -1 so that a later attempt is not blocked.
		if(controller.isAudioRecording() || getActivity().getCallInfo().getStartRecordDate() > 0) {
			trace("Already Recording");
			return false;
		}
		
		CallConstants.Result result;
		CallInfo info = getActivity().getCallInfo();
		// The wall-clock date names the file, while the elapsed time is kept for measuring
		// duration.
		long recordDate = System.currentTimeMillis();
		long elapsedTime = SystemClock.elapsedRealtime();
		
		info.setStartRecordDate( recordDate );
		info.setStartRecordTime( elapsedTime );
		final String path = info.makeFilePath(getActivity(), recordDate);
		if(path == null) {
			Log.e(Tag, "makeFilePath is failed");
			info.setStartRecordDate(-1);
			return false;
		}
		result = controller.startRecordingAudio(path, Record_Audio_Time);
		if (result != CallConstants.Result.SUCCESSFUL) {
			getActivity().showErrorToast(result);
			info.setStartRecordDate(-1);
		}
		trace("StartRecordingAudio() << ( result = " + result + " )");
		// Any non-SUCCESSFUL result has already shown an error toast and reset the start date.
		return result == CallConstants.Result.SUCCESSFUL;
	}
	
	private boolean stopRecordingAudio() {
		trace("stopRecordingAudio() >>");
		CallController controller = getActivity().getCallController();
		
		// Returning false here makes the listener log a stop failure.
		if(!controller.isAudioRecording()) {
			return false;
		}
		
		// The button and status are not reset here; onCompleteRecordingAudio does that.
		controller.stopRecordingAudio();
		
		return true;
	}
	
	protected final View.OnClickListener changeRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			trace("changeAudioRecording >>");
			boolean result = false;
			ImageButton recordButton = (ImageButton)getActivity().findViewById(R.id.button_change_record);
			if(recordButton == null) {
				Log.e(Tag, "Button could not found");
				return;
			}
			try {
				// The branch follows the controller's recording state, not the button's selected
				// state.
				if(!getActivity().getCallController().isAudioRecording()) {
					result = startRecordingAudio();
					if(!result) {
						Log.e(Tag, "Start RecordAudio Failed");
						return;
					}
					TextView statusView = (TextView)getActivity().findViewById(R.id.text_status);
					statusView.setText(getActivity().getString(R.string.talk_status_Recording));
					// The button is selected only if the controller confirms that recording is
					// running after the start call.
					if(getActivity().getCallController().isAudioRecording())
						recordButton.setSelected(true);
				} else {
					result = stopRecordingAudio();
					if(!result) {
						Log.e(Tag, "Stop RecordAudio Failed");
						return;
					}
				}
			} catch (Exception e) {e.printStackTrace();}
			
			trace("changeAudioRecording << (result = "+result+")");
		}
	};
	
	/**
	 * The argument is discarded, so every trace call produces no output.
	 */
	private static void trace(String string) {
	}
}
