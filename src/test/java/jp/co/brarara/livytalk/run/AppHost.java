package jp.co.brarara.livytalk.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import java.time.Duration;
import jp.co.brarara.callcontroller.CallService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part, and no more: what Android itself would do for the app under Robolectric.
 * Starts the call service the app starts, hands the service's own onBind binder to the app's
 * bindService, launches the manifest's launcher activity and keeps the main looper running.
 */
public final class AppHost {
  private AppHost() {}

  /** Creates CallService and lets the app's bindService reach the binder its onBind returns. */
  public static ServiceController<CallService> startCallService() {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
    ComponentName name = new ComponentName(app, CallService.class);
    IBinder binder = service.get().onBind(new Intent().setComponent(name));
    shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    return service;
  }

  /** Launches the activity that the manifest's launcher intent names. */
  public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(cls, intent).setup();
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
