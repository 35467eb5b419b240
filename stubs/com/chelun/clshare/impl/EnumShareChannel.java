// Stand-in for the share SDK's channel list (share is not rebuilt).
package com.chelun.clshare.impl;

public enum EnumShareChannel {
    TYPE_CHEYOU,
    TYPE_WEIXIN,
    TYPE_WEIXIN_CIRCLE,
    TYPE_QQ,
    TYPE_SINA,
    TYPE_SMS
}
