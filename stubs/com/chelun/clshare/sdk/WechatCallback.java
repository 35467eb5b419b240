// Stand-in for the share SDK's WeChat callback activity (share is not rebuilt): WeChat starts the
// app's wxapi.WXEntryActivity, which extends this; it hands its intent to the real WeChat SDK
// (IWXAPI.handleIntent), which calls onReq / onResp. Both only finish here (as does an intent WeChat
// does not take); subclasses override them.
package com.chelun.clshare.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chelun.clshare.api.CLShare;
import com.chelun.clshare.api.CLShareConfigure;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatCallback extends Activity implements IWXAPIEventHandler {

    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLShareConfigure configure = CLShare.getIns().getConfigure();
        api = WXAPIFactory.createWXAPI(this, configure == null ? null : configure.getWeChatAppId());
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
