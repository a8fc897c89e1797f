/*
 * Checks start-up wiring. Building AppActivity makes Robolectric create AppApplication too, and
 * its statics and Platform's must point at the live application and activity. After InitSdk, Bugly
 * holds the app id, the WeChat SDK's registration broadcast is sent, and the first Cocos log
 * reports the OAID stage with a null state.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric creates AppApplication and AppActivity from the manifest, then the
 * game's script calls Platform.InitSdk once the player has consented.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsFromTheManifest() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.getApplication());
        assertSame(AppApplication.getApplication(), AppApplication.getAppContext());
        assertSame(activity, Platform.mMainActivity);
        assertSame(activity, Platform.mContext);
    }

    @Test
    public void initSdkStartsBuglyWeChatAndUMeng() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        PlatformTest.installWeChatAndInitSdk();
        assertEquals("bugly-app-id", CrashReport.getAppID());
        // get(0) relies on the WeChat registration being the first broadcast sent since the
        // application started.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertTrue(ShadowLog.getLogsForTag("Cocos").get(0).msg.contains("stage=native.oaid state=null"));
    }
}
