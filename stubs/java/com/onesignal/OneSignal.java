// Stand-in for OneSignal (a push service, not rebuilt). Only the members this app calls; it keeps
// the options and sends nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    static OSInFocusDisplayOption inFocusDisplayOption;
    static boolean unsubscribeWhenNotificationsAreDisabled;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribe;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribe = unsubscribe;
            return this;
        }

        public void init() {
            inFocusDisplayOption = displayOption;
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
        }
    }
}
