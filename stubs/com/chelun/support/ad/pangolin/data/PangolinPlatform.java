// Stand-in for the ad SDK's pangolin platform (ads are not rebuilt): only names itself when registered.
package com.chelun.support.ad.pangolin.data;

import com.chelun.support.ad.AdPlatform;

public class PangolinPlatform implements AdPlatform {
    @Override
    public String getName() {
        return "pangolin";
    }
}
