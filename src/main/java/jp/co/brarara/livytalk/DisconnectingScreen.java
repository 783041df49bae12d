/*
 * Screen shown while a call is being disconnected. It fills the call-info area with the current
 * number's name, number, image and organization. It shows the property buttons for the call's
 * media type, all disabled, and sets a disconnecting status while keeping the hang-up button
 * active.
 */
package jp.co.brarara.livytalk;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;

public class DisconnectingScreen extends Screen {
    private static final String Tag = "DisconnectingScreen";
    private static void trace(final String msg) {
    }

    public DisconnectingScreen(final CallActivity activity) {
        super(activity, R.layout.disconnecting);
        trace("DisconnectingScreen >>");
        try {
            // Currently talking number
            final String number = activity.getCurrentNumber();
            // set name and number at callInfo area
            applyNameFromCallInfo(activity, number);
            applyNumberFromCallInfo(activity, number);
            // set image
            applyImageFromCallInfo();
            // set organization
            applyOrganizationFromCallInfo();


            //[Change layout with defined layout]
            ViewStub mStubProperty = (ViewStub)activity.findViewById(R.id.stub_property_buttons);
            // AUDIO and BASIC share the audio button layout. Any other type shows an
            // unsupported-media toast and leaves the stub uninflated, but the rest of the setup
            // still runs.
            CallConstants.MediaType mediaType = activity.getCurrentMediaType();

            switch(mediaType) {
                case AUDIO:
                case BASIC:
                    // Show audio buttons
                    mStubProperty.setLayoutResource(R.layout.audio_property_buttons);
                    mStubProperty.setVisibility(View.VISIBLE);
                    break;
                case VIDEO_AUDIO:
                    // Show video buttons
                    mStubProperty.setLayoutResource(R.layout.video_property_buttons);
                    mStubProperty.setVisibility(View.VISIBLE);
                    break;
                default:
                    activity.showErrorToast(LivyTalkResult.UNSUPPORTED_MEDIA_TYPE);
                    break;
            };

            // Disable all property buttons
            setAllPropertyButonDisabled();

            // Set "disconnecting" message.
            TextView textView = (TextView) activity.findViewById(R.id.text_status);
            textView.setText(activity.getText(R.string.talk_status_disconnecting));

            // Set hang up listener for hang up button.
            ImageButton hangupButton = (ImageButton) activity.findViewById(R.id.button_disconnect);
            if (null != hangupButton) {
                hangupButton.setOnClickListener(disconnectListener);
            }

            // Setup sensor
            activity.setupSensor(mediaType);

            // Lock the screen when the sensor is triggered
            if (activity.isSensorSenced()) {
                // The screen is locked only if the sensor already reports a trigger when this
                // screen is built.
                switchScreenLocked(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure during setup finishes the activity with PROGRAM_ERROR rather than
            // leaving a partly built screen.
            startFinishingActivity(CallConstants.Result.PROGRAM_ERROR);
        }
    }

    @Override
    public void onLeave() {
        trace("leave() >>");
        super.onLeave();
        trace("leave() <<");
    }

    @Override
    public void on3gCall() {
        // Nothing is done here beyond tracing.
        trace("on3gCall() >>");
    }
}
