package jp.co.brarara.callcontroller;

import android.content.Context;
import android.content.Intent;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

/**
 * The telecom connection of one call, created by AndroidCallService. AndroidCallService moves it
 * to active or disconnected on ACTION_ON_CALL and ACTION_END_CALL. The system call screen takes
 * it here; answering it sends ACTION_ON_CALL and ending it ACTION_END_CALL with the cause as
 * "reason", which also reach the call service (Receivers).
 */
class AndroidCall extends Connection {
    private final Context mContext;

    AndroidCall(Context context) {
        mContext = context;
    }

    @Override
    public void onAnswer() {
        mContext.sendBroadcast(new Intent(AndroidCallService.ACTION_ON_CALL).setPackage(mContext.getPackageName()));
    }

    @Override
    public void onReject() {
        end(DisconnectCause.REJECTED);
    }

    @Override
    public void onDisconnect() {
        end(DisconnectCause.LOCAL);
    }

    @Override
    public void onAbort() {
        end(DisconnectCause.CANCELED);
    }

    private void end(int cause) {
        mContext.sendBroadcast(new Intent(AndroidCallService.ACTION_END_CALL)
                .setPackage(mContext.getPackageName()).putExtra("reason", cause));
    }
}
