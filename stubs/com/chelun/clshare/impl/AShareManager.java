// Stand-in for the share SDK's share manager (share is not rebuilt): only its listener type is used.
package com.chelun.clshare.impl;

public abstract class AShareManager {

    /** Told how a share goes. */
    public interface OnShareListener {
        void shareCancel(EnumShareChannel type);

        void shareFail(EnumShareChannel type);

        void shareStart(EnumShareChannel type);

        void shareSuccess(EnumShareChannel type);
    }
}
