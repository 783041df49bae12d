/*
 * Callbacks a call screen gets about preview surface changes, errors, proximity changes, leaving,
 * a 3G call and audio recording completion.
 */
package jp.co.brarara.livytalk;

import android.view.SurfaceView;

import jp.co.brarara.callcontroller.CallConstants;

public interface IScreen {
	void onChangePreview(SurfaceView surface, CallConstants.VideoInputDevice device);
	void onError(CallConstants.Result result);
	void onPromixySensorChanged(boolean nearby);
	void onLeave();
	void on3gCall();
	void onCompleteRecordingAudio(CallConstants.Result result);
}
