/*
 * Starts CallService as a foreground service when the boot-completed broadcast arrives. Any other
 * action is logged and ignored. A runtime failure to start the service prints the stack trace and
 * shows a long toast instead of crashing the receiver.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Starts the call service when the terminal has booted.
 */
public class BootReceiver extends BroadcastReceiver {

    private static void trace(String log) {
        if (Configurations.LogTrace) {
            Log.d(BootReceiver.Tag, log);
        }
    }

    private static final String Tag = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String BootCompleted = Intent.ACTION_BOOT_COMPLETED;

        /* Check Intent */
        if (!BootCompleted.equals(intent.getAction())) {
            /* Invalid Event */
            Log.i(Tag, "Unknown event");
            return;
        }

        try {
            // ContextCompat picks startForegroundService on newer API levels and plain
            // startService on older ones.
            ContextCompat.startForegroundService(context,
                                              new Intent(context, CallService.class));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(context,
                           R.string.error_boot_failed,
                           Toast.LENGTH_LONG).show();
        }
    }
}
