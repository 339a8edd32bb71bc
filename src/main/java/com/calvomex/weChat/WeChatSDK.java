/*
 * Bridges the WeChat open SDK and Unity. Static methods build login, mini-program launch and
 * image-share requests and send them through one shared IWXAPI. onResp turns SDK responses into
 * JSON strings and passes them to Unity.ins.call. registerToWX must run first, because every
 * sender and handleIntent use the wx_api it assigns.
 */
package com.calvomex.weChat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvomex.base.Unity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class WeChatSDK {
    /**
     * This is the only instance, since the constructor is private; it exposes handleIntent and
     * onResp.
     */
    public static WeChatSDK ins = new WeChatSDK();
    /**
     * This stays null until registerToWX runs.
     */
    private static IWXAPI wx_api;
    /**
     * The thumbnail size is fixed, so the source aspect ratio is not kept; for example, a
     * 1080x1920 image becomes 100x170.
     */
    private static final int THUMB_SIZE_Width = 100;
    private static final int THUMB_SIZE_Height = 170;

    private WeChatSDK(){

    }

    public static void registerToWX(Context context, String appId) {
        wx_api = WXAPIFactory.createWXAPI(context, appId, false);

        wx_api.registerApp(appId);
    }

    public static void login() {
        SendAuth.Req request = new SendAuth.Req();
        // The transaction tag is a constant here, while shares use a timestamped tag from
        // buildTransaction.
        request.transaction = "Login";
        //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo,string
        request.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方。
        request.state = "wechat_sdk_demo_test";
        wx_api.sendReq(request);
    }

    public static void wechatPay(String billNo, String payMoney) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始 id

        // Both values are inserted unchanged; for example, "A1" and "9.90" give
        // "/pages/qgjf/index?billno=A1&paymoney=9.90".
        req.path = String.format("/pages/qgjf/index?billno=%s&paymoney=%s", billNo, payMoney);
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        wx_api.sendReq(req);
    }

    public static void wechatLaunchMiniProgram(String userName, String path, String extData) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始 id
        req.path = path;
        req.extData = extData;
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        wx_api.sendReq(req);
    }

    public static void wechatShare(String imagePath, int scene) {
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled from bmp before bmp is recycled, because a recycled bitmap can
        // no longer be scaled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_Width, THUMB_SIZE_Height, true);
        bmp.recycle();
        // Passing true recycles the thumbnail once its PNG bytes are taken.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // The scene comes straight from the caller and selects where the image is shared.
        req.scene = scene;
        wx_api.sendReq(req);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler callback) {
        // Parses a WeChat callback intent and forwards the resulting request or response to the
        // given handler.
        return wx_api.handleIntent(intent, callback);
    }

    /**
     * Incoming requests from WeChat are ignored.
     */
    public void onReq(BaseReq baseReq) {

    }

    public void onResp(BaseResp resp) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            //登录授权 成功：errCode =0; 失败或取消：-2；拒绝：-4
            if (resp instanceof SendAuth.Resp) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        json.put("action", "WxLoginCallback");
                        json.put("status", 1);
                        String code = ((SendAuth.Resp) resp).code;
                        json.put("code", code);
                        Unity.ins.call(json.toString());
                        return;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        json.put("action", "WxLoginCallback");
                        json.put("status", 2);
                        Unity.ins.call(json.toString());
                        return;
                    }
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                        json.put("action", "WxLoginCallback");
                        json.put("status", 3);
                        Unity.ins.call(json.toString());
                        return;
                    }
                }
                // Each matched case returns early, so only unlisted error codes reach here, and
                // they report status 0.
                json.put("action", "WxLoginCallback");
                json.put("status", 0);
                Unity.ins.call(json.toString());
            } else if (resp instanceof WXLaunchMiniProgram.Resp) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        //跳转成功的回调，可以在这里告知Unity跳转完毕
                        json.put("action", "WechatPayCallback");
                        json.put("status", 1);
                        // Only the success case adds a code field; the failures send just a status
                        // of -1, -2 or 0.
                        json.put("code", 1);
                        Unity.ins.call(json.toString());
                        return;
                    }
                    case BaseResp.ErrCode.ERR_COMM: {
                        json.put("action", "WechatPayCallback");
                        json.put("status", -1);
                        Unity.ins.call(json.toString());
                        return;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        json.put("action", "WechatPayCallback");
                        json.put("status", -2);
                        Unity.ins.call(json.toString());
                        return;
                    }
                    default: {
                        json.put("action", "WechatPayCallback");
                        json.put("status", 0);
                        Unity.ins.call(json.toString());
                        return;
                    }
                }
            }
        }catch(Exception e) {

        }
    }

    /**
     * Encodes the bitmap losslessly as PNG, where Android ignores the quality value of 100.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // Closing a ByteArrayOutputStream has no effect, so the bytes stay valid either way.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, as in "img" followed by the clock value; a
        // null type yields only the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
