/*
 * Keeps the running Application in static fields at startup so other classes can reach a Context,
 * then pre-initialises the Umeng SDK with its logging turned off.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class AppApplication extends Application {

    private static Application app;
    private static Context context;



    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        context = this;
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", "hykb");
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

    public static Application getApplication() {
        return app;
    }

}
