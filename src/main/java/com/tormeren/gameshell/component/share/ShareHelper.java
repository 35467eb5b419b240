/*
 * Builds a share dialog from the current ShareMenuConfig and shares through CLShare. The three
 * static arrays are parallel and indexed by channel. showPanel keeps a channel when the page's
 * menu items contain its menu:share key, or keeps every channel when the list is null. It stores
 * the kept channels in dialog order, so a tapped row maps back to its channel. A config must be
 * set before showPanel or shareTo is called.
 */
package com.tormeren.gameshell.component.share;

import android.app.Activity;
import android.text.TextUtils;

import com.tormeren.gameshell.component.share.model.ShareMenuConfig;
import com.chelun.clshare.api.CLShare;
import com.chelun.clshare.impl.AShareManager;
import com.chelun.clshare.impl.EnumShareChannel;
import com.chelun.libraries.clui.dialog.PersonalDialog;
import com.chelun.libraries.clui.dialog.item.DialogItem;
import com.chelun.support.clwebview.ShareData;
import com.zaldelix.zcttl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：列出可分享的渠道，选中后通过 CLShare 分享当前页面（ShareMenuConfig）。
 */
public class ShareHelper {

    // The page names a channel in its menu items as "menu:share:<key>", with the keys of its share call.
    private static final String[] CHANNEL_KEYS = {"wxMessage", "wxTimeline", "qq", "sina", "sms"};
    private static final String[] CHANNEL_NAMES = {"微信好友", "微信朋友圈", "QQ", "新浪微博", "短信"};
    private static final EnumShareChannel[] CHANNELS = {EnumShareChannel.TYPE_WEIXIN,
            EnumShareChannel.TYPE_WEIXIN_CIRCLE, EnumShareChannel.TYPE_QQ, EnumShareChannel.TYPE_SINA,
            EnumShareChannel.TYPE_SMS};

    private final Activity activity;
    private ShareMenuConfig config;
    private AShareManager.OnShareListener shareListener;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setMenuConfig(ShareMenuConfig config) {
        this.config = config;
    }

    public void setConfig(ShareMenuConfig config) {
        this.config = config;
    }

    public void setShareListener(AShareManager.OnShareListener listener) {
        this.shareListener = listener;
    }

    /** The panel of the channels the page allows (all of them when it named none). */
    public void showPanel() {
        List<String> menuItems = config.getMenuItems();
        final List<EnumShareChannel> channels = new ArrayList<>();
        ArrayList<DialogItem> items = new ArrayList<>();
        for (int i = 0; i < CHANNELS.length; i++) {
            // Example: menuItems ["menu:share:qq", "menu:share:sms"] keeps indexes 2 and 4, so the
            // dialog lists QQ, then SMS; an empty list keeps no channel.
            if (menuItems == null || menuItems.contains("menu:share:" + CHANNEL_KEYS[i])) {
                channels.add(CHANNELS[i]);
                DialogItem item = new DialogItem();
                item.setTitle(CHANNEL_NAMES[i]);
                items.add(item);
            }
        }
        final PersonalDialog dialog = new PersonalDialog(activity, "分享到", R.color.common_desc, items);
        dialog.setOnItemClickListener(which -> {
            dialog.dismiss();
            // which is the row index in the dialog, and it matches the index in channels because
            // both lists were filled in the same loop.
            shareTo(channels.get(which));
        });
        dialog.show();
    }

    /** Shares to channel what the page gave in its share call, else the page itself; the outcome goes to the share listener. */
    public void shareTo(EnumShareChannel channel) {
        ShareData data = config.getShareData();
        if (data == null) {
            // When the page sent no share data, the config's own values are shared.
            data = new ShareData();
        }
        // Empty page values fall back: the title to the config title, the description to the
        // chosen title, the link to shareUrl, and the image to imageUrl.
        String title = pick(data.title, config.getTitle());
        CLShare.getIns().share(activity, channel, title, pick(data.desc, title), pick(data.url, config.getShareUrl()),
                pick(data.imgUrl, config.getImageUrl()), shareListener);
    }

    private static String pick(String fromPage, String fallback) {
        return TextUtils.isEmpty(fromPage) ? fallback : fromPage;
    }
}
