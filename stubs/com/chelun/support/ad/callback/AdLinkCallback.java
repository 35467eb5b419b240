// Stand-in for the ad SDK's ad-link callback (ads are not rebuilt).
package com.chelun.support.ad.callback;

import com.chelun.support.ad.model.AdDownloadModel;

public interface AdLinkCallback {
    void onSuccess(AdDownloadModel model);

    void onFailure();
}
