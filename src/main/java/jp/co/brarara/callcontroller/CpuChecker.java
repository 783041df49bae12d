/*
 * Exposes native CPU checks; the library loads once, on first class use.
 */
package jp.co.brarara.callcontroller;

class CpuChecker
{

    static {
        System.loadLibrary("cpuchecker");
    }

    CpuChecker()
    {
    }

    native int initialize();
    native void cleanup();
    native boolean isNeonSupported();

}
