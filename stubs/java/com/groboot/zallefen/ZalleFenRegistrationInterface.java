/*
 * Stand-in for the push SDK's registration listener.
 */
package com.groboot.zallefen;

import android.content.Context;

public interface ZalleFenRegistrationInterface {
    void onRegistered(Context context, String pushToken);

    void onUnregistered(Context context, String gcmToken);

    void onError(Context context, String error);
}
