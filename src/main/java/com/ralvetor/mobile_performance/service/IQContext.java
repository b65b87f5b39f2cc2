package com.ralvetor.mobile_performance.service;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The agent's own context around the app's.
 */
public class IQContext extends ContextWrapper {

    private IQContext(Context base) {
        super(base);
    }

    /** Wraps a context once; an IQContext is returned as it is. */
    public static Context getContextWrapper(Context c) {
        return c instanceof IQContext ? c : new IQContext(c);
    }
}
