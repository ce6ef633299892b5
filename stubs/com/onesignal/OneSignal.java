/*
 * Stand-in for the OneSignal push SDK (com.onesignal): there is no push server here, so
 * initialising it does nothing. Only the members the app calls.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder a(boolean value) {
            return this;
        }

        public void init() {
        }
    }
}
