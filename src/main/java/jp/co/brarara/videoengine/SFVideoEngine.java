package jp.co.brarara.videoengine;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

/**
 * The video engine used by VideoController (a singleton). It keeps the engine state (idle, set up,
 * running), the codec table, the configuration and its profile level, the camera and the source,
 * and shows the chosen camera on the local preview while a camera stream runs. Encoding, sending,
 * receiving and drawing video frames is a stand-in (see "Stream" below).
 */
public final class SFVideoEngine {

    /*
    ========================================
    Inner class/interface definitions.
    ========================================
    */

    // SFVE_CAMERA_FACING
    public enum CameraFacing {
        SFVE_INCAMERA,
        SFVE_OUTCAMERA
    }

    // SFVE_SOURCE
    public enum Source {
        SFVE_SOURCE_CAMERA,
        SFVE_SOURCE_FILE
    }

    // SFVE_STREAMDIRECTION
    public enum StreamDirection {
        SFVE_STREAM_DIRECTION_INACTIVE,
        SFVE_STREAM_DIRECTION_IN,
        SFVE_STREAM_DIRECTION_OUT,
        SFVE_STREAM_DIRECTION_INOUT
    }

    // SFVE_PROTO_XXX
    public enum Proto {
        SFVE_PROTO_IPV4
    }

    // XXX. You must set the callback of this interface using the initialize() method.
    public interface OnErrorListener {
        /**
         * Called with an SFVE_RESULT_XXX code when the engine fails on its own, such as a camera
         * error while the preview runs.
         */
        public abstract void onErrorNotify(int error);
    }

    /*
    ========================================
    Constant definitions.
    ========================================
    */

    // The tag used by Log messages.
    private static final String TAG = "SFVideoEngine";

    /*
     Success.
     */
    public static final int SFVE_RESULT_SUCCESSFUL = 0;

    /*
     Invalid parameter error.
     */
    public static final int SFVE_RESULT_INVALID_PARAM = (-3);

    /*
     Invalid state error.
     */
    public static final int SFVE_RESULT_INVALID_STATE = (-4);

    /*
     Device error.
     */
    public static final int SFVE_RESULT_DEVICE_ERROR = (-10);

    /*
     Data format error.
     */
    public static final int SFVE_RESULT_FORMAT_ERROR = (-11);

    /*
     File not found.
     */
    public static final int SFVE_RESULT_FILE_NOT_FOUND = (-21);

    /*
     Device not found.
     */
    public static final int SFVE_RESULT_DEVICE_NOT_FOUND = (-34);

    /**
     * The codecs this engine offers; an index into this table is the codec id.
     */
    private static final String[] CODECS = { "MP4V" };

    /*
     Configuration keys; parameters are "key=value" joined by "; ".
     */
    private static final String PROFILE_LEVEL_KEY = "profile-level-id";
    private static final String CONFIG_KEY = "config";

    // Engine states.
    private static final int STATE_IDLE = 0;
    private static final int STATE_SETUPED = 1;
    private static final int STATE_RUNNING = 2;

    /*
    ========================================
    Class variable definitions.
    ========================================
    */

    // The instance of the class.
    private static final SFVideoEngine theInstance = new SFVideoEngine();

    /*
    ========================================
    Instance variable definitions.
    ========================================
    */

    private Context mContext = null;
    private OnErrorListener mListener = null;
    private boolean initialized = false;
    // Kept as given; the stand-in reads no key from it.
    private String mCapabilityString = null;
    private boolean mOrientationAdjustment = false;

    private int mState = STATE_IDLE;
    private StreamDirection mDirection = StreamDirection.SFVE_STREAM_DIRECTION_INOUT;

    // Codec and its parameters
    private int mCodecId = -1;
    private int mProfileLevel = -1;
    private String mConfig = null;
    private int mBitrate = 0;
    private int mFramerate = 0;
    private int mBandwidth = 0;
    private int mWidth = 320;
    private int mHeight = 240;

    // Views
    private SurfaceView mLocalPreview = null;
    private SurfaceView mRemoteView = null;

    // Camera and source
    private Source mSource = Source.SFVE_SOURCE_CAMERA;
    private int mCameraId = -1;
    private CameraFacing mCameraFacing = CameraFacing.SFVE_INCAMERA;
    private Camera mCamera = null;
    private String mImagePath = null;
    private int mImageResId = -1;

    // Stream addresses (the frame sender would use these and the settings above)
    private String mLocalIp = null;
    private short mLocalPort = 0;
    private String mRemoteIp = null;
    private short mRemotePort = 0;
    private byte mPayloadType = 0;

    /**
     * The instance is created in the static initializer, so this never returns null.
     */
    public static SFVideoEngine getInstance() {
        return theInstance;
    }

    private SFVideoEngine() {
    }

    /*
    ========================================
    Instance method definitions.
    ========================================
    */

    public void setCapabilityString(String capability) {
        mCapabilityString = capability;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Starts the engine with no codec, the camera source and the default camera (none when the
     * device has no camera). A second call before cleanup() returns SFVE_RESULT_INVALID_STATE.
     */
    public synchronized int initialize(OnErrorListener listener) {
        if (initialized) {
            return SFVE_RESULT_INVALID_STATE;
        }
        mListener = listener;
        mState = STATE_IDLE;
        mCodecId = -1;
        mConfig = null;
        mSource = Source.SFVE_SOURCE_CAMERA;
        setDefaultCamera();
        initialized = true;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /**
     * Stops any stream, releases the camera and forgets the listener and the views.
     */
    public synchronized void cleanup() {
        stopStream();
        mListener = null;
        mLocalPreview = null;
        mRemoteView = null;
        initialized = false;
    }

    public String getVersion() {
        return "1.0";
    }

    /**
     * When true, the camera preview is turned to match the display rotation.
     */
    public int setOrientationAdjustment(boolean enable) {
        mOrientationAdjustment = enable;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /* Codec */
    public int findCodec(String codecName) {
        for (int i = 0; i < CODECS.length; i++) {
            if (CODECS[i].equalsIgnoreCase(codecName)) {
                return i;
            }
        }
        return SFVE_RESULT_INVALID_PARAM;
    }

    public int getCodecName(int codecId, String[] out_pName) {
        if (codecId < 0 || codecId >= CODECS.length) {
            return SFVE_RESULT_INVALID_PARAM;
        }
        out_pName[0] = CODECS[codecId];
        return SFVE_RESULT_SUCCESSFUL;
    }

    /**
     * Chooses the codec; its configuration starts empty.
     */
    public int setupCodec(int codecId) {
        if (codecId < 0 || codecId >= CODECS.length) {
            return SFVE_RESULT_INVALID_PARAM;
        }
        if (mCodecId != codecId) {
            mCodecId = codecId;
            mConfig = null;
        }
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int getCurrentCodec(int[] out_pCodecId) {
        if (mCodecId < 0) {
            return SFVE_RESULT_INVALID_STATE;
        }
        out_pCodecId[0] = mCodecId;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /**
     * Reads a format parameter such as "profile-level-id=3; config=000001B0...". The profile
     * level and the config are taken; other keys are ignored.
     */
    public int setConfiguration(String configuration) {
        if (mCodecId < 0) {
            return SFVE_RESULT_INVALID_STATE;
        }
        if (configuration == null) {
            return SFVE_RESULT_INVALID_PARAM;
        }
        for (String param : configuration.split(";")) {
            String[] keyValue = param.trim().split("=", 2);
            if (keyValue.length != 2) {
                continue;
            }
            if (keyValue[0].equals(PROFILE_LEVEL_KEY)) {
                try {
                    mProfileLevel = Integer.parseInt(keyValue[1].trim());
                } catch (NumberFormatException e) {
                    return SFVE_RESULT_FORMAT_ERROR;
                }
            } else if (keyValue[0].equals(CONFIG_KEY)) {
                mConfig = keyValue[1].trim();
            }
        }
        return SFVE_RESULT_SUCCESSFUL;
    }

    /**
     * Gives the configuration in the form setConfiguration() reads.
     */
    public int getConfiguration(String[] out_pConfiguration) {
        if (mCodecId < 0) {
            return SFVE_RESULT_INVALID_STATE;
        }
        out_pConfiguration[0] = PROFILE_LEVEL_KEY + "=" + mProfileLevel
                + ((mConfig == null) ? "" : "; " + CONFIG_KEY + "=" + mConfig);
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setProfileLevel(int profileLevel) {
        mProfileLevel = profileLevel;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int getProfileLevel(int[] out_pProfileLevel) {
        out_pProfileLevel[0] = mProfileLevel;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setBitrate(int bitrate) {
        mBitrate = bitrate;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setFramerate(int framerate) {
        mFramerate = framerate;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setBandwidth(int bandwidth) {
        mBandwidth = bandwidth;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setWidth(int width) {
        mWidth = width;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int getWidth(int[] out_pWidth) {
        out_pWidth[0] = mWidth;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setHeight(int height) {
        mHeight = height;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int getHeight(int[] out_pHeight) {
        out_pHeight[0] = mHeight;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /* Stream */

    /*
     Stand-in: encoding the camera or image frames and sending them as RTP, and receiving the
     remote video and drawing it on the remote view, is a codec/renderer engine not rebuilt here.
     setupStream/startStream/stopStream and the direction keep the state, addresses and settings
     and run the camera preview, but no frame is sent, received or drawn.
     */

    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    public boolean isSetuped() {
        return mState == STATE_SETUPED;
    }

    public boolean isRunning() {
        return mState == STATE_RUNNING;
    }

    /**
     * Sets up the stream on the local address and port with a chosen codec; idle to set up.
     */
    public int setupStream(Proto proto, String localIp, short localPort, byte payloadType) {
        if (mState != STATE_IDLE || mCodecId < 0) {
            return SFVE_RESULT_INVALID_STATE;
        }
        mLocalIp = localIp;
        mLocalPort = localPort;
        mPayloadType = payloadType;
        mState = STATE_SETUPED;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /**
     * Starts the stream to the remote address and port; set up to running. The camera preview
     * starts when the source is the camera.
     */
    public int startStream(String remoteIp, short remotePort, byte payloadType) {
        if (mState != STATE_SETUPED) {
            return SFVE_RESULT_INVALID_STATE;
        }
        mRemoteIp = remoteIp;
        mRemotePort = remotePort;
        mPayloadType = payloadType;
        mState = STATE_RUNNING;
        return updateCamera();
    }

    /**
     * Stops the stream in any state and goes back to idle.
     */
    public void stopStream() {
        mState = STATE_IDLE;
        updateCamera();
    }

    public int setStreamDirection(StreamDirection direction) {
        mDirection = direction;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /* Views */
    public int setLocalPreview(SurfaceView view) {
        mLocalPreview = view;
        return updateCamera();
    }

    public int setRemoteView(SurfaceView view) {
        mRemoteView = view;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /* Camera and source */

    /**
     * Chooses the front camera, or camera 0 when there is none.
     */
    public int setDefaultCamera() {
        int result = setCamera(CameraFacing.SFVE_INCAMERA);
        return (result == SFVE_RESULT_DEVICE_NOT_FOUND) ? setCamera(0) : result;
    }

    /**
     * Chooses the camera by id; a running camera preview moves to it.
     */
    public int setCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return SFVE_RESULT_DEVICE_NOT_FOUND;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        mCameraId = cameraId;
        mCameraFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                ? CameraFacing.SFVE_INCAMERA : CameraFacing.SFVE_OUTCAMERA;
        return updateCamera();
    }

    /**
     * Chooses the first camera that faces the given way.
     */
    public int setCamera(CameraFacing facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int front = (facing == CameraFacing.SFVE_INCAMERA) ? 1 : 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0) == front) {
                return setCamera(i);
            }
        }
        return SFVE_RESULT_DEVICE_NOT_FOUND;
    }

    /**
     * The chosen camera id, or -1 when none was chosen.
     */
    public int getCameraId() {
        return mCameraId;
    }

    public CameraFacing getCameraFacing() {
        return mCameraFacing;
    }

    public Source getSource() {
        return mSource;
    }

    /**
     * Switches between the camera and the image; the camera is released while the image is sent.
     */
    public int switchSource(Source source) {
        mSource = source;
        return updateCamera();
    }

    public int setImage(String imagePath) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return SFVE_RESULT_FILE_NOT_FOUND;
        }
        mImagePath = imagePath;
        mImageResId = -1;
        return SFVE_RESULT_SUCCESSFUL;
    }

    public int setImage(int imageResId) {
        mImageResId = imageResId;
        mImagePath = null;
        return SFVE_RESULT_SUCCESSFUL;
    }

    /*
    ========================================
    Private method definitions.
    ========================================
    */

    /**
     * Releases the camera, then opens the chosen one on the local preview when the stream runs
     * with the camera source. Returns SFVE_RESULT_DEVICE_ERROR when the camera fails to start.
     */
    private int updateCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (mState != STATE_RUNNING || mSource != Source.SFVE_SOURCE_CAMERA
                || mLocalPreview == null || mCameraId < 0) {
            return SFVE_RESULT_SUCCESSFUL;
        }
        try {
            mCamera = Camera.open(mCameraId);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    Log.e(TAG, "camera error " + error);
                    if (mListener != null) {
                        mListener.onErrorNotify(SFVE_RESULT_DEVICE_ERROR);
                    }
                }
            });
            if (mOrientationAdjustment) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, info);
                int degrees = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation() * 90;
                mCamera.setDisplayOrientation((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        ? (360 - (info.orientation + degrees) % 360) % 360
                        : (info.orientation - degrees + 360) % 360);
            }
            mCamera.setPreviewDisplay(mLocalPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera " + mCameraId + ": " + e.getMessage());
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            return SFVE_RESULT_DEVICE_ERROR;
        }
        return SFVE_RESULT_SUCCESSFUL;
    }
}
