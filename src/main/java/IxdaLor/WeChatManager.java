package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 微信分享与打开小程序
 */
public class WeChatManager {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * 分享到朋友圈
     */
    public static final int SHARE_TO_TIMELINE = 65537;
    /**
     * 分享给好友
     */
    public static final int SHARE_TO_SESSION = 65538;

    /**
     * 最近一次打开小程序是否成功调起了微信
     */
    public static final AtomicBoolean openMiniApp = new AtomicBoolean(false);

    private static WeChatManager instance;
    private final IWXAPI api;

    private WeChatManager(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static synchronized WeChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatManager(context);
        }
        return instance;
    }

    public static WeChatManager forActivity(Activity activity) {
        return getInstance(activity);
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean sendLink(int shareTo, String url, String title) {
        return sendImage(shareTo, url, title, null, null);
    }

    public boolean sendImage(int shareTo, String url, String title, String desc, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = shareTo == SHARE_TO_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    public static void openMiniProgram(Activity activity, String appId, String oriId, String path, int miniProgramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = oriId;
        req.path = path;
        req.miniprogramType = miniProgramType;
        openMiniApp.set(getInstance(activity).api.sendReq(req));
    }
}
