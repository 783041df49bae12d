/*
 * Runs the app's launcher activity once under Robolectric from a plain main method and reports
 * what it shows. main runs the nested Launch class through JUnitCore, prints each failure's trace
 * and turns the outcome into the exit code. launch calls AppHost before starting the activity and
 * passes launch.seconds times 1000 to AppHost.run. It then prints the decor view tree and the
 * latest toast, saves a PNG when launch.png names a file, and calls AppHost.stop last.
 */
package jp.co.brarara.livytalk.run;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app's launcher activity inside Robolectric's sandbox, outside surefire:
 *   mvn -q test-compile exec:exec [-Dlaunch.seconds=N]
 * Not named *Test, so surefire does not pick it up.
 */
public class AppLauncher {
  public static void main(String[] args) {
    Result result = new JUnitCore().run(Launch.class);
    for (Failure f : result.getFailures()) {
      System.err.println(f.getTrace());
    }
    // Exit status is 0 only when the test passed.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * NATIVE graphics mode makes root.draw paint real pixels into the screenshot.
   */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class Launch {
    @Test
    public void launch() throws Exception {
      AppHost.grantPermissions();
      AppHost.wifi(true);
      AppHost.startCallService();
      ActivityController<? extends Activity> controller = AppHost.launch();
      Activity activity = controller.get();
      System.out.println("launched " + activity.getClass().getName() + " (sdk " + android.os.Build.VERSION.SDK_INT + ")");
      // A missing or non-numeric launch.seconds gives 2, so 2000 is passed; -Dlaunch.seconds=5
      // gives 5000.
      AppHost.run(Long.getLong("launch.seconds", 2) * 1000);
      View root = activity.getWindow().getDecorView();
      dump(root, 0);
      System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());

      String png = System.getProperty("launch.png");
      // A zero width means no layout happened, and createBitmap rejects a zero size.
      if (png != null && root.getWidth() > 0) {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
          bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + png);
      }
      AppHost.stop();
    }

    /**
     * Prints each view on one line, depth first in child order, indented two spaces per level:
     * depth 2 gives four spaces.
     */
    private static void dump(View v, int depth) {
      StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
      // Views without an id report -1 (View.NO_ID), so only positive ids are looked up.
      if (v.getId() > 0) {
        try {
          sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        } catch (RuntimeException ignored) {
          // id without a name
        }
      }
      int[] xy = new int[2];
      v.getLocationInWindow(xy);
      sb.append(" ").append(v.getWidth()).append('x').append(v.getHeight())
          .append(" @").append(xy[0]).append(',').append(xy[1]);
      if (v instanceof TextView) {
        sb.append(" \"").append(((TextView) v).getText()).append('"');
      }
      System.out.println(sb);
      if (v instanceof ViewGroup) {
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
          dump(g.getChildAt(i), depth + 1);
        }
      }
    }
  }
}
