/*
 * Drives the dial pad with two seeded contacts. Digit keys append to the number box and play DTMF
 * tones, and the list under the box keeps only the contacts whose numbers match what is typed.
 * Backspace removes one digit, or all of them on a long press. While the controller is not ready,
 * the call button starts nothing, and a voice call from a matching contact ends in a toast with
 * error E059. Typing one digit past the controller's limit leaves the box at that limit.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.ToneGenerator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class DialPaneTest {
    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static void press(MainActivity activity, int id) throws InterruptedException {
        // Clicks a key and runs the host for 200 ms so the box, the tone and the filtered list
        // update before they are read.
        activity.findViewById(id).performClick();
        AppHost.run(200);
    }

    @Test
    public void keysEditNumberListMatchesAndCallsAreRefusedUntilReady() throws Exception {
        AppHost.contacts().add("Alice Smith", null, null, null, "0311112222");
        AppHost.contacts().add("Bob Jones", null, null, null, "0322223333");
        AppHost.grantPermissions();
        AppHost.wifi(true);
        AppHost.startCallService();
        MainActivity activity = (MainActivity) AppHost.launch().get();
        AppHost.run(300);
        activity.findViewById(R.id.menu).findViewWithTag(R.drawable.mim_dial).performClick();
        AppHost.run(300);
        EditText box = activity.findViewById(R.id.numberBox);
        ListView list = activity.findViewById(R.id.dial_list);
        assertEquals(2, list.getAdapter().getCount());

        // Digit keys append and play their tone; the list keeps the matching numbers
        press(activity, R.id.button_zero);
        press(activity, R.id.button_three);
        press(activity, R.id.button_one);
        assertEquals("031", box.getText().toString());
        // The third tone played, at index 2, is DTMF 1 from the third key.
        assertEquals(ToneGenerator.TONE_DTMF_1, ShadowToneGenerator.getPlayedTones().get(2).type());
        // Only Alice's 0311112222 contains 031, so Bob's 0322223333 drops out of the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0311112222", ((TextView) list.getChildAt(0)
                .findViewById(R.id.contacts_number)).getText().toString());

        // Backspace drops the last digit
        press(activity, R.id.button_backspace);
        assertEquals("03", box.getText().toString());
        // With 03 in the box both numbers match again, so the list grows back to 2.
        assertEquals(2, list.getAdapter().getCount());

        // While the controller is not ready, the call button leaves the number and starts nothing
        shadowOf(activity).clearNextStartedActivities();
        press(activity, R.id.button_audio);
        assertEquals("03", box.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A long press on backspace clears the box
        activity.findViewById(R.id.button_backspace).performLongClick();
        AppHost.run(200);
        assertEquals("", box.getText().toString());

        // A matching contact opens the chooser; a voice call is refused with the app's message
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.run(200);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.run(200);
        assertEquals("E059 : Wrong extension number.", ShadowToast.getTextOfLatestToast());

        // A number longer than the controller's limit is not taken
        for (int i = 0; i <= activity.getCallController().getMaxTelephoneNumberDigits(); i++) {
            activity.findViewById(R.id.button_nine).performClick();
        }
        assertEquals(activity.getCallController().getMaxTelephoneNumberDigits(), box.length());
    }
}
