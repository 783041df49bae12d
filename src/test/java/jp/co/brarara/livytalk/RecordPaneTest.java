/*
 * Exercises the recordings pane. record() writes a WAV file and a database row as a call would,
 * tab() switches the list's filter through the menu icons, and confirm() answers a delete prompt
 * and returns its text. The single test checks the listing order, the player dialog's seek,
 * forward and rewind, the read, unread and talk filters, and then deleting one recording and all
 * of them. ShadowMediaPlayer is told each file's length both by path and by file URI, so playback
 * reports the right duration whichever way the app opens it.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordPaneTest {
  /**
   * Base time in epoch milliseconds; the test adds one day (86400000 ms) to it to order the two
   * recordings.
   */
  private static final long T0 = 1700000000000L;

  @After
  public void tearDown() {
    AppHost.stop();
  }

  /**
   * A recording as a call leaves it: an 8 kHz mono WAV file of the given length where the app
   * names it, then the row the app writes (kind 0 in a call, 1 by the answering machine).
   */
  private static File record(long date, int kind, String number, int seconds) throws Exception {
    Context c = RuntimeEnvironment.getApplication();
    CallInfo info = new CallInfo(c, c.getString(R.string.app_name));
    info.setStartConnectDate(date);
    info.setStartRecordDate(date);
    // Puts the record start that many seconds back on the elapsed-time clock, e.g. 12 seconds
    // gives elapsedRealtime() - 12000.
    info.setStartRecordTime(SystemClock.elapsedRealtime() - seconds * 1000L);
    File file = new File(info.makeFilePath(c, date));
    // One byte per sample at 8000 samples per second: 12 seconds make 96000 data bytes.
    int size = 8000 * seconds;
    // A 44-byte WAV header followed by the samples, written little-endian as RIFF requires.
    ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
    // RIFF size (36 + data), a 16-byte fmt chunk for PCM (1), one channel, 8000 Hz, 8000 bytes per
    // second, block align 1 and 8 bits per sample, then the data chunk's size.
    wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
        .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
    // 0x80 is the midpoint of unsigned 8-bit PCM, so the samples are silence.
    Arrays.fill(wav.array(), 44, 44 + size, (byte) 0x80);
    Files.write(file.toPath(), wav.array());
    // The device's decoder: the file plays for its length.
    MediaInfo media = new MediaInfo(seconds * 1000, 0);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), media);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.fromFile(file)), media);
    info.insertRecordDB(c, kind, number);
    return file;
  }

  private static ListView tab(Activity a, int icon) throws Exception {
    // The menu buttons are found by tags equal to their drawable ids.
    a.findViewById(R.id.menu).findViewWithTag(icon).performClick();
    AppHost.run(300);
    return a.findViewById(R.id.record_listview);
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /** Confirms the delete question now shown and returns it. */
  private static CharSequence confirm() throws Exception {
    // Gives the prompt time to appear; the second run after the click lets the deletion and the
    // list refresh finish.
    AppHost.run(100);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    CharSequence question = shadowOf(dialog).getMessage();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.run(300);
    return question;
  }

  @Test
  public void listsPlayerAndDelete() throws Exception {
    // The message is one day later than the talk, and it is expected as row 0 below, so the full
    // list is ordered newest first.
    File message = record(T0 + 86400000L, 1, "0311112222", 12);
    File talk = record(T0, 0, "0322223333", 3);
    AppHost.grantPermissions();
    AppHost.startCallService();
    Activity a = AppHost.launch().get();
    AppHost.run(300);

    ListView list = tab(a, R.drawable.mim_record);
    assertEquals(2, list.getCount());
    assertEquals("0311112222", text(list.getChildAt(0), R.id.record_name));
    assertEquals("12 sec", text(list.getChildAt(0), R.id.record_duration));

    list.performItemClick(list.getChildAt(0), 0, 0);
    AppHost.run(100);
    AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
    View p = player.getWindow().getDecorView();
    assertEquals("0311112222", text(p, R.id.record_dialog_name));
    assertEquals("Length : 12 sec", text(p, R.id.record_dialog_time));
    SeekBar bar = p.findViewById(R.id.sbMediaPlayer);
    // Progress 3000 ms reads "00:03"; forward then gives "00:08" and rewind "00:03" again, so each
    // button moves playback by 5 seconds.
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
    AppHost.run(100);
    assertEquals("00:03", text(p, R.id.tvPassed));
    p.findViewById(R.id.btnForward).performClick();
    AppHost.run(100);
    assertEquals("00:08", text(p, R.id.tvPassed));
    p.findViewById(R.id.btnRewind).performClick();
    AppHost.run(100);
    assertEquals("00:03", text(p, R.id.tvPassed));
    player.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHost.run(100);

    // Once the message has been played it no longer counts as unread, so only the talk (kind 0) is
    // left here, and the read tab holds the message.
    list = tab(a, R.drawable.mim_record_unread);
    assertEquals(1, list.getCount());
    assertEquals("0322223333", text(list.getChildAt(0), R.id.record_name));
    list = tab(a, R.drawable.mim_record_read);
    assertEquals(1, list.getCount());
    assertEquals("0311112222", text(list.getChildAt(0), R.id.record_name));
    list = tab(a, R.drawable.mim_record_talk);
    assertEquals(1, list.getCount());
    assertEquals("0322223333", text(list.getChildAt(0), R.id.record_name));

    list = tab(a, R.drawable.mim_record_all);
    list.performItemClick(list.getChildAt(0), 0, 0);
    AppHost.run(100);
    // The player's negative button asks to delete this one recording; only its file goes, and the
    // talk's file stays.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals(a.getString(R.string.delete_message), confirm());
    assertEquals(1, list.getCount());
    assertFalse(message.exists());
    assertTrue(talk.exists());

    // A long press on the remaining talk row opens a menu titled for talk records; its item 3 asks
    // to delete all of them.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(a.getString(R.string.record_talk), shadowOf(menu).getTitle().toString());
    shadowOf(menu).clickOnItem(3);
    assertEquals(a.getString(R.string.delete_all_message), confirm());
    assertEquals(0, list.getCount());
    assertFalse(talk.exists());
  }
}
