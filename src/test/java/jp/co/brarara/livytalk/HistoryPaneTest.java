/*
 * Writes three calls into the history database the way the call screen does, then walks the
 * history pane's tabs. The mim_history tab lists only the LOCAL call, while the mim_history_in tab
 * lists the two REMOTE ones and clears the unread flag on every row. From the incoming list a long
 * press offers call, delete and delete all. Calling is refused while the controller is not ready,
 * and each delete is confirmed through pick before the list is checked. unread counts the rows
 * flagged new straight from the content provider.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryPaneTest {
  /**
   * A fixed start time in epoch milliseconds, so the date column can be compared with a formatted
   * value.
   */
  private static final long T0 = 1700000000000L;
  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
   */
  private static final long DAY = 86400000L;

  @After
  public void tearDown() {
    AppHost.stop();
  }

  /** A call as the call screen logs it when it ends. */
  private static void call(long date, CallDirection direction, boolean answered, String number) {
    // Each call gets its date, a talk start of 1000 and 61000 passed to insertHistoryDB; only the
    // number, direction, answered flag and date are checked afterwards.
    Context c = RuntimeEnvironment.getApplication();
    CallInfo info = new CallInfo(c, c.getString(R.string.app_name));
    info.setStartConnectDate(date);
    info.setStartTalkTime(1000);
    info.insertHistoryDB(c, 61000, answered, direction, number, MediaType.AUDIO);
  }

  private static int unread() {
    // Counts rows whose new column is 1; try-with-resources closes the cursor.
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
        .query(HistoryContentProvider.CONTENT_URI, null, "new = 1", null, null)) {
      return c.getCount();
    }
  }

  private static String name(ListView list, int position) {
    return ((TextView) list.getChildAt(position).findViewById(R.id.history_name)).getText().toString();
  }

  /** Long-presses the first row, picks a menu item and confirms; returns the question asked. */
  private static CharSequence pick(ListView list, int item) throws Exception {
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    AppHost.run(100);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    CharSequence question = shadowOf(confirm).getMessage();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.run(300);
    return question;
  }

  @Test
  public void listsMarkReadCallAndDelete() throws Exception {
    // Three calls, each a day after the last: the LOCAL one at T0, then an answered REMOTE call
    // and an unanswered REMOTE call.
    call(T0, CallDirection.LOCAL, true, "0311112222");
    call(T0 + DAY, CallDirection.REMOTE, true, "0322223333");
    call(T0 + 2 * DAY, CallDirection.REMOTE, false, "0333334444");
    AppHost.grantPermissions();
    AppHost.startCallService();
    MainActivity a = (MainActivity) AppHost.launch().get();
    AppHost.run(300);

    a.findViewById(R.id.menu).findViewWithTag(R.drawable.mim_history).performClick();
    AppHost.run(300);
    ListView list = a.findViewById(R.id.history_listview);
    assertEquals(1, list.getCount());
    assertEquals("0311112222", name(list, 0));
    TextView date = list.getChildAt(0).findViewById(R.id.history_date);
    assertEquals(new SimpleDateFormat(a.getString(R.string.date_format)).format(T0), date.getText().toString());
    // Viewing the mim_history tab leaves all three rows unread; only the incoming tab clears the
    // flags.
    assertEquals(3, unread());

    a.findViewById(R.id.menu).findViewWithTag(R.drawable.mim_history_in).performClick();
    AppHost.run(300);
    list = a.findViewById(R.id.history_listview);
    assertEquals(2, list.getCount());
    // The newest call, at T0 plus two days, is listed above the one from T0 plus one day.
    assertEquals("0333334444", name(list, 0));
    assertEquals(0, unread());

    // Call: the controller is not ready here, so the app refuses with its own message.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Incoming : 0333334444", shadowOf(menu).getTitle().toString());
    shadowOf(menu).clickOnItem(0);
    AppHost.run(100);
    // The toast must end with the network error text; whatever comes before it is not checked.
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.error_lt_network_error)));

    // Deleting row 0 removes 0333334444 and leaves 0322223333; delete all then empties the
    // incoming list.
    assertEquals(a.getString(R.string.delete_message), pick(list, 1));
    assertEquals(1, list.getCount());
    assertEquals("0322223333", name(list, 0));
    assertEquals(a.getString(R.string.delete_all_message), pick(list, 2));
    assertEquals(0, list.getCount());
    // The LOCAL call survives the incoming delete-all, so the mim_history_out tab still lists one
    // row.
    a.findViewById(R.id.menu).findViewWithTag(R.drawable.mim_history_out).performClick();
    AppHost.run(300);
    assertEquals(1, ((ListView) a.findViewById(R.id.history_listview)).getCount());
  }
}
