// Stand-in for the ad SDK's mediation platform (ads are not rebuilt): only names itself when registered.
package com.chelun.support.ad.mediation.data;

import com.chelun.support.ad.AdPlatform;

public class MediationPlatform implements AdPlatform {
    @Override
    public String getName() {
        return "mediation";
    }
}
