/*
 * Static wrappers over Tencent Bugly crash reporting: initSDK sets up reporting under the app's
 * package name, the postException overloads log the exception text and then forward a report, and
 * SetUserId tags reports with a user id.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    public static void initSDK(Context context, String appId) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(context.getPackageName());
        CrashReport.initCrashReport(context, appId, false, strategy);
    }


    public static void postException(int category, String reason, String exception, String stack, Map<String, String> extraInfo) {
        Log.d("BuglyAgent", "reason1:" + exception);
        CrashReport.postException(category, reason, exception, stack, extraInfo);
    } 

    /**
     * Same as the five-argument form, but sends no extra info map.
     */
    public static void postException(int category, String reason, String exception, String stack) {
        Log.d("BuglyAgent", "reason2:" + exception);
        CrashReport.postException(category, reason, exception, stack, null);
    }

    /**
     * Uses the Context stored by AppApplication.onCreate, so it depends on that having run first;
     * before then the stored Context is null.
     */
    public static void SetUserId(String userId) {
        CrashReport.setUserId(AppApplication.getAppContext(), userId);
    }

}
