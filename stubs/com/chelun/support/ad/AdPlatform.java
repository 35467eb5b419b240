// Stand-in for the ad SDK (not rebuilt): the common type of the ad platforms registered with
// AdManager.registerPlatform (pangolin, gdt, ks, baidu, mediation).
package com.chelun.support.ad;

public interface AdPlatform {
    /** The platform's name. */
    String getName();
}
