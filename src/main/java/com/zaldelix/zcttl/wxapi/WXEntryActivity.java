/*
 * Receives WeChat SDK requests and acts only on a show-message-from-WeChat request; every other
 * request type is ignored. For that request it opens this app's launch activity, or shows a long
 * toast when the package has no launch intent, and then always finishes itself.
 */
package com.zaldelix.zcttl.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.chelun.clshare.sdk.WechatCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class WXEntryActivity extends WechatCallback {

    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            goToShowMsg((ShowMessageFromWX.Req) req);
        }
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        // The launch intent comes from the package manager for this app's own package, and it is
        // null when that package has no launch activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (null == intent) {
            Toast.makeText(this, "未安装", Toast.LENGTH_LONG).show();
        } else {
            startActivity(intent);
        }
        // This runs after either branch, so the activity closes whether or not the app was
        // launched.
        finish();
    }

}
