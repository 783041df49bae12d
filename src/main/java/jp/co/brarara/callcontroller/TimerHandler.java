package jp.co.brarara.callcontroller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * A Handler Class of CallService to delay process
 */
class TimerHandler extends Handler
{
    /// Log tag for TimerHandler
    private static final String Tag = "TimerHandler";

    /// Extra key of intent for the timer id
    private static final String IdTag = "id";

    /// Alarm tag for AlarmManager
    private static final String AlarmTag = "CallControllerAlarm";

    /// Id of reinitialization timer for CallService
    static final int OnReinitializationId = 100;

    /// Id of ringing timer for CallService
    static final int OnSessionRingingExpiredId = 101;

    /// Id of answer recording timer for CallService
    static final int OnCompleteAnswerRecordingId = 102;

    /// Id of on-call recording timer for CallService
    static final int OnCompleteOnCallRecordingId = 103;

    /// Id of busy tone timer for CallService
    static final int OnCompleteBusyToneId = 104;

    /// Id of client keep alive timer for CallService
    static final int OnClientKeepAliveId = 105;

    /// Id of Supree state watch dog timer for CallService
    static final int OnStateWatchdogId = 106;

    /// Weak reference to CallService
    private final WeakReference<CallService> mService;

    /**
     * Output trace log for TimerHandler
     *
     * @param message Trace message
     */
    private static void trace(String message)
    {
        // Wrapper function for Log.d(Tag, message)
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    /**
     * Constructor of TimerHandler
     *
     * @param service CallService
     */
    TimerHandler(CallService service)
    {
        trace("InnerHandler");
        // The weak reference lets the service be collected while messages are pending. Once it is
        // gone, timer messages are dropped instead of forwarded.
        mService = new WeakReference<>(service);
    }

    /**
     * Subclasses must implement this to receive messages.
     *
     * @param message message of what
     */
    @Override
    public void handleMessage(Message message)
    {
        trace("handleMessage");
        CallService service = mService.get();
        // The service has been collected, so the message is discarded.
        if (service == null) {
            trace("service is null");
        }
        else {
            // Only the seven timer ids reach CallService. Any other what, including -1 from a
            // broadcast without an id, goes to the base Handler.
            switch (message.what) {
                case OnReinitializationId:
                case OnSessionRingingExpiredId:
                case OnCompleteAnswerRecordingId:
                case OnCompleteOnCallRecordingId:
                case OnCompleteBusyToneId:
                case OnClientKeepAliveId:
                case OnStateWatchdogId:
                    // Forward the timer message to CallService
                    service.handleMessage(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    synchronized CallConstants.Result initialize()
    {
        trace("initialize");
        IntentFilter filter = new IntentFilter(AlarmTag);
        CallService service = mService.get();
        if (service != null) {
            trace("register");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. SUCCESSFUL is
            // returned even when the service is gone and nothing was registered.
            ContextCompat.registerReceiver(service, mAlarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        else {
            trace("service is null");
        }
        return CallConstants.Result.SUCCESSFUL;
    }

    synchronized void cleanup()
    {
        trace("cleanup");
        CallService service = mService.get();
        if (service != null) {
            trace("unregister");
            try {
                service.unregisterReceiver(mAlarmReceiver);
            }
            catch (IllegalArgumentException e) {
                trace("not found");
            }
        }
        else {
            trace("service is null");
        }
        // Every timer id is cancelled. For reinitialization this also cancels its alarm.
        cancel(TimerHandler.OnCompleteAnswerRecordingId);
        cancel(TimerHandler.OnCompleteBusyToneId);
        cancel(TimerHandler.OnClientKeepAliveId);

        cancel(TimerHandler.OnSessionRingingExpiredId);
        cancel(TimerHandler.OnCompleteOnCallRecordingId);
        cancel(TimerHandler.OnReinitializationId);
        cancel(TimerHandler.OnStateWatchdogId);
    }

    /**
     * cancel timer task
     *
     * @param id of timer task
     */
    synchronized void cancel(int id)
    {
        trace("cancel");
        // Only reinitialization is scheduled through AlarmManager. Its pending message is removed
        // as well, because a fired alarm arrives here as a message.
        if (id == OnReinitializationId) {
            cancelAlarmTimer(id);
        }
        if (hasMessages(id)) {
            removeMessages(id);
        }
    }

    /**
     * start timer task
     *
     * @param id of task
     * @param timeout milli-second
     *
     * @return result of operation
     */
    synchronized CallConstants.Result start(int id, int timeout)
    {
        trace("start (" + id + ", " + timeout + ")");
        CallConstants.Result result;
        // Reinitialization uses an ELAPSED_REALTIME_WAKEUP alarm, which can fire and wake the
        // device during sleep. The other ids use Handler delays, which are measured in uptime and
        // do not advance during deep sleep.
        if (id != OnReinitializationId) {
            boolean success = sendEmptyMessageDelayed(id, timeout);
            // sendEmptyMessageDelayed returns false when the looper is exiting, and that case is
            // mapped to SYSTEM_ERROR.
            if (success) {
                result = CallConstants.Result.SUCCESSFUL;
            }
            else {
                Log.e(Tag, "sendEmptyMessageDelayed error.");
                result = CallConstants.Result.SYSTEM_ERROR;
            }
        }
        else {
            result = startAlarmTimer(id, timeout);
        }

        return result;
    }

    /**
     * broadcast receiver of alarm
     */
    private final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver()
    {
        /**
         * receive a broadcast
         * @param context context
         * @param intent intent
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            trace("onReceive");
            // A missing extra gives -1, which matches no timer id.
            int id = intent.getIntExtra(IdTag, -1);
            sendEmptyMessage(id);
        }
    };

    /**
     * set a alarm
     * @param id timer id
     * @param timeout milli-second
     * @return result of operation
     */
    private CallConstants.Result startAlarmTimer(int id, int timeout)
    {
        trace("startAlarmTimer");
        CallService service = mService.get();
        if (service == null) {
            Log.i(Tag, "service is null");
            // No alarm is set when the service is gone.
            return CallConstants.Result.INVALID_STATE;
        }
        Context context = service.getApplicationContext();

        Intent intent = new Intent(AlarmTag);
        intent.setPackage(context.getPackageName());
        intent.putExtra(IdTag, id);
        // The request code is always 0 and extras do not count in PendingIntent matching, so only
        // one alarm exists. Starting again replaces the pending alarm, and FLAG_UPDATE_CURRENT
        // replaces its id extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time is absolute. For example, a timeout of 30000 at elapsedRealtime 1000000
        // fires at 1030000. The cast to long keeps the sum from overflowing int.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (long)timeout + SystemClock.elapsedRealtime(), pendingIntent);
        return CallConstants.Result.SUCCESSFUL;
    }

    /**
     * cancel alarm
     * @param id timer id
     */
    private void cancelAlarmTimer(int id)
    {
        trace("cancelAlarmTimer");
        CallService service = mService.get();
        if (service == null) {
            Log.i(Tag, "service is null");
            return;
        }
        Context context = service.getApplicationContext();

        // The action, package and request code must equal those in startAlarmTimer, or cancel will
        // not match the pending alarm.
        Intent intent = new Intent(AlarmTag);
        intent.setPackage(context.getPackageName());
        intent.putExtra(IdTag, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
