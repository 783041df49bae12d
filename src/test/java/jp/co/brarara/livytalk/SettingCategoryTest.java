/*
 * Tests the settings list opened from the options menu: each row's dialog saves to one of two
 * SharedPreferences files, and the row then shows the saved value. The helpers find a row by its
 * title string, tap it, press OK and read the row's value from a view freshly built by the
 * adapter. Media, a small ContentProvider registered under the media store's authority, answers
 * the ringtone and picture lookups. The SIP test first brings Wi-Fi up and checks that closing the
 * dialog starts registration again. The last test follows the licence and version rows into the
 * activities they start.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import jp.co.brarara.callcontroller.CallHost;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingCategoryTest {
    /**
     * Set by openSettings(), which every test calls first.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Starts the app and opens the settings from the options menu. */
    private void openSettings() throws Exception {
        AppHost.grantPermissions();
        AppHost.startCallService();
        activity = (MainActivity) AppHost.launch().get();
        AppHost.run(300);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
    }

    /** Position of the row with this title. */
    private int position(int title) {
        ListView list = activity.findViewById(R.id.setting_listview);
        // Compares each item's mTitle with the resource string and throws AssertionError when none
        // matches, so a renamed or missing row fails with its title in the message.
        for (int i = 0; i < list.getCount(); i++) {
            if (((SettingArrayItem) list.getItemAtPosition(i)).mTitle.equals(activity.getString(title))) {
                return i;
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    /** Taps the row with this title and returns the dialog then on top. */
    private AlertDialog tap(int title) throws Exception {
        ListView list = activity.findViewById(R.id.setting_listview);
        // Passes a null view; only the position reaches the list's click listener.
        list.performItemClick(null, position(title), 0);
        AppHost.run(50);
        // For a row that shows a toast rather than a dialog (the echo canceller here), this is
        // whatever dialog was shown earlier, and the caller ignores it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's OK button and lets the click run. */
    private static void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click handler may post its saving work, so the looper runs for 50 ms.
        AppHost.run(50);
    }

    /** The value the row with this title shows. */
    private String shown(int title) {
        ListView list = activity.findViewById(R.id.setting_listview);
        // getView with a null convertView builds a new row from the adapter's current data, so the
        // text reflects saves made after the list was drawn.
        View row = list.getAdapter().getView(position(title), null, list);
        return ((TextView) row.findViewById(R.id.setting_value)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return activity.getSharedPreferences(name, 0);
    }

    @Test
    public void itemsSaveWhatTheyShow() throws Exception {
        openSettings();
        SharedPreferences app = prefs("HIKARI_SHARED_PREFERENCE");
        SharedPreferences config = prefs("call_controller_prefernces");
        assertEquals("Tap for details", shown(R.string.settings_charges_title_error));

        AlertDialog dialog = tap(R.string.fixed_amount_title_menu);
        ((EditText) dialog.findViewById(R.id.fixed_amount_register_one_edit)).setText("0120444444");
        ((RadioButton) dialog.findViewById(R.id.radio_west)).setChecked(true);
        ok(dialog);
        assertEquals("0120444444", app.getString("HIKARI_SETTINGS_FIXED_AMOUNT_ONE", null));
        // Choosing the west button stores this value under HIKARI_SETTINGS_FIXED_AMOUNT_TIME.
        assertEquals(10680000, app.getInt("HIKARI_SETTINGS_FIXED_AMOUNT_TIME", 0));

        tap(R.string.settings_echo_canceller);
        assertEquals("The echo canceller needs the licence.", ShadowToast.getTextOfLatestToast());
        // What a licensed copy opens there.
        activity.showDialog(SettingCategory.EchoCanceller);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(config.getBoolean("EchoCancellerAvailable", true));
        assertEquals("Off", shown(R.string.settings_echo_canceller));

        // Item 0 of the auto-accept choices stores true and shows "On".
        shadowOf(tap(R.string.settings_auto_accept)).clickOnItem(0);
        assertTrue(app.getBoolean(SettingCategory.HIKARI_SETTINGS_AUTO_ANSWER, false));
        assertEquals("On", shown(R.string.settings_auto_accept));

        dialog = tap(R.string.settings_answer_time);
        // The dialog's view is a LinearLayout with the seconds field as child 0 and the on/off
        // toggle as child 1.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("20");
        ((ToggleButton) fields.getChildAt(1)).setChecked(true);
        ok(dialog);
        assertTrue(config.getBoolean("AnsweringMode", false));
        // The row takes seconds and saves milliseconds, so 20 becomes 20000, shown as "20 sec :
        // On".
        assertEquals(20000, config.getInt("RingingTerm", 0));
        assertEquals("20 sec : On", shown(R.string.settings_answer_time));

        dialog = tap(R.string.settings_record_time);
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("45");
        ok(dialog);
        // 45 seconds are saved as 45000 ms.
        assertEquals(45000, config.getInt("AnsweringRecordTerm", 0));
        assertEquals("45 sec", shown(R.string.settings_record_time));

        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which gives the expected "1:02:05".
        app.edit().putLong("HIKARI_SETTINGS_TALK_TIME", 3725000L).commit();
        TimeZone zone = TimeZone.getDefault();
        // A zone offset by 5:30 is set only while the dialog is built and restored in finally; the
        // expected text shows the duration is not shifted by the zone's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            dialog = tap(R.string.settings_talk_time);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("1:02:05", shadowOf(dialog).getMessage().toString());
        ok(dialog);
        // The first OK brings up a second confirmation, and that one's OK resets the total to 0.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0L, app.getLong("HIKARI_SETTINGS_TALK_TIME", -1));
        assertTrue(shown(R.string.settings_talk_time).startsWith("0:"));

        dialog = tap(R.string.settings_charges_code_input_for_saving);
        // Four blocks of "ab12" are joined with hyphens into one saved code.
        int[] blocks = {R.id.code_block_first, R.id.code_block_second, R.id.code_block_third, R.id.code_block_fourth};
        for (int id : blocks) {
            ((EditText) dialog.findViewById(id)).setText("ab12");
        }
        ok(dialog);
        assertEquals("ab12-ab12-ab12-ab12", app.getString(MainActivity.KEY_PROMOTION_CODE_FOR_SAVING, null));
    }

    @Test
    public void ringtoneAndImageArePickedFromMediaStore() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        // Gives ShadowMediaPlayer an entry for the bell URI, so the app can open it as a data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), bell), new MediaInfo());
        openSettings();
        SharedPreferences config = prefs("call_controller_prefernces");

        shadowOf(tap(R.string.settings_ringtone)).clickOnItem(1);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        // The picked URI ends in 7, and Media's row 7 gives this _data path and the title "Bell"
        // shown in the row.
        assertEquals("/system/media/audio/ringtones/Bell.ogg", config.getString("RingTonePath", null));
        assertEquals("Bell", shown(R.string.settings_ringtone));
        shadowOf(tap(R.string.settings_ringtone)).clickOnItem(0);
        // Choice 0 stores an empty path, which the row shows as "Default".
        assertEquals("", config.getString("RingTonePath", ""));
        assertEquals("Default", shown(R.string.settings_ringtone));

        shadowOf(tap(R.string.settings_mute_image)).clickOnItem(1);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // The picture URI's last segment 8 selects the away.jpg row.
        assertEquals("/sdcard/DCIM/away.jpg", config.getString("VideoFilePath", null));
    }

    @Test
    public void advancedSipSettingsSaveAndRestartRegistration() throws Exception {
        AppHost.wifi(true);
        openSettings();
        // Waits, up to the given limit, for the first toast after start, so the count taken below
        // excludes it.
        CallHost.until(5000, () -> ShadowToast.shownToastCount() > 0);
        AlertDialog dialog = tap(R.string.settings_advance);
        ((ToggleButton) dialog.findViewById(R.id.settings_advanced_isngn_toggle)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.settings_advanced_sipserver_address_edit)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.settings_advanced_sip_phone_number_edit)).setText("1001");
        ((EditText) dialog.findViewById(R.id.settings_advanced_sip_username_edit)).setText("alice");
        ((EditText) dialog.findViewById(R.id.settings_advanced_sip_password_edit)).setText("secret");
        ((EditText) dialog.findViewById(R.id.settings_advanced_sip_local_port_edit)).setText("5070");
        int toasts = ShadowToast.shownToastCount();
        ok(dialog);
        assertFalse(dialog.isShowing());
        SharedPreferences config = prefs("call_controller_prefernces");
        assertFalse(config.getBoolean("IsNgn", true));
        assertEquals("127.0.0.1", config.getString("Server", null));
        // The server address typed in is saved both as Server and as SipDomain.
        assertEquals("127.0.0.1", config.getString("SipDomain", null));
        assertEquals("1001", config.getString("SipExtension", null));
        assertEquals("alice", config.getString("SipUser", null));
        assertEquals("secret", config.getString("SipPassword", null));
        assertEquals(5070, config.getInt("SipLocalPort", 0));
        // Closing starts registration again, and with it the licence check at its head, refused here.
        assertTrue(ShadowToast.shownToastCount() > toasts);
        // This text is the toast the restarted registration shows when its licence check is
        // refused.
        assertEquals("E405 : Licence check failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceTextAndVersionInfo() throws Exception {
        openSettings();
        assertEquals("1", shown(R.string.settings_version));

        tap(R.string.settings_license_text);
        // Builds the intent the row started into a running activity, so its layout can be read.
        Activity text = Robolectric.buildActivity(LicenseTextActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) text.findViewById(R.id.license_text)).getText().toString().startsWith("LivyTalk licence\n"));

        tap(R.string.settings_version);
        Activity info = Robolectric.buildActivity(VersionInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The version screen's content view has a WebView as its first child.
        WebView page = (WebView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/version_info/versioninfo_android.html", shadowOf(page).getLastLoadedUrl());
    }

    /** The device's media store, holding one ringtone and one picture. */
    public static class Media extends ContentProvider {
        /**
         * Column order of each FILES row.
         */
        private static final List<String> COLUMNS = Arrays.asList("_id", "_data", "title");
        private static final Object[][] FILES = {
            {7, "/system/media/audio/ringtones/Bell.ogg", "Bell"}, {8, "/sdcard/DCIM/away.jpg", "away"}};

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Returns only the requested columns, in the order asked for; a column missing from
            // COLUMNS gets null.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] file : FILES) {
                // A file matches when its id equals the URI's last segment (".../media/7" gives
                // Bell) or when its _data path equals the first selection argument; the selection
                // text itself is not read.
                if (file[0].toString().equals(uri.getLastPathSegment()) || (args != null && file[1].equals(args[0]))) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : columns) {
                        row.add(COLUMNS.contains(column) ? file[COLUMNS.indexOf(column)] : null);
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider has loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, inserts, deletes and updates answer null or zero rows changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
