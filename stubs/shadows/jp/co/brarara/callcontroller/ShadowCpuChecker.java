package jp.co.brarara.callcontroller;

import android.os.Build;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric stand-in for CpuChecker's native library (cpuchecker): NEON is reported from the
 * emulated device's ABIs (Build.SUPPORTED_ABIS), not the host CPU, so Arm and x86 hosts agree.
 */
@Implements(value = CpuChecker.class, isInAndroidSdk = false)
public class ShadowCpuChecker {
    /** Replaces System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** 0 is Result.SUCCESSFUL. */
    @Implementation
    protected int initialize() {
        return 0;
    }

    @Implementation
    protected void cleanup() {
    }

    /** Every arm64-v8a CPU has NEON; armeabi-v7a is taken to have it, as Android devices do. */
    @Implementation
    protected boolean isNeonSupported() {
        return Arrays.asList(Build.SUPPORTED_ABIS).contains("arm64-v8a")
                || Arrays.asList(Build.SUPPORTED_ABIS).contains("armeabi-v7a");
    }
}
