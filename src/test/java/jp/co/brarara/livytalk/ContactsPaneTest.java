/*
 * Seeds two contacts and walks the contacts pane from list to detail. It checks the list of all
 * contacts, the group list, a group's members, and one contact's detail with photo, name, company,
 * number and e-mail. It then checks the two actions a detail row offers: a number opens a voice or
 * video chooser dialog, and an e-mail starts a chooser wrapping a mailto intent. tab and click
 * each run the host for 300 ms after the click so the next pane is drawn before it is read.
 */
package jp.co.brarara.livytalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsPaneTest {
    @After
    public void tearDown() {
        AppHost.stop();
    }

    private static String text(MainActivity activity, int id) {
        // Text of a view in the activity; the id must belong to a TextView or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        // Reads a TextView inside a list row by child index, so only rows that are laid out can be
        // read.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static int photoWidth(ImageView view) {
        // Width of the bitmap behind an ImageView, compared with the 40-pixel width of the seeded
        // photo.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static void tab(MainActivity activity, int icon) throws InterruptedException {
        // Tabs are found by the icon drawable id stored as each tab view's tag.
        activity.findViewById(R.id.menu).findViewWithTag(icon).performClick();
        AppHost.run(300);
    }

    private static void click(ListView list, int position) throws InterruptedException {
        // Clicks the laid-out row view at that position, passing 0 as the row id.
        list.performItemClick(list.getChildAt(position), position, 0);
        AppHost.run(300);
    }

    @Test
    public void contactsGroupsDetailAndChoosers() throws Exception {
        // A 40 by 30 PNG photo; its width of 40 is what the list and detail photos are checked
        // against.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Alice has a company, a photo, the group Friends, one number and one e-mail; Bob has only
        // a number and no group.
        AppHost.contacts().add("Alice Smith", "Acme", photo.toByteArray(), "Friends",
                "0311112222", "alice@example.com");
        AppHost.contacts().add("Bob Jones", null, null, null, "0322223333");
        AppHost.grantPermissions();
        AppHost.startCallService();
        MainActivity activity = (MainActivity) AppHost.launch().get();
        AppHost.run(300);

        // Contacts tab: all contacts
        tab(activity, R.drawable.mim_contact);
        ListView all = activity.findViewById(R.id.main_listview);
        assertEquals(2, all.getChildCount());
        assertEquals("Bob Jones", row(all, 1, R.id.contacts_name));
        assertEquals(40, photoWidth(all.getChildAt(0).findViewById(R.id.contacts_icon)));

        // Groups, then the group's members
        tab(activity, R.drawable.mim_contact_group);
        ListView groups = activity.findViewById(R.id.group_listview);
        // Only Alice has a group, so there is one group row, and it lists one member.
        assertEquals(1, groups.getChildCount());
        assertEquals("Friends", row(groups, 0, R.id.text_group_name));
        click(groups, 0);
        assertEquals("Friends", text(activity, R.id.group_contact_title));
        ListView members = activity.findViewById(R.id.group_contact_listview);
        assertEquals(1, members.getChildCount());

        // Contact detail: photo, name, company, number and e-mail
        click(members, 0);
        assertEquals(40, photoWidth(activity.findViewById(R.id.contact_icon)));
        assertEquals("Alice Smith", text(activity, R.id.contact_name));
        assertEquals("Acme", text(activity, R.id.contact_organization));
        ListView detail = activity.findViewById(R.id.contact_listview);
        assertEquals("0311112222", row(detail, 0, R.id.contacts_name));
        // The number row puts the number in contacts_name and its type, Mobile, in
        // contacts_number; the e-mail row follows at index 1.
        assertEquals("Mobile", row(detail, 0, R.id.contacts_number));
        assertEquals("alice@example.com", row(detail, 1, R.id.contacts_name));

        // A number opens the voice/video chooser
        click(detail, 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call : 0311112222", shadowOf(chooser).getTitle().toString());
        assertEquals("Voice call", chooser.getListView().getAdapter().getItem(0));
        chooser.dismiss();

        // An e-mail opens a mailto chooser
        shadowOf(activity).clearNextStartedActivities();
        click(detail, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent's data is the mailto
        // URI.
        Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:alice@example.com", mail.getDataString());
    }
}
