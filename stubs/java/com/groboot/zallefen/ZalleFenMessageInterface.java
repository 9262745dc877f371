/*
 * Stand-in for the push SDK's message listener: it gets each push as an Intent.
 */
package com.groboot.zallefen;

import android.content.Context;
import android.content.Intent;

public interface ZalleFenMessageInterface {
    void onMessage(Context context, Intent intent);
}
