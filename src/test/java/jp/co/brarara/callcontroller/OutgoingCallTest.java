package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import jp.co.brarara.livytalk.CallActivity;
import jp.co.brarara.livytalk.MainActivity;
import jp.co.brarara.livytalk.R;
import jp.co.brarara.livytalk.run.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    private ActivityController<CallActivity> mCall;

    @After
    public void tearDown() {
        AppHost.stop();
        CallHost.stopPeers();
    }

    static String tree(View v, String ind) {
        StringBuilder b = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "") + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (v.isSelected() ? " SEL" : "") + "\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(tree(((ViewGroup) v).getChildAt(i), ind + "  "));
        return b.toString();
    }

    @Test
    public void callsFromDialPadAndContact() throws Exception {
        CallHost.peer("server", 5172);
        AppHost.grantPermissions();
        CallService svc = AppHost.startCallService().get();
        MainActivity main = (MainActivity) AppHost.launch().get();
        CallHost.register(svc, 5172, 5162);
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(0).performClick();
        AppHost.run(200);
        main.findViewById(R.id.button_two).performClick();
        main.findViewById(R.id.button_zero).performClick();
        main.findViewById(R.id.button_zero).performClick();
        System.out.println("BOX " + ((TextView) main.findViewById(R.id.numberBox)).getText());
        CallHost.holdLicenceCheck(svc);
        main.findViewById(R.id.button_audio).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        System.out.println("INTENT " + intent);
        mCall = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity call = mCall.get();
        System.out.println("TREE1 " + tree(call.getWindow().getDecorView(), ""));
        System.out.println("CONNECT " + CallHost.connectPending(svc) + " " + svc.getServiceState());
        for (int i = 0; i < 30; i++) {
            AppHost.run(100);
            System.out.println("S " + svc.getServiceState());
            if (svc.getServiceState() == ServiceState.ONCALL) break;
        }
        System.out.println("TREE2 " + tree(call.getWindow().getDecorView(), ""));
        call.findViewById(R.id.button_mic_mute).performClick();
        call.findViewById(R.id.button_change_speaker).performClick();
        call.findViewById(R.id.button_show_dial).performClick();
        AppHost.run(100);
        call.findViewById(R.id.button_di_1).performClick();
        AppHost.run(100);
        System.out.println("TREE3 " + tree(call.getWindow().getDecorView(), ""));
        call.findViewById(R.id.button_disconnect).performClick();
        AppHost.run(100);
        System.out.println("TREE4 " + tree(call.getWindow().getDecorView(), ""));
        for (int i = 0; i < 30; i++) {
            AppHost.run(100);
            System.out.println("S " + svc.getServiceState() + " fin " + call.isFinishing());
            if (call.isFinishing()) break;
        }
    }
}
