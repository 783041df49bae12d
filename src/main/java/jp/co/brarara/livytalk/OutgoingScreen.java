/*
 * Sets up the outgoing-call screen. It fills the name, number, image and organization fields from
 * the call info, sets the status text and wires the disconnect and dial buttons. It then inflates
 * audio or video property buttons to match the current media type. All property buttons start
 * disabled, and only the ones usable in that mode are re-enabled. An unsupported media type or any
 * exception during setup ends the activity with a result code.
 */
package jp.co.brarara.livytalk;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;

public class OutgoingScreen extends Screen {

	private static final String Tag = "OutgoingScreen"; //$NON-NLS-1$

	public OutgoingScreen(CallActivity activity) {

		super(activity, R.layout.outgoing);
		trace("OutgoingScreen >>");
		
		try {
			
			// The same remote number feeds both the name and the number lookups.
			final String telNo = activity.getCallController()
					.getRemoteTelephoneNumber();
			
			applyNameFromCallInfo(activity, telNo);
			
			applyNumberFromCallInfo(activity, telNo);
			
			applyImageFromCallInfo();
			
			applyOrganizationFromCallInfo();
			
			TextView statusView = (TextView) activity
					.findViewById(R.id.text_status);
			
			statusView.setText(activity.getString(R.string.talk_status_outgoing));

			ImageButton button;

			button = (ImageButton) getActivity().findViewById(
					R.id.button_disconnect);
			
			if (button != null) {
				
				button.setOnClickListener(disconnectListener);
			}

			ViewStub propertyButtonStub = (ViewStub) activity.findViewById(R.id.stub_property_buttons);
			
			final CallConstants.MediaType mediaType = activity.getCurrentMediaType();
			
			switch(mediaType){
			
				case AUDIO:
				case BASIC:
					
					propertyButtonStub.setLayoutResource(R.layout.audio_property_buttons);
					// The layout must be set before the stub is made visible, because becoming
					// visible is what inflates it.
					propertyButtonStub.setVisibility(View.VISIBLE);
					
					// Every property button is disabled first, and the speaker button is then
					// enabled again on its own.
					setAllPropertyButonDisabled();
					
					button = (ImageButton) getActivity().findViewById(
							R.id.button_change_speaker);
					
					if (button != null) {

						button.setOnClickListener(changeSpekaerListener);
						button.setEnabled(true);
					}
	
					break;
					
				case VIDEO_AUDIO:
					
					propertyButtonStub.setLayoutResource(R.layout.video_property_buttons);
					propertyButtonStub.setVisibility(View.VISIBLE);
					
					setAllPropertyButonDisabled();
					
					// The camera and video-mute buttons are enabled only when the controller
					// reports a camera ID of 0 or more; otherwise they stay disabled.
					if (activity.getCallController()
							.getCameraId() >= 0) {

						button = (ImageButton) getActivity().findViewById(
								R.id.button_change_camera);
						
						if (button != null) {

							button.setOnClickListener(changeCameraListener);
							button.setEnabled(true);
						}

						button = (ImageButton) getActivity().findViewById(
								R.id.button_video_mute);
						
						if (button != null) {

							button.setOnClickListener(videoMuteListener);
							button.setEnabled(true);
						}
					}	
					
					break;
					
				default:
					
					// The return skips the dial-button wiring and the sensor lock below.
					startFinishingActivity(LivyTalkResult.UNSUPPORTED_MEDIA_TYPE);
					
					return;
			}

			ImageButton dialButton = (ImageButton) activity
					.findViewById(R.id.button_show_dial);
			
			if (dialButton != null) {
				
				dialButton.setOnClickListener(showDialListener);
				dialButton.setEnabled(true);
			}
	
			// When isSensorSenced is true, the screen starts locked instead of waiting for the
			// next sensor change.
			if (activity.isSensorSenced()) {
				
				switchScreenLocked(true);
			}

		} catch (Exception e) {
			
			// Any failure during setup ends the activity with PROGRAM_ERROR rather than leaving a
			// half-built screen.
			e.printStackTrace();
			startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
		}
		
		trace("OutgoingScreen <<");
	}

	@Override
	public void onLeave() {

		trace("leave() >>");
		
		super.onLeave();
		
		trace("leave() <<");
	}

	@Override
	public void onPromixySensorChanged(boolean isNear) {
		
		super.onPromixySensorChanged(isNear);
	}

	/**
	 * On this screen the 3G call event has no effect beyond the trace.
	 */
	@Override
	public void on3gCall() {

		trace("on3gCall() >>");
	}

	private static void trace(String msg) {
	}
	
}
