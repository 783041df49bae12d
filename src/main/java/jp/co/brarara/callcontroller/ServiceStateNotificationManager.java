package jp.co.brarara.callcontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

class ServiceStateNotificationManager implements
        CallService.ServiceStateListener {
    private static final String Tag = "StateNotifyManager";
    private static void trace(final String msg) {
        if (Configurations.LogTrace)
            Log.d(Tag, msg);
    }
    /**
     * The last built notification, returned by getNotification. It is null before the first post
     * and after a cancel.
     */
    private Notification mNotification;
    /**
     * -1 means no id has been supplied by initNotification.
     */
    private int mNotificationId;
    /**
     * The constructor replaces the empty-string initializer with null. Only the Android O and
     * later branch of showNotification assigns a channel id.
     */
    private String mNotificationChannelID = "";
    /**
     * Used as the intent data host. While it is null or empty, onChangeServiceState drops every
     * update.
     */
    private String mPendingIntentHostName;
    /**
     * The last posted icon and text, kept to skip duplicate posts. They are -1 until the first
     * post, so the first mapped state always posts.
     */
    private int mSmallIconId;
    private int mContentTextId;

    ServiceStateNotificationManager() {
        trace("NotificationManager");
        mNotification = null;
        mNotificationId = -1;
        mNotificationChannelID = null;
        mPendingIntentHostName = null;
        mSmallIconId = -1;
        mContentTextId = -1;
    }

    /**
     * Posts nothing and leaves the icon and text ids alone; the first notification appears on the
     * next state change.
     */
    synchronized void initNotification(final int id, final String host) {
        trace("initNotification");
        mNotificationId = id;
        mPendingIntentHostName = host;

    }
    synchronized Notification getNotification() {
        trace("getNotification");
        return mNotification;
    }

    /**
     * Cancels by the stored id, then resets every field to its constructor value, so
     * initNotification is needed again before updates resume.
     */
    synchronized void cancelNotification(Context cxt) {
        trace("cancelNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    cxt.getSystemService(Context.NOTIFICATION_SERVICE);

            if ( notificationManager != null) {
                notificationManager.cancel(mNotificationId);
            }
        } else {
            NotificationManager notificationManager = (NotificationManager)
                    cxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if ( notificationManager != null)
                notificationManager.cancel(mNotificationId);
        }
        mNotification = null;
        mNotificationId = -1;
        mNotificationChannelID = null;
        mPendingIntentHostName = null;
        mSmallIconId = -1;
        mContentTextId = -1;

    }

    synchronized void setPendingIntentHostName(Context cxt,
                                               final String host) {
        // The same host needs no repost.
        if( mPendingIntentHostName.equals(host)) {
            trace("same notification.");
            return;
        }

        if (mContentTextId != -1)
            showNotification(cxt, mNotificationId, host, mSmallIconId, mContentTextId);
        mPendingIntentHostName = host;
    }

    @Override
    public synchronized void onChangeServiceState(CallService service,
                                     ServiceState exState, ServiceState nxState,
                                     CallConstants.Result result )  {
        trace("onChangeServiceState >> "  + nxState);
        // Before initNotification, or after cancelNotification, the host is null, so updates stop
        // here.
        if( mPendingIntentHostName == null || mPendingIntentHostName.isEmpty())  {
            Log.e(Tag, "Invalid State.");
            trace("onChangeServiceState<<");
            return;
        }


        int iconId;
        int textId;

        // Every state uses the same icon, so only the text decides whether to repost. States that
        // share a text, such as CALLING and CALLING_RINGBACK, cause no repost when moving between
        // them.
        switch (nxState) {
            case AUTHENTICATING_AT_INITIALIZATION:
            case CONFIGURING:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_configuring;
                break;

            case NETWORK_DOWN:
            case FORCE_STOPPING:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_network_down;
                break;

            case READY:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_ready;
                break;

            case REGISTRATION_FAILED:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_registration_failed;
                break;

            case AUTHENTICATING_AT_CALL:
            case CALLING:
            case CALLING_RINGBACK:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_calling;
                break;

            case RINGING:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_ringing;
                break;

            case ANSWERING_ATENDANT:
            case ANSWERING_RECORDING:
            case ANSWERING_END:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_answering_machine_responding;
                break;

            case ONCALL:
            case IN3GCALL:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_talking;
                break;

            case ONCALL_RECORDING:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_oncall_recording;
                break;

            case DISCONNECTING:
            case DISCONNECTED:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_disconnecting;
                break;

            case AUTHENTICATING_USER:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_authenticating_user;
                break;

            case STOPPED:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_stopped;
                break;

            case SERVICE_DOWN:
            case STOPPING_TO_CLEANUP:
                iconId = R.drawable.ic_nortification;
                textId = R.string.notification_status_service_down;
                break;

            // Every current constant has a case, so this catches only constants added later, which
            // leave the notification unchanged. It also lets the compiler treat iconId and textId
            // as assigned.
            default:
                return ;
        }

        // An unchanged icon and text pair skips the post.
        if (mSmallIconId == iconId && mContentTextId == textId) {
            trace("onChangeServiceState - same notification. <<");
            return;
        }

        // The ids are recorded after the call even when showNotification returned early without
        // posting.
        showNotification(service, mNotificationId, mPendingIntentHostName, iconId, textId);
        mSmallIconId = iconId;
        mContentTextId = textId;
        trace("onChangeServiceState <<");
    }

    /**
     * Resolves textId into the ticker text, builds an intent carrying the host as URI data, and
     * posts under id. Posting with an id already in use replaces that notification instead of
     * adding another.
     */
    private void showNotification(
            Context cxt, final int id, final String host, int iconId, int textId ) {
        trace("showNotification >>");
        String ticker = cxt.getString(textId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManagerCompat notificationManager =NotificationManagerCompat.from(cxt);
            if ( notificationManager == null ) {
                trace("get NotificationManager failed.");
                return;
            }


            // On O and later the channel is created on each post, and its id is kept in the field
            // and used for the builder and the notification.
            mNotificationChannelID = NotificationUtil.createNotificationChannel(cxt);
            NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(cxt,
                                    mNotificationChannelID);
            String app_name = cxt.getApplicationContext()
                    .getApplicationInfo()
                    .loadLabel(cxt.getPackageManager()).toString();

            Intent intent = ActivityNotifier.createIntent(cxt .getApplicationContext(),
                    "jp.co.brarara.callcontroller.NOTIFICATION");
            intent.setData(Uri.parse( "id://" + host ));

            mNotification = ActivityNotifier.createNotificationCompat
                    (cxt.getApplicationContext(), intent, iconId, app_name, null, ticker, mNotificationChannelID);

            // notify with the same id updates the existing notification in place.
            notificationManager.notify(id, mNotification);

        } else {

            // Before O no channel is needed, so the platform NotificationManager and
            // createNotification are used instead.
            NotificationManager notificationManager = (NotificationManager)
                    cxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if ( notificationManager == null ) {
                trace("get NotificationManager failed.");
                return;
            }

            String app_name = cxt.getApplicationContext()
                    .getApplicationInfo()
                    .loadLabel(cxt.getPackageManager()).toString();

            Intent intent = ActivityNotifier.createIntent(cxt.getApplicationContext(),
                        "jp.co.brarara.callcontroller.NOTIFICATION");



            Uri uri = Uri.parse( "id://" + host );
            intent.setData(uri);
            trace( " - uri= " + uri.toString());
            mNotification = ActivityNotifier.createNotification
                    (cxt.getApplicationContext(), intent, iconId, app_name, null, ticker);
            notificationManager.notify(id, mNotification);
        }
        trace("showNotification <<");
    }
}
