/*
 * Telecom connection service that tracks at most one call in mConnection, for phone accounts whose
 * component is this class. Incoming and outgoing requests for those accounts replace any existing
 * call, build an AndroidCall with the request's address and optional "name" extra, and leave it
 * ringing or dialing. After that the call advances only through the in-app broadcasts
 * ACTION_ON_CALL and ACTION_END_CALL. The receiver for these is created in the constructor but
 * only receives once onCreate has registered it. onDestroy disconnects any remaining call and
 * unregisters the receiver.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class AndroidCallService extends ConnectionService {
    private static final String Tag = "AndroidCallService";

    private static void trace(String message) {
        if (Configurations.LogTrace)
        {
            Log.d(Tag, message);
        }
    }

    /**
     * Component of this service in the running package; both create callbacks compare the phone
     * account's component against it to decide whether the request belongs here.
     */
    private ComponentName getPhoneComponent()
    {
        String pn = this.getPackageName();

        return new ComponentName(pn, AndroidCallService.class.getName());
    }

    public static final String ACTION_ON_CALL = "jp.co.brarara.callcontroller.ACTION_PHONE_STATE_ON_CALL";
    public static final String ACTION_END_CALL = "jp.co.brarara.callcontroller.ACTION_PHONE_STATE_END_CALL";

    /**
     * Current call, or null when there is none; set by the create callbacks and cleared by the
     * END_CALL branch, by onDestroy and by a replacing request.
     */
    private Connection mConnection;

    private final BroadcastReceiver mReceiver;

    /**
     * Constructor.
     */
    public AndroidCallService()
    {
        trace("AndroidCallService >>>");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trace("onReceive >>>");

                // A broadcast that arrives before any call exists, or after one has ended, is
                // ignored, so ON_CALL or END_CALL never act on a destroyed connection.
                if (mConnection == null)
                {
                    trace("No call exists.");
                    return;
                }

                String action = intent.getAction();

                if (ACTION_ON_CALL.equals(action))
                {
                    trace("onReceive" + ACTION_ON_CALL);
                    mConnection.setActive();
                }
                else if (ACTION_END_CALL.equals(action))
                {
                    trace("onReceive" + ACTION_END_CALL);
                    // The disconnect code travels in the extra "reason". If it is missing, the
                    // default -1 maps to UNKNOWN, as does any negative value.
                    int disconnectCode = intent.getIntExtra("reason", -1);
                    mConnection.setDisconnected(new DisconnectCause(disconnectCode < 0 ? DisconnectCause.UNKNOWN : disconnectCode));
                    mConnection.destroy();
                    // Clearing the field after destroy makes a repeated END_CALL fall into the
                    // null check above.
                    mConnection = null;
                }

                trace("onReceive <<<");
            }
        };

        trace("AndroidCallService <<<");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A Configurations instance is built from this service before the receiver is registered;
        // the reference is not kept.
        new Configurations(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ON_CALL);
        intentFilter.addAction(ACTION_END_CALL);
        // RECEIVER_NOT_EXPORTED restricts both actions to broadcasts sent from within the app or
        // by the system.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        trace("onDestroy >>>");

        // The service may be destroyed while a call is still up; the call is then reported
        // disconnected with an UNKNOWN cause and destroyed rather than left open.
        if (mConnection != null)
        {
            trace("onDestroy");

            mConnection.setDisconnected(new DisconnectCause(DisconnectCause.UNKNOWN));
            mConnection.destroy();
            mConnection = null;
        }

        // Pairs with the single registration in onCreate.
        unregisterReceiver(mReceiver);

        trace("onDestroy <<<");
        super.onDestroy();
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle phoneAccountHandle, ConnectionRequest request) {
        trace("onCreateIncomingConnection >>>");
        ComponentName component = phoneAccountHandle.getComponentName();

        // Requests for any other component go to ConnectionService's default handling and never
        // touch mConnection.
        if (!component.equals(getPhoneComponent()))
        {
            trace("onCreateIncomingConnection(other) <<<");
            return super.onCreateIncomingConnection(phoneAccountHandle, request);
        }

        // Only one call is kept: a new request ends the previous one with an UNKNOWN cause before
        // the new connection takes its place.
        if (mConnection != null)
        {
            trace("onCreateIncomingConnection clears previous");

            mConnection.setDisconnected(new DisconnectCause(DisconnectCause.UNKNOWN));
            mConnection.destroy();
            mConnection = null;
        }

        Connection connection = new AndroidCall(this);
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);

        Bundle extras = request.getExtras();
        String callerName = extras.getString("name");
        // An absent or empty "name" extra leaves the caller display name unset.
        if ((callerName != null) && !callerName.isEmpty())
        {
            trace("onCreateIncomingConnection: " + callerName);
            connection.setCallerDisplayName(callerName, TelecomManager.PRESENTATION_ALLOWED);
        }

        connection.setRinging();

        // The stored object is the same one returned to telecom, so later broadcasts act on the
        // call telecom holds.
        mConnection = connection;

        trace("onCreateIncomingConnection <<<");
        return connection;
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle phoneAccountHandle, ConnectionRequest request) {
        trace("onCreateOutgoingConnection >>>");
        ComponentName component = phoneAccountHandle.getComponentName();

        if (!component.equals(getPhoneComponent()))
        {
            trace("onCreateOutgoingConnection(other) <<<");
            return super.onCreateOutgoingConnection(phoneAccountHandle, request);
        }

        // Same replacement rule as for incoming requests.
        if (mConnection != null)
        {
            trace("onCreateOutgoingConnection clears previous");
            
            mConnection.setDisconnected(new DisconnectCause(DisconnectCause.UNKNOWN));
            mConnection.destroy();
            mConnection = null;
        }

        Connection connection = new AndroidCall(this);
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);

        Bundle extras = request.getExtras();
        String callerName = extras.getString("name");
        if ((callerName != null) && !callerName.isEmpty())
        {
            trace("onCreateOutgoingConnection: " + callerName);
            connection.setCallerDisplayName(callerName, TelecomManager.PRESENTATION_ALLOWED);
        }

        // Outgoing calls start in the dialing state, and a later ACTION_ON_CALL makes them active.
        connection.setDialing();

        mConnection = connection;

        trace("onCreateOutgoingConnection <<<");
        return connection;
    }
}
