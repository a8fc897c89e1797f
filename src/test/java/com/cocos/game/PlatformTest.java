/*
 * Drives Platform the way the game's script does, against a Robolectric AppActivity, and checks
 * what can be seen from outside: the device id and the file that keeps it, started intents, WeChat
 * share requests, the clipboard, logs, and the Messages that reach AppActivity's handler. Each
 * test starts with reset Platform statics and a fresh activity. Calls that post to the main looper
 * take effect only after idle().
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The script's calls into Platform, after AppActivity has started from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private AppActivity activity;
    private Application app;

    @Before
    public void start() throws Exception {
        newProcess();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    /** Platform's statics outlive a test; a new process starts with them empty. */
    private static void newProcess() throws Exception {
        // Emptying these drops the OAID and the ids Platform holds in memory, so the next
        // GetDeviceId must rebuild or reread the id as a new process would; only the stored file
        // carries it over.
        for (String name : new String[] {"m_oaid", "m_authAndroidId", "m_authDeviceId"}) {
            Field field = Platform.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "");
        }
    }

    private void setAndroidId(String androidId) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private File storedIdFile() {
        return new File(activity.getNoBackupFilesDir(), "godfun-auth-device-id");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertViewStarted(String url) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A package installed without a launcher entry cannot be launched, which lets the tests
        // tell apart installed and launchable.
        if (launchable) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packageName;
            launcher.activityInfo.name = packageName + ".Main";
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        }
    }

    @Test
    public void deviceIdIsCreatedThenReusedUntilTheAndroidIdChanges() throws Exception {
        setAndroidId("abc");
        Platform.SetOaid("x9");
        // The id is the Android id and the OAID joined by one comma.
        assertEquals("abc,x9", Platform.GetDeviceId());
        newProcess();
        assertEquals("abc,x9", Platform.GetDeviceId());
        Platform.SetOaid("later");
        assertTrue(storedIdFile().delete());
        // Neither the deleted file nor the newer OAID changes anything while the Android id stays
        // the same, because the id held in memory is kept. A new Android id builds a new id from
        // the current OAID, giving def,later.
        assertEquals("abc,x9", Platform.GetDeviceId());
        setAndroidId("def");
        assertEquals("def,later", Platform.GetDeviceId());
    }

    @Test
    public void storedIdIsRewrittenUnlessBuiltForThisAndroidId() throws Exception {
        setAndroidId("abc");
        for (String[] stored : new String[][] {
                {"old", "abc,1"}, {"abc", "xyz,1"}, {"abc", "abc"}, {"abc", "abc,1,2"}, {"abc", "abc, 1"}}) {
            newProcess();
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(storedIdFile()))) {
                out.writeUTF(stored[0]);
                out.writeUTF(stored[1]);
            }
            assertEquals("abc,", Platform.GetDeviceId());
        }
    }

    @Test
    public void noAndroidIdGivesAnInstallId() throws Exception {
        setAndroidId(null);
        Platform.SetOaid("o1");
        String deviceId = Platform.GetDeviceId();
        // With no Android id, the first part is install_ plus a 36-character UUID-style string,
        // and the stored file keeps it across a new process.
        assertTrue(deviceId, deviceId.matches("install_[0-9a-f-]{36},o1"));
        newProcess();
        assertEquals(deviceId, Platform.GetDeviceId());
    }

    @Test
    public void oaidIsNormalizedForIdsCreatedAfterIt() {
        // Each pair is what SetOaid gets and what the id shows. The value is trimmed, and it
        // becomes empty for null, for " Null" and for a value holding a comma. A new Android id on
        // each turn forces the id to be rebuilt.
        String[][] cases = {{" v1 ", "v1"}, {null, ""}, {" Null", ""}, {"a,b", ""}};
        for (int i = 0; i < cases.length; i++) {
            setAndroidId("id" + i);
            Platform.SetOaid(cases[i][0]);
            assertEquals("id" + i + "," + cases[i][1], Platform.GetDeviceId());
        }
    }

    private File writeImage(int width, int height) throws Exception {
        // Every call uses the same name, so each image replaces the last.
        File image = new File(activity.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** WeChat, installed under the signature that the WeChat SDK checks, then the script's InitSdk. */
    static void installWeChatAndInitSdk() throws Exception {
        // The signature comes from the SDK's own constant, so the fake WeChat package passes
        // whatever check that SDK build makes.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Platform.InitSdk("bugly-app-id");
        // InitSdk only posts code 0; idling runs it, which starts Bugly and DataSdkMgr.
        idle();
    }

    @Test
    public void shareSendsTheImageWithAThumbnailToWeChat() throws Exception {
        installWeChatAndInitSdk();
        Platform.Share("1|" + writeImage(1080, 1920));
        idle();
        Intent intent = nextStarted();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        assertEquals(1, req.scene);
        byte[] thumb = req.message.thumbData;
        assertTrue(thumb.length <= 32 * 1024);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, thumbnail.getWidth());
        // The thumbnail is 150 pixels wide with the ratio kept: 1920 × 150 / 1080 = 266.67, cut to
        // 266, and its bytes must fit in 32 KB.
        assertEquals(266, thumbnail.getHeight());
    }

    @Test
    public void shareSendsNothingForABadRequest() throws Exception {
        installWeChatAndInitSdk();
        File image = writeImage(10, 10);
        // A scene that is not a number, data with no bar, and a missing image each start nothing.
        for (String data : new String[] {"moments|" + image, "1", "1|" + new File(image.getParent(), "missing.png")}) {
            Platform.Share(data);
            idle();
            assertNull(data, nextStarted());
        }
    }

    @Test
    public void tsCallbackReachesTheScript() {
        Platform.tsCallback("login", "{\"ok\":1}");
        // With the bridge stub, a script event appears as its log line: the name and the data
        // joined by a colon and a space.
        assertEquals(Collections.singletonList("login: {\"ok\":1}"), logs("JsbBridgeWrapper"));
    }

    @Test
    public void opensStoreAndQQGroupPages() {
        Platform.GoToStore("market://details?id=game");
        // GoToStore starts its intent at once, while OpenAddQQGroup posts to the main looper and
        // needs idle().
        assertViewStarted("market://details?id=game");
        Platform.OpenAddQQGroup("mqqopensdkapi://group");
        idle();
        assertEquals(Uri.parse("mqqopensdkapi://group"), nextStarted().getData());
        // From here Robolectric fails any start that no activity resolves, so Platform has to
        // catch that failure and log its not-installed message instead.
        shadowOf(app).checkActivities(true);
        Platform.OpenAddQQGroup("mqqopensdkapi://group");
        idle();
        assertNull(nextStarted());
        assertTrue(logs("Cocos").contains("未安装手Q或安装的版本不支持"));
    }

    @Test
    public void goToAiFaDianOpensTheAppOrTheBrowser() {
        Platform.GoToAiFaDian("https://afdian.example/a");
        assertViewStarted("https://afdian.example/a");
        install("net.afdian.afdian", false);
        Platform.GoToAiFaDian("https://afdian.example/b");
        // Installed but with no launcher entry, Platform opens neither the app nor the browser.
        assertNull(nextStarted());
        install("net.afdian.afdian", true);
        Platform.GoToAiFaDian("https://afdian.example/c");
        Intent appIntent = nextStarted();
        assertEquals("net.afdian.afdian", appIntent.getComponent().getPackageName());
        // With a launcher entry, the app's launch intent is started carrying the link.
        assertEquals(Uri.parse("https://afdian.example/c"), appIntent.getData());
    }

    @Test
    public void openTapActiveOpensTheAppLinkOrTheFallback() {
        Platform.OpenTapActive("hykb://game");
        // With no fallback after the bar and the app missing, nothing starts.
        assertNull(nextStarted());
        Platform.OpenTapActive("hykb://game|https://hykb.example/game");
        assertViewStarted("https://hykb.example/game");
        install("com.xmcy.hykb", false);
        Platform.OpenTapActive("hykb://game|https://hykb.example/game");
        // Once the package is installed, even with no launcher entry, the app link itself is
        // opened.
        assertViewStarted("hykb://game");
    }

    @Test
    public void setClipboardDataSetsThePrimaryClip() {
        Platform.SetClipboardData("invite-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void calculateMD5HashesTheFile() throws Exception {
        File file = new File(activity.getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        // This is the lowercase hex MD5 of the three bytes abc; a missing file gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Platform.calculateMD5(file.getPath()));
        assertNull(Platform.calculateMD5(file.getPath() + ".missing"));
    }

    @Test
    public void deviceAndPlatformInfo() {
        assertEquals(Build.MODEL, Platform.GetDevice());
        assertEquals("1002", Platform.GetPlatform());
        assertEquals("2", Platform.GetPlatformSon());
        assertEquals(0, Platform.GetAge());
        Platform.FetchNotification();
        Platform.OpenMoment();
        Platform.OpenReview();
        // FetchNotification only logs, while OpenMoment and OpenReview neither log under Cocos nor
        // start anything.
        assertEquals(Collections.singletonList("获取动态通知"), logs("Cocos"));
        assertNull(nextStarted());
    }

    @Test
    public void channelRequestsReachTheHandlerWithTheirCodes() {
        Platform.JavaFunction("fn");
        Platform.PreLoadAd("ad");
        Platform.UpdateGame();
        Platform.ShowRewardedVideoAd();
        Platform.Pay(3, 201, "order-1");
        Platform.PayResult(Collections.singletonMap("k", "v"));
        Platform.Pay(4, 100, "order-2");
        Platform.SubmitPayResult(1);
        Platform.LogOut();
        Platform.Login(12);
        idle();
        // Unhandled codes are logged in posting order once idled. Pay(3, …) arrives as code 5 and
        // Pay(4, …) as code 7, each with its first argument in arg1 and its order in obj; 201 and
        // 100 appear in neither. Login(12) arrives as code 12 with arg1 0.
        assertEquals(Arrays.asList("code=-1 arg1=0 obj=fn", "code=2 arg1=0 obj=ad", "code=3 arg1=0 obj=null",
                "code=4 arg1=0 obj=null", "code=5 arg1=3 obj=order-1", "code=6 arg1=0 obj={k=v}",
                "code=7 arg1=4 obj=order-2", "code=9 arg1=1 obj=null", "code=11 arg1=0 obj=null",
                "code=12 arg1=0 obj=null"), logs("AppActivity"));
    }
}
