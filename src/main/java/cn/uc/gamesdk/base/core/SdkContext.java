/*
 * Keeps one process-wide Context in a static field, and getResources reads through it, so
 * getResources throws NullPointerException until setContext has run.
 */
package cn.uc.gamesdk.base.core;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the Context that the library's caller hands in once, before it calls the library.
 */
public class SdkContext {
    private static Context context;

    public static void setContext(Context context) {
        SdkContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }
}
