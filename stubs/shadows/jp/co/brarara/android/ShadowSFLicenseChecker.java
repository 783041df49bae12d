package jp.co.brarara.android;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric stand-in for the licence client's native library (sflicensechecker). There is no
 * licence server and no key here, so every authentication is refused: it answers "in progress",
 * then completes through the checker's own onComplete callback, as the native side does, with
 * SFLC_RESULT_AUTH_ERROR and a deny reason. Setters not shadowed here answer 0 (successful),
 * Robolectric's answer for a native method of an instrumented class.
 */
@Implements(value = SFLicenseChecker.class, isInAndroidSdk = false)
public class ShadowSFLicenseChecker {
    @RealObject
    private SFLicenseChecker realChecker;
    /** No result until an authentication is refused. */
    private int result = SFLicenseChecker.SFLC_RESULT_NOT_FOUND;
    private String denyReason = "";

    /** Replaces System.loadLibrary; builds the single instance as the real initializer does. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(SFLicenseChecker.class, "theInstance",
                ReflectionHelpers.callConstructor(SFLicenseChecker.class));
    }

    @Implementation
    protected int SFLicenseCheckerAuthenticate(String userId, String promotionCode, boolean forceCheck) {
        result = SFLicenseChecker.SFLC_RESULT_IN_PROGRESS;
        // Completes after the caller has seen "in progress", on the caller's thread.
        new Handler(Looper.myLooper()).post(() -> {
            denyReason = "No licence can be issued to this copy.";
            result = SFLicenseChecker.SFLC_RESULT_AUTH_ERROR;
            ReflectionHelpers.callInstanceMethod(realChecker, "onComplete",
                    ClassParameter.from(int.class, result));
        });
        return result;
    }

    @Implementation
    protected int SFLicenseCheckerGetAuthenticateResult() {
        return result;
    }

    @Implementation
    protected String SFLicenseCheckerGetDenyReasonString() {
        return denyReason;
    }
}
