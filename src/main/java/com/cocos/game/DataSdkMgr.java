/*
 * Wires two third-party SDKs for the game and shares images through one of them. initSDK must run
 * before Share, because it creates and registers the WeChat API handle that Share sends through.
 * It also starts Umeng, whose asynchronous OAID callback is handed to Platform.SetOaid. Share
 * turns a "scene|imagePath" string into an image message with a small JPEG thumbnail and sends it.
 * Every failure inside Share is logged and swallowed.
 */
package com.cocos.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.ByteArrayOutputStream;

public class DataSdkMgr {
    /**
     * Null until initWX runs; Share then fails with an exception that its catch block logs.
     */
    private IWXAPI api;
    private static final String TAG = "cocos";

    private void initUMeng() {
        UMConfigure.init(Platform.mContext, "YOUR_UMENG_APP_KEY", "hykb", 1, "");
        // The OAID arrives through this callback, possibly after a device ID was already built
        // without it.
        UMConfigure.getOaid(Platform.mContext, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                Platform.SetOaid(oaid);
            }
        });
    }

    private void initWX() {
        api = WXAPIFactory.createWXAPI(Platform.mContext, Platform.WXAppId, true);
        api.registerApp(Platform.WXAppId);
        Log.d(TAG, "微信注册成功!");
    }

    public void Share(String data) {
        try {
            // Expects "scene|path", such as "0|/sdcard/a.png"; a missing part throws inside the
            // try and is only logged.
            String[] parts = data.split("\\|");
            int scene = Integer.parseInt(parts[0]);
            Log.d("Cocos1", "加载的图片路径为:" + parts[1]);
            Bitmap bmp = BitmapFactory.decodeFile(parts[1]);
            if (bmp == null) {
                Log.e("Cocos", "图片加载失败，路径可能无效: " + parts[1]);
                return;
            }
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            int thumbWidth = 150;
            // Keeps the aspect ratio at a fixed width of 150, so a 1080x1920 image gives
            // 1920*150/1080 = 266 (integer division).
            int thumbHeight = (bmp.getHeight() * thumbWidth) / bmp.getWidth();
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
            bmp.recycle();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            byte[] thumbData = baos.toByteArray();
            // Retries only once, at quality 50, and does not check the size again, so the
            // thumbnail can still exceed 32 KB.
            if (thumbData.length > 32 * 1024) {
                Log.e("Cocos", "缩略图大小超过32KB，尝试进一步压缩");
                baos.reset();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                thumbData = baos.toByteArray();
            }
            thumbBmp.recycle();
            msg.thumbData = thumbData;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("imgshareappdata");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
            Log.d(TAG, "开始调起微信的分享!");
        } catch (Exception e) {
            Log.e("WeChatShare", "分享时发生错误: ", e);
        }
    }

    public void initSDK() {
        initWX();
        initUMeng();
    }

    private String buildTransaction(final String type) {
        // A null type yields only the current milliseconds, while "img" yields a value like
        // "img1700000000000".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
