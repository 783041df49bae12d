package jp.co.brarara.callcontroller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Sets up the notification channel used by this app.
 */
public class NotificationUtil {

    /**
     * Create the NotificationChannel, but only on API 26+ because
     * the NotificationChannel class is new and not in the support library
     */
    public static String createNotificationChannel(Context p_context) {
        // Returns null below API 26, where channels do not exist, so callers must accept a null
        // id.
        String p_channelId = null;
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means the notification makes no sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("LIVYTALK", "LIVYTALK", importance);
            channel.setDescription("LIVYTALK");
            channel.enableVibration(false);
            channel.canShowBadge();
            channel.setShowBadge(true);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) p_context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
            // This must equal the id passed to the NotificationChannel constructor above.
            p_channelId = "LIVYTALK";
        }

        return p_channelId;
    }
}
