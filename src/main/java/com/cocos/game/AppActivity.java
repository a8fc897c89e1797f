/*
 * Launches the game's native side: it hands Platform this activity, both as activity and as
 * context, together with a Handler that runs on the UI thread. The script's requests reach that
 * Handler as Messages. Code 0 starts Bugly with the app id in obj and then DataSdkMgr. Code 8
 * passes the share string to the same DataSdkMgr. Every other code is only logged.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The launcher activity: starts Platform with a Handler on the main looper that answers the what
 * codes Platform sends.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    private final DataSdkMgr dataSdkMgr = new DataSdkMgr();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Platform.initPlatform(this, this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The script calls InitSdk once the player has consented: the full init
                        // that AppApplication leaves to DataSdkMgr.
                        BuglyAgent.initSDK(AppActivity.this, (String) msg.obj);
                        dataSdkMgr.initSDK();
                        break;
                    case 8:
                        // obj is cast to String, so a code 8 message whose obj is not a String
                        // throws ClassCastException on the main thread.
                        dataSdkMgr.Share((String) msg.obj);
                        break;
                    default:
                        // Sign-in, payment, ads and updates belong to the channel's SDKs, which
                        // this project does not hold.
                        Log.d(TAG, "code=" + msg.what + " arg1=" + msg.arg1 + " obj=" + msg.obj);
                }
            }
        });
    }
}
