// Stand-in for the share SDK (not rebuilt): keeps its configuration and records each request it gets.
// WeChat requests go to the real WeChat SDK when WeChat is installed (answering success) and fail when
// it is not; the channels without an SDK here (in-app, QQ, Sina, SMS) only record and answer success.
package com.chelun.clshare.api;

import android.app.Activity;
import android.content.Context;

import com.chelun.clshare.impl.AShareManager;
import com.chelun.clshare.impl.EnumShareChannel;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CLShare {

    private static final CLShare INSTANCE = new CLShare();

    private CLShareConfigure configure;
    private Request lastRequest;

    /** One request as it was given. */
    public static class Request {
        public final EnumShareChannel channel;
        public final String title;
        public final String desc;
        public final String url;
        public final String imageUrl;
        /** Mini-program requests: id, path and type. */
        public final String miniProgramId;
        public final String miniProgramPath;
        public final int miniProgramType;

        Request(EnumShareChannel channel, String title, String desc, String url, String imageUrl,
                String miniProgramId, String miniProgramPath, int miniProgramType) {
            this.channel = channel;
            this.title = title;
            this.desc = desc;
            this.url = url;
            this.imageUrl = imageUrl;
            this.miniProgramId = miniProgramId;
            this.miniProgramPath = miniProgramPath;
            this.miniProgramType = miniProgramType;
        }
    }

    public static CLShare getIns() {
        return INSTANCE;
    }

    public void initCLShareConfigure(CLShareConfigure configure) {
        this.configure = configure;
    }

    public CLShareConfigure getConfigure() {
        return configure;
    }

    /** The last request given to share or doOpenWeChatProgram, or null. */
    public Request getLastRequest() {
        return lastRequest;
    }

    /** Opens a WeChat mini program. */
    public void doOpenWeChatProgram(Activity activity, String id, String path, int type, CLShareListener listener) {
        lastRequest = new Request(EnumShareChannel.TYPE_WEIXIN, null, null, null, null, id, path, type);
        IWXAPI api = weChat(activity);
        if (!api.isWXAppInstalled()) {
            if (listener != null) {
                listener.onError(-1, "WeChat is not installed");
            }
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    /** Shares a web page to a channel: shareStart, then shareSuccess or shareFail. */
    public void share(Activity activity, EnumShareChannel channel, String title, String desc, String url,
                      String imageUrl, AShareManager.OnShareListener listener) {
        lastRequest = new Request(channel, title, desc, url, imageUrl, null, null, 0);
        if (listener != null) {
            listener.shareStart(channel);
        }
        boolean ok = true;
        if (channel == EnumShareChannel.TYPE_WEIXIN || channel == EnumShareChannel.TYPE_WEIXIN_CIRCLE) {
            IWXAPI api = weChat(activity);
            if (api.isWXAppInstalled()) {
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = url;
                WXMediaMessage message = new WXMediaMessage(page);
                message.title = title;
                message.description = desc;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                req.scene = channel == EnumShareChannel.TYPE_WEIXIN_CIRCLE
                        ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                ok = api.sendReq(req);
            } else {
                ok = false;
            }
        }
        if (listener != null) {
            if (ok) {
                listener.shareSuccess(channel);
            } else {
                listener.shareFail(channel);
            }
        }
    }

    private IWXAPI weChat(Context context) {
        return WXAPIFactory.createWXAPI(context, configure == null ? null : configure.getWeChatAppId());
    }
}
