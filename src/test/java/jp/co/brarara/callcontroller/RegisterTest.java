/*
 * Registers the service with a scripted SIP peer and checks the main screen's registration label
 * and icon. It then opens the advanced settings and checks that doing so unregisters: the label
 * falls back to the unconnected text, the service reaches STOPPED and the icon switches to the
 * failed drawable.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.SettingCategory;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    @Test
    public void registersWithThePeerAndAdvancedSettingsUnregister() throws Exception {
        CallHost.peer("server", 5170);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        // Registering against the peer's port 5170 must leave the service READY at once; the 100
        // ms run lets the main screen show the text 100 and the standard SIP icon.
        CallHost.register(svc, 5170, 5160);
        assertEquals(ServiceState.READY, svc.getServiceState());
        AppHost.run(100);
        TextView own = main.findViewById(R.id.register_text);
        ImageView icon = main.findViewById(R.id.register_imageview);
        assertEquals("100", own.getText().toString());
        assertEquals(R.drawable.si_reg_stdsip, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Settings, advanced settings: opening them stops registration.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        AppHost.run(100);
        ListView list = main.findViewById(R.id.setting_listview);
        int i = 0;
        // Settings rows are matched by their private mTag field rather than by position, so the
        // loop walks until it finds the advanced-settings row; it has no bound and needs that row
        // to be in the list.
        while ((int) ReflectionHelpers.getField(list.getItemAtPosition(i), "mTag") != SettingCategory.AdvanceSetting) {
            i++;
        }
        list.performItemClick(null, i, i);
        String unconnected = main.getString(R.string.unconnected);
        // Unregistering is asynchronous, so the label is polled for up to 3000 ms before the state
        // and icon are read.
        assertTrue(CallHost.until(3000, () -> unconnected.equals(own.getText().toString())));
        assertEquals(ServiceState.STOPPED, svc.getServiceState());
        assertEquals(R.drawable.si_reg_failed, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
