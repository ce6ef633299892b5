/*
 * Converts call-state broadcasts into six call events for subclasses. onReceive keeps the number
 * of an outgoing call, maps the state extra to a TelephonyManager state and passes it on.
 * onCallStateChanged then compares that state with the previous one to pick the hook. For example,
 * RINGING, OFFHOOK, IDLE calls onIncomingCallStarted, onCallAnswered, then onIncomingCallEnded.
 * IDLE, OFFHOOK, IDLE calls onOutgoingCallStarted, then onOutgoingCallEnded.
 */
package com.renlerel.calllock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state broadcasts into call events. Android makes a new receiver for each
 * broadcast, so the call's state is kept in static fields.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starting at idle means an initial IDLE broadcast is ignored as a repeat.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // This broadcast only records the number; the OFFHOOK that follows reports it through
            // onOutgoingCallStarted.
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Any state extra other than OFFHOOK or RINGING, including a missing one, counts as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_RINGING;
            // From Android 9 RINGING arrives twice, first without the number; the second one counts.
            if (number == null) {
                return;
            }
        }
        onCallStateChanged(context, state, number);
    }

    private void onCallStateChanged(Context context, int state, String number) {
        // A repeated state changes nothing.
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // Kept because later broadcasts of this call may carry no number; the answer and
                // end hooks read this copy.
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callStartTime = new Date();
                // isIncoming stays true on answer, so the later IDLE reports an incoming call end.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                // IDLE straight after RINGING means the call was never picked up. The start time
                // passed on is the ringing time.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the hook returns, so a hook that throws leaves the old state in
        // place.
        lastState = state;
    }

    protected abstract void onIncomingCallStarted(Context context, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context context, String number, Date start);

    protected abstract void onIncomingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context context, String number, Date start, Date end);

    protected abstract void onCallAnswered(Context context, String number, Date start);

    protected abstract void onMissedCall(Context context, String number, Date start);
}
