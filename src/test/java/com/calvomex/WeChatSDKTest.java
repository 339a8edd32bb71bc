/*
 * Drives the WeChat side of the bridge through the OpenSDK, with WeChat itself replaced by
 * Robolectric shadows and a stub content provider. Every test registers the app first. Requests
 * meant for WeChat are then read back from started-activity intents, the broadcast list or the
 * stub provider. Results travel the other way through WXEntryActivity, which is expected to turn
 * them into JSON messages to Unity and finish.
 */
package com.calvomex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.calvomex.base.PlatformUtil;
import com.calvomex.game.smxsg.wxapi.WXEntryActivity;
import com.calvomex.weChat.WeChatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatSDKTest extends AppTestBase {
    private static final String APP_ID = "wx5f1c2a3b4d5e6f70";

    /** Stands in for WeChat's provider that takes mini-program requests. */
    public static class MiniProgramProvider extends ContentProvider {
        /**
         * Static so the test can read it after Robolectric has created the provider; it is cleared
         * before each use, so rows are indexed by call order.
         */
        static final List<String[]> requests = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the selection arguments are kept, since they carry the request's fields;
            // returning null gives the caller no cursor.
            requests.add(selectionArgs);
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void register() {
        // Runs after AppTestBase's own setup has launched the activity, so every test starts
        // registered with APP_ID.
        WeChatSDK.registerToWX(activity, APP_ID);
    }

    @Test
    public void registersTheAppWithWeChat() {
        // The test expects registration to be the first broadcast the app sent.
        Intent registration = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ConstantsAPI.ACTION_HANDLE_APP_REGISTER, registration.getAction());
    }

    @Test
    public void loginSendsAnAuthRequest() {
        assertEquals("", PlatformUtil.wxLogin(""));
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        // The OpenSDK hands the request to WeChat as intent extras; login asks for the
        // snsapi_userinfo scope with the fixed state string shown.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, extras.getInt("_wxapi_command_type"));
        assertEquals("snsapi_userinfo", extras.getString("_wxapi_sendauth_req_scope"));
        assertEquals("wechat_sdk_demo_test", extras.getString("_wxapi_sendauth_req_state"));
    }

    @Test
    public void payAndMiniProgramAskForTheMiniProgram() {
        // Registers the stub under the authority these tests expect mini-program requests to use.
        Robolectric.setupContentProvider(MiniProgramProvider.class, "com.tencent.mm.sdk.comm.provider");
        MiniProgramProvider.requests.clear();
        PlatformUtil.wechatPay("B20261216001", "6.00");
        PlatformUtil.wechatPay("B2", "0.01");
        PlatformUtil.wechatLaunchMiniProgram("gh_d43f693ca31f", "/pages/index", "{\"room\":7}");
        // Row layout is app id, mini-program user name, path, type 0 and extra data; a payment
        // builds the path from billno and paymoney and sends empty extra data.
        assertArrayEquals(new String[]{APP_ID, "YOUR_MINI_PROGRAM_ID",
                "/pages/qgjf/index?billno=B20261216001&paymoney=6.00", "0", ""}, MiniProgramProvider.requests.get(0));
        assertEquals("/pages/qgjf/index?billno=B2&paymoney=0.01", MiniProgramProvider.requests.get(1)[2]);
        // A direct launch passes the user name, path and extra data through as given.
        assertArrayEquals(new String[]{APP_ID, "gh_d43f693ca31f", "/pages/index", "0", "{\"room\":7}"},
                MiniProgramProvider.requests.get(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsTheImageWithA100x170Thumbnail() throws Exception {
        // NATIVE graphics mode gives real bitmap encoding and decoding, so the thumbnail's format
        // and size can be measured.
        File image = File.createTempFile("share", ".png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PlatformUtil.wechatShare(image.getPath(), SendMessageToWX.Req.WXSceneTimeline);
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, extras.getInt("_wxapi_command_type"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, extras.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertNotNull(extras.getByteArray("_wximageobject_imageData"));
        byte[] thumb = extras.getByteArray("_wxobject_thumbdata");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode fills options with the thumbnail's MIME type and size.
        BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(100, options.outWidth);
        // The 400x300 source becomes a 100x170 PNG thumbnail, so the thumbnail's size does not
        // follow the source's shape.
        assertEquals(170, options.outHeight);
    }

    @Test
    public void weChatResultsReachUnity() throws Exception {
        String[] expected = {
                "{\"action\":\"WxLoginCallback\",\"status\":1,\"code\":\"081aBc\"}",
                "{\"action\":\"WxLoginCallback\",\"status\":2}",
                "{\"action\":\"WxLoginCallback\",\"status\":3}",
                "{\"action\":\"WxLoginCallback\",\"status\":0}",
                "{\"action\":\"WechatPayCallback\",\"status\":1,\"code\":1}",
                "{\"action\":\"WechatPayCallback\",\"status\":-1}",
                "{\"action\":\"WechatPayCallback\",\"status\":-2}",
                "{\"action\":\"WechatPayCallback\",\"status\":0}"};
        // errCodes[i] is the WeChat result behind expected[i]. For login, 0, -2, -4 and -1 give
        // status 1 (with the code), 2, 3 and 0. For payment through the mini program, 0, -1, -2
        // and -3 give 1 (with code 1), -1, -2 and 0.
        int[] errCodes = {0, -2, -4, -1, 0, -1, -2, -3};
        for (int i = 0; i < expected.length; i++) {
            // The first four are login responses and the rest mini-program responses, which is how
            // payment results come back.
            BaseResp resp = i < 4 ? new SendAuth.Resp() : new WXLaunchMiniProgram.Resp();
            resp.errCode = errCodes[i];
            if (i == 0) {
                ((SendAuth.Resp) resp).code = "081aBc";
            }
            // Each response gets a fresh WXEntryActivity, which must finish after passing the
            // result on.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).setup().get();
            assertTrue(entry.isFinishing());
            JSONObject want = new JSONObject(expected[i]);
            // Both JSON strings are parsed and printed again, so only keys and values are
            // compared, not formatting.
            JSONObject got = new JSONObject(lastUnityMessage()[2]);
            assertEquals(want.toString(), got.toString());
        }
    }

    @Test
    public void refusedIntentClosesWithoutTellingUnity() {
        // An intent without the signed extras is expected to be dropped: the activity finishes and
        // Unity receives nothing.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(0, UnityPlayer.messages.size());
    }

    /** The intent WeChat sends back with resp, signed as the OpenSDK checks it. */
    private Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields into the bundle, and the extras below make the intent
        // look as WeChat sends it.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + APP_ID;
        // This must be the same value that goes into the checksum below, since the checksum covers
        // content, version and package together.
        int sdkVersion = 0x27000d00;
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        extras.putString(ConstantsAPI.CONTENT, content);
        extras.putInt(ConstantsAPI.SDK_VERSION, sdkVersion);
        extras.putString(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        // The checksum comes from the OpenSDK's own routine over the same content, version and
        // package, so the entry activity accepts the intent.
        extras.putByteArray(ConstantsAPI.CHECK_SUM,
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return new Intent(app, WXEntryActivity.class).putExtras(extras);
    }
}
