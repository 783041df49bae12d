/*
 * Builds ongoing status-bar notifications whose tap sends a broadcast back to the app.
 * createIntent makes a bare intent carrying the default category and a given action. Each
 * package-level create method wraps an intent in a broadcast PendingIntent and hands it to a
 * private builder. That builder fills in the icon, title, text, ticker, current time, badge number
 * 1 and the ongoing flag. The plain variant uses the platform Notification.Builder with an
 * immutable PendingIntent, while the compat variant uses NotificationCompat on a caller-supplied
 * channel and first points the intent at a resolved receiver.
 */
package jp.co.brarara.callcontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

class ActivityNotifier {
	protected static final String INCOMING_ACTION = "jp.co.brarara.callcontroller.INCOMING";
	protected static final String NOTIFICATION_ACTION = "jp.co.brarara.callcontroller.NOTIFICATION";
	public static final String EXTRA_ID = "id";
	
	private static final String Tag = "ActivityNotifier";
	private static void trace(String message) {
		if (Configurations.LogTrace)
		{
			Log.d(Tag, message);
		}
	}

	private static final int REQUEST_CODE = 0;
	private static final int NOTIFICATION_NUMBER = 1;

	static Notification createNotification(Context context, Intent intent, int icon, String name, String ticker, String message) {
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call with an intent that
		// filter-matches an earlier one reuses that PendingIntent and only replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return createNotification(context, pendingIntent, icon, name, ticker, message);
	}

	static Notification createNotificationCompat(Context context, Intent intent, int icon, String name, String ticker, String message, String channelId) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PackageManager pm = context.getPackageManager();
		// Finds the broadcast receivers that accept this intent. The loop sets the component on
		// the copy once per match, so with several matches the last one listed becomes the target,
		// and with no match the copy stays implicit.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
		// A copy is targeted so the caller's intent does not gain a component; the activity flags
		// set above are the only change made to the caller's object.
		Intent clone = new Intent(intent);
		for (ResolveInfo receiver : receivers) {
			ComponentName cn = new ComponentName(receiver.activityInfo.applicationInfo.packageName, receiver.activityInfo.name);
			clone.setComponent(cn);
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, clone, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		return createNotificationCompat(context, pendingIntent, icon, name, ticker, message, channelId);
	}

	static Intent createIntent(Context context, String action) {
		trace("createIntent" + " (context=" + context + " action=" + action + ")");
		Intent intentNotification = new Intent();
		intentNotification.addCategory(Intent.CATEGORY_DEFAULT);
		intentNotification.setAction(action);
		return intentNotification;
	}
	
	private static Notification createNotification(Context context, PendingIntent pendingIntent, int icon, String name, String ticker, String message) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(icon);	// 通知領域に表示されるアイコン
		builder.setContentTitle(name);
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(ticker);	//ステータスバーに表示されるテキスト
		builder.setContentIntent(pendingIntent);
		builder.setNumber(NOTIFICATION_NUMBER);
		builder.setOngoing(true);

		return builder.getNotification();
	}

	private static Notification createNotificationCompat(Context context, PendingIntent pendingIntent, int icon, String name, String ticker, String message, String channelId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

		// Fields are filled on every API level.
		builder.setSmallIcon(icon);	//通知領域に表示されるアイコン
		builder.setContentTitle(name);
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(ticker);	//ステータスバーに表示されるテキスト
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setContentIntent(pendingIntent);
		builder.setNumber(NOTIFICATION_NUMBER);
		builder.setOngoing(true);

		return builder.build();
	}
}
