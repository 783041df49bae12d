/*
 * Relays two call-controller broadcasts to an activity inside the receiving app's own package, and
 * the forwarded intent keeps the same action name. An INCOMING broadcast is forwarded with its
 * media type extra, and a NOTIFICATION broadcast is forwarded with its data URI unchanged. Any
 * other action is only logged.
 */
package jp.co.brarara.livytalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.brarara.callcontroller.CallConstants;

public class ClientReceiver extends BroadcastReceiver {
    private static final String Tag = "ClientReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        trace("onReceive");
        try {
            // The constant is compared against getAction, so an intent with a null action falls
            // through to the unknown branch instead of throwing.
            if ("jp.co.brarara.callcontroller.INCOMING".equals(intent.getAction())) {
                onIncoming(context, intent);
            } else if ("jp.co.brarara.callcontroller.NOTIFICATION".equals(intent.getAction())) {
                onPushedNotification(context, intent);
            } else {
                Log.i(Tag, "Unknown event");
            }
        } catch (RuntimeException e) {
            // A RuntimeException is printed and swallowed so the receiver returns normally; an
            // example is ActivityNotFoundException when no activity in the package handles the
            // action.
            e.printStackTrace();
        }
    }

    private void onIncoming(Context context, Intent intent) {
        Log.i(Tag, "Incoming");
        trace("Incoming (" + context.getPackageName() + ")");
        // 該当 package 内の application を起動
        Intent startIntent = new Intent();
        startIntent.setAction("jp.co.brarara.callcontroller.INCOMING");
        startIntent.setPackage(context.getPackageName());
        // The extra is keyed by the MediaType class name and copied as an int, so a broadcast
        // without it is forwarded as OTHER_MEDIA.
        startIntent.putExtra(CallConstants.MediaType.class.getName(),
                intent.getIntExtra(CallConstants.MediaType.class.getName(),
                        CallConstants.MediaType.OTHER_MEDIA.toValue()));
        // Starting an activity from a receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // activity を生成して起動
        startIntent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(startIntent);
    }

    private void onPushedNotification(Context context, Intent intent) {
        Log.i(Tag, "Notification");
        trace("Notification (" + context.getPackageName() + "," + intent.getData().toString()
                + ")");
        // 該当 package 内の application を起動
        Intent startIntent = new Intent();
        startIntent.setData(intent.getData()); // 透過的に伝達
        startIntent.setAction("jp.co.brarara.callcontroller.NOTIFICATION");
        startIntent.setPackage(context.getPackageName());
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // activity を生成して起動
        startIntent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(startIntent);
    }

    private static void trace(final String mes) {
    }
}
