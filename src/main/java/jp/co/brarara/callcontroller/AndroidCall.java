package jp.co.brarara.callcontroller;

import android.telecom.Connection;
import android.telecom.DisconnectCause;

/**
 * The telecom connection of one call, created by AndroidCallService. AndroidCallService moves it
 * to active or disconnected on ACTION_ON_CALL and ACTION_END_CALL; requests from the system call
 * screen take or end it here. It holds no context, so these requests stay within telecom.
 */
class AndroidCall extends Connection {
    @Override
    public void onAnswer() {
        setActive();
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
        setDisconnected(new DisconnectCause(cause));
        destroy();
    }
}
