/*
 * Wraps the SFVideoEngine video engine for the call controller: it drives the engine through its
 * calls, turns the engine's integer status codes into CallConstants.Result values, and maps engine
 * enums to and from the library's own ones. The expected order is initialize, then the codec and
 * parameter setup, then setupVideoSession and startVideoSession, then stopVideoSession, with
 * cleanup last. Each method returns the first failing engine status; most do not undo steps that
 * already succeeded. Engine errors raised outside a call arrive through onErrorNotify and go to
 * the listener as the same Result values.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import jp.co.brarara.callcontroller.CallConstants.CameraDirection;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoCodecType;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.callcontroller.CallConstants.VideoResolution;
import jp.co.brarara.videoengine.SFVideoEngine;
import jp.co.brarara.videoengine.SFVideoEngine.CameraFacing;
import jp.co.brarara.videoengine.SFVideoEngine.Source;
import jp.co.brarara.videoengine.SFVideoEngine.StreamDirection;

/**
 * VideoController
 */
class VideoController implements SFVideoEngine.OnErrorListener{
	/////////////////////////////////////////////////
	// definition

	/**
	 * VideoCallbackListener
	 * VideoControllerからイベント通知を受け取るためのListener
	 */
	interface VideoCallbackListener {
		/**
		 * Receives an engine error already converted by getErrorCode; it is called from
		 * onErrorNotify, which is driven by the engine and not by a method of this class.
		 */
		public void onVideoError(Result error);
	}

	/////////////////////////////////////////////////
	// Attribute

	private static final String Tag = "VideoController";
	/**
	 * Taken from SFVideoEngine.getInstance() in the constructor and set to null by cleanup, so
	 * cleanup has to be the last call: every other method dereferences it without a null check.
	 */
	private SFVideoEngine mVideoEngine;
	/**
	 * May be null; onErrorNotify checks it before forwarding.
	 */
	private VideoCallbackListener mListener;
	/**
	 * Set only when the engine accepts the view, so getLocalPreview and getRemoteView return the
	 * last view that was accepted, not the last one passed in.
	 */
	private SurfaceView mLocalPreview;
	private SurfaceView mRemoteView;

	/**
	 * Logs only when Configurations.LogTrace is on, so the >> and << entry and exit markers cost
	 * nothing in other builds.
	 */
	private static void trace(String msg) {
		if (Configurations.LogTrace) Log.d(Tag, msg);
	}

	/////////////////////////////////////////////////
	// constructor
	VideoController(Context context, VideoCallbackListener listener) {
		trace("VideoController >>");
		mListener = listener;
		mVideoEngine = SFVideoEngine.getInstance();
		trace("VideoController <<");
	}

	/////////////////////////////////////////////////
	// public methods

	/**
	 * ビデオエンジンの能力文字列を設定する
	 * @param capability 能力文字列(nullの場合は何もしない)
	 */
	void setVideoCapability(String capability) {
		trace("setVideoCapability");
		// A null string is skipped, which keeps whatever capability the engine already had.
		if(capability != null) {
			mVideoEngine.setCapabilityString(capability);
		}
	}

	Result initialize(Context context){
		trace("initialize >>");
		mVideoEngine.setContext(context);
		// This object is passed as the engine's error listener, which is how onErrorNotify gets
		// called; a failure here returns at once, so orientation adjustment is never turned on.
		int ret = mVideoEngine.initialize(this);
		if (ret != 0) {
			trace("initialize <<");
			return getErrorCode(ret);
		}

		ret = mVideoEngine.setOrientationAdjustment(true);
		if (ret != 0) {
			trace("initialize <<");
			return getErrorCode(ret);
		}

		trace("initialize <<");
		return Result.SUCCESSFUL;
	}

	/**
	 * ビデオエンジンのクリーンアップ
	 */
	void cleanup() {
		trace("cleanup >>");
		if(mVideoEngine != null) {
			mVideoEngine.cleanup();
			mVideoEngine = null;
		}
		trace("cleanup <<");
	}

	String getVersion(){
		return mVideoEngine.getVersion();
	}

	/**
	 * 送受信の方向を指定する
	 * @param direction 送受信方向
	 */
	Result setDirection(StreamDirection direction) {
		trace("setDirection");
		int ret = mVideoEngine.setStreamDirection(direction);
		return getErrorCode(ret);
	}

	/**
	 * ビデオパラメータを指定する
	 * @param typeSize 解像度
	 * @param profileLevelId プロファイル/レベル
	 * @param bitrate ビットレート
	 * @param framerate フレームレート
	 */
	Result setupVideoParameters(VideoResolution typeSize, int profileLevelId, int bitrate, int framerate){
		trace("setupVideoParameters >>");
		// The -65535 start value would map to SFVE_FATAL_ERROR, but each step overwrites it before
		// any return. A failing step throws, the catch swallows it, and result still holds that
		// step's code. For example, if setFramerate returns -3, the method returns
		// SFVE_INVALID_PARAM and the bitrate already set stays in place.
		int result = -65535;
		try {
			// ビットレート設定
			result = mVideoEngine.setBitrate(bitrate);
			if (result != 0) {
				throw new RuntimeException("setBitrate error" + result);
			}

			// フレームレート設定
			result = mVideoEngine.setFramerate(framerate);
			if (result != 0) {
				throw new RuntimeException("setFramerate error" + result);
			}

			// プロファイル/レベル設定
			result = mVideoEngine.setProfileLevel(profileLevelId);
			if (result != 0) {
				throw new RuntimeException("setProfileLevel error" + result);
			}

			// setResolution returns a raw engine code, or -3 for an enum value it has no size for,
			// so the same zero check and mapping apply.
			result = setResolution(typeSize);
			if (result != 0) {
				throw new RuntimeException("setResolution error" + result);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		trace("setupVideoParameters <<");
		return getErrorCode(result);
	}

	/**
	 * MP4Vコーデックをセットアップし、コンフィグレーション情報を設定
	 * @param localSdp ローカルSDP文字列
	 * @param config コンフィグレーション文字列
	 */
	Result setConfiguration(String localSdp, String config) {
		trace("setConfiguration >>");
		int result = -65535;

		localSdp.startsWith("MP4V");
		// The engine lookup always uses MP4V, whatever localSdp holds. An unknown codec or a
		// failed setupCodec is thrown out of this method rather than returned as a Result.
		int codecId = mVideoEngine.findCodec("MP4V");
		if (codecId < 0) {
			throw new RuntimeException("Unsupported codec type");
		}

		result = mVideoEngine.setupCodec(codecId);
		if (result != 0) {
			throw new RuntimeException("setupCodec error" + result);
		}

		// Unlike the codec steps, a configuration failure is only traced and then returned through
		// getErrorCode.
		result = mVideoEngine.setConfiguration(config);
		if(result != 0){
			trace("getConfiguration error "+ result);
		}

		trace("setConfiguration <<");
		return getErrorCode(result);
	}


	int getProfileLevelId() {
		trace("getProfileLevelId >>");
		// The array is seeded with -1, so -1 comes back if the engine does not fill it; a nonzero
		// status is only traced and never reported to the caller.
		int[] arry = {-1};
		int result = mVideoEngine.getProfileLevel(arry);
		if (result != 0) {
			trace("getConfiguration error " + result);
		}
		trace("getProfileLevelId <<");
		return arry[0];
	}
	/**
	 * ビデオエンジンが使用可能な状態か判定
	 * @return 使用可能な状態ならtrue
	 */
	boolean isIdle(){
		trace("isIdle");
		return mVideoEngine.isIdle();
	}

	boolean isSetuped() {
		return mVideoEngine.isSetuped();
	}

	boolean isRunning() {
		return mVideoEngine.isRunning();
	}

	/**
	 * ビデオ受信のためのSDPを取得
	 * @return コンフィグレーション文字列(失敗時はnull)
	 */
	String getConfiguration(){
		trace("getConfiguration >>");
		String[] arry = new String[1];
		// Any nonzero status gives null, so callers have to null-check before they build SDP from
		// the result.
		if (mVideoEngine.getConfiguration(arry) != 0) {
			trace("getConfiguration <<");
			return null;
		}

		trace("getConfiguration <<");
		return arry[0];
	}

	/**
	 * ビデオセッションのセットアップ
	 * @param destIp 接続先IP
	 * @param destPort 接続先ポート
	 * @param myPlType ペイロードタイプ
	 * @param config 接続先コンフィグ
	 */
	Result setupVideoSession(String destIp, short destPort, byte myPlType, String config){
		trace("setupVideoSession >>");
		// The start value -1 maps to SFVE_PROGRAM_ERROR. The configuration is applied before the
		// IPv4 stream is set up, and a failure in either step leaves its own code in result.
		int result = -1;
		try {
			// Configration 設定
			result = mVideoEngine.setConfiguration(config);
			if (result != 0) {
				throw new RuntimeException("setConfiguration error" + result);
			}

			// Streaming Setup
			result = mVideoEngine.setupStream(SFVideoEngine.Proto.SFVE_PROTO_IPV4, destIp, destPort, myPlType);
			if (result != 0) {
				throw new RuntimeException("setupStream error" + result);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		trace("setupVideoSession <<");
		return getErrorCode(result);
	}

	/**
	 * ビデオセッションの開始
	 * @param destIp 接続先IP
	 * @param destPort 接続先ポート
	 * @param myPlType ペイロードタイプ
	 * @param remoteSdp 接続先コンフィグ
	 * @param bandwidth 帯域
	 */
	Result startVideoSession(String destIp, short destPort, byte myPlType, String remoteSdp, int bandwidth){
		trace("startVideoSession >>");
		int result = -1;
        try {
            // The profile/level is read before and after the remote SDP is applied, so the check
            // depends on setConfiguration replacing the engine's profile/level.
            int[] profileLevelId ={-1};
            result = mVideoEngine.getProfileLevel(profileLevelId);
            if (result != 0) {
                throw new RuntimeException("getProfileLevel error " + result);
            }
            int profileLevelIdSave = profileLevelId[0];
            result = mVideoEngine.setConfiguration(remoteSdp);
            if(result != 0){
                throw new RuntimeException("setConfiguration error " + result);
            }
            result = mVideoEngine.getProfileLevel(profileLevelId);
            if(result != 0){
                throw new RuntimeException("getProfileLevel error " + result);
            }
            int remoteProfileLevelId = profileLevelId[0];
            // For example, local 1 and remote 3 give result -36, which getErrorCode turns into
            // SFVE_INCOMPATIBLE. The remote configuration stays applied.
            if(remoteProfileLevelId != profileLevelIdSave){
                result = -36;
                throw new RuntimeException("incompatible profile level "+ remoteProfileLevelId);
            }

            // setBandwidth
            result = mVideoEngine.setBandwidth(bandwidth);
            if(result != 0){
                throw new RuntimeException("setBandwidth() error " + result);
            }
            // Streaming Start
            result = mVideoEngine.startStream(destIp, destPort, myPlType);
            if (result != 0) {
                throw new RuntimeException("startSession("+ destIp +", "+ destPort +") error "+ result);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
            // Every failure on this path, including a profile mismatch, calls stopStream, even
            // when the stream was never started.
            mVideoEngine.stopStream();
        }
		trace("startVideoSession <<");
		return getErrorCode(result);
	}

	/**
	 * ビデオセッションの解放
	 */
	void stopVideoSession(){
		trace("stopVideoSession >>");
		mVideoEngine.stopStream();
		trace("stopVideoSession <<");
	}

	/**
	 * ローカルプレビューをセットする。
	 *
	 * @param view ローカルプレビュービュー
	 */
	Result setLocalPreview(SurfaceView view) {
		trace("setLocalPreview >>");
		int result = mVideoEngine.setLocalPreview(view);
		if(result == 0){
			mLocalPreview = view;
		}
		trace("setLocalPreview <<");
		return getErrorCode(result);
	}

	/**
	 * リモートビューをセットする。
	 *
	 * @param view リモートビュー
	 */
	Result setRemoteView(SurfaceView view) {
		trace("setRemoteView >>");
		int result = mVideoEngine.setRemoteView(view);
		if(result == 0){
			mRemoteView = view;
		}
		trace("setRemoteView <<");
		return getErrorCode(result);
	}


	/**
	 * デフォルトカメラを設定する。
	 * @return 実行結果を返却する。
	 */
	Result setDefaultCamera() {
		trace("setDefaultCamera >>");
		int result = mVideoEngine.setDefaultCamera();
		trace("setDefaultCamera <<");
		return getErrorCode(result);
	}

	/**
	 * カメラを設定する。
	 * @param cameraId 設定するカメラID
	 * @return 実行結果を返却する。
	 */
	Result setCamera(int cameraId) {
		trace("setCamera >>");
		int result = mVideoEngine.setCamera(cameraId);
		trace("setCamera <<");
		return getErrorCode(result);
	}

	/**
	 * カメラの向きに合わせてカメラを設定する。
	 * @param cameraDirection 設定するカメラの向き
	 * @return 実行結果を返却する。
	 */
	Result setCamera(CameraDirection cameraDirection) {
		trace("setCamera >>");
		CameraFacing cameraFacing;
		// Only FRONT_CAMERA and REAR_CAMERA have an engine facing; any other direction returns
		// SFVE_INVALID_PARAM without touching the camera.
		switch (cameraDirection){
			case FRONT_CAMERA:
				cameraFacing = CameraFacing.SFVE_INCAMERA;
				break;
			case REAR_CAMERA:
				cameraFacing = CameraFacing.SFVE_OUTCAMERA;
				break;
			default:
				return getErrorCode(-3);
		}

		int result = mVideoEngine.setCamera(cameraFacing);
		trace("setCamera <<");
		return getErrorCode(result);
	}

	/**
	 * カメラの向きを切り替える。
	 * (既に指定の向きであれば何もしない。)
	 *
	 * @param cameraDirection カメラ方向
	 * @return 実行結果を返却する。
	 */
	Result changeCamera(CameraDirection cameraDirection) {
		trace("changeCamera >>");
		CameraFacing cameraFacing;
		switch (cameraDirection){
			case FRONT_CAMERA:
				cameraFacing = CameraFacing.SFVE_INCAMERA;
				break;
			case REAR_CAMERA:
				cameraFacing = CameraFacing.SFVE_OUTCAMERA;
				break;
			default:
				return Result.SFVE_INVALID_PARAM;
		}

		// When the engine already reports the requested facing, the method returns SUCCESSFUL
		// without reopening the camera.
		if(mVideoEngine.getCameraFacing() == cameraFacing) {
			return Result.SUCCESSFUL;
		}

		int result = mVideoEngine.setCamera(cameraFacing);
		trace("changeCamera <<");
		return getErrorCode(result);
	}

	/**
	 * 映像ソースを切り替える。
	 * (入力映像ソースを切り替えます。)
	 *
	 * @param inputDevice 入力デバイス
	 * @return 実行結果を返却する。
	 */
	Result changeSource(VideoInputDevice inputDevice) {
		trace("changeSource >>");
		Source source;
		switch (inputDevice){
			case CAMERA:
				source = Source.SFVE_SOURCE_CAMERA;
				break;
			case IMAGE_FILE:
				source = Source.SFVE_SOURCE_FILE;
				break;
			default:
				return Result.SFVE_INVALID_PARAM;
		}

		// When the source already matches, the method returns SUCCESSFUL and switchSource is not
		// called, so repeated calls do not restart the input.
		if(mVideoEngine.getSource() == source) {
			return Result.SUCCESSFUL;
		}

		int result = mVideoEngine.switchSource(source);
		trace("changeSource <<");
		return getErrorCode(result);
	}

	/**
	 * 現在のカメラIDでカメラを再設定する。
	 * @return 実行結果を返却する。
	 */
	Result reopenCamera() {
		trace("reopenCamera >>");
		// Setting the same id again reopens the camera that is currently selected.
		int cameraId = mVideoEngine.getCameraId();
		int result = mVideoEngine.setCamera(cameraId);
		trace("reopenCamera <<");
		return getErrorCode(result);
	}

	VideoInputDevice getVideoSource(){
		trace("getVideoSource >>");

		VideoInputDevice type;
		Source source = mVideoEngine.getSource();
		switch(source) {
			case SFVE_SOURCE_CAMERA:
				type = VideoInputDevice.CAMERA;
				break;
			case SFVE_SOURCE_FILE:
				type = VideoInputDevice.IMAGE_FILE;
				break;
			// An engine source with no mapping is reported as CAMERA, so callers cannot tell it
			// apart from a real camera source.
			default:
				type = VideoInputDevice.CAMERA;
		}

		trace("getVideoSource <<");
		return type;
	}


	VideoCodecType getCodec(){
		trace("getCodec");

		int[] codecIdx = {-1};
		int result = mVideoEngine.getCurrentCodec(codecIdx);
		if (result != 0) {
			return VideoCodecType.OTHER_CODEC;
		}

		// Only the exact, case-sensitive engine names H264 and MP4V are recognised; any failed
		// lookup or other name gives OTHER_CODEC.
		String[] name = {""};
		result = mVideoEngine.getCodecName(codecIdx[0], name);
		if (result != 0) {
			return VideoCodecType.OTHER_CODEC;
		}

		if ("H264".equals(name[0])) {
			return VideoCodecType.H264;
		} else if ("MP4V".equals(name[0])) {
			return VideoCodecType.MP4V;
		}

		return VideoCodecType.OTHER_CODEC;
	}

	VideoResolution getResolution() {
		trace("getResolution");

		int[] width = { -1 };
		int result = mVideoEngine.getWidth(width);
		if (result != 0) {
			return VideoResolution.OTHER_RESOLUTION;
		}

		int[] height = { -1 };
		result = mVideoEngine.getHeight(height);
		if (result != 0) {
			return VideoResolution.OTHER_RESOLUTION;
		}

		// Only 640x480 and 320x240 are recognised. A size set from QCIF, CIF, HD720p or HD1080i in
		// setResolution is reported back as OTHER_RESOLUTION.
		if (width[0] == 640 && height[0] == 480) {
			return VideoResolution.VGA;
		} else if (width[0] == 320 && height[0] == 240) {
			return VideoResolution.QVGA;
		}

		Log.i(Tag, "Not impl");
		return VideoResolution.OTHER_RESOLUTION;
	}

	VideoCodecType getCodec(String codecName){
		trace("findCodec");
		if(codecName == null) {
			return VideoCodecType.OTHER_CODEC;
		}
		// SDP names MPEG-4 video "MP4V-ES" (Capabilities); the engine calls it "MP4V".
		if (codecName.equalsIgnoreCase("MP4V-ES")) codecName = "MP4V";

		// A name the engine does not know gives OTHER_CODEC before the name is compared. The
		// comparisons ignore case, so h264 maps to H264.
		int codecIdx = mVideoEngine.findCodec(codecName);
		if (codecIdx < 0) {
			Log.i(Tag, "Unsupported : " + codecName);
			return VideoCodecType.OTHER_CODEC;
		}

		int result = codecName.compareToIgnoreCase("H264");
		if (result == 0) {
			return VideoCodecType.H264;
		}

		result = codecName.compareToIgnoreCase("MP4V");
		if (result == 0) {
			return VideoCodecType.MP4V;
		}

		return VideoCodecType.OTHER_CODEC;
	}

	/**
	 * 現在のカメラIDを取得する。
	 * @return カメラID
	 */
	int getCameraId() {
		trace("getCameraId >>");
		int cameraId = mVideoEngine.getCameraId();
		trace("getCameraId <<");
		return cameraId;
	}

	/**
	 * 現在のカメラの向きを取得する。
	 * @return カメラの向き
	 *   UNKNOWWN_CAMERA: 不明
	 *   FRONT_CAMERA: 内カメラ
	 *   REAR_CAMERA: 外カメラ
	 */
	CameraDirection getCameraFacing() {
		trace("getCameraFacing >>");
		CameraFacing facing = mVideoEngine.getCameraFacing();
		CameraDirection direction;
		// Any engine facing other than in-camera or out-camera is reported as UNKNOWWN_CAMERA.
		switch(facing) {
			case SFVE_INCAMERA:
				direction = CameraDirection.FRONT_CAMERA;
				break;
			case SFVE_OUTCAMERA:
				direction = CameraDirection.REAR_CAMERA;
				break;
			default:
				direction = CameraDirection.UNKNOWWN_CAMERA;
		}
		trace("getCameraFacing <<");
		return direction;
	}

	/**
	 * 送信する画像を指定する
	 * @param imagePath 画像ファイルのパス
	 */
	Result setVideoImage(String imagePath){
		trace("setVideoImage >>");
		int result = mVideoEngine.setImage(imagePath);
		trace("setVideoImage <<");
		return getErrorCode(result);
	}

	/**
	 * 送信する画像を指定する
	 * @param imageResId 画像のリソースID
	 */
	Result setVideoImage(int imageResId){
		trace("setVideoImage >>");
		int result = mVideoEngine.setImage(imageResId);
		trace("setVideoImage <<");
		return getErrorCode(result);
	}

	/////////////////////////////////////////////////
	// private methods

	/**
	 * キャプチャ時の画像サイズを設定します。
	 * @param videoTypeSize 画像サイズ
	 * @return エラーコード(0以外は失敗)
	 */
	private int setResolution(VideoResolution videoTypeSize){
		trace("setResolution >>");
		int width;
		int height;
		// Each enum value maps to a fixed pixel size, for example HD720p to 1280x720; a value with
		// no case returns -3, which the caller maps to SFVE_INVALID_PARAM.
		switch(videoTypeSize){
		case QCIF:
			width = 176;
			height = 144;
			break;

		case CIF:
			width = 352;
			height = 288;
			break;

		case QVGA:
			width = 320;
			height = 240;
			break;

		case VGA:
			width = 640;
			height = 480;
			break;

		case HD720p :
			width = 1280;
			height = 720;
			break;

		case HD1080i:
			width = 1920;
			height = 1080;
			break;

		default:
			return -3;
		}

		// 幅の設定後にエラーが発生した場合は、設定前の幅(prevWidth)に戻す。
		int prevWidth = -1;
		int result = -1;
		try {
			int[] arry = {-1};
			result = mVideoEngine.getWidth(arry);
			if(result != 0){
				throw new RuntimeException("getWidth error "+ result);
			}

			result = mVideoEngine.setWidth(width);
			if(result != 0){
				throw new RuntimeException("setWidth error "+ result);
			}
			// prevWidth is recorded only after setWidth succeeds, so a failure in getWidth or
			// setWidth itself leaves it at -1 and nothing is restored.
			prevWidth = arry[0];

			result = mVideoEngine.setHeight(height);
			if(result != 0){
				throw new RuntimeException("setWidth error "+ result);
			}
		}
		catch(RuntimeException e){
			e.printStackTrace();

			// For example, with VGA requested over a current width of 320: if setHeight fails with
			// -4, the width goes back to 320 and -4 is returned. If that restore also fails,
			// -65535 (SFVE_FATAL_ERROR) is returned instead.
			if(prevWidth >= 0) {
				// 設定エラーが発生した場合は、もとの幅に戻す。
				if(mVideoEngine.setWidth(prevWidth) != 0){
					result = -65535;
				}
			}
		}

		trace("setResolution <<");
		return result;
	}

	/**
	 * エラー通知メソッド
	 *  エンジン内部エラー発生時に通知される。
	 */
	@Override
	public void onErrorNotify(int error) {
		// Called by the engine when an error happens outside a method call; the code goes through
		// the same mapping as the return values.
		trace("onErrorNotify");
		if(mListener != null) {
			mListener.onVideoError(getErrorCode(error));
		}
	}

	/**
	 * エラーコード変換処理
	 * @param error 映像エンジンのエラーコード
	 * @return ライブラリのエラーコード
	 */
	private Result getErrorCode(int error) {

		// Translates engine status codes one to one. 0 is the only success value. Any code with no
		// case, including positive ones such as 1, becomes SFVE_OTHER.
		switch(error) {
		case -1:
			return Result.SFVE_PROGRAM_ERROR;

		case -2:
			return Result.SFVE_SYSTEM_ERROR;

		case -3:
			return Result.SFVE_INVALID_PARAM;

		case -4:
			return Result.SFVE_INVALID_STATE;

		case -5:
			return Result.SFVE_UNSUPPORTED;

		case -6:
			return Result.SFVE_INSUFFICIENT_MEMORY;

		case -7:
			return Result.SFVE_INSUFFICIENT_BUFFER;

		case -8:
			return Result.SFVE_NETWORK_ERROR;

		case -9:
			return Result.SFVE_CODEC_ERROR;

		case -10:
			return Result.SFVE_DEVICE_ERROR;

		case -11:
			return Result.SFVE_FORMAT_ERROR;

		case -22:
			return Result.SFVE_FILE_WRITE_ERROR;

		case -23:
			return Result.SFVE_FILE_READ_ERROR;

		case -21:
			return Result.SFVE_FILE_NOT_FOUND;

		case -31:
			return Result.SFVE_LIMITED;

		case -32:
			return Result.SFVE_TIMEOUT;

		case -33:
			return Result.SFVE_OVERFLOW;

		case -34:
			return Result.SFVE_DEVICE_NOT_FOUND;

		case -35:
			return Result.SFVE_VIEW_ERROR;

		case -36:
			return Result.SFVE_INCOMPATIBLE;

		case 0:
			return Result.SUCCESSFUL;

		case -65535:
			return Result.SFVE_FATAL_ERROR;

		default:
			return Result.SFVE_OTHER;
		}
	}

	SurfaceView getLocalPreview() {
		return mLocalPreview;
	}

	SurfaceView getRemoteView() {
		return mRemoteView;
	}
}
