package com.ralvetor.mobile_performance.service.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Resources {

    /** The logo shown in the agent's messages: the app's icon. */
    public static Drawable getLogo(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
