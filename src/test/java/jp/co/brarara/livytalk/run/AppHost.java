package jp.co.brarara.livytalk.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import jp.co.brarara.callcontroller.CallService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, and no more: what Android itself would do for the app under Robolectric.
 * Starts the call service the app starts, hands the service's own onBind binder to the app's
 * bindService, launches the manifest's launcher activity and keeps the main looper running.
 */
public final class AppHost {
  private static ServiceController<CallService> service;
  private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

  private AppHost() {}

  /** The user grants every permission that the manifest asks for. */
  public static void grantPermissions() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
  }

  /** A device has its own id; the emulated one has none until set. */
  public static void deviceId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e67");
  }

  /** Creates CallService and lets the app's bindService reach the binder its onBind returns. */
  public static ServiceController<CallService> startCallService() {
    Application app = RuntimeEnvironment.getApplication();
    deviceId();
    service = Robolectric.buildService(CallService.class).create();
    ComponentName name = new ComponentName(app, CallService.class);
    IBinder binder = service.get().onBind(new Intent().setComponent(name));
    shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    return service;
  }

  /** Wi-Fi of the device comes up (on this machine's loopback address) or goes down, as Android says it. */
  public static void wifi(boolean up) throws UnknownHostException {
    wifi(up, "127.0.0.1");
  }

  /** Wi-Fi of the device comes up on this address, or goes down. */
  public static void wifi(boolean up, String address) throws UnknownHostException {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wifi = app.getSystemService(WifiManager.class);
    WifiInfo info = wifi.getConnectionInfo();
    shadowOf(info).setInetAddress(InetAddress.getByName(address));
    shadowOf(wifi).setConnectionInfo(info);
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up
        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        : null);
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /** The device's contacts provider (the stand-in), registered on first use. */
  public static ContactsStandIn contacts() {
    Object contacts = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
    return contacts instanceof ContactsStandIn
        ? (ContactsStandIn) contacts
        : Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
  }

  /** Launches the activity that the manifest's launcher intent names. */
  public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    contacts();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return start(cls, intent);
  }

  /** Starts the activity that the app's intent names, as Android does. */
  public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
    activities.push(controller);
    return controller;
  }

  /** Ends the activities and the service, so that the next test starts anew. */
  public static void stop() {
    while (!activities.isEmpty()) {
      activities.pop().close();
    }
    if (service != null) {
      service.destroy();
    }
    service = null;
  }

  /** Lets the main looper run for the given time, as the device would. */
  public static void run(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      Thread.sleep(16);
    } while (System.currentTimeMillis() < end);
  }
}
