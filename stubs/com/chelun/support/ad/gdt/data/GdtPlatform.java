// Stand-in for the ad SDK's gdt platform (ads are not rebuilt): only names itself when registered.
package com.chelun.support.ad.gdt.data;

import com.chelun.support.ad.AdPlatform;

public class GdtPlatform implements AdPlatform {
    @Override
    public String getName() {
        return "gdt";
    }
}
