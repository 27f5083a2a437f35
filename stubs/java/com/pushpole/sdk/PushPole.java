// Stand-in for the PushPole push service, which no registry here serves: it does nothing.
package com.pushpole.sdk;

import android.content.Context;

public class PushPole {

    public static void initialize(Context context, boolean showDialog) {
    }
}
