// Stand-in for the ad SDK's ks platform (ads are not rebuilt): only names itself when registered.
package com.chelun.support.ad.ks.data;

import com.chelun.support.ad.AdPlatform;

public class KsPlatform implements AdPlatform {
    @Override
    public String getName() {
        return "ks";
    }
}
