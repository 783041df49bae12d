/*
 * Runs license checks through the SFLicenseChecker singleton. initialize passes it the product
 * name, the device id and a quoted model/OS/fingerprint string. authenticate then posts the
 * checker's authenticate call onto a private HandlerThread. Outcomes come either straight from
 * that background run or later through mCallback.onComplete, and both paths go through
 * callbackComplete, which hands the result to the listener on sHandler's thread. mApikey,
 * mListener, mInProgress and mPromotionCode enforce the call order: initialize first, then one
 * authenticate at a time, with abort or cleanup resetting them. mParameters is an in-memory
 * key/value store that the checker reads and writes through mCallback.
 */
package jp.co.brarara.callcontroller;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.brarara.android.SFLicenseChecker;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Result;

class Licensee
{
    private final static String Tag = "Licensee";
    /**
     * Handler() binds to the Looper of the thread that first initializes this class, so listener
     * callbacks are delivered on that thread.
     */
    private final static Handler sHandler = new Handler();//for callback

    /**
     * Background thread that runs the checker's authenticate call, so callers of authenticate are
     * not kept waiting on it.
     */
    private final HandlerThread mHandlerThread;
    private final SFLicenseChecker mLicenseChecker;
    private final Map<String, String> mParameters;
    /**
     * Set when the checker reports -51 (in progress); while set, getLicensingState reports
     * IN_PROGRESS even for license codes 0 and 1000 to 1002.
     */
    private boolean mInProgress;
    private Handler mHandler;
    /**
     * Non-null while a request is pending; authenticate refuses to start another one until
     * callbackComplete, abort or cleanup clears it.
     */
    private AuthenticationListener mListener;

    /**
     * Non-null means initialize has been called; it gates authenticate, abort and cleanup.
     */
    private String mApikey;
    private String mVersion;
    private String mPromotionCode;

    private static void trace(String string){
        if (Configurations.LogTrace) {
            Log.d(Tag, string);
        }
    }

    Licensee()
    {
        trace("Licensee");

        // The thread is started here so its Looper exists before the Handler below is built on it.
        mHandlerThread = new HandlerThread("Licensee");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());
        mParameters = new HashMap<String, String>();
        mLicenseChecker = SFLicenseChecker.getInstance();
        mInProgress = false;
        mListener = null;
        mPromotionCode = "";
        mApikey = null;
    }


    interface AuthenticationListener
    {
        void onComplete(String code, Result reason);
    }


    /**
     * Posts the result so it reaches the listener on sHandler's thread, whether it came from the
     * worker thread or from the checker's callback.
     */
    private void callbackComplete(final Result ret){
        sHandler.post(new Runnable() {
            Result mReason;

            // The result is carried on the Runnable itself, set through this chained setter when
            // the Runnable is built.
            public Runnable setReason(Result reason)
            {
                mReason = reason;
                return this;
            }

            public void run()
            {
                trace("done");

                AuthenticationListener listener;
                String proCode;

                synchronized(this) {
                    // The listener and promotion code are read and the pending state is reset
                    // before the listener runs.
                    mInProgress = false;
                    listener = mListener;
                    proCode = mPromotionCode;
                    mPromotionCode = "";
                }

                if (listener != null) {
                    listener.onComplete(proCode, mReason);
                }

                synchronized(this) {
                    // mListener is cleared only after onComplete returns, so an authenticate
                    // started from inside onComplete still sees a pending listener and gets
                    // INVALID_STATE.
                    mListener = null;
                }
            }
        }.setReason(ret));
    }

    /**
     * Derives a 24-character code from the device id by hashing it with the model (generateid) and
     * cutting a slice of the UUID text; null or empty input gives null.
     */
    String getCode(String udid)
    {
        if (udid != null && !udid.isEmpty()) {
            String guid = generateid(udid);
            if (guid != null && !guid.isEmpty()) {
                return getCodeFromSeed(guid);
            }
        }
        return null;
    }

    String getCodeFromSeed(String seed)
    {
        if (seed != null && !seed.isEmpty()) {
            // A UUID string is 36 characters with dashes at 8, 13, 18 and 23, so characters 4 to
            // 27 give 24 characters with four dashes; a seed shorter than 28 characters throws
            // StringIndexOutOfBoundsException.
            return seed.substring(4, 28);
        }
        return null;
    }

    synchronized Result initialize(String productname, String apikey, String version, String udid)
    {
        trace("initialize >>");

        if ((productname == null || productname.isEmpty())
         || (apikey == null || apikey.isEmpty())
         || (version == null || version.isEmpty())
         || (udid == null || udid.isEmpty())) {
             return Result.INVALID_PARAM;
        }

        // Only one initialization is allowed until cleanup resets mApikey to null.
        if (mInProgress || mListener != null || mApikey != null) {
            return Result.INVALID_STATE;
        }

        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        // mApikey is set before the checker calls, so if one of them returns an error it stays
        // set, and later initialize calls return INVALID_STATE until cleanup runs.
        mApikey = apikey;
        mVersion = version;
        try {
            // mCallback is a field initializer, so it is already built before the constructor body
            // runs and is ready to hand over here.
            int ret = mLicenseChecker.initialize(productname, mCallback);
            if (ret != 0) {
                return getLicenseeErrorCode(ret);
            }

            ret = mLicenseChecker.setProductName(productname);
            if (ret != 0) {
                return getLicenseeErrorCode(ret);
            }

            ret = mLicenseChecker.setUdId(udid);
            if (ret != 0) {
                return getLicenseeErrorCode(ret);
            }

            // Builds "<model>","Android<release>","<fingerprint>" with every item in double quotes
            // and separated by commas.
            StringBuilder sBuilder = new StringBuilder("\"")
                    .append(Build.MODEL)
                    .append("\",\"Android")
                    .append(Build.VERSION.RELEASE)
                    .append("\",\"")
                    .append(Build.FINGERPRINT)
                    .append('"');
            trace("model: " + sBuilder.toString());

            ret = mLicenseChecker.setHardwareModelName(sBuilder.toString());
            if (ret != 0) {
                return getLicenseeErrorCode(ret);
            }

            mPromotionCode = "";

            trace("initialize <<");
            // ret is 0 at this point, so this maps to SUCCESSFUL.
            return getLicenseeErrorCode(ret);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A runtime failure clears mApikey, so initialize can be tried again.
            mApikey = null;
            throw e;
        }
    }

    static String generateid(String udname)
    {
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same model and udid always give
        // the same id; getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes((Build.MODEL + udname).getBytes()).toString();
    }

    synchronized boolean isSameListener(AuthenticationListener listener){
        // Requires a pending request; with mListener null this throws NullPointerException.
        return mListener.equals(listener);
    }

    /**
     * SUCCESSFUL only means the check was queued; the license outcome reaches the listener through
     * onComplete.
     */
    synchronized Result authenticate(String code, AuthenticationListener listener, boolean force)
    {
        trace("authenticate");

        if (listener == null) {
            return Result.INVALID_PARAM;
        }

        if (mInProgress || mListener != null || mApikey == null) {
            return Result.INVALID_STATE;
        }

        // The promotion code is handed to the checker before the request is queued, and it is kept
        // only if the checker accepts it; a rejected code returns before mListener is set.
        if (code != null) {//issue promotion code
            int ret = mLicenseChecker.setPromotionCode(code);
            if (ret != 0) {
                return getLicenseeErrorCode(ret);
            }
            mPromotionCode = code;
        }

        mListener = listener;
        Runnable runnable = new Runnable() {
            boolean mForce;

            public Runnable setForce(boolean force)
            {
                mForce = force;
                return this;
            }

            public void run()
            {
                trace("authenticate runs");
                int result = mLicenseChecker.authenticate(mApikey, mVersion, mForce);
                // -51 means the checker will finish later through mCallback.onComplete, so the
                // request stays pending.
                if (result == -51) {// in progress
                    mInProgress = true;
                }

                LicenseState state = getLicensingState(result);
                switch (state) {
                case ERROR:
                    // error
                    trace("authenticate runs - error");
                    callbackComplete(getLicenseeErrorCode(result));
                    break;
                case IN_PROGRESS:
                    //wait for callback
                    trace("authenticate runs - in progress");
                    break;
                // BOUGHT, IN_TRIAL and TRIAL_EXPIRED all count as a completed check and are
                // reported as SUCCESSFUL; the caller reads the actual state from
                // getLicensingState.
                default:
                    trace("authenticate runs - " + state);
                    // success
                    callbackComplete(Result.SUCCESSFUL);
                    break;
                }
            }
        }.setForce(force);

        if (mHandler.post(runnable)) {
            return Result.SUCCESSFUL;
        }
        // If the post fails, mListener stays set, so a later authenticate returns INVALID_STATE
        // until abort or cleanup clears it.
        return Result.SYSTEM_ERROR;
    }

    /**
     * Cancels a pending request without calling the listener; does nothing before initialize or
     * when nothing is pending.
     */
    synchronized void abort()
    {
        trace("abort");

        if (mApikey != null && (mInProgress || mListener != null)) {
            mLicenseChecker.abort();
            mInProgress = false;
            mListener = null;
            mPromotionCode = "";
        }
    }

    /**
     * Releases the checker and resets all request state, including the stored parameters, so
     * initialize may be called again; the HandlerThread keeps running.
     */
    void cleanup()
    {
        trace("cleanup");

        synchronized(this) {
            if (mApikey != null) {
                mListener = null;
                mLicenseChecker.cleanup();
                mInProgress = false;
                mApikey = null;
                mPromotionCode = "";
                synchronized (mParameters) {
                    mParameters.clear();
                }
            } else {
                trace("nothing to do");
            }
        }
    }

    String getDenyReason()
    {
        trace("getDenyReason");

        synchronized(this) {
            return mLicenseChecker.getDenyReasonString();
        }
    }

    String getParameter(String key)
    {
        trace("getParameter");

        // Locks on mParameters rather than this, matching the checker's callbacks, which may
        // arrive on another thread.
        synchronized (mParameters) {
            return mParameters.get(key);
        }
    }

    synchronized String getCapabilityString()
    {
        return mLicenseChecker.getCapabilityString();
    }

    synchronized LicenseState getLicensingState()
    {
        trace("getLicensingState");

        return getLicensingState(mLicenseChecker.getAuthenticateResult());
    }

    synchronized String getTrialExpiredDate()
    {
        trace("getTrialExpiredDate");

        return mLicenseChecker.getTrialExpireDate();
    }

    synchronized int getTrialExpiredYear()
    {
        trace("getTrialExpiredYear");

        return mLicenseChecker.getTrialExpireDateYear();
    }

    synchronized int getTrialExpiredMonth()
    {
        trace("getTrialExpiredMonth");

        return mLicenseChecker.getTrialExpireDateMonth();
    }

    synchronized int getTrialExpiredDay()
    {
        trace("getTrialExpiredDay");

        return mLicenseChecker.getTrialExpireDateDay();
    }

    /**
     * Maps a checker code to a LicenseState; for example 1001 gives IN_TRIAL, or IN_PROGRESS while
     * mInProgress is set. Any code other than -51, 0 and 1000 to 1002, such as 1003, is logged and
     * gives ERROR.
     */
    private LicenseState getLicensingState(int state)
    {
        LicenseState result = LicenseState.ERROR;
        trace("getLicensingState >>");

        switch (state) {
        //authenticating
        case -51:
            trace("in progress ...");
            result = LicenseState.IN_PROGRESS;
            break;
        // Bought
        case 0:
            trace("Bought");
            if (mInProgress) {
                trace("getLicensingState << (in progress)");
                return LicenseState.IN_PROGRESS;
            }
            result = LicenseState.BOUGHT;
            break;
        // Trial
        case 1000:
        case 1001:
            trace("Trial");
            if (mInProgress) {
                trace("getLicensingState << (in progress)");
                return LicenseState.IN_PROGRESS;
            }
            result = LicenseState.IN_TRIAL;
            break;
        // Trial expired
        case 1002:
            trace("Trial expired");
            if (mInProgress) {
                trace("getLicensingState << (in progress)");
                return LicenseState.IN_PROGRESS;
            }
            result = LicenseState.TRIAL_EXPIRED;
            break;
        // Error
        default: {
            String errorString = "License error " + state;
            switch (state) {
            case 1003:// version rejected
                Log.i(Tag, "this version is rejected.");
                break;
            default:
                break;
            }
            Log.e(Tag, errorString);
            break;
        }
        }

        if (Configurations.LogTrace) trace("getLicensingState << (" + result + ")");
        return result;
    }

    /**
     * Maps a checker return code to a Result; for example -51 gives SFLC_IN_PROGRESS, and any code
     * not listed gives UNKNOWN.
     */
    private Result getLicenseeErrorCode(int ret)
    {
        Result result;
        switch (ret) {
        case 0:
            result = Result.SUCCESSFUL;
            break;
        case 1000:
            result = Result.SFLC_TRIAL;
            break;
        case 1001:
            result = Result.SFLC_TEMPORARY_TRIAL;
            break;
        case 1002:
            result = Result.SFLC_TRIAL_EXPIRED;
            break;
        case 1003:
            result = Result.SFLC_NEED_VERSION_UP;
            break;
        case -3:
            result = Result.SFLC_INVALID_STATE;
            break;
        case -2:
            result = Result.SFLC_INVALID_PARAM;
            break;
        case -1:
            result = Result.SFLC_PROGRAM_ERROR;
            break;
        case -6:
            result = Result.SFLC_ABORTED;
            break;
        case -5:
            result = Result.SFLC_UNSUPPORTED;
            break;
        case -4:
            result = Result.SFLC_INSUFFICIENT_RESOURCE;
            break;
        case 1004:
            result = Result.SFLC_AUTH_ERROR;
            break;
        case -51:
            result = Result.SFLC_IN_PROGRESS;
            break;
        case -1001:
            result = Result.SFLC_BAD_REQUEST;
            break;
        case -1002:
            result = Result.SFLC_BAD_APIKEY;
            break;
        case -1003:
            result = Result.SFLC_BAD_WEBKEY;
            break;
        case -1004:
            result = Result.SFLC_ILLEGAL_GUID;
            break;
        case -1005:
            result = Result.SFLC_FORBIDDEN;
            break;
        case -1006:
            result = Result.SFLC_PAYMENT_REQUIRED;
            break;
        case -1007:
            result = Result.SFLC_SERVER_UNSUPPORTED;
            break;
        case -1008:
            result = Result.SFLC_DB_ERROR;
            break;
        case -1009:
            result = Result.SFLC_ILLEGAL_VERSION;
            break;
        case -1010:
            result = Result.SFLC_OLD_VERSION;
            break;
        case -151:
            result = Result.SFLC_REQUEST_TIMEOUT;
            break;
        case -152:
            result = Result.SFLC_SYNTAX_ERROR;
            break;
        case -153:
            result = Result.SFLC_SERVER_ERROR;
            break;
        case -52:
            result = Result.SFLC_NOT_FOUND;
            break;
        case -101:
            result = Result.SFLC_SYSTEM_ERROR;
            break;
        case -1011:
            result = Result.SFLC_INVALID_PROMOTION_CODE;
            break;
        case -1012:
            result = Result.SFLC_PROMOTION_CODE_ALREADY_USED;
            break;
        case -105:
            result = Result.SFLC_NETWORK_ERROR;
            break;
        default:
            result = Result.UNKNOWN;
            break;
        }
        return result;
    }

    /**
     * Callbacks that the checker calls back into: completion of a pending authenticate, plus
     * loading and saving of named parameters kept in mParameters.
     */
    SFLicenseChecker.CallbackListener mCallback = 
            new SFLicenseChecker.CallbackListener()
    {
        public void onComplete(int result)
        {
            // Completes an authenticate that had returned -51, through the same delivery path as
            // the immediate results.
            callbackComplete(getLicenseeErrorCode(result));
        }

        // Answers through param[0], so the caller must pass an array of at least one element; a
        // missing key yields an empty string rather than null, and the method always returns true.
        public boolean onLoadParam(String key, String[] param)
        {
            synchronized (mParameters) {
                String parameter = mParameters.get(key);
                if (parameter == null) {
                    param[0] = "";
                } else {
                    param[0] = parameter;
                }
            }

            return true;
        }

        public void onSaveParam(String key, String param)
        {
            synchronized (mParameters) {
                // Parameters live only in memory and are discarded by cleanup.
                mParameters.put(key, param);
            }
        }
    };
}
