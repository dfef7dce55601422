// Stand-in for the maker's framework application class (com.tcl.mig.commonframework.base.BaseApplication):
// holds the application context for its static getters.
package com.tcl.mig.commonframework.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    private static BaseApplication sInstance;
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sContext = getApplicationContext();
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context c() {
        return sContext;
    }
}
