package jp.co.brarara.callcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import jp.co.brarara.livytalk.HistoryContentProvider;
import jp.co.brarara.livytalk.run.AppHost;
import jp.co.brarara.supree.SupreeEmbedded;
import jp.co.brarara.supree.SupreeEmbedded.EncodingInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host for calls: the sipp peers on loopback (scenarios in src/test/resources/sipp), the
 * SIP settings that point the app at them, and the steps that a valid licence result runs.
 */
public final class CallHost {
    private static final List<Process> sPeers = new ArrayList<>();

    private CallHost() {}

    /** Starts sipp with a scenario on a loopback port; its output goes to target/sipp-*.log. */
    public static Process peer(String scenario, int port, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("sipp", "-sf",
                "src/test/resources/sipp/" + scenario + ".xml", "-i", "127.0.0.1", "-p", "" + port, "-nostdin"));
        cmd.addAll(Arrays.asList(args));
        Process peer = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target/sipp-" + scenario + "-" + port + ".log")).start();
        sPeers.add(peer);
        Thread.sleep(500);
        return peer;
    }

    /** The caller peer places one call to the app's extension 100 on the app's local port. */
    public static Process caller(int port, int appPort, String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("-m", "1", "-s", "100", "127.0.0.1:" + appPort));
        all.addAll(Arrays.asList(args));
        return peer("caller", port, all.toArray(new String[0]));
    }

    /** Ends every peer started. */
    public static void stopPeers() {
        for (Process p : sPeers) {
            try {
                p.destroyForcibly().waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        sPeers.clear();
    }

    /** The controller behind the service. */
    public static CallControllerImpl impl(CallService svc) {
        return ReflectionHelpers.getField(svc, "mImpl");
    }

    /**
     * Generic SIP over UDP to the server peer on serverPort as alice/secret (extension 100), the
     * app listening on localPort; then Wi-Fi comes up, the licence check refuses, and the service
     * registers as a valid licence result would (AuthAtInitializationStateHandler). Waits for READY.
     */
    public static CallControllerImpl register(CallService svc, int serverPort, int localPort) throws Exception {
        CallControllerImpl impl = impl(svc);
        Configurations c = impl.getConfig();
        c.setBoolean(Configurations.Key.IsNgn, false);
        c.setString(Configurations.Key.Server, "127.0.0.1");
        c.setString(Configurations.Key.SipDomain, "127.0.0.1");
        c.setInt(Configurations.Key.SipServerPort, serverPort);
        c.setInt(Configurations.Key.SipLocalPort, localPort);
        c.setString(Configurations.Key.SipExtension, "100");
        c.setString(Configurations.Key.SipUser, "alice");
        c.setString(Configurations.Key.SipPassword, "secret");
        // A short busy tone after the far end hangs up keeps the tests short.
        c.setInt(Configurations.Key.BusyToneInterval, 1000);
        // The device's ringtone is playable.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppHost.wifi(true);
        // The check at start has answered (refused) once its listener is gone.
        until(3000, () -> svc.getServiceState() == ServiceState.AUTHENTICATING_AT_INITIALIZATION
                && ReflectionHelpers.getField(impl.getLicensee(), "mListener") == null);
        // The valid licence branch; with a refused licence Capabilities has no offer, so the
        // bought licence's one is set as that branch would get it.
        impl.getAudio().setAudioCapability(c.getString(Configurations.Key.MediaCapability));
        impl.createAndSetupSupreeService();
        impl.getSupree().setMediaCapabilities(Capabilities.getMediaCapability(CallConstants.LicenseState.BOUGHT,
                false, CallConstants.MediaTransport.RTP, CallConstants.MediaCrypto.valueOf(0), false));
        impl.startupSupree();
        until(5000, () -> svc.getServiceState() == ServiceState.READY);
        return impl;
    }

    /** Holds the licence check's worker, so that the call-time check gives no answer meanwhile. */
    public static void holdLicenceCheck(CallService svc) {
        HandlerThread worker = ReflectionHelpers.getField(impl(svc).getLicensee(), "mHandlerThread");
        shadowOf(worker.getLooper()).pause();
    }

    /**
     * Once the app has a call pending at the held call-time check, the check is left (as a
     * disconnect leaves it) and its valid result runs: Supree connects the pending call.
     */
    public static CallConstants.Result connectPending(CallService svc) throws InterruptedException {
        CallControllerImpl impl = impl(svc);
        until(3000, () -> impl.getPendingCall() != null);
        CallControllerImpl.CallInfo call = impl.getPendingCall();
        impl.getLicensee().abort();
        HandlerThread worker = ReflectionHelpers.getField(impl.getLicensee(), "mHandlerThread");
        shadowOf(worker.getLooper()).unPause();
        StateHandler handler = ReflectionHelpers.getField(svc, "mStateHandler");
        handler.setDefaultAudioSpeaker(call.getMediaType());
        return impl.getSupree().connect(call.getNumber(), call.getMediaType());
    }

    /** Whether the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * A video answer meets the licence check again (CallService.onOfferedMedia); from now on the
     * SIP native's question about an offered video encoding is answered as a valid result there
     * answers it: the client hears of the offer and Capabilities takes it or not. The native's
     * other callbacks go on to the service.
     */
    public static void passVideoOffer(CallService svc) {
        CallControllerImpl impl = impl(svc);
        SupreeEmbedded.getInstance().setCallback((SupreeEmbedded.SupreeCallbackListener) Proxy.newProxyInstance(
                CallHost.class.getClassLoader(), new Class<?>[] {SupreeEmbedded.SupreeCallbackListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onOfferedMedia") && (((EncodingInfo) args[2]).mediaType & 2) != 0) {
                        impl.getNotifier().notifyOfferedMedia((Integer) args[0], new IPCEncodingInfo((EncodingInfo) args[2]));
                        return Capabilities.onOfferedMedia((EncodingInfo) args[2],
                                impl.getConfig().getBoolean(Configurations.Key.IsQvgaOnly));
                    }
                    return method.invoke(svc, args);
                }));
    }

    /** The app's call history, one "number type duration" a row. */
    public static List<String> history() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                HistoryContentProvider.CONTENT_URI, new String[] {"number", "type", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    /** Time passes on the device's clock at once; the main looper runs what falls due meanwhile. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean until(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(20);
        }
        return condition.getAsBoolean();
    }
}
