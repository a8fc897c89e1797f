/*
 * Static bridge between the Cocos script layer and Android. initPlatform must run first, because
 * nearly every method uses the stored activity, context or handler. Most calls only post a Message
 * to that handler, keyed by an integer what code with arg1/obj payloads, and the handling happens
 * elsewhere. The rest act directly by launching intents, setting the clipboard, hashing a file or
 * dispatching events back to script. GetDeviceId builds a persistent device ID of the form
 * "androidId,oaid", or "install_<uuid>,oaid" when no Android ID exists. SetOaid and GetDeviceId
 * are synchronized because they share the OAID and the cached ID.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AtomicFile;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

public class Platform {
  public static final String WXAppId = "YOUR_WECHAT_APP_ID";
  
  private static final String TAG = "Cocos";
  
  /**
   * File name inside the app's no-backup directory that holds the persisted device ID.
   */
  private static final String AUTH_DEVICE_ID_FILE = "godfun-auth-device-id";
  
  public static Context mContext;
  
  public static Activity mMainActivity;
  
  /**
   * Receiver of every posted message code; must be set by initPlatform before any post.
   */
  private static Handler m_Handler;
  
  /**
   * Always stored in normalized form; stays empty until SetOaid is called.
   */
  private static String m_oaid = "";
  
  /**
   * Android ID for which m_authDeviceId was accepted; a change in the Android ID invalidates the
   * cache.
   */
  private static String m_authAndroidId = "";
  
  /**
   * Empty means no ID has been accepted yet in this process.
   */
  private static String m_authDeviceId = "";
  
  public static int GetAge() {
      return 0;
  }
  
  public static void FetchNotification()
  {
      Log.d(TAG, "获取动态通知");
  }
  
  public static String GetDevice() {
    return Build.MODEL;
  }
  
  public static synchronized String GetDeviceId() {
    // Normalized, so a null ID, "null" or a value containing a comma all become "".
    String rawAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    String androidId = normalizeDeviceIdPart(rawAndroidId);
    // The in-memory ID is reused only while the current Android ID matches the one it was built
    // for.
    if (!m_authDeviceId.isEmpty() && m_authAndroidId.equals(androidId)) {
      return acceptDeviceId(androidId, m_authDeviceId, "memory");
    }

    File directory = mContext.getNoBackupFilesDir();
    if (directory == null) {
      Log.e(TAG, "[启动登录] stage=native.device.write.failed reason=no-storage-directory");
      return "";
    }
    AtomicFile file = new AtomicFile(new File(directory, AUTH_DEVICE_ID_FILE));
    // The file holds two writeUTF strings, the Android ID first and then the device ID.
    try (DataInputStream input = new DataInputStream(file.openRead())) {
      String storedAndroidId = input.readUTF();
      String storedDeviceId = input.readUTF();
      int deviceSeparator = storedDeviceId.indexOf(',');
      String androidPrefix = androidId.isEmpty() ? "install_" : androidId + ",";
      String oaidPart = deviceSeparator > 0
        ? storedDeviceId.substring(deviceSeparator + 1)
        : "";
      // A stored ID is kept only when its Android ID matches, it starts with that ID plus a comma
      // (or "install_"), has exactly one comma after a non-empty head, and its OAID part is
      // already normalized. For current ID "abc", "abc,x1" passes but "abc,x,y" fails. A passing
      // stored ID keeps its old OAID even if m_oaid has changed since.
      if (storedAndroidId.equals(androidId)
        && storedDeviceId.startsWith(androidPrefix)
        && deviceSeparator > 0
        && storedDeviceId.indexOf(',', deviceSeparator + 1) < 0
        && oaidPart.equals(normalizeDeviceIdPart(oaidPart))) {
        return acceptDeviceId(androidId, storedDeviceId, "disk");
      }
    } catch (FileNotFoundException ignored) {
      // No stored ID yet; a new one is created below.
    } catch (IOException e) {
      // Other read errors, such as a truncated file, fall through, and a fresh ID overwrites the
      // file.
      Log.w(TAG, "[启动登录] stage=native.device.read.failed", e);
    }

    // If SetOaid has not run yet, this gives "abc,", which later reads still accept because an
    // empty OAID part counts as normalized.
    String base = androidId.isEmpty() ? "install_" + UUID.randomUUID().toString() : androidId;
    String deviceId = base + "," + m_oaid;
    FileOutputStream output = null;
    try {
      output = file.startWrite();
      DataOutputStream data = new DataOutputStream(output);
      data.writeUTF(androidId);
      data.writeUTF(deviceId);
      data.flush();
      // Forces the bytes to disk before finishWrite commits the file.
      output.getFD().sync();
      file.finishWrite(output);
      output = null;
    } catch (IOException e) {
      file.failWrite(output);
      Log.e(TAG, "[启动登录] stage=native.device.write.failed", e);
      return "";
    }
    // Reads the file back to confirm the commit; on failure "" is returned and nothing is cached,
    // so the next call tries again.
    try (DataInputStream input = new DataInputStream(file.openRead())) {
      if (!androidId.equals(input.readUTF()) || !deviceId.equals(input.readUTF())) {
        throw new IOException("Authentication device ID was not committed");
      }
    } catch (IOException e) {
      file.failWrite(output);
      Log.e(TAG, "[启动登录] stage=native.device.write.failed", e);
      return "";
    }
    return acceptDeviceId(androidId, deviceId, "created");
  }
  
  public static String GetPlatform() {
    return "1002";
  }
  
  public static String GetPlatformSon() {
    return "2";
  }
  
  /**
   * Opens the URL inside one specific installed app when present, and otherwise in whatever
   * handles ACTION_VIEW. If that app has no launch intent, nothing happens.
   */
  public static void GoToAiFaDian(String url) {
    PackageManager packageManager = mContext.getPackageManager();
    try {
      packageManager.getPackageInfo("net.afdian.afdian", 0);
      Intent intent = packageManager.getLaunchIntentForPackage("net.afdian.afdian");
      if (intent != null) {
        intent.setData(Uri.parse(url));
        mMainActivity.startActivity(intent);
      } 
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, "没有安装爱发电");
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      mMainActivity.startActivity(intent);
    } 
  }
  
  public static void GoToStore(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    mMainActivity.startActivity(intent);
  }
  
  public static void InitSdk(String appId) {
    Message message = new Message();
    message.what = 0;
    message.obj = appId;
    m_Handler.sendMessage(message);
  }
  
  public static void JavaFunction(String str) {
    Message message = new Message();
    message.what = -1;
    message.obj = str;
    m_Handler.sendMessage(message);
  }
  
  public static void LogOut() {
    Message message = new Message();
    message.what = 11;
    m_Handler.sendMessage(message);
  }
  
  /**
   * The login type is posted as the what code itself, so it shares numbering with the other codes
   * here (-1, 0, 2–9, 11).
   */
  public static void Login(int type) {
    Message message = new Message();
    message.what = type;
    m_Handler.sendMessage(message);
  }
  
  public static void OpenAddQQGroup(String url) {
    // Posts to the main looper so the activity start runs on the UI thread whatever thread called
    // this.
    Handler mainHandler = new Handler(mMainActivity.getMainLooper());
    mainHandler.post(() -> {
        // The intent has data but no action; a failure to resolve it is caught and logged.
        Intent qqIntent = new Intent();
        qqIntent.setData(Uri.parse(url));
        try {
          mMainActivity.startActivity(qqIntent);
        } catch (Exception e) {
          Log.d(TAG, "未安装手Q或安装的版本不支持");
        } 
      });
  }
  
  public static void OpenMoment() {}
  
  public static void OpenReview() {}
  
  public static void OpenTapActive(String param) {
    // Expects "primaryUrl|fallbackUrl"; the fallback is opened only when the package is missing
    // and a second part exists.
    String[] parts = param.split("\\|");
    PackageManager packageManager = mContext.getPackageManager();
    try {
      packageManager.getPackageInfo("com.xmcy.hykb", 0);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
      mMainActivity.startActivity(intent);
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, "没有安装好游快爆");
      if (parts.length > 1) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1]));
        mMainActivity.startActivity(intent);
      } 
    } 
  }
  
  public static void Pay(int payMode, int channel, String orderInfo) {
    Log.d(TAG, "订单信息:" + orderInfo);
    Message message = new Message();
    // Channel 201 selects message code 5 and every other channel selects 7; payMode travels in
    // arg1.
    message.what = (channel == 201) ? 5 : 7;
    message.arg1 = payMode;
    message.obj = orderInfo;
    m_Handler.sendMessage(message);
  }
  
  public static void PayResult(Map<String, String> data) {
    Message message = new Message();
    message.what = 6;
    message.obj = data;
    m_Handler.sendMessage(message);
  }
  
  public static void PreLoadAd(String str) {
    Message message = new Message();
    message.what = 2;
    message.obj = str;
    m_Handler.sendMessage(message);
  }
  
  public static void SetClipboardData(String data) {
    ClipboardManager clipboardManager = (ClipboardManager)mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clipData = ClipData.newPlainText("Label", data);
    clipboardManager.setPrimaryClip(clipData);
  }
  
  /**
   * deviceFrozen=true in the log means an ID is already cached, so this OAID does not alter it
   * during this process.
   */
  public static synchronized void SetOaid(String oaid) {
    m_oaid = normalizeDeviceIdPart(oaid);
    String state = oaid == null ? "null" : (m_oaid.isEmpty() ? "empty" : "value");
    Log.i(TAG, "[启动登录] stage=native.oaid state=" + state
      + " deviceFrozen=" + !m_authDeviceId.isEmpty());
  }
  
  public static void Share(String str) {
    Message message = new Message();
    message.what = 8;
    message.obj = str;
    m_Handler.sendMessage(message);
  }
  
  public static void ShowRewardedVideoAd() {
    Message message = new Message();
    message.what = 4;
    m_Handler.sendMessage(message);
  }
  
  public static void SubmitPayResult(int code) {
    Message message = new Message();
    message.what = 9;
    message.arg1 = code;
    m_Handler.sendMessage(message);
  }
  
  public static void tsCallback(String event, String data) {
    JsbBridgeWrapper.getInstance().dispatchEventToScript(event, data);
  }
  
  public static void UpdateGame() {
    Log.d(TAG, "强制更新开始");
    Message message = new Message();
    message.what = 3;
    m_Handler.sendMessage(message);
  }

  /**
   * Commas are rejected because the device ID uses one comma as its separator. For example " AB "
   * becomes "AB", "NULL" becomes "", and "a,b" becomes "".
   */
  private static String normalizeDeviceIdPart(String value) {
    if (value == null) {
      return "";
    }
    String result = value.trim();
    if ("null".equalsIgnoreCase(result) || result.contains(",")) {
      return "";
    }
    return result;
  }

  /**
   * Stores the pair so later calls on the same Android ID return from memory.
   */
  private static String acceptDeviceId(String androidId, String deviceId, String source) {
    m_authAndroidId = androidId;
    m_authDeviceId = deviceId;
    Log.i(TAG, "[启动登录] stage=native.device source=" + source
      + " androidId=" + androidId + " deviceId=" + deviceId);
    return deviceId;
  }
  
  /**
   * Reads in 8 KB chunks and returns 32 lowercase hex characters, or null if the file cannot be
   * read.
   */
  public static String calculateMD5(String filePath) {
    try (FileInputStream fis = new FileInputStream(filePath)) {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[8192];
      int length;
      while ((length = fis.read(buffer)) != -1)
        md.update(buffer, 0, length); 
      byte[] md5Bytes = md.digest();
      StringBuilder sb = new StringBuilder();
      for (byte b : md5Bytes)
        sb.append(String.format("%02x", b)); 
      return sb.toString();
    } catch (IOException | NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  /**
   * Must run before every other method here, or they dereference null fields.
   */
  public static void initPlatform(Activity activity, Context context, Handler handler) {
    mMainActivity = activity;
    mContext = context;
    m_Handler = handler;
  }
}
