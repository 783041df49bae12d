/*
 * Client-side proxy that lets an app drive a call service, reached as a bound Android service
 * through IPCCallController, and that hosts the local video engine for that service's calls.
 * Lifecycle events all go through changeApplicationLifecycle: onCreate starts and binds the
 * service, and onServiceConnected then registers the binder listeners and finishes any video setup
 * that initializeMedia had to defer until the binding existed. Most public methods forward one IPC
 * call; a RemoteException turns into reconnectService (onDestroy, then onCreate), and the
 * interrupted request reports SYSTEM_ERROR. Service callbacks land in CallListener and
 * MediaListener, which post Messages to a Handler, so listener notification and video-engine work
 * run on the thread that constructed the controller. The required video source and camera
 * direction are kept in fields and applied later, when the call connects, when the app resumes, or
 * when the source changes.
 */
package jp.co.brarara.callcontroller;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.videoengine.SFVideoEngine;

/**
 * The CallController class communicates with the CallService class using the IPCCallController interface.
 * This class can contain video engine,
 * and cooperates with the media listener of the callcontroller service.
 * It also treats notifications or errors and calls various callback methods
 * using the CallListener class.
 */
public class CallController {
    public static final String ACTION_INCOMING = "jp.co.brarara.callcontroller.INCOMING";
    public static final String ACTION_NOTIFICATION_CLICKED = "jp.co.brarara.callcontroller.NOTIFICATION";

    /*
     * Tag for debugging
     */
    private static final String Tag = "CallController";

    /*
     * Constant values for application
     */
    private static final String SCHEME = "callcontroller";
    /**
     * Bounds for the still-image decode. setVideoFilePath and setVideoResourceId divide the image
     * width by MaxVideoHeight and the height by MaxVideoWidth to choose a sample size. Example:
     * 1280x960 gives max(2.67, 1.5), truncated to 2.
     */
    private static final int MaxVideoWidth = 640;
    private static final int MaxVideoHeight = 480;
    /**
     * Still image used when initializeVideoAtConnected cannot apply the configured image, and when
     * setVideoFilePath receives a null path.
     */
    private static int DefaultImageResId = R.drawable.image_video_pause;
    private static final int ErrorUnexpected = R.string.error_callcontroller_unexpected;
    /**
     * Returned unchanged by getMaxTelephoneNumberDigits. connect does not check numbers against
     * it.
     */
    private static final int MaxTelephoneNumberDigits = 32;

    // ----------------------------------------------------------------
    // Variables for application
    // ----------------------------------------------------------------
    private final Context mContext;
    /**
     * Client name sent with every listener registration, removal and lifecycle forward. The
     * constructor rejects null, but the call sites still map null to an empty string.
     */
    private final String mName;
    // for video
    private VideoController mVideoEngine;
    /**
     * The source and facing the app asked for, which can differ from what the engine is using
     * right now. They are applied later by the CONNECTED handling in CallListener.handleMessage,
     * by ON_RESUME and by setVideoInputDevice. Both are null until video is initialized, and
     * cleanupVideo and cleanup reset them.
     */
    private CallConstants.VideoInputDevice mRequiredVideoSource;
    private CallConstants.CameraDirection mRequiredCameraDirection;
    /**
     * View that shows the still image in place of the camera preview. initializeVideo creates it,
     * setVideoFilePath and setVideoResourceId give it the decoded bitmap, and IdChangePreview
     * swaps it into the preview's parent for a non-camera source.
     */
    private SurfaceView mLocalImageView;
    // listener
    private final CallListener mCallListener;
    private final IPCMediaListener mMediaListener;
    /**
     * Filled the first time the service reports ControllerState IDLE, inside
     * CallListener.onChangeCallControllerState. onPrepareMedia refuses video while it is null, and
     * IdPrepareVideo binds the video session to it. cleanup and ON_DESTROY clear it so the next
     * connection fetches it again.
     */
    private String mLocalAddress; // ip address allocated to local
    /**
     * OTHER_MEDIA means no media is initialized. The value decides whether onServiceConnected
     * registers the media listener and whether ON_DESTROY runs cleanupMedia.
     */
    private CallConstants.MediaType mMediaType;

    // ----------------------------------------------------------------
    // Variables for service
    // ----------------------------------------------------------------
    private boolean mBound;
    /**
     * Receives the result of the bind requested in startService. When initializeMedia ran before
     * the binding completed, the media listener registration and the service-dependent video setup
     * happen here.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        /*
         * Process when connected to service
         */
        @Override // android.content.ServiceConnection.onServiceConnected
        public void onServiceConnected(ComponentName className, IBinder service) {
            trace("onServiceConnected >>");

            // This outer handler catches anything other than RemoteException. It reports the
            // controller as back at INIT with SERVICE_DISCONNECTED and tries to unregister both
            // stubs so the service keeps no stale listeners.
            try {
                /*
                 * We got an instance that we can call directly
                 */
                mController = IPCCallController.Stub.asInterface(service);

                /*
                 * Call addCallListener in protection
                 * because it may throw Exception
                 */
                try {
                    // asInterface returns null for a null binder. The connection is then torn down
                    // through cleanup and the failure is posted as FATAL_ERROR.
                    if (mController == null) {
                        Log.e(Tag, "asInterface failed.");
                        mCallListener.postError(CallConstants.Result.FATAL_ERROR);
                        cleanup();
                    } else {
                        // The call listener is registered first, so service notifications can
                        // reach the Handler before any media work starts.
                        mController.addCallListener((mName==null)?"":mName, mCallListener);

                        // The media listener is added here only when initializeMedia has already
                        // stored a media type. If initializeMedia runs later, it registers the
                        // listener itself because mBound is true by then.
                        if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                            /*
                             * Add media listener
                             */
                            mController.addMediaListener((mName==null)?"":mName, mMediaListener);
                        }

                        // If video was initialized before binding, initializeVideo skipped this
                        // step because mBound was false. It is finished here now that mController
                        // exists, and any failure reaches listeners as onError.
                        if ((mMediaType==CallConstants.MediaType.VIDEO) || (mMediaType==CallConstants.MediaType.VIDEO_AUDIO)) {
                            /*
                             * Initialize video now that the service is connected
                             */
                            CallConstants.Result result = initializeVideoAtConnected();
                            if (result != CallConstants.Result.SUCCESSFUL) {
                                /*
                                 * notify listeners of error-state
                                 */
                                mCallListener.postError(result);
                            }
                        }
                    }

                    // Set only after registration and video setup. A RemoteException above skips
                    // this line and leaves the flag false.
                    mBound = true;
                } catch (RemoteException re) {
                    re.printStackTrace();
                    mCallListener.postError(CallConstants.Result.SERVICE_DISCONNECTED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // mController can still be null at this point. In that case the removal
                    // throws, and the inner catch swallows it.
                    mCallListener.postChangeCallControllerState(CallConstants.ControllerState.INIT, CallConstants.Result.SERVICE_DISCONNECTED);
                    mController.removeCallListener((mName==null)?"":mName, mCallListener);
                    if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                        mController.removeMediaListener((mName==null)?"":mName, mMediaListener);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            trace("onServiceConnected <<");
        }

        // Called when our service unexpectedly disconnects
        @Override // android.content.ServiceConnection.onServiceDisconnected
        public void onServiceDisconnected(ComponentName className) {
            trace("onServiceDisconnected >>");

            // mController is kept, so methods that check only mController still call the dead
            // binder and end up in their RemoteException paths, which reconnect.
            mBound = false;

            try {
                mCallListener.postChangeCallControllerState(CallConstants.ControllerState.INIT, CallConstants.Result.SERVICE_DISCONNECTED);
            } catch (Exception e) {
                e.printStackTrace();
            }

            trace("onServiceDisconnected <<");
        }
    };
    private IPCCallController mController;

    /**
     * Debug logging that is active only when Configurations.LogTrace is set. The ">>" and "<<"
     * markers used throughout show method entry and exit.
     */
    private void trace(String str) {
        if (Configurations.LogTrace) {
            Log.d(Tag, str);
        }
    }

    /**
     * Initializes designated media.
     *  OTHER_MEDIA are selectable, but nothing to do.
     * @param mediaType media to initialize
     * @return initialization result
     */
    public CallConstants.Result initializeMedia(CallConstants.MediaType mediaType) {
        trace("initializeMedia");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        // VIDEO and VIDEO_AUDIO create the video engine. OTHER_MEDIA and any other value succeed
        // without doing any work.
        switch (mediaType) {
            case VIDEO:
            case VIDEO_AUDIO:
                /*
                 * Initialize VideoController
                 */
                result = initializeVideo();
                break;
            case OTHER_MEDIA:
            default:
                result = CallConstants.Result.SUCCESSFUL;
                break;
        }

        // The type is stored only on success. A failed initializeVideo therefore leaves
        // OTHER_MEDIA, and onServiceConnected will not register the media listener.
        if (result == CallConstants.Result.SUCCESSFUL) {
            mMediaType = mediaType; // we keep media-type

            /*
             * Add media listener
             */
            if (mBound) {
                // Before binding, this step is skipped and onServiceConnected registers the
                // listener from the stored type. A dead service here undoes the media setup and
                // reports SYSTEM_ERROR; no reconnect is attempted.
                try {
                    mController.addMediaListener((mName==null)?"":mName, mMediaListener);
                } catch (RemoteException re) {
                    /*
                     * Dead object on CallController service
                     * Uninitializing self
                     */
                    re.printStackTrace();
                    cleanupMedia();
                    result = CallConstants.Result.SYSTEM_ERROR;
                }
            }
        }

        return result;
    }

    /**
     * Replaces the current media without touching the media-listener registration. Unlike
     * initializeMedia it needs media to be initialized already: with mMediaType OTHER_MEDIA it
     * returns INVALID_STATE at once. Example: going from VIDEO to OTHER_MEDIA runs cleanupVideo,
     * succeeds, and stores OTHER_MEDIA while the listener stays registered.
     */
    public CallConstants.Result reinitializeMedia(CallConstants.MediaType mediaType) {
        trace("reinitializeMedia");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        switch (mMediaType) {
            case VIDEO:
            case VIDEO_AUDIO:
                cleanupVideo();
                break;
            case OTHER_MEDIA:
                /*
                 * Media has not been initialized yet
                 */
                Log.e(Tag, "You can use initializaMedia instead");
                return CallConstants.Result.INVALID_STATE;
            default:
                break;
        }

        switch (mediaType) {
            case VIDEO:
            case VIDEO_AUDIO:
                result = initializeVideo();
                break;
            case OTHER_MEDIA:
            default:
                result = CallConstants.Result.SUCCESSFUL;
                break;
        }

        // On failure the old type stays stored even though its video was already cleaned up. A
        // later cleanupMedia then runs cleanupVideo again, and cleanupVideo accepts a null engine.
        if (result == CallConstants.Result.SUCCESSFUL) {
            mMediaType = mediaType; // we keep media-type
        }

        return result;
    }

    /**
     * Restores media used for call to initial-state.
     *  Use initializeMedia to re-initialize.
     */
    public void cleanupMedia() {
        trace("cleanupMedia");

        // cleanupVideo checks for a null engine, so a repeated call only clears the
        // required-source fields again.
        switch (mMediaType) {
            case VIDEO:
            case VIDEO_AUDIO:
                /*
                 * Finalize VideoController
                 */
                cleanupVideo();
                break;
            case OTHER_MEDIA:
            default:
                break;
        }

        // The type is reset before unregistering, so it reads OTHER_MEDIA even when the removal
        // below fails. A RemoteException during removal is only logged.
        mMediaType = CallConstants.MediaType.OTHER_MEDIA;

        /*
         * Remove media listener
         */
        if (mBound) {
            try {
                mController.removeMediaListener((mName==null)?"":mName, mMediaListener);
            } catch (RemoteException re) {
                /*
                 * Dead object on CallController service
                 */
                re.printStackTrace();
            }
        }
    }

    /*
     * Initializing video
     */
    private CallConstants.Result initializeVideo() {
        trace("initializeVideo >>");

        // Only one engine can exist at a time. A second initialization is refused rather than
        // replacing an engine that is still live.
        if (mVideoEngine != null) {
            return CallConstants.Result.INVALID_STATE;
        }

        /*
         * Create VideoController
         */
        mVideoEngine = new VideoController(mContext,
                new VideoController.VideoCallbackListener() {
            @Override
            public void onVideoError(CallConstants.Result error) {
                mCallListener.postError(error);
            }
        });

        // On failure the half-built engine is dropped without cleanup, and mLocalImageView is not
        // created.
        CallConstants.Result result = mVideoEngine.initialize(mContext);
        if (result != CallConstants.Result.SUCCESSFUL) {
            Log.e(Tag, "vc.initialize error "+result);
            mVideoEngine = null;
            trace("initializeVideo <<");
            return result;
        }

        // Created together with the engine, so setVideoLocalPreview, getCurrentLocalPreview and
        // the IdChangePreview handling can count on it whenever mVideoEngine is non-null.
        mLocalImageView = new SurfaceView(mContext);

        /*
         * Keep the current video source and camera direction as required ones
         */
        mRequiredVideoSource = mVideoEngine.getVideoSource();
        mRequiredCameraDirection = mVideoEngine.getCameraFacing();

        // Without a binding, the service-dependent part waits for onServiceConnected, and the
        // SUCCESSFUL result from engine initialization is returned.
        if (mBound) {
            // start video
            result = initializeVideoAtConnected();
        }

        trace("initializeVideo <<");

        return result;
    }

    /**
     * Pushes the video settings held by the service into the engine: the capability string first,
     * then the still image. mController and mVideoEngine must both be non-null; both callers
     * guarantee that.
     */
    private CallConstants.Result initializeVideoAtConnected() {
        trace("initializeVideoAtConnected >>");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            /*
             * Update video capability
             */
            String cap = mController.getVideoCapability();
            // A null or empty capability leaves the engine's own default in place.
            if (cap!=null && !cap.isEmpty()) {
                mVideoEngine.setVideoCapability(cap);
            }

            /*
             * Use the specified image
             *  Resource image takes precedence over image file
             */
            try {
                // These defaults mean no image is configured. If both getters fail or report
                // nothing, result stays PROGRAM_ERROR, the check below throws, and the default
                // image is used.
                String filePath = "";
                int resourceId = -1;

                // A RuntimeException from either getter keeps whatever was read so far. A
                // RemoteException instead goes to the outer catch and yields SYSTEM_ERROR.
                try {
                    filePath = mController.getVideoFilePath();
                    resourceId = mController.getVideoResourceId();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }

                // Any resource ID of 0 or more wins over a file path. Example: resourceId 0 with a
                // path set calls setVideoResourceId(0); resourceId -1 with a non-empty path calls
                // setVideoFilePath.
                if (resourceId >= 0) {
                    result = setVideoResourceId(resourceId);
                } else {
                    if (filePath!=null && !filePath.isEmpty()) {
                        result = setVideoFilePath(filePath);
                    }
                }

                // Turning a failure code into an exception sends every failure, including the
                // RuntimeException the setters throw for an undecodable image, into the single
                // default-image fallback below.
                if (result != CallConstants.Result.SUCCESSFUL) {
                    throw new RuntimeException("setVideoResourceId/setVideoFilePath error "+result);
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
                /*
                 * Use default image if setVideoResourceId/setVideoFilePath failed
                 */
                Log.i(Tag, "uses default image.");
                // The fallback can fail too. Its result is returned as is, and a RuntimeException
                // from it leaves this method.
                result = setVideoResourceId(DefaultImageResId);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
            // Unlike the public methods, a dead service here is reported as SYSTEM_ERROR without
            // reconnecting.
            result = CallConstants.Result.SYSTEM_ERROR;
        }

        trace("initializeVideoAtConnected <<");

        return result;
    }

    private void cleanupVideo() {
        trace("cleanupVideo");

        if (mVideoEngine != null) {
            /*
             * Finalize VideoController
             */
            mVideoEngine.cleanup();
            // Other methods test this reference to decide whether video is on. mLocalImageView is
            // left as it is.
            mVideoEngine = null;
        }

        mRequiredVideoSource = null;
        mRequiredCameraDirection = null;
    }

    /**
     * Creates the CallController instance.
     * @param context The application's context.
     * @param name Application's name to use to identify itself to the callcontroller service.
     */
    public CallController(Context context, String name) {
        trace("CallController");

        // A null name is rejected before any field is set.
        if (name == null) {
            throw new IllegalArgumentException("name");
        }

        mName = name;
        mLocalAddress = null;

        /*
         * Initialize variables
         */
        mBound = false;
        mController = null;
        mContext = context;
        // Creating CallListener creates its Handler, which is bound to the Looper of the current
        // thread. The controller must therefore be constructed on a thread that has a Looper, and
        // every listener notification is delivered on that thread.
        mCallListener = new CallListener();
        mMediaListener = new MediaListener();
        mMediaType = CallConstants.MediaType.OTHER_MEDIA;
        mRequiredVideoSource = null;
        mRequiredCameraDirection = null;
    }

    /**
     * Restarts the service connection after it was lost
     * @return SYSTEM_ERROR if the service was restarted, otherwise the failure result.
     */
    private CallConstants.Result reconnectService() {
        trace("reconnectService >>");

        CallConstants.Result result = CallConstants.Result.SERVICE_DISCONNECTED;

        Log.e(Tag, "service connection was lost");

        // The old connection is torn down through the ON_DESTROY path: media cleanup, listener
        // removal and unbind. The video engine is dropped, so media must be initialized again
        // after a reconnect. mBound is forced false in case that path stopped early.
        if (mBound || mController != null) {
            try {
                onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBound = false;
        }

        try {
            /*
             * restart service here
             */
            result = onCreate();
            // Example: a setter hits a dead binder and the service is bound again without error;
            // the setter still returns SYSTEM_ERROR. If binding fails, startService's own code,
            // such as SERVICE_DISCONNECTED, is returned instead.
            if (result == CallConstants.Result.SUCCESSFUL) {
                /*
                 * The current request is still reported as failed
                 */
                result = CallConstants.Result.SYSTEM_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("reconnectService <<");

        return result;
    }

    /**
     * Adds a CallListener.
     * @param listener The ICallListener to add.
     */
    public void addCallListener(ICallListener listener) {
        trace("addCallListener");
        // Listeners are kept in insertion order and notified in that order. A listener added twice
        // is notified twice, and removeCallListener removes one occurrence per call.
        mCallListener.addCallListener(listener);
    }

    /**
     * Removes the CallListener.
     * @param listener The ICallListener to remove.
     */
    public void removeCallListener(ICallListener listener) {
        trace("removeCallListener");
        mCallListener.removeCallListener(listener);
    }

    /**
     * Returns a count, not the listeners. Pair it with getCallListener(index), which throws
     * IndexOutOfBoundsException for an index outside 0 to count-1.
     */
    public int getCallListeners() {
        trace("getCallListeners");
        return mCallListener.getCallListeners();
    }

    public ICallListener getCallListener(int index) {
        trace("getCallListener");
        return mCallListener.getCallListener(index);
    }

    /*
     * Starts the callcontroller service and binds to it
     */
    private CallConstants.Result startService() {
        trace("startService >> "+mContext.getPackageName());

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // result is assigned before each throw so the catch returns the specific code:
            // INVALID_STATE for a missing name or an existing binding, and SERVICE_DISCONNECTED
            // when bindService refuses.
            if (mName == null) {
                result = CallConstants.Result.INVALID_STATE;
                throw new RuntimeException("Client name is required.");
            }

            /*
             * Refuse multiple bindService if already bound
             */
            if (mBound) {
                result = CallConstants.Result.INVALID_STATE;
                throw new RuntimeException("not bound");
            }

            /*
             * Attempt to bind
             */
            Intent bindIntent = new Intent("jp.co.brarara.callcontroller.CallService");
            bindIntent.setAction(IPCCallController.class.getName());
            bindIntent.setComponent(new ComponentName(mContext.getPackageName(), CallService.class.getName()));
            bindIntent.setData(Uri.parse(SCHEME + "://" + mContext.getPackageName()));

            /*
             * Start service at first
             */
            ContextCompat.startForegroundService(mContext, bindIntent);

            // With BIND_AUTO_CREATE the bind creates the service if needed. A false return means
            // the system could not bind at all.
            if (!mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                result = CallConstants.Result.SERVICE_DISCONNECTED;
                throw new RuntimeException("bindService error ");
            }

            /*
             * The rest is done in mServiceConnection.onServiceConnected
             */
            result = CallConstants.Result.SUCCESSFUL;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        trace("startService <<");

        return result;
    }

    /**
     * Initializes CallController.
     * @return operation result
     */
    public CallConstants.Result initialize() {
        trace("initialize >>");

        // A null controller means the service connection has not completed yet.
        if (mController == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // The service returns an int that Result.valueOf maps back to an enum. A non-success
            // code is only logged and returned.
            result = CallConstants.Result.valueOf(mController.initialize());
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "initialize error "+result);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
            // A dead binder triggers a full reconnect, and the code returned here describes that
            // reconnect rather than the initialize call.
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("initialize <<");

        return result;
    }

    /**
     * Cleans up CallController.
     * Stops the running Service
     */
    public void cleanup() {
        trace("cleanup >>");

        // Runs only while some connection state exists, so a second call does nothing.
        if (mBound || mController != null) {
            try {
                if (mController != null) {
                    // The service cleans up before it is stopped. A RemoteException here skips
                    // stopService and listener removal but still unbinds in the catch.
                    mController.cleanup();
                }

                /*
                 * Stop service
                 */
                Intent stopIntent = new Intent();
                stopIntent.setAction(IPCCallController.class.getName());
                stopIntent.setData(Uri.parse(SCHEME + "://" + mContext.getPackageName()));
                stopIntent.setComponent(new ComponentName(mContext.getPackageName(), CallService.class.getName()));

                // stopService returns false when no matching service was running. That case is
                // reported to listeners as SERVICE_DISCONNECTED.
                if (!mContext.stopService(stopIntent)) {
                    Log.e(Tag, "stopService error");
                    mCallListener.postError(CallConstants.Result.SERVICE_DISCONNECTED);
                }

                if (mController != null) {
                    mController.removeCallListener((mName==null)?"":mName, mCallListener);
                }

                // Unbinding comes after the stop request. A bound service keeps running until both
                // the stop request and this binding are gone.
                mContext.unbindService(mServiceConnection);
            } catch (RemoteException re) {
                re.printStackTrace();
                mContext.unbindService(mServiceConnection);
            } catch (RuntimeException re) {
                re.printStackTrace();
            }

            /*
             * Disconnect service and relative objects
             */
            mLocalAddress = null;
            // The video engine and mMediaType are left alone here; cleanupMedia handles those.
            mController = null;
            mRequiredVideoSource = null;
            mRequiredCameraDirection = null;
            mBound = false;
        }

        trace("cleanup <<");
    }

    /**
     * Start network communication.
     * @return operation result
     */
    public CallConstants.Result startRegister() {
        trace("startRegister >>");

        if (mController == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        /*
         * PhoneState permission is required
         */
        if (!isPermissionPhoneGranted()) {
            return CallConstants.Result.PERMISSION_NOT_GRANTED;
        }

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.startRegister());
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "startRegister error "+result);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("startRegister <<");

        return result;
    }

    public CallConstants.Result stopRegister() {
        trace("startRegister >>");

        // Unlike startRegister, stopping registration checks no permission.
        if (mController == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.stopRegister());
            if (result != CallConstants.Result.SUCCESSFUL) {
                Log.e(Tag, "startRegister error "+result);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("startRegister <<");

        return result;
    }

    /**
     * One path for every lifecycle event. ON_CREATE binds, ON_RESUME and ON_PAUSE move the video
     * source around a connected video call, and ON_DESTROY releases media and the binding. Every
     * event except ON_CREATE is forwarded to the service while bound. result starts as SUCCESSFUL,
     * so an event with nothing to do reports success.
     */
    private CallConstants.Result changeApplicationLifecycle(CallConstants.Lifecycle action) {
        if (Configurations.LogTrace) {
            trace("changeApplicationLifecycle >> (" + action + ")");
        }

        CallConstants.Result result = CallConstants.Result.SUCCESSFUL;

        try {
            switch (action) {
                case ON_CREATE: /*
                                 * Bind to the callcontroller service
                                 */
                    if (!mBound) {
                        /*
                         * After binding, the rest is done in mServiceConnection.onServiceConnected
                         */
                        return startService();
                    }
                    // When already bound, ON_CREATE ends here with SUCCESSFUL and does not bind
                    // again.
                    break;
                case ON_RESUME: {
                    /*
                     * Set flag to enable notification
                     */
                    setActive(true);

                    if (mController != null) {
                        if (mBound) {
                            /*
                             * Restore the video source if you are in a video call
                             */
                            switch (getCallState()) {
                                case CONNECTED:
                                    switch (getCallMediaType()) {
                                        case VIDEO:
                                        case VIDEO_AUDIO:
                                            if (mVideoEngine != null) {
                                                // If the source is the required one, the camera is
                                                // reopened after the pause; otherwise the required
                                                // source is restored. Example: the app paused on
                                                // CAMERA, ON_PAUSE switched the engine to IMAGE_FILE
                                                // while the required source stayed CAMERA, so
                                                // changeSource(CAMERA) runs here.
                                                if (mRequiredVideoSource == mVideoEngine.getVideoSource()) {
                                                    result = mVideoEngine.reopenCamera();
                                                } else {
                                                    /*
                                                     * Restore the required source if it was changed in background
                                                     */
                                                    result = mVideoEngine.changeSource(mRequiredVideoSource);
                                                }

                                                if (result != CallConstants.Result.SUCCESSFUL) {
                                                    mCallListener.postError(result);
                                                } else {
                                                    // The required facing is reapplied only after the
                                                    // source is back, and the result of that change is
                                                    // not checked.
                                                    mVideoEngine.changeCamera(mRequiredCameraDirection);
                                                }
                                            }
                                            break;
                                        case OTHER_MEDIA:
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            // Forwarded after the local video work, so the service hears of the
                            // resume once the source is restored.
                            mController.changeApplicationLifecycle((mName==null)?"":mName, action.toValue());
                        }
                    }
                    break;
                }
                case ON_PAUSE:
                    if (mController != null) {
                        if (mBound) {
                            /*
                             * Switch the video source to image if you are in a video call
                             */
                            switch (getCallState()) {
                                case CONNECTED:
                                    switch (getCallMediaType()) {
                                        case VIDEO:
                                        case VIDEO_AUDIO:
                                            if (mVideoEngine != null) {
                                                /*
                                                 * Switch to image file if the current source is camera
                                                 */
                                                if (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                                    result = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);

                                                    if (result != CallConstants.Result.SUCCESSFUL) {
                                                        Log.e(Tag, "changeSource error " + result);
                                                        mCallListener.postError(result);
                                                        // If the camera cannot be released to the still
                                                        // image, the call is ended rather than kept going
                                                        // without a usable source.
                                                        mController.disconnect();
                                                    }
                                                }
                                            }
                                            break;
                                        case OTHER_MEDIA:
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            mController.changeApplicationLifecycle((mName==null)?"":mName, action.toValue());
                        }
                    }
                    break;
                case ON_DESTROY:
                    if (mController != null) {
                        if (mBound) {
                            mController.changeApplicationLifecycle((mName==null)?"":mName, action.toValue());
                        }
                    }

                    // Media is released while mBound is still true, so cleanupMedia can still
                    // unregister the media listener.
                    if (mMediaType != CallConstants.MediaType.OTHER_MEDIA) {
                        cleanupMedia();
                    }

                    // Unlike cleanup, this path does not stop the service. It only drops the
                    // listener and the binding, and the started service is left running.
                    if (mBound || mController != null) {
                        try {
                            if (mController != null) {
                                /*
                                 * Disconnect listener
                                 */
                                mController.removeCallListener((mName==null)?"":mName, mCallListener);
                            }
                        } catch (RemoteException | RuntimeException re) {
                            re.printStackTrace();
                        }

                        try {
                            // Unbinding is still tried when the listener removal failed.
                            mContext.unbindService(mServiceConnection);
                        } catch (RuntimeException re) {
                            re.printStackTrace();
                        }

                        /*
                         * Disconnect service and relative objects
                         */
                        mLocalAddress = null;
                        mController = null;
                        mBound = false;
                    }
                    break;
                default:
                    /*
                     * Only passes the action to the service
                     */
                    if (mController != null) {
                        if (mBound) {
                            mController.changeApplicationLifecycle((mName==null)?"":mName, action.toValue());
                        }
                    }
                    break;
            }
        } catch (RemoteException re) {
            /*
             * Service seems to be killed
             */
            re.printStackTrace();
            // ON_DESTROY never reconnects. This matters because reconnectService calls onDestroy
            // itself: a dead binder during that teardown ends as SERVICE_DISCONNECTED instead of
            // recursing.
            if (action != CallConstants.Lifecycle.ON_DESTROY) {
                /*
                 * Re-construct service
                 */
                result = reconnectService();
            } else {
                result = CallConstants.Result.SERVICE_DISCONNECTED;
            }
        } catch (Exception e) {
            // Other exceptions are logged and leave whatever result had been reached so far.
            e.printStackTrace();
        }

        trace("changeApplicationLifecycle <<");

        return result;
    }

    /**
     * Sets enable or not "incoming call reception notification".
     * @param active True if "incoming call reception notification" is permitted.
     * @throws RemoteException
     */
    private void setActive(boolean active) throws RemoteException {
        // Passing the name enables the pending incoming-call notification for this client, and
        // null withdraws it. The callers in this class pass true only: ON_RESUME and a successful
        // controller-state change.
        if (mController != null) {
            if (mName != null) {
                trace("set notifier");

                /*
                 * Notification of incoming
                 */
                mController.setPendingNotification(active ? mName : null);
            }
        }
    }

    /**
     * onCreate method in the Activity lifecycle.
     */
    public CallConstants.Result onCreate() {
        trace("onCreate");
        // Must come before most other calls. It only requests the binding, which completes later
        // in onServiceConnected.
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_CREATE);
    }

    /**
     * onStart method in the Activity lifecycle.
     */
    public CallConstants.Result onStart() {
        trace("onStart");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_START);
    }

    /**
     * onResume method in the Activity lifecycle.
     */
    public CallConstants.Result onResume() {
        trace("onResume");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_RESUME);
    }

    /**
     * onPause method in the Activity lifecycle.
     */
    public CallConstants.Result onPause() {
        trace("onPause");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_PAUSE);
    }

    /**
     * onStop method in the Activity lifecycle.
     */
    public CallConstants.Result onStop() {
        trace("onStop");
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_STOP);
    }

    /**
     * onDestroy method in the Activity lifecycle.
     */
    public CallConstants.Result onDestroy() {
        trace("onDestroy");
        // reconnectService also uses this for its teardown.
        return changeApplicationLifecycle(CallConstants.Lifecycle.ON_DESTROY);
    }

    /**
     * Starts authentication.
     * Operation result can be obtained by the ICallListener#onCompleteAuthentication method.
     * @param promotionCode promotion code
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result startAuthentication(String promotionCode) {
        trace("startAuthentication");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // There is no null check on mController. With no connection, the NullPointerException
            // is caught below and PROGRAM_ERROR is returned. The outcome arrives later through
            // onCompleteAuthentication.
            result = CallConstants.Result.valueOf(mController.startAuthentication(promotionCode));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts authentication.
     * Operation result can be obtained by the ICallListener#onCompleteAuthentication method.
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result startAuthentication() {
        trace("startAuthentication");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // Same flow as the overload above, through the service method that takes no promotion
            // code.
            result = CallConstants.Result.valueOf(mController.startAuthenticationWithoutPromotionCode());
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Aborts authentication.
     * @return operation result
     */
    public CallConstants.Result abortAuthentication() {
        trace("abortAuthentication");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.abortAuthentication());
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isPermissionGranted(CallConstants.MediaType type) {
        // Starts as true, so if a permission check throws, the method reports the permissions as
        // granted.
        boolean granted = true;

        try {
            // VIDEO_AUDIO needs phone state, microphone and camera. Any other type, including
            // VIDEO and null, needs only phone state and microphone, since equals on the constant
            // is false for null.
            if (CallConstants.MediaType.VIDEO_AUDIO.equals(type)) {
                granted = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) &&
                           (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) &&
                           (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED));
            } else {
                granted = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) &&
                           (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    public boolean isPermissionCameraGranted() {
        // The single-permission checks below follow the same pattern: a thrown exception leaves
        // the answer true.
        boolean granted = true;

        try {
            granted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    public boolean isPermissionPhoneGranted() {
        boolean granted = true;

        try {
            granted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    public boolean isPermissionMicrophoneGranted() {
        boolean granted = true;

        try {
            granted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    public boolean isPermissionStogareGranted() {
        boolean granted = true;

        try {
            // Checks write access to external storage only.
            granted = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    public boolean isPermissionContactsGranted() {
        boolean granted = true;

        try {
            // Both read and write contacts permissions must be granted.
            granted = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) &&
                       ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return granted;
    }

    /**
     * Connects to the specified telephone number.
     * Operation result can be obtained by the ICallListener#onChangeCallState method.
     * @param telephoneNumber telephone number
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result connect(String telephoneNumber, CallConstants.MediaType type) {
        trace("connect");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        // Permissions are checked for the requested media type before any IPC, so a missing camera
        // permission blocks only VIDEO_AUDIO calls.
        if (!isPermissionGranted(type)) {
            return CallConstants.Result.PERMISSION_NOT_GRANTED;
        }

        /*
         * Execute command
         */
        try {
            // The result says only whether the request was accepted; call progress arrives through
            // onChangeCallState. The number is passed as given, with no length check here. A null
            // type fails on toValue and returns PROGRAM_ERROR.
            result = CallConstants.Result.valueOf(mController.connect(telephoneNumber, type.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Disconnects the currently connected line.
     * Operation result can be obtained by the ICallListener#onChangeCallState method.
     * @see ICallListener
     */
    public void disconnect() {
        trace("disconnect");

        /*
         * Execute command
         */
        try {
            // There is no return value, so the reconnect code after a dead binder is delivered to
            // listeners as onError. IdPrepareVideo and IdStartVideo also call this to end the call
            // when video setup fails.
            mController.disconnect();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CallConstants.Result answer(String telephoneNumber) {
        trace("answer");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            // The number is forwarded unchanged; the service decides which incoming call it
            // matches.
            result = CallConstants.Result.valueOf(mController.answer(telephoneNumber));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Transmits a DTMF signal.
     * @param keyPress A DTMF signal
     * @return operation result
     */
    public CallConstants.Result sendDtmf(char keyPress) {
        trace("sendDtmf");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            // The character is forwarded as is, with no local check that it is a DTMF key.
            result = CallConstants.Result.valueOf(mController.sendDtmf(keyPress));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mutes or unmutes the microphone.
     * @param mute True if the mic is muted.
     * @return operation result
     */
    public CallConstants.Result muteMic(boolean mute) {
        trace("muteMic");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            result = CallConstants.Result.valueOf(mController.muteMic(mute));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result muteSpeaker(boolean mute) {
        trace("muteSpeaker");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            result = CallConstants.Result.valueOf(mController.muteSpeaker(mute));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Set the Speaker Device.
     * @param device The audio output device to use
     * @return operation result
     */
    public CallConstants.Result setSpeaker(CallConstants.AudioOutputDevice device) {
        trace("setSpeaker");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            // toValue supplies the int code for the IPC. A null device throws
            // NullPointerException, which is caught and returns PROGRAM_ERROR.
            result = CallConstants.Result.valueOf(mController.setSpeaker(device.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result muteRingTone(boolean mute) {
        trace("muteRingTone");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            result = CallConstants.Result.valueOf(mController.muteRingTone(mute));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts recording the audio on line.
     * Operation result can be obtained by the ICallListener#onCompleteRecordingAudio method.
     * @param fileName The file path to record
     * @param recordTerm The recording time
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result startRecordingAudio(String fileName, int recordTerm) {
        trace("startRecordingAudio");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            // Completion arrives later as IdCompleteRecordingAudio on the handler thread. The
            // result here covers only the request.
            result = CallConstants.Result.valueOf(mController.startRecordingAudio(fileName, recordTerm));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stops recording the audio on line.
     * Operation result can be obtained by the ICallListener#onCompleteRecordingAudio method.
     * @see ICallListener
     */
    public void stopRecordingAudio() {
        trace("stopRecordingAudio");

        /*
         * Executes stopRecordingAudio command
         */
        try {
            // Confirmation comes through onCompleteRecordingAudio. After a dead binder, the
            // reconnect code goes out as onError.
            mController.stopRecordingAudio();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the recorded audio file.
     *   Operation result can be obtained by the ICallListener#onCompletePlayAudioFile method.
     * Use stopPlayAudioFile to stop playing.
     * @param fileName The file path of the recorded audio file
     * @param repeat Loops playing the file if true.
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result playAudioFile(String fileName, boolean repeat) {
        trace("playAudioFile");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        /*
         * Execute command
         */
        try {
            result = CallConstants.Result.valueOf(mController.playAudioFile(fileName, repeat));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stops playing the recorded audio file.
     * Operation result can be obtained by the ICallListener#onCompletePlayAudioFile method.
     * @see ICallListener
     */
    public void stopPlayAudioFile() {
        trace("stopPlayAudioFile");

        /*
         * Executes stopPlayAudioFile command
         */
        try {
            // Confirmation comes through onCompletePlayAudioFile. After a dead binder, the
            // reconnect code goes out as onError.
            mController.stopPlayAudioFile();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes audio-volume depending on the current call state.
     * @param audioVolume a volume to change
     * @return result
     */
    public CallConstants.Result changeAudioVolume(CallConstants.AudioVolume audioVolume) {
        trace("changeAudioVolume");

        try {
            /*
             * Get stream to change
             */
            int streamType = 0;
            // The stream follows the call state from the service: the ring stream while an
            // incoming call waits, the voice-call stream otherwise, and no change during IN3GCALL.
            // Example: INCOMING with VOLUME_RAISE raises STREAM_RING by one step.
            switch (getCallState()) {
                case IN3GCALL:
                    trace("IN3GCALL");
                    return CallConstants.Result.INVALID_STATE;
                case INCOMING:
                case INCOMING_EXPIRED:
                    /*
                     * During incoming-wait change volume about ringing
                     */
                    streamType = AudioManager.STREAM_RING;
                    break;
                case CONNECTED:
                case ANSWERING:
                case DISCONNECTED:
                case DISCONNECTING:
                case OUTGOING:
                case OUTGOING_RINGING:
                case IDLE:
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    break;
                default:
                    Log.e(Tag, "Invalid CallState");
                    return CallConstants.Result.PROGRAM_ERROR;
            }

            int direction = 0;
            switch (audioVolume) {
                case VOLUME_LOWER:
                    direction = AudioManager.ADJUST_LOWER;
                    break;
                case VOLUME_RAISE:
                    direction = AudioManager.ADJUST_RAISE;
                    break;
                // Any other AudioVolume value is rejected before AudioManager is touched.
                default:
                    return CallConstants.Result.PROGRAM_ERROR;
            }

            /*
             * Attempt to change volume
             */
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                return CallConstants.Result.SYSTEM_ERROR;
            }

            // Adjusts the volume locally through AudioManager, not through the service.
            // FLAG_SHOW_UI shows the system volume panel.
            am.adjustStreamVolume(streamType,
                    direction,
                    AudioManager.FLAG_SHOW_UI);

            return CallConstants.Result.SUCCESSFUL;
        } catch (Exception e) {
            e.printStackTrace();
            return CallConstants.Result.SYSTEM_ERROR;
        }
    }

    /**
     * Set camera device of video input device to the default specified by the system
     * @return result
     */
    public CallConstants.Result setVideoDeviceDefaultCamera() {
        trace("setVideoDeviceDefaultCamera");

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        // Allowed while the engine is idle or already using the camera. During a session on the
        // still image, the camera cannot be changed.
        if (!mVideoEngine.isIdle() && mVideoEngine.getVideoSource() != CallConstants.VideoInputDevice.CAMERA) {
            return CallConstants.Result.INVALID_STATE;
        }

        CallConstants.Result result = mVideoEngine.setDefaultCamera();
        if (result == CallConstants.Result.SUCCESSFUL) {
            // The facing of the newly chosen camera becomes the required direction for later
            // restores.
            mRequiredCameraDirection = mVideoEngine.getCameraFacing();
        }

        return result;
    }

    /**
     * Set to use the designated camera as a video input device
     * @param cameraId camera ID
     * @return result
     */
    public CallConstants.Result setVideoDeviceCameraById(int cameraId) {
        trace("setVideoDeviceCameraById");

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        if (!mVideoEngine.isIdle() && mVideoEngine.getVideoSource() != CallConstants.VideoInputDevice.CAMERA) {
            return CallConstants.Result.INVALID_STATE;
        }

        CallConstants.Result result = mVideoEngine.setCamera(cameraId);
        if (result == CallConstants.Result.SUCCESSFUL) {
            // The facing of the camera selected by ID becomes the required direction.
            mRequiredCameraDirection = mVideoEngine.getCameraFacing();
        }

        return result;
    }

    public CallConstants.Result setVideoDeviceCameraByDirection(CallConstants.CameraDirection direction) {
        trace("setVideoDeviceCameraByDirection");

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        // While the engine is set up, or running on the still image, only the choice is recorded;
        // the CONNECTED handling in handleMessage, ON_RESUME or setVideoInputDevice applies it
        // later. Otherwise the camera switches now, and the choice is recorded only on success.
        if (mVideoEngine.isSetuped() ||
                (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.IMAGE_FILE &&
                mVideoEngine.isRunning())) {
            /*
             * Applied later
             */
            mRequiredCameraDirection = direction;
            return CallConstants.Result.SUCCESSFUL;
        } else {
            CallConstants.Result result = mVideoEngine.setCamera(direction);
            if (result == CallConstants.Result.SUCCESSFUL) {
                mRequiredCameraDirection = direction;
            }
            return result;
        }
    }

    //----------------------------------------------------------------
    // Method for VideoEngine
    //----------------------------------------------------------------
    public CallConstants.Result prestartPreview() {
        trace("prestartPreview");
        Log.i(Tag, "prestartPreview is not supported yet.");
        return CallConstants.Result.UNSUPPORTED;
    }

    public CallConstants.Result stopPreview() {
        trace("stopPreview");
        Log.i(Tag, "stopPreview is not supported yet.");
        return CallConstants.Result.UNSUPPORTED;
    }

    /**
     * Sets the preview subject during outgoing/incoming calls.
     * Posts the ChangePreview notification if the preview was changed.
     * @param preview The SurfaceView used to preview during outgoing/incoming calls
     * @return operation result
     * @see ICallListener
     */
    public CallConstants.Result setVideoLocalPreview(SurfaceView preview) {
        trace("setVideoLocalPreview");

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        // mLocalImageView is the still-image view that listeners receive through onChangePreview,
        // so passing it back as the camera preview is refused. It is non-null whenever
        // mVideoEngine is.
        if (mLocalImageView.equals(preview)) {
            Log.e(Tag, "The file-image preview passed by onChangePreview is invalid as local preview.");
            return CallConstants.Result.INVALID_PARAM;
        }

        // The device is read before the preview changes. Any source other than CAMERA is reported
        // as IMAGE_FILE.
        CallConstants.VideoInputDevice device = (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA)
                ? CallConstants.VideoInputDevice.CAMERA : CallConstants.VideoInputDevice.IMAGE_FILE;

        SurfaceView oldPreview = mVideoEngine.getLocalPreview();
        /*
         * Notify only if the preview was changed
         */
        boolean postChangePreview = (oldPreview == null) ? (preview != null) : !oldPreview.equals(preview);

        // The still-image view copies the preview's current bounds so it can be swapped into the
        // same spot. A null preview leaves the bounds as they were.
        if (preview != null) {
            /*
             * Place the file-image view at the preview position
             */
            mLocalImageView.layout(preview.getLeft(),
                    preview.getTop(),
                    preview.getRight(),
                    preview.getBottom());
        }
        CallConstants.Result result = mVideoEngine.setLocalPreview(preview);

        // Posted even when setLocalPreview failed. The listener sees it later, on the handler
        // thread.
        if (postChangePreview) {
            /*
             * Send ChangePreview notification
             */
            mCallListener.postChangePreview(device);
        }

        return result;
    }

    public CallConstants.Result setVideoRemoteView(SurfaceView remote) {
        trace("setVideoRemoteView");

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        // Returns the engine's result unchanged; the remote view is not part of preview
        // notifications.
        return mVideoEngine.setRemoteView(remote);
    }

    public CallConstants.Result setVideoInputDevice(CallConstants.VideoInputDevice device) {
        trace("setVideoInputDevice");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        if (mVideoEngine == null) {
            return CallConstants.Result.INVALID_STATE;
        }

        CallConstants.CallState state = getCallState();

        // During a connected call the engine switches now, and the required source becomes
        // whatever the engine ended up using. In any other state the choice is only stored, to be
        // applied on connect. Example: required IMAGE_FILE, no call, device CAMERA: the choice is
        // stored and one IdChangePreview is posted; the same request again posts nothing.
        switch (state) {
            case CONNECTED:
                /*
                 * Change capture device now if the call is connected
                 */
                result = mVideoEngine.changeSource(device);
                if (result == CallConstants.Result.SUCCESSFUL) {
                    mRequiredVideoSource = mVideoEngine.getVideoSource();
                    mCallListener.postChangePreview(mRequiredVideoSource);
                }
                break;
            default:
                /*
                 * Lazy update
                 */
                if (mRequiredVideoSource!= device) {
                    mRequiredVideoSource = device;
                    mCallListener.postChangePreview(mRequiredVideoSource);
                }

                result = CallConstants.Result.SUCCESSFUL;
                break;
        }

        /*
         * If CAMERA was requested and the camera is usable,
         *  restore the required camera direction
         */
        if ((mVideoEngine.isIdle() || mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) &&
                result == CallConstants.Result.SUCCESSFUL &&
                device == CallConstants.VideoInputDevice.CAMERA) {
            result = mVideoEngine.changeCamera(mRequiredCameraDirection);
        }

        return result;
    }

    public String getErrorString(CallConstants.Result result) {
        trace("getErrorString");

        String errMsg = null;
        try {
            /*
             * -1 means no message
             */
            int resId = result.getStringResourceId();
            if (resId != -1) {
                errMsg = mContext.getString(resId);
                if (errMsg == null || errMsg.isEmpty()) {
                    throw new RuntimeException("Context#getString failed");
                }
            } else {
                errMsg = "";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            errMsg = null;
        }

        if (errMsg == null) {
            errMsg = "Unknown error occurred.";
        }

        return errMsg;
    }

    public CallConstants.ControllerState getCallControllerState() {
        trace("getCallControllerState");

        // INVALID is returned before any connection and after onServiceDisconnected. INIT is
        // returned when the query fails. Otherwise the service's own state is returned.
        if (mController != null) {
            if (mBound) {
                try {
                    return CallConstants.ControllerState.valueOf(mController.getCallControllerState());
                } catch (RemoteException re) {
                    /*
                     * Service must be dead
                     */
                    re.printStackTrace();
                    mCallListener.postError(reconnectService());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return CallConstants.ControllerState.INIT;
            } else {
                return CallConstants.ControllerState.INVALID;
            }
        } else {
            return CallConstants.ControllerState.INVALID;
        }
    }

    public CallConstants.LicenseState getTrialState() {
        trace("getTrialState");

        try {
            // Like most getters below, a dead binder triggers reconnectService, its code is posted
            // to listeners as an error, and a fixed fallback is returned, here ERROR. A null
            // mController ends in the NullPointerException catch with the same fallback.
            return CallConstants.LicenseState.valueOf(mController.getTrialState());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.LicenseState.ERROR;
    }

    public int getRemainingTrialTerm() {
        trace("getRemainingTrialTerm");

        try {
            // A failure returns 0, the same value as no trial term left.
            return mController.getRemainingTrialTerm();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getTrialExpiredDate() {
        trace("getTrialExpiredDate");

        try {
            // A failure returns null.
            return mController.getTrialExpiredDate();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isNetworkAvailable() {
        trace("isNetworkAvailable");

        try {
            return mController.isNetworkAvailable();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public CallConstants.Network getCurrentNetwork() {
        trace("getCurrentNetwork");

        try {
            // A failure reports the network as DOWN.
            return CallConstants.Network.valueOf(mController.getCurrentNetwork());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.Network.DOWN;
    }

    public boolean isIn3GCall() {
        trace("isIn3GCall");

        try {
            // A failure returns false, the same as not being in a 3G call.
            return mController.isIn3GCall();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isVideoAvailable() {
        trace("isVideoAvailable");

        try {
            return mController.isVideoAvailable();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isSpeakerAvailable(CallConstants.AudioOutputDevice device) {
        trace("isSpeakerAvailable");

        try {
            // A null device throws on toValue and returns false.
            return mController.isSpeakerAvailable(device.toValue());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getExtensionNumber() {
        trace("getExtensionNumber");

        try {
            return mController.getExtensionNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getExternalTelephoneNumber() {
        trace("getExternalTelephoneNumber");

        try {
            return mController.getExternalTelephoneNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getRemoteTelephoneNumber() {
        trace("getRemoteTelephoneNumber");

        try {
            return mController.getRemoteTelephoneNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public CallConstants.CallState getCallState() {
        trace("getCallState");

        // changeApplicationLifecycle, changeAudioVolume, setVideoInputDevice and getVideoDevice
        // all call this. IDLE is both the no-connection answer and the failure fallback, so those
        // callers treat a missing service like an idle line.
        if (mController == null) {
            return CallConstants.CallState.IDLE;
        } else {
            try {
                return CallConstants.CallState.valueOf(mController.getCallState());
            } catch (RemoteException re) {
                re.printStackTrace();
                mCallListener.postError(reconnectService());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CallConstants.CallState.IDLE;
        }
    }

    public CallConstants.MediaType getCallMediaType() {
        trace("getCallMediaType");

        try {
            // The OTHER_MEDIA fallback makes ON_RESUME and ON_PAUSE skip their video source
            // changes when this query fails.
            return CallConstants.MediaType.valueOf(mController.getCallMediaType());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.MediaType.OTHER_MEDIA;
    }

    public boolean isLastCallConnected() {
        trace("isLastCallConnected");

        try {
            return mController.isLastCallConnected();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getNgnExtensionNumber() {
        trace("getNgnExtensionNumber");

        try {
            // A failure returns an empty string, the same as no extension number configured.
            return mController.getNgnExtensionNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSipServer() {
        trace("getSipServer");

        try {
            return mController.getSipServer();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public CallConstants.GenericSipServiceType getServiceType() {
        trace("getServiceType");

        try {
            // The fallback GENERIC_SIP_UDP cannot be told apart from a real UDP setting.
            return CallConstants.GenericSipServiceType.valueOf(mController.getServiceType());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.GenericSipServiceType.GENERIC_SIP_UDP;
    }

    public CallConstants.UriScheme getUriScheme() {
        trace("getUriScheme");

        try {
            return CallConstants.UriScheme.valueOf(mController.getUriScheme());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.UriScheme.SUPREE_SIPURISCHEME_BY_TRANSPORT;
    }

    public String getCertFileName() {
        trace("getCertFileName");

        try {
            return mController.getCertFileName();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getCertPass() {
        trace("getCertPass");

        try {
            // Returns the passphrase as stored by the service, or an empty string on failure.
            return mController.getCertPass();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public CallConstants.CertFormatType getCertFormatType() {
        trace("getCertFormatType");

        try {
            return CallConstants.CertFormatType.valueOf(mController.getCertFormatType());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.CertFormatType.NO_CHECK;
    }

    public CallConstants.MediaTransport getMediaTransport() {
        trace("getMediaTransport");

        try {
            return CallConstants.MediaTransport.valueOf(mController.getMediaTransport());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.MediaTransport.RTP;
    }

    public CallConstants.MediaCrypto getMediaCrypto() {
        trace("getMediaCrypto");

        try {
            return CallConstants.MediaCrypto.valueOf(mController.getMediaCrypto());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.MediaCrypto.AES_CM_128_NULL_AUTH;
    }

    public String getSipNumber() {
        trace("getSipNumber");

        try {
            return mController.getSipNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSipDomain() {
        trace("getSipDomain");

        try {
            return mController.getSipDomain();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSipUser() {
        trace("getSipUser");

        try {
            return mController.getSipUser();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getSipPassword() {
        trace("getSipPassword");

        try {
            // Returns the password as stored by the service, or an empty string on failure.
            return mController.getSipPassword();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public int getSipLocalPort() {
        trace("getSipLocalPort");

        try {
            // Port getters return -1 on failure, which lies outside any range the port setters
            // accept.
            return mController.getSipLocalPort();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getNgnLocalPort() {
        trace("getNgnLocalPort");

        try {
            return mController.getNgnLocalPort();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getSipServerPort() {
        trace("getSipServerPort");

        try {
            return mController.getSipServerPort();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getSipRegisterExpireTimer() {
        trace("getSipRegisterExpireTimer");

        try {
            return mController.getSipRegisterExpireTimer();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public CallConstants.CallDirection getLastCallConnectDirection() {
        trace("getLastCallConnectDirection");

        try {
            // The REMOTE fallback cannot be told apart from a real remote direction.
            return CallConstants.CallDirection.valueOf(mController.getLastCallConnectDirection());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.CallDirection.REMOTE;
    }

    public CallConstants.CallDirection getLastCallDisconnectDirection() {
        trace("getLastCallDisconnectDirection");

        try {
            return CallConstants.CallDirection.valueOf(mController.getLastCallDisconnectDirection());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.CallDirection.REMOTE;
    }

    public String getLastRemoteTelephoneNumber() {
        trace("getLastRemoteTelephoneNumber");

        try {
            return mController.getLastRemoteTelephoneNumber();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public CallConstants.MediaType getLastMediaType() {
        trace("getLastMediaType");

        try {
            return CallConstants.MediaType.valueOf(mController.getLastMediaType());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.MediaType.OTHER_MEDIA;
    }

    public String getLocalAddress() {
        trace("getLocalAddress");

        try {
            // Asks the service directly. The cached mLocalAddress that video setup uses is not
            // read or updated here.
            return mController.getLocalAddress();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public CallConstants.AudioCodecType getAudioCodec() {
        trace("getAudioCodec");

        try {
            return CallConstants.AudioCodecType.valueOf(mController.getAudioCodec());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.AudioCodecType.OTHER_CODEC;
    }

    public CallConstants.VideoCodecType getVideoCodec() {
        trace("getVideoCodec");

        // Codec and resolution come from the local engine, not from the service, and fall back to
        // OTHER_* when video is off.
        if (mVideoEngine == null) {
            return CallConstants.VideoCodecType.OTHER_CODEC;
        }

        return mVideoEngine.getCodec();
    }

    public CallConstants.VideoResolution getVideoResolution() {
        trace("getVideoResolution");

        if (mVideoEngine == null) {
            return CallConstants.VideoResolution.OTHER_RESOLUTION;
        }

        return mVideoEngine.getResolution();
    }

    public boolean isAudioRecording() {
        trace("isAudioRecording");

        try {
            return mController.isAudioRecording();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isAudioFilePlaying() {
        trace("isAudioFilePlaying");

        try {
            return mController.isAudioFilePlaying();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isAudioMute() {
        trace("isAudioMute");

        try {
            return mController.isAudioMute();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isRingToneMute() {
        trace("isRingToneMute");

        try {
            return mController.isRingToneMute();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isEchoCancellerAvailable() {
        trace("isEchoCancellerAvailable");

        try {
            return mController.isEchoCancellerAvailable();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getRingTonePath() {
        trace("getRingTonePath");

        try {
            return mController.getRingTonePath();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public CallConstants.AudioOutputDevice getCurrentSpeakerDevice() {
        trace("getCurrentSpeakerDevice");

        try {
            return CallConstants.AudioOutputDevice.valueOf(mController.getCurrentSpeakerDevice());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.AudioOutputDevice.OTHER_SPEAKER;
    }

    public CallConstants.AudioInputDevice getCurrentMicDevice() {
        trace("getCurrentMicDevice");

        try {
            return CallConstants.AudioInputDevice.valueOf(mController.getCurrentMicDevice());
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.AudioInputDevice.OTHER_MIC;
    }

    public boolean getAnsweringMode() {
        trace("getAnsweringMode");

        try {
            return mController.getAnsweringMode();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getRingingTerm() {
        trace("getRingingTerm");

        try {
            return mController.getRingingTerm();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getAnsweringRecordTerm() {
        trace("getAnsweringRecordTerm");

        try {
            return mController.getAnsweringRecordTerm();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public int getCameraId() {
        trace("getCameraId");

        // Returns -1 when there is no engine.
        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at getCameraId.");
            return -1;
        }

        return mVideoEngine.getCameraId();
    }

    public CallConstants.CameraDirection getCameraDirection() {
        trace("getCameraDirection");

        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at getCameraDirection.");
            return CallConstants.CameraDirection.UNKNOWWN_CAMERA;
        }

        // A null required direction, cleared by cleanupVideo or cleanup, is refilled from the
        // engine's current facing, so this getter can change state.
        if (mRequiredCameraDirection == null) {
            trace("getCameraFacing");

            mRequiredCameraDirection = mVideoEngine.getCameraFacing();
        }

        return mRequiredCameraDirection;
    }

    public CallConstants.VideoInputDevice getVideoDevice() {
        trace("getVideoDevice");

        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at getVideoDevice.");
            // Returns CAMERA when no engine exists.
            return CallConstants.VideoInputDevice.CAMERA;
        }

        CallConstants.CallState state = getCallState();
        // In a connected call the engine's actual source is reported; in any other state the
        // required source that will be applied on connect.
        switch (state) {
            case CONNECTED:
                return mVideoEngine.getVideoSource();
            default:
                return mRequiredVideoSource;
        }
    }

    public String getVideoFilePath() {
        trace("getVideoFilePath");

        try {
            return mController.getVideoFilePath();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getVideoResourceId() {
        trace("getVideoResourceId");

        try {
            return mController.getVideoResourceId();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public SurfaceView getCurrentLocalPreview() {
        trace("getCurrentLocalPreview");

        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at getCurrentLocalPreview.");
            return null;
        }

        // The view a listener should show: the camera preview held by the engine, or
        // mLocalImageView for the still image.
        switch (getVideoDevice()) {
            case CAMERA:
                return mVideoEngine.getLocalPreview();
            case IMAGE_FILE:
                return mLocalImageView;
            default:
                /*
                 * Unknown device, so null returns
                 */
                return null;
        }
    }

    public SurfaceView getCurrentRemoteView() {
        trace("getCurrentRemoteView");

        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at getCurrentRemoteView.");
            return null;
        }

        return mVideoEngine.getRemoteView();
    }

    public boolean isMobileNetworkAvailable() {
        trace("isMobileNetworkAvailable");

        try {
            return mController.isMobileNetworkAvailable();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isNgnGateway() {
        trace("isVibratingAvailable");

        try {
            // IdPrepareVideo and IdStartVideo read the same flag through mController.isNgn to
            // choose QVGA over VGA at profile-level ID 3.
            return mController.isNgn();
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public CallConstants.Result setNgn(boolean ngn) {
        trace("setNgn");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setNgn(ngn));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setMobileNetworkAvailable(boolean available) {
        trace("setMobileNetworkAvailable");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setMobileNetworkAvailable(available));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setNgnExtensionNumber(String number) {
        trace("setNgnExtensionNumber");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // Null becomes an empty string before the IPC. Several string setters below do the
            // same; setUserAgent does not.
            String _number = (number == null) ? "" : number;
            result = CallConstants.Result.valueOf(mController.setNgnExtensionNumber(_number));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipServer(String server) {
        trace("setSipServer");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _server = (server == null) ? "" : server;
            result = CallConstants.Result.valueOf(mController.setSipServer(_server));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setServiceType(CallConstants.GenericSipServiceType serviceType) {
        trace("setServiceType");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // A null enum throws on toValue and returns PROGRAM_ERROR through the catch.
            result = CallConstants.Result.valueOf(mController.setServiceType(serviceType.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setUriScheme(CallConstants.UriScheme scheme) {
        trace("setUriScheme");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setUriScheme(scheme.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setTlsCertFileName(String fileName) {
        trace("setTlsCertFileName(" + fileName + ")");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _fileName = (fileName == null) ? "" : fileName;
            result = CallConstants.Result.valueOf(mController.setTlsCertFileName(_fileName));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setTlsCertPass(String pass) {
        trace("setTlsCertPass");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _pass = (pass == null) ? "" : pass;
            result = CallConstants.Result.valueOf(mController.setTlsCertPass(_pass));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setTlsCertFormatType(CallConstants.CertFormatType type) {
        trace("setTlsCertFormatType(" + type + ")");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setTlsCertFormatType(type.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setMediaTransport(CallConstants.MediaTransport type) {
        // Here a null type fails while the trace string is built, before the try block, so the
        // NullPointerException reaches the caller. setMediaCrypto behaves the same way.
        trace("setMediaTransport(" + type.toString() + ")");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setMediaTransport(type.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setMediaCrypto(CallConstants.MediaCrypto type) {
        trace("setMediaCrypto(" + type.toString() + ")");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setMediaCrypto(type.toValue()));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipNumber(String number) {
        trace("setSipNumber");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _number = (number == null) ? "" : number;
            result = CallConstants.Result.valueOf(mController.setSipNumber(_number));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipDomain(String domain) {
        trace("setSipDomain");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _domain = (domain == null) ? "" : domain;
            result = CallConstants.Result.valueOf(mController.setSipDomain(_domain));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipUser(String user) {
        trace("setSipUser");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _user = (user == null) ? "" : user;
            result = CallConstants.Result.valueOf(mController.setSipUser(_user));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipPassword(String pass) {
        trace("setSipPassword");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _pass = (pass == null) ? "" : pass;
            result = CallConstants.Result.valueOf(mController.setSipPassword(_pass));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipLocalPort(int port) {
        trace("setSipLocalPort");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        // The range is checked locally against Capabilities before any IPC. An out-of-range port
        // returns SUPREE_INVALID_LOCAL_PORT without contacting the service.
        if (port<Capabilities.getMinPortNumber() || port>Capabilities.getMaxPortNumber()) {
            return CallConstants.Result.SUPREE_INVALID_LOCAL_PORT;
        }

        try {
            result = CallConstants.Result.valueOf(mController.setSipLocalPort(port));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setNgnLocalPort(int port) {
        trace("setNgnLocalPort");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        if (port<Capabilities.getMinPortNumber() || port>Capabilities.getMaxPortNumber()) {
            return CallConstants.Result.SUPREE_INVALID_LOCAL_PORT;
        }

        try {
            result = CallConstants.Result.valueOf(mController.setNgnLocalPort(port));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipServerPort(int port) {
        trace("setSipServerPort");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        // The server port uses the same range but a separate error code.
        if (port<Capabilities.getMinPortNumber() || port>Capabilities.getMaxPortNumber()) {
            return CallConstants.Result.SUPREE_INVALID_SIP_SERVER_PORT;
        }

        try {
            result = CallConstants.Result.valueOf(mController.setSipServerPort(port));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setSipRegisterExpireTimer(int timerValue) {
        trace("setSipRegisterExpireTimer");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // No local range check is made here, unlike the port setters.
            result = CallConstants.Result.valueOf(mController.setSipRegisterExpireTimer(timerValue));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int setUserAgent(String userAgent) {
        trace("setUserAgent");

        try {
            // Returns the service's raw int rather than a Result, or -1 after a failure.
            return mController.setUserAgent(userAgent);
        } catch (RemoteException re) {
            re.printStackTrace();
            mCallListener.postError(reconnectService());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public CallConstants.Result setRingTonePath(String path) {
        trace("setRingTonePath");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            String _path = (path == null) ? "" : path;
            result = CallConstants.Result.valueOf(mController.setRingTonePath(_path));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setEchoCancellerAvailable(boolean isOn) {
        trace("setEchoCancellerAvailable");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setEchoCancellerAvailable(isOn));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setEchoCancellerType(CallConstants.EchoCancellerType type) {
        trace("setEchoCancellerParameter");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // The service's return value is not read; reaching the next line counts as SUCCESSFUL.
            // setEchoCancellerLevel works the same way.
            mController.setEchoCancellerType(type.toValue());
            result = CallConstants.Result.SUCCESSFUL;
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.EchoCancellerType getEchoCancellerType() {
        trace("getEchoCancellerType");

        try {
            return CallConstants.EchoCancellerType.valueOf(mController.getEchoCancellerType());
        } catch (RemoteException re) {
            re.printStackTrace();
            // Here the reconnect result is dropped instead of being posted as an error.
            // getEchoCancellerLevel does the same.
            reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CallConstants.EchoCancellerType.OTHER;
    }

    public CallConstants.Result setEchoCancellerLevel(int level) {
        trace("setEchoCancellerLevel");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            mController.setEchoCancellerLevel(level);
            result = CallConstants.Result.SUCCESSFUL;
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getEchoCancellerLevel() {
        trace("getEchoCancellerLevel");

        try {
            return mController.getEchoCancellerLevel();
        } catch (RemoteException re) {
            re.printStackTrace();
            reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public CallConstants.Result setAnsweringMode(boolean answeringMode) {
        trace("setAnsweringMode");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setAnsweringMode(answeringMode));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setRingingTerm(int ringingTerm) {
        trace("setRingingTerm");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setRingingTerm(ringingTerm));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setAnsweringRecordTerm(int answeringRecordTerm) {
        trace("setAnsweringRecordTerm");

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            result = CallConstants.Result.valueOf(mController.setAnsweringRecordTerm(answeringRecordTerm));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public CallConstants.Result setVideoFilePath(String filePath) {
        trace("setVideoFilePath >>");

        // With no engine, the image steps are skipped but the path is still sent to the service,
        // where initializeVideoAtConnected reads it once video is initialized.
        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at setVideoFilePath.");
        } else {
            if (filePath == null) {
                // A null path falls back to the default resource, which sends that resource ID to
                // the service instead of a path.
                return setVideoResourceId(DefaultImageResId);
            } else {
                Bitmap bitmapOrg;

                // compress image
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                // Obtain info
                bitmapOptions.inJustDecodeBounds = true;
                // This first pass only fills outWidth and outHeight and returns no bitmap.
                bitmapOrg = BitmapFactory.decodeFile(filePath,bitmapOptions);

                // Rescale image
                int width = bitmapOptions.outWidth;
                int height = bitmapOptions.outHeight;
                // newRate starts at the smallest int, so it always ends equal to rateWidth.
                // Example: 1920x1080 gives max(4.0, 1.69), truncated to 4, and a decode of about
                // 480x270. A 320x240 image gives 0, which the decoder treats like 1, meaning no
                // subsampling.
                int newRate = Integer.MIN_VALUE;
                int rateWidth = (int)Math.max(width/(float)MaxVideoHeight, height/(float)MaxVideoWidth);
                if (newRate<rateWidth) {
                    newRate = rateWidth;
                }
                bitmapOptions.inJustDecodeBounds = false;
                bitmapOptions.inSampleSize = newRate;

                bitmapOrg = BitmapFactory.decodeFile(filePath,bitmapOptions);
                // An unreadable or undecodable file throws RuntimeException out of this method.
                // initializeVideoAtConnected catches it and uses the default image.
                if (bitmapOrg == null) {
                    throw new RuntimeException("");
                }

                // The view shows the subsampled bitmap, while the engine below gets the path and
                // loads the image itself.
                mLocalImageView.setBackgroundDrawable(new BitmapDrawable(bitmapOrg));

                CallConstants.Result result = mVideoEngine.setVideoImage(filePath);
                // On an engine failure the method returns early, and the service is not told about
                // the new source.
                if (result != CallConstants.Result.SUCCESSFUL) {
                    trace("setVideoFilePath <<");
                    return result;
                }
            }
        }

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

        try {
            // The path is stored with resource ID -1. initializeVideoAtConnected reads that back
            // as no resource and uses the path.
            result = CallConstants.Result.valueOf(mController.setVideoSource(filePath, -1));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("setVideoFilePath <<");

        return result;
    }

    public CallConstants.Result setVideoResourceId(int resourceId) {
        trace("setVideoResourceId >>");

        // A negative ID throws IllegalArgumentException before anything else runs.
        if (resourceId < 0) {
            throw new IllegalArgumentException("");
        }

        if (mVideoEngine == null) {
            Log.e(Tag, "vc is null at setVideoFilePath.");
        } else {
            // Resources come from the application context. The two-pass sampling matches
            // setVideoFilePath, and a null bitmap likewise throws RuntimeException.
            Resources res = mContext.getApplicationContext().getResources();
            Bitmap bitmapOrg;

            // compress image
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            // Obtain info
            bitmapOptions.inJustDecodeBounds = true;
            bitmapOrg = BitmapFactory.decodeResource(res,resourceId,bitmapOptions);

            // Rescale image
            int width = bitmapOptions.outWidth;
            int height = bitmapOptions.outHeight;
            int newRate = Integer.MIN_VALUE;
            int rateWidth = (int)Math.max(width/(float)MaxVideoHeight, height/(float)MaxVideoWidth);
            if (newRate<rateWidth) {
                newRate = rateWidth;
            }
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = newRate;

            bitmapOrg = BitmapFactory.decodeResource(res,resourceId,bitmapOptions);
            if (bitmapOrg == null) {
                throw new RuntimeException("");
            }

            mLocalImageView.setBackgroundDrawable(new BitmapDrawable(bitmapOrg));

            CallConstants.Result result = mVideoEngine.setVideoImage(resourceId);
            if (result != CallConstants.Result.SUCCESSFUL) {
                trace("setVideoFilePath <<");
                return result;
            }
        }

        CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;
        try {
            // Stored with a null path. Because an ID of 0 or more wins when the values are read
            // back, any earlier file path is no longer used.
            result = CallConstants.Result.valueOf(mController.setVideoSource(null, resourceId));
        } catch (RemoteException re) {
            re.printStackTrace();
            result = reconnectService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        trace("setVideoResourceId <<");

        return result;
    }

    public int getMaxTelephoneNumberDigits() {
        return MaxTelephoneNumberDigits;
    }

    /**
     * Message codes for the Handler. The ordinal is the Message.what value, so reordering the
     * constants changes every code. Example: 3 maps to IdCompleteRecordingAudio, and 11 or -1 map
     * to IdError.
     */
    private static enum NotifyId {
        IdChangeCallControllerState,
        IdChangeCallState,
        IdCompletePlayAudioFile,
        IdCompleteRecordingAudio,
        IdCompleteAuthentication,
        IdChangePreview,
        IdError,
        IdMediaUnregistered,
        IdPrepareVideo,
        IdStartVideo,
        IdStopVideo;

        public static NotifyId valueOf(int value) {
            NotifyId[] values = values();
            // Because the fallback is IdError, a stray what value reaches listeners as an error
            // carrying arg1.
            return ((value >= 0) && (value < values.length)) ? values[value] : IdError;
        }

        public int toValue() {
            return ordinal();
        }
    }

    /*
     * Callback class for CallController service
     *  Notifications are passed to the local listeners through a Handler
     */
    private class CallListener extends IPCCallListener.Stub {
        /*
         * Tag for debugging
         */
        private static final String Tag = "CallListener(Stub)";

        /*
         * Constant values for application
         */
        private static final String InfoTag = "info";

        // ----------------------------------------------------------------
        // Variables for caller listener
        // ----------------------------------------------------------------
        private final Object mListenerLock = new Object();
        /**
         * Created during construction, so it runs on the constructing thread's Looper. Every
         * service callback and every post method ends up here.
         */
        private Handler mHandler = new ListenerHandler(this);
        /**
         * Guarded by mListenerLock. handleMessage holds the lock while calling listeners, so an
         * add or remove from another thread waits until a notification round has finished.
         */
        private List<ICallListener> mLocalListenerList = new ArrayList<>();

        private void trace(String str) {
            if (Configurations.LogTrace) {
                Log.d(Tag, str);
            }
        }

        CallListener() {
            super();
        }

        void addCallListener(ICallListener listener) {
            synchronized (mListenerLock) {
                mLocalListenerList.add(listener);
            }
        }

        void removeCallListener(ICallListener listener) {
            synchronized (mListenerLock) {
                mLocalListenerList.remove(listener);
            }
        }

        int getCallListeners() {
            synchronized (mListenerLock) {
                return (mLocalListenerList == null) ? 0 : mLocalListenerList.size();
            }
        }

        ICallListener getCallListener(int index) {
            synchronized (mListenerLock) {
                return mLocalListenerList.get(index);
            }
        }

        /**
         * Maps the service's direction code to the engine's enum: 0 INOUT, 1 OUT, 2 IN, 3
         * INACTIVE. Any other code returns INVALID_PARAM without touching the engine. mVideoEngine
         * must be non-null.
         */
        private CallConstants.Result setMediaDirection(int direction) {
            trace("setMediaDirection (" + direction + ")");

            SFVideoEngine.StreamDirection dir;
            switch (direction) {
                case 0:
                    dir = SFVideoEngine.StreamDirection.SFVE_STREAM_DIRECTION_INOUT;
                    break;
                case 1:
                    dir = SFVideoEngine.StreamDirection.SFVE_STREAM_DIRECTION_OUT;
                    break;
                case 2:
                    dir = SFVideoEngine.StreamDirection.SFVE_STREAM_DIRECTION_IN;
                    break;
                case 3:
                    dir = SFVideoEngine.StreamDirection.SFVE_STREAM_DIRECTION_INACTIVE;
                    break;
                default:
                     return CallConstants.Result.INVALID_PARAM;
            }

            return mVideoEngine.setDirection(dir);
        }

        /**
         * Runs on the Handler's thread and returns false when it did nothing; ListenerHandler then
         * logs the message. The whole dispatch runs under mListenerLock.
         */
        boolean handleMessage(Message msg) {
            trace("handleMessage >>");

            try {
                synchronized (mListenerLock) {
                    /*
                     * If no listener exists, we have nothing to do
                     */
                    if (mLocalListenerList == null || mLocalListenerList.size() == 0) {
                        trace("No listener : " + msg.what);
                        return false;
                    }

                    switch (NotifyId.valueOf(msg.what)) {
                        case IdChangeCallControllerState:
                            CallConstants.Result result = CallConstants.Result.valueOf(msg.arg1);

                            /*
                             * Set flag to enable notification
                             */
                            if (result == CallConstants.Result.SUCCESSFUL) {
                                setActive(true);
                            }

                            for (ICallListener listener : mLocalListenerList) {
                                // Each listener call has its own try, so one throwing listener
                                // does not stop the rest.
                                try {
                                    listener.onChangeCallControllerState(CallConstants.ControllerState.valueOf(msg.arg2), result);
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        case IdChangeCallState:
                            CallConstants.CallState state = CallConstants.CallState.valueOf(msg.arg2);

                            switch (state) {
                                // On connect the required video settings are applied. A differing
                                // source is switched, followed by the facing. If the camera is
                                // already the source, only a differing facing is changed. Example:
                                // required IMAGE_FILE while the engine uses CAMERA leads to
                                // changeSource(IMAGE_FILE).
                                case CONNECTED:
                                    if (mVideoEngine != null) {
                                        if (mRequiredVideoSource != mVideoEngine.getVideoSource()) {
                                            /*
                                             * Switch video source if required was different from the current
                                             */
                                            result = mVideoEngine.changeSource(mRequiredVideoSource);
                                            if (result != CallConstants.Result.SUCCESSFUL) {
                                                mCallListener.postError(result);
                                            } else {
                                                mVideoEngine.changeCamera(mRequiredCameraDirection);
                                            }
                                        } else if (mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                            if (mRequiredCameraDirection != mVideoEngine.getCameraFacing()) {
                                                // switch camera if required was different from the current
                                                if (!mVideoEngine.isSetuped()) {
                                                    result = mVideoEngine.changeCamera(mRequiredCameraDirection);
                                                    if (result != CallConstants.Result.SUCCESSFUL) {
                                                        mCallListener.postError(result);
                                                    }
                                                } else {
                                                    Log.e(Tag, "VideoEngine is not Running.");
                                                    mCallListener.postError(CallConstants.Result.INVALID_STATE);
                                                    mController.disconnect();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case ANSWERING:
                                // While answering, or in IN3GCALL, the camera is released to the
                                // still image, and a failure ends the call. mRequiredVideoSource
                                // stays unchanged, so CONNECTED later restores the camera if the
                                // app wanted it.
                                case IN3GCALL:
                                    /*
                                     * Switch to image-file if using CAMERA
                                     */
                                    if (mVideoEngine != null &&
                                            mVideoEngine.getVideoSource() == CallConstants.VideoInputDevice.CAMERA) {
                                        result = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);

                                        if (result != CallConstants.Result.SUCCESSFUL) {
                                            Log.e(Tag, "changeSource error " + result);
                                            mCallListener.postError(result);
                                            mController.disconnect();
                                        }
                                    }
                                    break;
                                case DISCONNECTED:
                                case IDLE:
                                case INCOMING:
                                case INCOMING_EXPIRED:
                                case DISCONNECTING:
                                case OUTGOING:
                                case OUTGOING_RINGING:
                                default:
                                    break;
                            }

                            for (ICallListener listener : mLocalListenerList) {
                                try {
                                    // Listeners get the new state after the local video handling
                                    // above has run.
                                    listener.onChangeCallState(state, CallConstants.Result.valueOf(msg.arg1));
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        case IdCompletePlayAudioFile:
                            for (ICallListener listener : mLocalListenerList) {
                                try {
                                    listener.onCompletePlayAudioFile(CallConstants.Result.valueOf(msg.arg1));
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        case IdCompleteRecordingAudio:
                            for (ICallListener listener : mLocalListenerList) {
                                try {
                                    listener.onCompleteRecordingAudio(CallConstants.Result.valueOf(msg.arg1));
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        case IdCompleteAuthentication:
                            for (ICallListener listener : mLocalListenerList) {
                                try {
                                    listener.onCompleteAuthentication(CallConstants.LicenseState.valueOf(msg.arg2), CallConstants.Result.valueOf(msg.arg1));
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        case IdChangePreview: {
                            // Nothing is delivered while there is no engine. arg2 carries the
                            // device that postChangePreview set.
                            if (mVideoEngine != null) {
                                CallConstants.VideoInputDevice device = CallConstants.VideoInputDevice.valueOf(msg.arg2);
                                SurfaceView localPreview = mVideoEngine.getLocalPreview();
                                if (CallConstants.VideoInputDevice.CAMERA.equals(device)) {
                                    /*
                                     * Set local-preview to foreground
                                     */
                                    if (localPreview != null) {
                                        ((ViewGroup) localPreview.getParent()).removeView(mLocalImageView);
                                        localPreview.setVisibility(View.VISIBLE);
                                        localPreview.setZOrderMediaOverlay(true);
                                    }
                                } else {
                                    SurfaceView newView = mLocalImageView;
                                    if (localPreview != null) {
                                        /*
                                         * Hide local-preview and show the file-image in its place
                                         */
                                        ViewGroup parent = (ViewGroup) localPreview.getParent();
                                        localPreview.setVisibility(View.INVISIBLE);

                                        // Set size of file-image layout
                                        newView.setLayoutParams(localPreview.getLayoutParams());

                                        if (newView.getParent() != null) {
                                            ((ViewGroup) newView.getParent()).removeView(newView);
                                        }
                                        parent.addView(newView, 0);
                                    }

                                    newView.setZOrderMediaOverlay(true);
                                    // Listeners receive the view that is now showing. With no
                                    // camera preview set, this is mLocalImageView, not attached to
                                    // any parent.
                                    localPreview = newView;
                                }

                                for (ICallListener listener : mLocalListenerList) {
                                    try {
                                        listener.onChangePreview(localPreview, device);
                                    } catch (RuntimeException re) {
                                        re.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        // Both the service's onError and local failures sent through postError
                        // arrive here.
                        case IdError:
                            /*
                             * Pass error to listeners directly
                             */
                            for (ICallListener listener : mLocalListenerList) {
                                try {
                                    listener.onError(CallConstants.Result.valueOf(msg.arg1));
                                } catch (RuntimeException re) {
                                    re.printStackTrace();
                                }
                            }
                            break;
                        // Sent when the service drops the media listener. A session that is not
                        // idle is stopped.
                        case IdMediaUnregistered:
                            /*
                             * Stop video because the media listener was unregistered
                             */
                            if (mVideoEngine != null) {
                                if (!mVideoEngine.isIdle()) {
                                    mVideoEngine.stopVideoSession();
                                }
                            }
                            break;
                        case IdPrepareVideo:
                            trace("PrepareVideo");
                            // Configures the engine for the negotiated codec and opens the local
                            // session. Only infoArray[0] is used.
                            try {
                                /*
                                 * Obtain encoding-info
                                 */
                                Bundle bundle = msg.getData();
                                IPCEncodingInfo[] infoArray = (IPCEncodingInfo[]) bundle.getParcelableArray(InfoTag);
                                IPCEncodingInfo info = infoArray[0];
                                // arg1 holds the port from onPrepareMedia, narrowed to short with
                                // its bits kept: for example, 50000 becomes -15536.
                                short localPort = (short) msg.arg1;

                                /*
                                 * Set video formatParam
                                 */
                                result = mVideoEngine.setConfiguration(info.encodingName, info.formatParam);
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    throw new RuntimeException("setConfiguration " + result);
                                }

                                int profileLevelId = mVideoEngine.getProfileLevelId();

                                /*
                                 * Select video resolution from profile-level ID
                                 */
                                CallConstants.VideoResolution reso;
                                // Profile-level ID 3 gives QVGA toward an NGN gateway and VGA
                                // otherwise, 4 gives VGA, and any other value aborts setup.
                                switch (profileLevelId) {
                                    case 3:
                                        if (mController.isNgn()) {
                                            reso = CallConstants.VideoResolution.QVGA;
                                        } else {
                                            reso = CallConstants.VideoResolution.VGA;
                                        }
                                        break;
                                    case 4:
                                        reso = CallConstants.VideoResolution.VGA;
                                        break;
                                    default:
                                        throw new RuntimeException("Unsupported " + profileLevelId);
                                }

                                // The bitrate comes from the resolution, the offered bandwidth and
                                // the frame rate. The start step uses getVideoBandwidth instead.
                                int bitRate = Capabilities.getVideoBitrate(reso, info.bandwidth, info.frameRate);

                                result = mVideoEngine.setupVideoParameters(reso,
                                        profileLevelId,
                                        bitRate,
                                        info.frameRate);
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    throw new RuntimeException("Parameter error " + result);
                                }

                                /*
                                 * Change to image source if required
                                 */
                                if (mRequiredVideoSource == CallConstants.VideoInputDevice.IMAGE_FILE) {
                                    // If the app wanted the still image, the source is switched
                                    // before setupVideoSession, so the session starts on the
                                    // image.
                                    result = mVideoEngine.changeSource(CallConstants.VideoInputDevice.IMAGE_FILE);
                                    if (result != CallConstants.Result.SUCCESSFUL) {
                                        throw new RuntimeException("changeSource error " + result);
                                    }
                                }

                                /*
                                 * Set up the session
                                 */
                                byte localPayload = (byte) infoArray[0].defaultPayloadType;
                                // Binds to the mLocalAddress captured in
                                // onChangeCallControllerState. onPrepareMedia does not post this
                                // message while that address is null.
                                result = mVideoEngine.setupVideoSession(mLocalAddress,
                                        localPort,
                                        localPayload,
                                        mVideoEngine.getConfiguration());
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    throw new RuntimeException("setupVideoSession error " + result);
                                }
                            } catch (Exception e) {
                                // Any failure ends the call through CallController.disconnect,
                                // then is rethrown to the outer catch, which returns false.
                                disconnect();
                                throw e;
                            }
                            break;
                        case IdStartVideo: {
                            trace("StartVideo");
                            result = CallConstants.Result.PROGRAM_ERROR;
                            try {
                                // Starts sending to the remote address and port from onStartMedia,
                                // using the configuration chosen in IdPrepareVideo, then applies
                                // the direction. The profile-level switch repeats the one in
                                // IdPrepareVideo.
                                String capability = mVideoEngine.getConfiguration();

                                /*
                                 * Obtain encoding-info
                                 */
                                String remoteAddress = (String) msg.obj;
                                // The remote port is narrowed to short in the same way as the
                                // local port.
                                short remotePort = (short) msg.arg1;
                                int direction = msg.arg2;
                                Bundle bundle = msg.getData();
                                IPCEncodingInfo info = bundle.getParcelable(InfoTag);

                                int profileLevelId = mVideoEngine.getProfileLevelId();

                                /*
                                 * Select video resolution from profile-level ID
                                 */
                                CallConstants.VideoResolution reso;
                                switch (profileLevelId) {
                                    case 3:
                                        if (mController.isNgn()) {
                                            reso = CallConstants.VideoResolution.QVGA;
                                        } else {
                                            reso = CallConstants.VideoResolution.VGA;
                                        }
                                        break;
                                    case 4:
                                        reso = CallConstants.VideoResolution.VGA;
                                        break;
                                    default:
                                        throw new RuntimeException("Unsupported " + profileLevelId);
                                }

                                int bitRate = Capabilities.getVideoBandwidth(reso, info.bandwidth, info.frameRate, mController.isNgn());

                                byte localPayload = (byte) info.defaultPayloadType;
                                result = mVideoEngine.startVideoSession(remoteAddress,
                                        remotePort,
                                        localPayload,
                                        capability,
                                        bitRate);
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    throw new RuntimeException("startVideoSession error " + result);
                                }

                                /*
                                 * Set media-direction after the session started
                                 */
                                result = setMediaDirection(direction);
                                if (result != CallConstants.Result.SUCCESSFUL) {
                                    throw new RuntimeException("setMediaDirection error " + result);
                                }
                            } catch (Exception e) {
                                disconnect();
                                throw e;
                            }
                            break;
                        }
                        case IdStopVideo:
                            trace("StopVideo");
                            try {
                                // Any exception goes straight to the outer catch; unlike prepare
                                // and start, the call is not disconnected here.
                                mVideoEngine.stopVideoSession();
                            } catch (Exception e) {
                                throw e;
                            }
                            break;
                        default:
                            if (Configurations.LogTrace) {
                                trace("handleMessage << (" + msg.what + ")");
                            }
                            return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            trace("handleMessage <<");
            return true;
        }

        /*
         * Posted by CallService via binder
         */
        @Override // jp.co.brarara.callcontroller.IPCCallListener#onChangeCallControllerState
        public void onChangeCallControllerState(int state, int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onChangeCallControllerState (" + state + ", " + result + ")");
            }

            try {
                // The local address is fetched once, the first time IDLE arrives while none is
                // known. An empty answer counts as unknown, so a later IDLE tries again. A null
                // mController ends in the generic catch, and the state is not posted.
                if (mLocalAddress == null && state == CallConstants.ControllerState.IDLE.toValue()) {
                    mLocalAddress = mController.getLocalAddress();
                    if (mLocalAddress != null && mLocalAddress.isEmpty()) {
                        mLocalAddress = null;
                    }
                }

                postChangeCallControllerState(CallConstants.ControllerState.valueOf(state), CallConstants.Result.valueOf(result));
            } catch (RemoteException re) {
                re.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts the ChangeCallControllerState notification to the handler
         * @param state
         * @param result
         */
        void postChangeCallControllerState(CallConstants.ControllerState state, CallConstants.Result result) {
            // onServiceConnected and onServiceDisconnected call this directly too. arg1 carries
            // the result and arg2 the state, the layout handleMessage reads.
            if (Configurations.LogTrace) {
                trace("postChangeCallControllerState (" + state + ", " + result + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdChangeCallControllerState.toValue();
            msg.arg1 = result.toValue();
            msg.arg2 = state.toValue();
            mHandler.sendMessage(msg);
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#onChangeCallState
        public void onChangeCallState(int state, int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onChangeCallState (" + state + ", " + result + ")");
            }

            // The raw ints are posted unchanged and converted with valueOf on the handler thread.
            Message msg = new Message();
            msg.what = NotifyId.IdChangeCallState.toValue();
            msg.arg1 = result;
            msg.arg2 = state;
            mHandler.sendMessage(msg);
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#onCompletePlayAudioFile
        public void onCompletePlayAudioFile(int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onCompletePlayAudioFile (" + result + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdCompletePlayAudioFile.toValue();
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#onCompleteRecordingAudio
        public void onCompleteRecordingAudio(int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onCompleteRecordingAudio (" + result + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdCompleteRecordingAudio.toValue();
            msg.arg1 = result;
            mHandler.sendMessage(msg);
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#onCompleteAuthentication
        public void onCompleteAuthentication(int state, int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onCompleteAuthentication (" + state + ", " + result + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdCompleteAuthentication.toValue();
            msg.arg1 = result;
            msg.arg2 = state;
            mHandler.sendMessage(msg);
        }

        /*
         * Posts the ChangePreview notification to the handler
         */
        void postChangePreview(CallConstants.VideoInputDevice device) {
            if (Configurations.LogTrace) {
                trace("postChangePreview (" + device + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdChangePreview.toValue();
            // Only arg2 is set, and handleMessage reads the device from it.
            msg.arg2 = device.toValue();
            mHandler.sendMessage(msg);
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#onError
        public void onError(int result) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onError (" + result + ")");
            }

            // The service's int is converted here, before posting, because postError takes the
            // enum.
            postError(CallConstants.Result.valueOf(result));
        }

        /**
         * Called from service callbacks, from the video engine callback and from failure paths in
         * the controller methods. Delivery always goes through the Handler.
         */
        void postError(CallConstants.Result result) {
            if (Configurations.LogTrace) {
                trace("postError (" + result + ")");
            }

            Message msg = new Message();
            msg.what = NotifyId.IdError.toValue();
            msg.arg1 = result.toValue();
            mHandler.sendMessage(msg);
        }

        void postMediaUnregistered() {
            trace("postMediaUnregistered");

            mHandler.sendEmptyMessage(NotifyId.IdMediaUnregistered.toValue());
        }

        /**
         * Notify the local port to prepare video
         * @param infoArray
         * @param localPort
         */
        void postPrepareVideo(IPCEncodingInfo[] infoArray, int localPort) {
            trace("postPrepareVideo");

            Message msg = new Message();
            msg.what = NotifyId.IdPrepareVideo.toValue();
            msg.arg1 = localPort;
            Bundle bundle = new Bundle();
            // The array travels in a Bundle under InfoTag, and IdPrepareVideo reads it back with
            // getParcelableArray.
            bundle.putParcelableArray(InfoTag, infoArray);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * Notify the remote media to start video
         * @param info
         * @param remoteAddress
         * @param remotePort
         * @param mediaDirection
         */
        void postStartVideo(IPCEncodingInfo info, String remoteAddress, int remotePort, int mediaDirection) {
            trace("postStartVideo(remoteAddress = " + remoteAddress + ", remotePort = " + remotePort + ", direction = " + mediaDirection + ")");

            // The port goes in arg1, the direction in arg2, the address in obj and the encoding
            // info in the Bundle, matching what IdStartVideo reads.
            Message msg = new Message();
            msg.what = NotifyId.IdStartVideo.toValue();
            msg.arg1 = remotePort;
            msg.arg2 = mediaDirection;
            msg.obj = remoteAddress;
            Bundle bundle = new Bundle();
            bundle.putParcelable(InfoTag, info);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        /**
         * Notify engine that need to stop
         */
        void postStopVideo() {
            trace("postStopVideo");

            mHandler.sendEmptyMessage(NotifyId.IdStopVideo.toValue());
        }

        @Override // jp.co.brarara.callcontroller.IPCCallListener#asBinder
        public IBinder asBinder() {
            // An AIDL Stub is its own binder, so the stub returns itself.
            return this;
        }
    }

    /**
     * Callbacks for media negotiation. Each answers the service at once and leaves video-engine
     * work to CallListener's Handler.
     */
    private class MediaListener extends IPCMediaListener.Stub {
        /*
         * Tag for debugging
         */
        private static final String Tag = "MediaListener(Stub)";

        private void trace(String str) {
            if (Configurations.LogTrace) {
                Log.d(Tag, str);
            }
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#onStopMedia
        public void onStopMedia(int mediaCategory, int mediaId) throws RemoteException {
            trace("onStopMedia >>");
            // Without an engine, a stop request is ignored. Otherwise the stop runs later on the
            // handler thread.
            if (mVideoEngine == null) {
                Log.i(Tag, "No video");
                return;
            }

            /*
             * Stop video on the handler thread
             */
            mCallListener.postStopVideo();
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#onStartMedia
        public boolean onStartMedia(int mediaCategory, IPCEncodingInfo info, String remoteAddress, int remotePort, int direction) throws RemoteException {
            if (Configurations.LogTrace) {
                trace("onStartMedia >> (address=" + remoteAddress + " port=" + remotePort + " dir=" + direction + " pt=" + info.defaultPayloadType);
            }

            // Returns false without an engine. true means only that the start was queued; a later
            // failure ends the call from IdStartVideo.
            if (mVideoEngine == null) {
                Log.i(Tag, "No video");
                return false;
            }

            /*
             * Video is started asynchronously on the handler thread
             */
            mCallListener.postStartVideo(info, remoteAddress, remotePort, direction);

            trace("onStartMedia <<");

            return true;
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#onPrepareMedia
        public boolean onPrepareMedia(int mediaCategory, IPCEncodingInfo[] infoArray, int[] localPortArray) throws RemoteException {
            trace("onPrepareMedia >>");

            // Dumps every offered encoding, only while tracing is on.
            if (Configurations.LogTrace) {
                StringBuffer str = new StringBuffer();
                IPCEncodingInfo info;
                for (int index = 0; index < infoArray.length; index++) {
                    info = infoArray[index];
                    str.append("[").append(index).append("]")
                    .append(" bw=").append(info.bandwidth)
                    .append(" cr=").append(info.clockRate)
                    .append(" pt=").append(info.defaultPayloadType)
                    .append(" enc=").append(info.encodingName)
                    .append(" par=").append(info.encodingParam)
                    .append(" fmt=").append(info.formatParam)
                    .append(" fr=").append(info.frameRate)
                    .append(" mt=").append(info.mediaType)
                    .append(" p=").append(info.ptime);
                    trace(str.toString());
                }
            }

            // bit 2 of mediaType marks video media
            if ((infoArray[0].mediaType & 2)==0) {
                // Non-video: for example, mediaType 1 gives 1 & 2 = 0 and returns here, while 3
                // gives 2 and continues to video setup. An empty infoArray throws before this
                // point.
                if (Configurations.LogTrace) {
                    trace("onPrepareMedia << (media=" + infoArray[0].mediaType + ")");
                }

                /*
                 * Nothing to do for Non-video
                 */
                return true;
            }

            // Video needs both the engine and the local address captured at IDLE. Without either,
            // false is returned and no port is allocated.
            if (mLocalAddress == null || mVideoEngine == null) {
                Log.e(Tag, "Video is not available : "+"engine="+mVideoEngine+" address="+mLocalAddress);
                trace("onPrepareMedia <<");
                return false;
            }

            // Only the first codec is used when several are offered.
            if (1 < infoArray.length) {
                Log.i(Tag, "Multiple video codecs are required.");
            }

            /*
             * Generate dynamic media port
             */
            localPortArray[0] = Capabilities.generateDynamicMediaPort();

            // The generated port is written into the caller's array so the service learns it, and
            // posted so IdPrepareVideo opens the session on it. The message is posted even when
            // the port is negative, though the return value then reports false.
            mCallListener.postPrepareVideo(infoArray, localPortArray[0]);

            trace("onPrepareMedia << (" + localPortArray[0] + ")");

            return localPortArray[0] >= 0;
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#onOfferedMedia
        public boolean onOfferedMedia(int mediaCategory, IPCEncodingInfo info) throws RemoteException {
            trace("onOfferedMedia");

            if (mVideoEngine == null) {
                // Without an engine, every offer is accepted, video included.
                Log.i(Tag, "No video");
                return true;
            }

            // bit 2 of mediaType marks video media
            if ((info.mediaType & 2)!=0) {
                /*
                 * Accept only supported video codecs
                 */
                return mVideoEngine.getCodec(info.encodingName) != CallConstants.VideoCodecType.OTHER_CODEC;
            }

            // Non-video media is accepted without any check; video is accepted only when the
            // engine knows the codec by name.
            return true;
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#onUnregistered
        public void onUnregistered() throws RemoteException {
            trace("onUnregistered");

            // Stopping the session is left to IdMediaUnregistered on the handler thread.
            mCallListener.postMediaUnregistered();
        }

        @Override // jp.co.brarara.callcontroller.IPCMediaListener#stillAlive
        public int stillAlive() throws RemoteException {
            // Returns 1 unconditionally; a reply shows that this binder still answers.
            return 1;
        }
    }

    /**
     * Static, holding the CallListener only through a WeakReference, so the Handler and its queued
     * messages add no strong reference to the listener.
     */
    private static class ListenerHandler extends Handler{
        /*
         * Tag for debugging
         */
        private static final String Tag = "ListenerHandler";

        /*
         * Variables
         */
        private WeakReference<CallListener> mListener;

        private void trace(String str) {
            if (Configurations.LogTrace) {
                Log.d(Tag, str);
            }
        }

        ListenerHandler(CallListener listener) {
            /*
             * Bind the listener as WeakReference
             */
            mListener = new WeakReference<>(listener);
        }

        @Override // android.os.Handler#handleMessage
        public void handleMessage(Message msg) {
            trace("handleMessage >>");

            // If the listener has been collected, or its handleMessage did nothing, the message
            // goes to the default Handler.handleMessage, which does nothing.
            CallListener listener = mListener.get();
            if (listener == null) {
                Log.e(Tag, "no listener");
                super.handleMessage(msg);
            } else if (!listener.handleMessage(msg)) {
                Log.i(Tag, "Nothing to do");
                super.handleMessage(msg);
            }

            trace("handleMessage <<");
        }
    }
}
